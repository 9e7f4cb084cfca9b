package app.midi

import android.content.res.AssetManager
import android.media.MediaPlayer
import app.midi.cache.AbstractMidiPlayer
import app.midi.cache.CombineMidiCache
import app.midi.cache.DeputyMidiCache
import app.midi.cache.MainMidiCache
import app.midi.cache.OvertrueMidiCache
import app.midi.cache.PlaybackListener
import app.midi.cache.PreludeMidiCache
import app.midi.cache.S1MidiCache
import app.midi.cache.S2MidiCache
import app.midi.cache.S3MidiCache
import app.midi.cache.S4MidiCache
import app.midi.info.CombineMidiInfo
import app.midi.info.DeputyMidiInfo
import app.midi.info.MainMidiInfo
import app.midi.info.MidiFileInfo
import app.midi.info.OvertrueMidiInfo
import app.midi.info.PreludeMidiInfo
import app.midi.info.S1MidiInfo
import app.midi.info.S2MidiInfo
import app.midi.info.S3MidiInfo
import app.midi.info.S4MidiInfo
import midi.file.a_2
import org.jetbrains.anko.doAsync
import tw.org.miroria.android.brinetix.module.MidiFileChangeType
import tw.org.miroria.android.brinetix.module.MidiFileType
import tw.org.miroria.android.brinetix.module.PlayModeType
import tw.org.miroria.android.brinetix.module.midi.player.view.PlayerControllerConfig
import java.io.File
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Every playback in this class is started through preludeHandler.handleToggle with the info of the
 * wanted type. The other handlers are only used as parent players and for the readiness count. If
 * no prelude asset opened, preludeHandler stays null and no type is ever toggled.
 */
class MidiPlayerModule(private val cacheDir: File, private val assetManager: AssetManager): PlaybackListener {

    /**
     * Must be assigned before prepare, play or any completion callback. It is read inside those
     * tasks, and an unassigned lateinit throws there.
     */
    lateinit var playerConfig: PlayerControllerConfig

    private var executor: ExecutorService? = null

    // Cache handlers for each type
    private var preludeHandler: AbstractMidiPlayer? = null
    private var mainHandler: AbstractMidiPlayer? = null
    private var deputyHandler: AbstractMidiPlayer? = null
    private var combineHandler: AbstractMidiPlayer? = null
    private var s1Handler: AbstractMidiPlayer? = null
    private var s2Handler: AbstractMidiPlayer? = null
    private var s3Handler: AbstractMidiPlayer? = null
    private var s4Handler: AbstractMidiPlayer? = null
    private var overtureHandler: AbstractMidiPlayer? = null

    // midi file info for each type
    private var preludePlayer: MidiFileInfo? = null
    private var mainPlayer: MidiFileInfo? = null
    private var deputyPlayer: MidiFileInfo? = null
    private var combinePlayer: MidiFileInfo? = null
    private var s1Player: MidiFileInfo? = null
    private var s2Player: MidiFileInfo? = null
    private var s3Player: MidiFileInfo? = null
    private var s4Player: MidiFileInfo? = null
    private var overturePlayer: MidiFileInfo? = null

    /**
     * Type currently selected for playback. null means nothing is selected, and play() then
     * chooses a new type.
     */
    private var playingType: MidiFileType? = null
    /**
     * Type to resume on the next play(). It is set only by a pause and cleared once resumed.
     */
    private var pauseType: MidiFileType? = null
    var fileName = ""
        private set
    var listener: MidiPlayerListener? = null


    var listKey = ""

    /**
     * Count of finished parts used to choose the next type. For s926 it is set one lower than the
     * value passed to updateSectionCount.
     */
    var completePlayerCount = 0
    /**
     * Set to "deputyFirst" when the deputy is chosen first for s317, s614 and s801.
     */
    var startTag: String? = ""
    var overtureTag: String? = ""
    var sectionTag: String? = ""
    var serialCount = 0

    var isEnabled = true

    /**
     * All work queued here runs on one thread in submission order, so prepare, play,
     * changeFileType and the stop task never overlap each other. onPlayerCompletion uses doAsync
     * instead and is not part of this ordering.
     */
    private fun runOnExecutor(action: () -> Unit) {
        when{
            executor != null ->{
                // A shut-down executor rejects new tasks, so after release() a fresh single-thread
                // executor is created and the module can be used again.
                if(executor!!.isShutdown){
                    executor = Executors.newSingleThreadExecutor()
                }
            }
            else -> {
                executor = Executors.newSingleThreadExecutor()
            }
        }
        executor?.execute { action() }
    }

    /**
     * Opens the asset named fileName plus the type's suffix. Any exception, for example a missing
     * asset, yields null, so an absent variant is simply left out rather than failing prepare. As
     * a side effect this also sets this.fileName.
     */
    private fun createMidiFile(fileType: MidiFileType, fileName: String): a_2? {
        println("PlayerModule createMidiFile type: $fileType, fileName: $fileName")
        // prepare relies on this assignment: clearState blanks fileName inside the task, and the
        // first call here restores it before setTitle and the name checks read it.
        this.fileName = fileName
        // try to open the file
        var midFile: InputStream? = null
        try {
            midFile = assetManager.open("$fileName${fileType.suffixName}")
        } catch (_: Exception) { }
        return if (midFile != null) {
            a_2(midFile)
        } else {
            null
        }
    }

    /**
     * Only the prelude, main, deputy and combine handlers are reset and dropped here. Every info,
     * both types, the count, the name and the tags are cleared.
     */
    private fun clearState() {
        preludeHandler?.resetState()
        mainHandler?.resetState()
        deputyHandler?.resetState()
        combineHandler?.resetState()

        preludeHandler = null
        mainHandler = null
        deputyHandler = null
        combineHandler = null
        preludePlayer = null
        mainPlayer = null
        deputyPlayer = null
        combinePlayer = null
        s1Player = null
        s2Player = null
        s3Player = null
        s4Player = null
        overturePlayer = null
        playingType = null
        pauseType = null
        completePlayerCount = 0

        // Tags are cleared so the s926 overture and first-section rules start fresh for the next
        // title.
        fileName = ""
        startTag = ""
        overtureTag = ""
        sectionTag = ""
    }

    /**
     * Runs the callback only when every created handler counted below reports isReady. Each route
     * callback calls this, so normally the last handler to finish triggers it. If no asset opened
     * at all, no route is registered and the callback is never invoked.
     */
    private fun checkPrepared(action: () -> Unit) {
        var fileCount = 0
        if(preludeHandler != null){
            fileCount++
        }
        if(combineHandler != null){
            fileCount++
        }
        if(mainHandler != null){
            fileCount++
        }
        if(deputyHandler != null){
            fileCount++
        }
        // S1–S4 handlers are counted only for names in this list, and the same list is used for
        // finishCount, so both sides stay comparable. A handler created for a name missing here,
        // for example s876, is neither expected nor counted as finished and does not hold the
        // callback back.
        if(fileName.contains("s237")||fileName.contains("s308")||fileName.contains("s313")||fileName.contains("s336")||
            fileName.contains("s341")||fileName.contains("s343")||fileName.contains("s412")|| fileName.contains("s423")||
            fileName.contains("s461")|| fileName.contains("s513")|| fileName.contains("s601") || fileName.contains("s628")||
            fileName.contains("s824") || fileName.contains("s833") || fileName.contains("s839") || fileName.contains("s847") ||
            fileName.contains("s873") || fileName.contains("s926")){
            if(s1Handler != null){
                fileCount++
            }
            if(s2Handler != null){
                fileCount++
            }
            if(s3Handler != null){
                fileCount++
            }
            if(s4Handler != null){
                fileCount++
            }
        }
        // The overture handler is only created for s926 in prepare, so only that name counts it.
        if(fileName.contains("s926")){
            if(overtureHandler != null){
                fileCount++
            }
        }

        var finishCount = 0
        if(preludeHandler!= null && preludeHandler!!.isReady){
            finishCount++
        }
        if(combineHandler!= null && combineHandler!!.isReady){
            finishCount++
        }
        if(mainHandler!= null && mainHandler!!.isReady){
            finishCount++
        }
        if(deputyHandler!= null && deputyHandler!!.isReady){
            finishCount++
        }
        if(fileName.contains("s237")||fileName.contains("s308")||fileName.contains("s313")||fileName.contains("s336")||
            fileName.contains("s341")||fileName.contains("s343")||fileName.contains("s412")|| fileName.contains("s423")||
            fileName.contains("s461")|| fileName.contains("s513")|| fileName.contains("s601") || fileName.contains("s628")||
            fileName.contains("s824") || fileName.contains("s833") || fileName.contains("s839") || fileName.contains("s847") ||
            fileName.contains("s873") || fileName.contains("s926")){
            if(s1Handler!= null && s1Handler!!.isReady){
                finishCount++
            }
            if(s2Handler!= null && s2Handler!!.isReady){
                finishCount++
            }
            if(s3Handler!= null && s3Handler!!.isReady){
                finishCount++
            }
            if(s4Handler!= null && s4Handler!!.isReady){
                finishCount++
            }
        }
        if(fileName.contains("s926")){
            if(overtureHandler!= null && overtureHandler!!.isReady){
                finishCount++
            }
        }

        // check all players prepared
        println("Prepared fileCount: $fileCount, finishCount: $finishCount")

        println("Prepared preludeHandler: ${preludeHandler?.isReady}")
        println("Prepared combineHandler: ${combineHandler?.isReady}")
        println("Prepared mainHandler: ${mainHandler?.isReady}")
        println("Prepared deputyHandler: ${deputyHandler?.isReady}")
        println("Prepared endHandler: ${s1Handler?.isReady}")
        println("Prepared overtureHandler: ${overtureHandler?.isReady}")

        // Example: prelude, main and deputy created with only prelude and main ready gives 3
        // against 2, so the callback waits for the deputy route to finish.
        if (fileCount == finishCount) {
            action()
        }
    }

    // Stop current playback
    fun stopPlayback() {
        // Queued behind pending work, so it takes effect after any running prepare or play task.
        // Only preludeHandler is released, since it is the one every type is toggled on.
        runOnExecutor {
            playingType = null
            pauseType = null
            completePlayerCount = 0
            preludeHandler?.release()
        }
    }

    /**
     * Keeping the paused type lets play() resume exactly that type instead of choosing a new one.
     */
    override fun onPlayerPause(type: MidiFileType) {
        listener?.onPlayerStopped()
        playingType = null
        pauseType = type
    }

    /**
     * A stop clears both types, so the next play() chooses from scratch using completePlayerCount.
     */
    override fun onPlayerStop(type: MidiFileType) {
        listener?.onPlayerStopped()
        playingType = null
        pauseType = null
    }

    /**
     * The listener receives the count as it was when this type started.
     */
    override fun onPlayerPlay(type: MidiFileType) {
        println("PlayerModule onPlayerPlay type: $type, completePlayerCount: $completePlayerCount, serialCount: $serialCount, time: ${System.currentTimeMillis()/1000}")
        listener?.onPlayerStarted(type, completePlayerCount)
        playingType = type
        pauseType = null
    }

    /**
     * After an error nothing is selected, so the next play() chooses from scratch.
     */
    override fun onPlayerError(type: MidiFileType, mp: MediaPlayer, what: Int, extra: Int) {
        playingType = null
        pauseType = null
    }

    /**
     * Chooses and starts the next type after one finishes. completePlayerCount is not advanced
     * here; it only changes through updateSectionCount, changeFileType or clearState. This runs on
     * a doAsync thread, not on the single-thread executor.
     */
    override fun onPlayerCompletion(type: MidiFileType) {
        println("PlayerModule onPlayerCompletion type: $type, completePlayerCount: $completePlayerCount, serialCount: $serialCount, time: ${System.currentTimeMillis()/1000}")
        // Always passed on as an empty string.
        var listDeputy = ""
        doAsync {
            listener?.onPlayerCompleted(type, listDeputy)
            // In any mode other than NORMAL and LOOP_DEPUTY, playingType is left as it is and the
            // type it still holds is toggled again.
            if(playerConfig.playMode == PlayModeType.NORMAL){
                if(playerConfig.preludeStatus){
                    when{
                        // Arm order matters. A count of 0 always takes this prelude arm, so with
                        // the prelude enabled the arms below only ever see counts of 1 and up.
                        completePlayerCount == 0 ->{
                            playingType = MidiFileType.PRELUDE
                        }
                        // This is an exact match on the whole name, while the arms below match
                        // substrings. A name containing several tokens takes the first matching
                        // arm.
                        arrayOf("s317","s614","s801").contains(fileName) ->{
                            if(completePlayerCount == 0){
                                startTag = "deputyFirst"
                                playingType = MidiFileType.DEPUTY
                            }else{
                                playingType = MidiFileType.MAIN
                            }
                        }
                        // For s926 the sectionTag check decides whether the overture is played
                        // first. Once MAIN is chosen, both tags are cleared.
                        fileName.contains("s926") ->{
                            if(completePlayerCount == 0 && sectionTag != "firstSection") {
                                overtureTag = "overtureFirst"
                                playingType = MidiFileType.OVERTRUE
                            }else{
                                overtureTag = ""
                                sectionTag = ""
                                playingType = MidiFileType.MAIN
                            }
                        }
                        fileName.contains("s237") -> {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        }
                        fileName.contains("s308") -> {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        }
                        fileName.contains("s313") -> {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        }
                        // Counts alternate between types here: 0 and 2 pick S1, while 1 and 3 and
                        // up pick S2.
                        fileName.contains("s336") -> {
                            playingType = when(completePlayerCount){
                                0,2 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        }
                        fileName.contains("s341") -> {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                1 ->{
                                    MidiFileType.S2
                                }
                                else ->{
                                    MidiFileType.S3
                                }
                            }
                        }
                        fileName.contains("s412") -> {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        }
                        fileName.contains("s513") -> {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        }
                        fileName.contains("s628") -> {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                1 ->{
                                    MidiFileType.S2
                                }
                                else ->{
                                    MidiFileType.S3
                                }
                            }
                        }
                        fileName.contains("s824") -> {
                            playingType = when(completePlayerCount){
                                0,1 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        }
                        fileName.contains("s833") -> {
                            playingType = when(completePlayerCount){
                                0,2 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        }
                        fileName.contains("s847") -> {
                            playingType = when(completePlayerCount){
                                0,2 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        }
                        // Reversed pattern: only a count of 2 picks S2, and every other count
                        // picks S1.
                        fileName.contains("s873") -> {
                            playingType = when(completePlayerCount){
                                2 ->{
                                    MidiFileType.S2
                                }
                                else ->{
                                    MidiFileType.S1
                                }
                            }
                        }
                        // 0 and 1 stay on MAIN, and from 2 on S1 is played.
                        fileName.contains("s876") -> {
                            playingType = when(completePlayerCount){
                                0, 1 ->{
                                    MidiFileType.MAIN
                                }
                                else ->{
                                    MidiFileType.S1
                                }
                            }
                        }
                        // Only a count of exactly 3 picks S1, and every other count returns to
                        // MAIN.
                        fileName.contains("s601") -> {
                            playingType = when(completePlayerCount){
                                3 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.MAIN
                                }
                            }
                        }
                        else -> {
                            playingType = MidiFileType.MAIN
                        }
                    }
                }else{
                    // Without the prelude, a combine info wins over every name rule. prepare never
                    // creates the split infos when combine exists.
                    if(combinePlayer != null){
                        playingType = MidiFileType.COMBINE
                    }else{
                        if(arrayOf("s317","s614","s801").contains(fileName)){
                            if(completePlayerCount == 0){
                                startTag = "deputyFirst"
                                playingType = MidiFileType.DEPUTY
                            }else{
                                playingType = MidiFileType.MAIN
                            }
                        }else if(fileName.contains("s926")){
                                if(completePlayerCount == 0 && sectionTag != "firstSection") {
                                    overtureTag = "overtureFirst"
                                    playingType = MidiFileType.OVERTRUE
                                }else{
                                    overtureTag = ""
                                    sectionTag = ""
                                    playingType = MidiFileType.MAIN
                                }
                        } else if(fileName.contains("s237")) {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        } else if(fileName.contains("s308")) {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        } else if(fileName.contains("s313")) {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        } else if(fileName.contains("s336")) {
                            playingType = when(completePlayerCount){
                                0,2 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        } else if(fileName.contains("s341")) {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                1 ->{
                                    MidiFileType.S2
                                }
                                else ->{
                                    MidiFileType.S3
                                }
                            }
                        } else if(fileName.contains("s412")) {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        } else if(fileName.contains("s513")) {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        } else if(fileName.contains("s628")) {
                            playingType = when(completePlayerCount){
                                0 ->{
                                    MidiFileType.S1
                                }
                                1 ->{
                                    MidiFileType.S2
                                }
                                else ->{
                                    MidiFileType.S3
                                }
                            }
                        } else if(fileName.contains("s824")) {
                            playingType = when(completePlayerCount){
                                0,1 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        } else if(fileName.contains("s833")) {
                            playingType = when(completePlayerCount){
                                0,2 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        } else if(fileName.contains("s847")) {
                            playingType = when(completePlayerCount){
                                0,2 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.S2
                                }
                            }
                        } else if(fileName.contains("s873")) {
                            playingType = when(completePlayerCount){
                                2 ->{
                                    MidiFileType.S2
                                }
                                else ->{
                                    MidiFileType.S1
                                }
                            }
                        } else if(fileName.contains("s876")) {
                            playingType = when(completePlayerCount){
                                0,1 ->{
                                    MidiFileType.MAIN
                                }
                                else ->{
                                    MidiFileType.S1
                                }
                            }
                        } else if(fileName.contains("s601")){
                            playingType = when(completePlayerCount){
                                3 ->{
                                    MidiFileType.S1
                                }
                                else ->{
                                    MidiFileType.MAIN
                                }
                            }
                        } else{
                            playingType = MidiFileType.MAIN
                        }
                    }
                }
            }else if(playerConfig.playMode == PlayModeType.LOOP_DEPUTY){
                playingType = if(deputyPlayer != null) MidiFileType.DEPUTY else MidiFileType.MAIN
            }
            println("PlayerModule nowPlayingType: $playingType")
            when(playingType){
                MidiFileType.PRELUDE ->{
                    // A count of 0 plays the prelude itself. Any other count reaching PRELUDE is
                    // played as main, with the same parent linking as the MAIN arm.
                    if(completePlayerCount == 0) {
                        if(fileName.contains("s926")) {
                            // Unless the first section was requested through
                            // updateSectionCount(1), s926 starts with the prelude and marks the
                            // overture to follow.
                            if (sectionTag != "firstSection") {
                                overtureTag = "overtureFirst"
                                if (preludePlayer != null) preludeHandler?.handleToggle(preludePlayer!!)
                            } else {
                                overtureTag = ""
                                sectionTag = ""
                                preludeHandler?.setParentPlayer(mainHandler)
                                if (mainPlayer != null) preludeHandler?.handleToggle(mainPlayer!!)
                            }
                        }else{
                            if (preludePlayer != null) preludeHandler?.handleToggle(preludePlayer!!)
                        }
                    }else{
                        // Within this else branch the count is never 0, so for s601 it is always
                        // the deputyHandler that gets mainHandler as parent.
                        if(fileName.contains("s601")) {
                            if (completePlayerCount == 0) preludeHandler?.setParentPlayer(mainHandler)
                            else deputyHandler?.setParentPlayer(mainHandler)
                        }
                        if(fileName.contains("s876")) {
                            if (completePlayerCount == 0 || completePlayerCount == 1)
                                preludeHandler?.setParentPlayer(mainHandler)
                        }
                        if(fileName.contains("s926")) {
                            preludeHandler?.setParentPlayer(mainHandler)
                        }
                        if (mainPlayer != null) preludeHandler?.handleToggle(mainPlayer!!)
                    }
                }
                // The overture is toggled through preludeHandler after linking it to
                // overtureHandler as parent.
                MidiFileType.OVERTRUE ->{
                    preludeHandler?.setParentPlayer(overtureHandler)
                    if (overturePlayer != null) preludeHandler?.handleToggle(overturePlayer!!)
                }
                MidiFileType.DEPUTY ->{
                    if (deputyPlayer != null) preludeHandler?.handleToggle(deputyPlayer!!)
                }
                // For s601 with a count of 0, preludeHandler is linked to mainHandler; otherwise
                // deputyHandler is. s876 links only for counts 0 and 1, and s926 always does.
                MidiFileType.MAIN -> {
                    if(fileName.contains("s601")) {
                        if (completePlayerCount == 0) preludeHandler?.setParentPlayer(mainHandler)
                        else deputyHandler?.setParentPlayer(mainHandler)
                    }
                    if(fileName.contains("s876")) {
                        if (completePlayerCount == 0 || completePlayerCount == 1)
                            preludeHandler?.setParentPlayer(mainHandler)
                    }
                    if(fileName.contains("s926")) {
                        preludeHandler?.setParentPlayer(mainHandler)
                    }
                    if (mainPlayer != null) preludeHandler?.handleToggle(mainPlayer!!)
                }
                // Only these names relink preludeHandler to s1Handler before S1 is toggled. The
                // others keep the links set in prepare.
                MidiFileType.S1-> {
                    if(fileName.contains("s313")||fileName.contains("s601")||fileName.contains("s847")||fileName.contains("s873")||fileName.contains("s876")) preludeHandler?.setParentPlayer(s1Handler)
                    if (s1Player != null) preludeHandler?.handleToggle(s1Player!!)
                }
                MidiFileType.S2-> {
                    // Only these names relink preludeHandler to s2Handler before S2 is toggled.
                    if(fileName.contains("s873")||fileName.contains("s313")||fileName.contains("s847")) preludeHandler?.setParentPlayer(s2Handler)
                    if (s2Player != null) preludeHandler?.handleToggle(s2Player!!)
                }
                MidiFileType.S3-> {
                    if (s3Player != null) preludeHandler?.handleToggle(s3Player!!)
                }
                MidiFileType.S4-> {
                    if (s4Player != null) preludeHandler?.handleToggle(s4Player!!)
                }
                MidiFileType.COMBINE -> {
                    if (combinePlayer != null) preludeHandler?.handleToggle(combinePlayer!!)
                }
                else -> {}
            }
        }
    }

    /**
     * Queued on the same executor, so it runs after any pending prepare or play task and before
     * later ones.
     */
    fun changeFileType(fileType: MidiFileChangeType, completePlayer: Int){
        runOnExecutor(MidiEventSender(fileType, this@MidiPlayerModule, completePlayer))
    }

    /**
     * Resuming a paused type takes precedence. Otherwise a new type is chosen only when none is
     * selected, and an already selected type is toggled again as it stands.
     */
    fun play() {
        // handle continue play
        println("PlayerModule play nowPauseType: $pauseType")
        runOnExecutor {
            if (pauseType != null) {
                when (pauseType) {
                    MidiFileType.PRELUDE -> {
                        if (preludePlayer != null) preludeHandler?.handleToggle(preludePlayer!!)
                    }
                    MidiFileType.MAIN -> {
                        if (mainPlayer != null) preludeHandler?.handleToggle(mainPlayer!!)
                        // serialCount only advances when MAIN or OVERTRUE is resumed from a pause.
                        // No other path changes it.
                        serialCount++
                    }
                    MidiFileType.DEPUTY -> {
                        if (deputyPlayer != null) preludeHandler?.handleToggle(deputyPlayer!!)
                    }
                    MidiFileType.S1 -> {
                        if (s1Player != null) preludeHandler?.handleToggle(s1Player!!)
                    }
                    MidiFileType.S2 -> {
                        if (s2Player != null) preludeHandler?.handleToggle(s2Player!!)
                    }
                    MidiFileType.S3 -> {
                        if (s3Player != null) preludeHandler?.handleToggle(s3Player!!)
                    }
                    MidiFileType.S4 -> {
                        if (s4Player != null) preludeHandler?.handleToggle(s4Player!!)
                    }
                    MidiFileType.COMBINE -> {
                        if (combinePlayer != null) preludeHandler?.handleToggle(combinePlayer!!)
                    }
                    MidiFileType.OVERTRUE -> {
                        if (overturePlayer != null) preludeHandler?.handleToggle(overturePlayer!!)
                        serialCount++
                    }
                    else -> {

                    }
                }
                // Cleared after resuming, so a second play() without a new pause goes through the
                // selection path.
                pauseType = null
            } else {
                // The rules below are the same as in onPlayerCompletion, including the exact-match
                // list and the arm order where a count of 0 always takes the prelude arm.
                if (playingType == null) {
                    if(playerConfig.playMode == PlayModeType.NORMAL){
                        if(playerConfig.preludeStatus){
                            when{
                                completePlayerCount == 0 ->{
                                    playingType = MidiFileType.PRELUDE
                                }
                                arrayOf("s317","s614","s801").contains(fileName) ->{
                                    if(completePlayerCount == 0){
                                        startTag = "deputyFirst"
                                        playingType = MidiFileType.DEPUTY
                                    }else{
                                        playingType = MidiFileType.MAIN
                                    }
                                }
                                fileName.contains("s926") ->{
                                    if(completePlayerCount == 0 && sectionTag != "firstSection") {
                                        overtureTag = "overtureFirst"
                                        playingType = MidiFileType.OVERTRUE
                                    }else{
                                        overtureTag = ""
                                        sectionTag = ""
                                        playingType = MidiFileType.MAIN
                                    }
                                }
                                fileName.contains("s237") -> {
                                    playingType = when(completePlayerCount){
                                        0 ->{
                                            MidiFileType.S1
                                        }
                                        else ->{
                                            MidiFileType.S2
                                        }
                                    }
                                }
                                fileName.contains("s308") -> {
                                    playingType = when(completePlayerCount){
                                        0 ->{
                                            MidiFileType.S1
                                        }
                                        else ->{
                                            MidiFileType.S2
                                        }
                                    }
                                }
                                fileName.contains("s313") -> {
                                    playingType = when(completePlayerCount){
                                        0 ->{
                                            MidiFileType.S1
                                        }
                                        else ->{
                                            MidiFileType.S2
                                        }
                                    }
                                }
                                fileName.contains("s336") -> {
                                    playingType = when(completePlayerCount){
                                        0,2 ->{
                                            MidiFileType.S1
                                        }
                                        else ->{
                                            MidiFileType.S2
                                        }
                                    }
                                }
                                fileName.contains("s341") -> {
                                    playingType = when(completePlayerCount){
                                        0 ->{
                                            MidiFileType.S1
                                        }
                                        1 ->{
                                            MidiFileType.S2
                                        }
                                        else ->{
                                            MidiFileType.S3
                                        }
                                    }
                                }
                                fileName.contains("s412") -> {
                                    playingType = when(completePlayerCount){
                                        0 ->{
                                            MidiFileType.S1
                                        }
                                        else ->{
                                            MidiFileType.S2
                                        }
                                    }
                                }
                                fileName.contains("s513") -> {
                                    playingType = when(completePlayerCount){
                                        0 ->{
                                            MidiFileType.S1
                                        }
                                        else ->{
                                            MidiFileType.S2
                                        }
                                    }
                                }
                                fileName.contains("s628") -> {
                                    playingType = when(completePlayerCount){
                                        0 ->{
                                            MidiFileType.S1
                                        }
                                        1 ->{
                                            MidiFileType.S2
                                        }
                                        else ->{
                                            MidiFileType.S3
                                        }
                                    }
                                }
                                fileName.contains("s824") -> {
                                    playingType = when(completePlayerCount){
                                        0,1 ->{
                                            MidiFileType.S1
                                        }
                                        else ->{
                                            MidiFileType.S2
                                        }
                                    }
                                }
                                fileName.contains("s833") -> {
                                    playingType = when(completePlayerCount){
                                        0,2 ->{
                                            MidiFileType.S1
                                        }
                                        else ->{
                                            MidiFileType.S2
                                        }
                                    }
                                }
                                fileName.contains("s847") -> {
                                    playingType = when(completePlayerCount){
                                        0,2 ->{
                                            MidiFileType.S1
                                        }
                                        else ->{
                                            MidiFileType.S2
                                        }
                                    }
                                }
                                fileName.contains("s873") -> {
                                    playingType = when(completePlayerCount){
                                        2 ->{
                                            MidiFileType.S2
                                        }
                                        else ->{
                                            MidiFileType.S1
                                        }
                                    }
                                }
                                fileName.contains("s876") -> {
                                    playingType = when(completePlayerCount){
                                        0, 1 ->{
                                            MidiFileType.MAIN
                                        }
                                        else ->{
                                            MidiFileType.S1
                                        }
                                    }
                                }
                                fileName.contains("s601") -> {
                                    playingType = when(completePlayerCount){
                                        3 ->{
                                            MidiFileType.S1
                                        }
                                        else ->{
                                            MidiFileType.MAIN
                                        }
                                    }
                                }
                                else -> {
                                    playingType = MidiFileType.MAIN
                                }
                            }
                        }else{
                            // Same outcome as the completion path: with the prelude disabled, an
                            // existing combine info always selects COMBINE.
                            if(combinePlayer == null){
                                if(arrayOf("s317","s614","s801").contains(fileName)){
                                    if(completePlayerCount == 0){
                                        startTag = "deputyFirst"
                                        playingType = MidiFileType.DEPUTY
                                    }else{
                                        playingType = MidiFileType.MAIN
                                    }
                                }else{
                                    if(fileName.contains("s926")){
                                        if(completePlayerCount == 0 && sectionTag != "firstSection"){
                                            overtureTag = "overtureFirst"
                                            playingType = MidiFileType.OVERTRUE
                                        }else{
                                            overtureTag = ""
                                            sectionTag = ""
                                            playingType = MidiFileType.MAIN
                                        }
                                    }else if(fileName.contains("s237")) {
                                        playingType = when(completePlayerCount){
                                            0 ->{
                                                MidiFileType.S1
                                            }
                                            else ->{
                                                MidiFileType.S2
                                            }
                                        }
                                    } else if(fileName.contains("s308")) {
                                        playingType = when(completePlayerCount){
                                            0 ->{
                                                MidiFileType.S1
                                            }
                                            else ->{
                                                MidiFileType.S2
                                            }
                                        }
                                    } else if(fileName.contains("s313")) {
                                        playingType = when(completePlayerCount){
                                            0 ->{
                                                MidiFileType.S1
                                            }
                                            else ->{
                                                MidiFileType.S2
                                            }
                                        }
                                    } else if(fileName.contains("s336")) {
                                        playingType = when(completePlayerCount){
                                            0,2 ->{
                                                MidiFileType.S1
                                            }
                                            else ->{
                                                MidiFileType.S2
                                            }
                                        }
                                    } else if(fileName.contains("s341")) {
                                        playingType = when(completePlayerCount){
                                            0 ->{
                                                MidiFileType.S1
                                            }
                                            1 ->{
                                                MidiFileType.S2
                                            }
                                            else ->{
                                                MidiFileType.S3
                                            }
                                        }
                                    } else if(fileName.contains("s412")) {
                                        playingType = when(completePlayerCount){
                                            0 ->{
                                                MidiFileType.S1
                                            }
                                            else ->{
                                                MidiFileType.S2
                                            }
                                        }
                                    } else if(fileName.contains("s513")) {
                                        playingType = when(completePlayerCount){
                                            0 ->{
                                                MidiFileType.S1
                                            }
                                            else ->{
                                                MidiFileType.S2
                                            }
                                        }
                                    } else if(fileName.contains("s628")) {
                                        playingType = when(completePlayerCount){
                                            0 ->{
                                                MidiFileType.S1
                                            }
                                            1 ->{
                                                MidiFileType.S2
                                            }
                                            else ->{
                                                MidiFileType.S3
                                            }
                                        }
                                    } else if(fileName.contains("s824")) {
                                        playingType = when(completePlayerCount){
                                            0,1 ->{
                                                MidiFileType.S1
                                            }
                                            else ->{
                                                MidiFileType.S2
                                            }
                                        }
                                    } else if(fileName.contains("s833")) {
                                        playingType = when(completePlayerCount){
                                            0,2 ->{
                                                MidiFileType.S1
                                            }
                                            else ->{
                                                MidiFileType.S2
                                            }
                                        }
                                    } else if(fileName.contains("s847")) {
                                        playingType = when(completePlayerCount){
                                            0,2 ->{
                                                MidiFileType.S1
                                            }
                                            else ->{
                                                MidiFileType.S2
                                            }
                                        }
                                    } else if(fileName.contains("s873")) {
                                        playingType = when(completePlayerCount){
                                            2 ->{
                                                MidiFileType.S2
                                            }
                                            else ->{
                                                MidiFileType.S1
                                            }
                                        }
                                    } else if(fileName.contains("s876")) {
                                        playingType = when(completePlayerCount){
                                            0,1 ->{
                                                MidiFileType.MAIN
                                            }
                                            else ->{
                                                MidiFileType.S1
                                            }
                                        }
                                    } else if(fileName.contains("s601")){
                                        playingType = when(completePlayerCount){
                                            3 ->{
                                                MidiFileType.S1
                                            }
                                            else ->{
                                                MidiFileType.MAIN
                                            }
                                        }
                                    } else{
                                        playingType = MidiFileType.MAIN
                                    }
                                }
                            }else{
                                playingType = MidiFileType.COMBINE
                            }
                        }
                    }else if(playerConfig.playMode == PlayModeType.LOOP_DEPUTY){
                        playingType = if(deputyPlayer != null) MidiFileType.DEPUTY else MidiFileType.MAIN
                    }
                }
                println("PlayerModule nowPlayingType: $playingType")
                // Dispatch is identical to onPlayerCompletion, and every branch toggles on
                // preludeHandler.
                when (playingType) {
                    MidiFileType.PRELUDE -> {
                        if (completePlayerCount == 0) {
                            if (fileName.contains("s926")) {
                                if (sectionTag != "firstSection") {
                                    overtureTag = "overtureFirst"
                                    if (preludePlayer != null) preludeHandler?.handleToggle(preludePlayer!!)
                                } else {
                                    overtureTag = ""
                                    sectionTag = ""
                                    preludeHandler?.setParentPlayer(mainHandler)
                                    if (mainPlayer != null) preludeHandler?.handleToggle(mainPlayer!!)
                                }
                            } else {
                                if (preludePlayer != null) preludeHandler?.handleToggle(preludePlayer!!)
                            }
                        } else {
                            if (fileName.contains("s601")) {
                                if (completePlayerCount == 0) preludeHandler?.setParentPlayer(mainHandler)
                                else deputyHandler?.setParentPlayer(mainHandler)
                            }
                            if (fileName.contains("s876")) {
                                if (completePlayerCount == 0 || completePlayerCount == 1)
                                    preludeHandler?.setParentPlayer(mainHandler)
                            }
                            if (fileName.contains("s926")) {
                                preludeHandler?.setParentPlayer(mainHandler)
                            }
                            if (mainPlayer != null) preludeHandler?.handleToggle(mainPlayer!!)
                        }
                    }
                    MidiFileType.OVERTRUE -> {
                        preludeHandler?.setParentPlayer(overtureHandler)
                        if (overturePlayer != null) preludeHandler?.handleToggle(overturePlayer!!)
                    }
                    MidiFileType.DEPUTY -> {
                        if (deputyPlayer != null) preludeHandler?.handleToggle(deputyPlayer!!)
                    }
                    MidiFileType.MAIN -> {
                        if(fileName.contains("s601")) {
                            if (completePlayerCount == 0) preludeHandler?.setParentPlayer(mainHandler)
                            else deputyHandler?.setParentPlayer(mainHandler)
                        }
                        if(fileName.contains("s876")) {
                            if (completePlayerCount == 0 || completePlayerCount == 1)
                                preludeHandler?.setParentPlayer(mainHandler)
                        }
                        if(fileName.contains("s926")) {
                            preludeHandler?.setParentPlayer(mainHandler)
                        }
                        if (mainPlayer != null ) preludeHandler?.handleToggle(mainPlayer!!)
                    }
                    MidiFileType.S1 -> {
                        if(fileName.contains("s313")||fileName.contains("s601")||fileName.contains("s847")||fileName.contains("s873")||fileName.contains("s876")) preludeHandler?.setParentPlayer(s1Handler)
                        if (s1Player != null ) preludeHandler?.handleToggle(s1Player!!)
                    }
                    MidiFileType.S2 -> {
                        if(fileName.contains("s873")||fileName.contains("s313")||fileName.contains("s847")) preludeHandler?.setParentPlayer(s2Handler)
                        if (s2Player != null ) preludeHandler?.handleToggle(s2Player!!)
                    }
                    MidiFileType.S3 -> {
                        if (s3Player != null ) preludeHandler?.handleToggle(s3Player!!)
                    }
                    MidiFileType.S4 -> {
                        if (s4Player != null ) preludeHandler?.handleToggle(s4Player!!)
                    }
                    MidiFileType.COMBINE -> {
                        if (combinePlayer != null ) preludeHandler?.handleToggle(combinePlayer!!)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Loads every variant of fileName, builds a handler for each loaded one, registers readiness
     * callbacks and, in NORMAL mode, links the parent chain. prepared runs once all counted
     * handlers report ready (see checkPrepared).
     */
    fun prepare(fileName: String, prepared: () -> Unit) {
        // Set synchronously so callers see the new name at once. Inside the task clearState blanks
        // it, and the first createMidiFile call sets it again.
        this.fileName = fileName
        runOnExecutor {
            // The previous title's state is reset first, since every info and handler below is
            // only assigned when its asset exists and would otherwise keep the old value.
            clearState()
            // create midi file
            createMidiFile(MidiFileType.PRELUDE, fileName)?.let {
                preludePlayer = PreludeMidiInfo(it)
            }
            createMidiFile(MidiFileType.COMBINE, fileName)?.let {
                combinePlayer = CombineMidiInfo(it)
            }
            // A combine asset replaces all split variants: main, deputy, S1–S4 and overture are
            // neither loaded nor given handlers.
            if (combinePlayer == null) {
                createMidiFile(MidiFileType.MAIN, fileName)?.let {
                    mainPlayer = MainMidiInfo(it)
                }
                createMidiFile(MidiFileType.DEPUTY, fileName)?.let {
                    deputyPlayer = DeputyMidiInfo(it)
                }
                createMidiFile(MidiFileType.S1, fileName)?.let {
                    s1Player = S1MidiInfo(it)
                }
                createMidiFile(MidiFileType.S2, fileName)?.let {
                    s2Player = S2MidiInfo(it)
                }
                createMidiFile(MidiFileType.S3, fileName)?.let {
                    s3Player = S3MidiInfo(it)
                }
                createMidiFile(MidiFileType.S4, fileName)?.let {
                    s4Player = S4MidiInfo(it)
                }
                createMidiFile(MidiFileType.OVERTRUE, fileName)?.let {
                    overturePlayer = OvertrueMidiInfo(it)
                }
            }
            // create midi handlers
            if (preludePlayer != null) {
                // A handler is only created for an info that loaded, so a null handler below
                // always means the asset was missing.
                preludeHandler = PreludeMidiCache(cacheDir)
                (preludeHandler as PreludeMidiCache).setTitle(this.fileName)
            }
            if (combinePlayer != null) {
                combineHandler = CombineMidiCache(cacheDir)
            }
            if (combinePlayer == null) {
                if (mainPlayer != null) {
                    mainHandler = MainMidiCache(cacheDir)
                    (mainHandler as MainMidiCache).setTitle(this.fileName)
                }
                if (deputyPlayer != null) {
                    deputyHandler = DeputyMidiCache(cacheDir)
                    (deputyHandler as DeputyMidiCache).setTitle(this.fileName)
                }
                // The parameter is used here, which holds the same value as the restored property.
                // S handlers exist only for names in this list. Unlike checkPrepared, this list
                // includes s876.
                if(fileName.contains("s237")||fileName.contains("s308")||fileName.contains("s313")||fileName.contains("s336")||
                    fileName.contains("s341")||fileName.contains("s343")||fileName.contains("s412")||fileName.contains("s423")||
                    fileName.contains("s461")||fileName.contains("s513")||fileName.contains("s601")||fileName.contains("s628")||
                    fileName.contains("s824")||fileName.contains("s833")||fileName.contains("s839")||fileName.contains("s847")||
                    fileName.contains("s873")||fileName.contains("s876")||fileName.contains("s926")){
                    if (s1Player != null) s1Handler = S1MidiCache(cacheDir)
                    if (s2Player != null) s2Handler = S2MidiCache(cacheDir)
                    if (s3Player != null) s3Handler = S3MidiCache(cacheDir)
                    if (s4Player != null) s4Handler = S4MidiCache(cacheDir)
                }
                // The overture handler is only built for s926, even if an overture asset exists
                // for another name.
                if(fileName.contains("s926")){
                    if(overturePlayer != null) overtureHandler = OvertrueMidiCache(cacheDir)
                }
            }

            // set midi handlers
            preludePlayer?.let {
                // Each route callback rechecks readiness of all handlers, so the order in which
                // routes finish does not matter.
                preludeHandler?.route(it, playerConfig) {
                    checkPrepared(prepared)
                }
                preludeHandler?.setListener(this)
            }
            combinePlayer?.let {
                combineHandler?.route(it, playerConfig) {
                    checkPrepared(prepared)
                }
                combineHandler?.setListener(this)
            }
            if (combinePlayer == null) {
                mainPlayer?.let {
                    mainHandler?.route(it, playerConfig) {
                        checkPrepared(prepared)
                    }
                    mainHandler?.setListener(this)
                }
                deputyPlayer?.let {
                    deputyHandler?.route(it, playerConfig) {
                        checkPrepared(prepared)
                    }
                    deputyHandler?.setListener(this)
                }
                if(fileName.contains("s237")||fileName.contains("s308")||fileName.contains("s313")||fileName.contains("s336")||
                    fileName.contains("s341")||fileName.contains("s343")||fileName.contains("s412")||fileName.contains("s423")||
                    fileName.contains("s461")||fileName.contains("s513")||fileName.contains("s601")||fileName.contains("s628")||
                    fileName.contains("s824")||fileName.contains("s833")||fileName.contains("s839")||fileName.contains("s847")||
                    fileName.contains("s873")||fileName.contains("s876")||fileName.contains("s926")){
                    s1Player?.let {
                        s1Handler?.route(it, playerConfig) {
                            checkPrepared(prepared)
                        }
                        s1Handler?.setListener(this)
                    }
                    s2Player?.let {
                        s2Handler?.route(it, playerConfig) {
                            checkPrepared(prepared)
                        }
                        s2Handler?.setListener(this)
                    }
                    s3Player?.let {
                        s3Handler?.route(it, playerConfig) {
                            checkPrepared(prepared)
                        }
                        s3Handler?.setListener(this)
                    }
                    s4Player?.let {
                        s4Handler?.route(it, playerConfig) {
                            checkPrepared(prepared)
                        }
                        s4Handler?.setListener(this)
                    }
                }
                if (fileName.contains("s926")) {
                    overturePlayer?.let {
                        overtureHandler?.route(it, playerConfig) {
                            checkPrepared(prepared)
                        }
                        overtureHandler?.setListener(this)
                    }
                }
            }
            // Parent links are only set in NORMAL mode. In LOOP_DEPUTY no chain is built here.
            if (playerConfig.playMode == PlayModeType.NORMAL) {
                if (combinePlayer == null) {
                    if (fileName.contains("s237")) {
                        // Chain for s237: prelude, then S1, then S2 when an S2 asset exists.
                        preludeHandler?.setParentPlayer(s1Handler)
                        if (s2Player != null) s1Handler?.setParentPlayer(s2Handler)
                    } else if (fileName.contains("s308")) {
                        preludeHandler?.setParentPlayer(s1Handler)
                        // For s308, S1 and S3 both point to S2, and only when both the S2 and S3
                        // assets exist.
                        if (s2Player != null && s3Player != null) {
                            s1Handler?.setParentPlayer(s2Handler)
                            s3Handler?.setParentPlayer(s2Handler)
                        }
                    } else if (fileName.contains("s313")) {
                        preludeHandler?.setParentPlayer(s1Handler)
                        if (s2Player != null) s1Handler?.setParentPlayer(s2Handler)
                    } else if (!fileName.contains("s412") && !fileName.contains("s513") &&
                        !fileName.contains("s847") && !fileName.contains("s873")) {
                        // Example chain for s341: prelude, S1, S2, S3, then deputy, with each link
                        // added only if its asset loaded.
                        if (fileName.contains("s336")) {
                            preludeHandler?.setParentPlayer(s1Handler)
                            if (s2Player != null) s1Handler?.setParentPlayer(s2Handler)
                            if (deputyPlayer != null) s2Handler?.setParentPlayer(deputyHandler)
                        } else if (fileName.contains("s341")) {
                            preludeHandler?.setParentPlayer(s1Handler)
                            if (s2Player != null) s1Handler?.setParentPlayer(s2Handler)
                            if (s3Player != null) s2Handler?.setParentPlayer(s3Handler)
                            if (deputyPlayer != null) s3Handler?.setParentPlayer(deputyHandler)
                        } else if (fileName.contains("s628")) {
                            preludeHandler?.setParentPlayer(s1Handler)
                            if (s2Player != null) s1Handler?.setParentPlayer(s2Handler)
                            if (s3Player != null) s2Handler?.setParentPlayer(s3Handler)
                        } else if (fileName.contains("s824")) {
                            // s824 links prelude to S1 and S2 to S3, but adds no link from S1 to
                            // S2.
                            preludeHandler?.setParentPlayer(s1Handler)
                            if (s3Player != null) s2Handler?.setParentPlayer(s3Handler)
                        } else if (fileName.contains("s833")) {
                            preludeHandler?.setParentPlayer(s1Handler)
                            if (s2Player != null) s1Handler?.setParentPlayer(s2Handler)
                        } else if (fileName.contains("s340")) {
                            preludeHandler?.setParentPlayer(mainHandler)
                        } else {
                            // Default chain: prelude, then main, then deputy when a deputy asset
                            // exists.
                            preludeHandler?.setParentPlayer(mainHandler)
                            if (deputyPlayer != null) mainHandler?.setParentPlayer(deputyHandler)
                        }
                    } else {
                        // s412, s513, s847 and s873 only link prelude to S1.
                        preludeHandler?.setParentPlayer(s1Handler)
                    }
                } else {
                    // With a combine asset, the prelude is linked straight to the combine handler.
                    preludeHandler?.setParentPlayer(combineHandler)
                }
            }

        }
    }

    /**
     * Maps the external section count to completePlayerCount. For names containing s926 the count
     * is shifted down by one, and 1 also sets sectionTag to "firstSection": 1 gives 0 plus the
     * tag, 3 gives 2, and 0 stays 0. For s926 a negative input matches no arm and leaves the count
     * unchanged. For every other name the value is stored as given.
     */
    fun updateSectionCount(completePlayer: Int){
        if (fileName.contains("s926")) {
            when{
                completePlayer == 0 ->{
                    completePlayerCount = completePlayer
                }
                completePlayer == 1 ->{
                    // This one-shot tag makes the next selection for s926 skip the overture. With
                    // a count of 0 and the tag set, the PRELUDE dispatch clears both tags, links
                    // preludeHandler to mainHandler and toggles the main info, not the prelude
                    // info.
                    sectionTag = "firstSection"
                    completePlayerCount = completePlayer -1
                }
                completePlayer > 1 ->{
                    completePlayerCount = completePlayer -1
                }
            }
        } else {
            completePlayerCount = completePlayer
        }
        // The count is written on the caller's thread before this task is queued. The replay only
        // happens if something is currently selected, so an idle player just keeps the new count
        // for its next start.
        runOnExecutor {
            if (playingType != null) {
                preludeHandler?.release()
                // play() itself queues onto the same single-thread executor, so it runs after this
                // task returns, not inline. The release above is therefore always finished before
                // the new selection starts.
                play()
            }

        }
    }

    // Release resources
    fun release() {
        // The stop task is queued before shutdown. shutdown still runs already queued tasks, so
        // the release happens before the thread ends.
        try {
            stopPlayback()
            // Later calls are still possible because runOnExecutor replaces a shut-down executor.
            executor?.shutdown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
