/*
 * Plays one hymn built from several MIDI assets that share a base name: prelude, combine, main,
 * deputy, s1 to s4 and overture. prepare opens them on a single-thread executor, builds an info
 * object and a cache handler for each, and calls back once checkPrepared finds every counted
 * handler ready. play either resumes a paused part or picks a starting part from the play mode,
 * the prelude setting, completePlayerCount and per-name rules, then passes that part's info to
 * preludeHandler.handleToggle. Handlers report back through PlaybackListener, and
 * onPlayerCompletion counts finished parts against verseCount, then either ends the run or starts
 * the next part. playerConfig must be set before prepare, and prepare must run before play.
 */
package app.midi

import android.content.res.AssetManager
import android.media.MediaPlayer
import app.midi.cache.AbstractMidiPlayer
import app.midi.cache.CombineMidiCache
import app.midi.cache.DeputyMidiCache
import app.midi.cache.MainMidiCache
import app.midi.cache.OvertureMidiCache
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
import app.midi.info.OvertureMidiInfo
import app.midi.info.PreludeMidiInfo
import app.midi.info.S1MidiInfo
import app.midi.info.S2MidiInfo
import app.midi.info.S3MidiInfo
import app.midi.info.S4MidiInfo
import app.midi.request.NoteEvent
import app.midi.request.ProgramChangeEvent
import app.midi.request.ResetEvent
import app.midi.request.TempoEvent
import app.midi.request.VelocityEvent
import midi.file.MidiFile
import org.jetbrains.anko.doAsync
import tw.org.miroria.android.brinetix.module.MidiFileChangeType
import tw.org.miroria.android.brinetix.module.MidiFileType
import tw.org.miroria.android.brinetix.module.PlayModeType
import tw.org.miroria.android.brinetix.module.midi.player.view.PlayerControllerConfig
import java.io.File
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every playback in this class is started through preludeHandler.handleToggle with the info of the
 * wanted type. The other handlers are only used as parent players and for the readiness count. If
 * no prelude asset opened, preludeHandler stays null and no type is ever toggled.
 *
 * Holds one player and one handler slot per part of a hymn: main, deputy, combine, overture and s1
 * to s4. Every part is started through preludeHandler.handleToggle. The parentPlayer links are set
 * on the individual handlers.
 *
 * Every task wrapper below passes its action to runOnExecutor instead of calling it, so the
 * module decides when the action runs.
 */
class MidiPlayerModule(private val cacheDir: File, private val assetManager: AssetManager): PlaybackListener {
    /**
     * Invoking this passes the stored action to runOnExecutor; TaskB through TaskI behave
     * exactly the same way.
     */
    private class MidiPlayerTaskA(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            // Returns as soon as the action is queued. The action runs later on the executor
            // thread, after every task queued before it, so a caller cannot see its effects right
            // after invoke returns.
            module.runOnExecutor(action)
        }

    }
    private class MidiPlayerTaskB(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runOnExecutor(action)
        }

    }
    private class MidiPlayerTaskC(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runOnExecutor(action)
        }

    }
    private class MidiPlayerTaskD(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runOnExecutor(action)
        }

    }
    private class MidiPlayerTaskE(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runOnExecutor(action)
        }

    }
    private class MidiPlayerTaskF(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runOnExecutor(action)
        }

    }
    private class MidiPlayerTaskG(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runOnExecutor(action)
        }

    }
    private class MidiPlayerTaskH(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runOnExecutor(action)
        }

    }
    private class MidiPlayerTaskI(private val module: MidiPlayerModule ,private val action: () -> Unit): () -> Unit {
        override fun invoke() {
            module.runOnExecutor(action)
        }

    }


    /**
     * Turns one applyChange request into a request event and dispatches it only to preludeHandler,
     * so nothing is sent when no prelude asset opened. value becomes the event's argument for
     * TEMPO, NOTE, VELOCITY and PROGRAM and is ignored for RESET.
     */
    private class MidiEventSender(private val type: MidiFileChangeType, private val module: MidiPlayerModule ,private val value: Int) : () -> Unit{
        override fun invoke() {
            dispatchEvent()
        }

        private fun dispatchEvent(){
            // Any change type other than the five listed falls into the empty else arm and is
            // dropped without an error.
            when(type){
                MidiFileChangeType.TEMPO -> {
                    module.preludeHandler?.dispatch(TempoEvent(value))
                }
                MidiFileChangeType.NOTE -> {
                    module.preludeHandler?.dispatch(NoteEvent(value))
                }
                MidiFileChangeType.VELOCITY -> {
                    module.preludeHandler?.dispatch(VelocityEvent(value))
                }
                MidiFileChangeType.PROGRAM -> {
                    module.preludeHandler?.dispatch(ProgramChangeEvent(value))
                }
                MidiFileChangeType.RESET -> {
                    module.preludeHandler?.dispatch(ResetEvent())
                }
                else -> {

                }
            }
        }
    }


    /**
     * Must be assigned before prepare, play or any completion callback runs. prepare passes it to
     * every route call, and play and onPlayerCompletion read playMode and preludeStatus from it,
     * so reading it while unset throws UninitializedPropertyAccessException on that thread.
     */
    lateinit var playerConfig: PlayerControllerConfig

    /**
     * Null until the first task is queued. runOnExecutor creates it then, and again whenever it
     * finds it shut down, so release does not leave the module unusable.
     */
    private var executor: ExecutorService? = null

    // Cache handlers for each type
    private var preludeHandler: AbstractMidiPlayer? = null
    /**
     * prepare creates each of these only when the matching info loaded, and creates s1Handler to
     * s4Handler and overtureHandler only for the name lists it checks. A null handler here
     * therefore means either a missing asset or a name outside those lists.
     */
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
    /**
     * Filled by prepare from the assets, and null where an asset did not open. Once combinePlayer
     * is set, prepare never looks up main, deputy, s1 to s4 or overture, so those stay null for
     * that hymn.
     */
    private var mainPlayer: MidiFileInfo? = null
    private var deputyPlayer: MidiFileInfo? = null
    private var combinePlayer: MidiFileInfo? = null
    private var s1Player: MidiFileInfo? = null
    private var s2Player: MidiFileInfo? = null
    private var s3Player: MidiFileInfo? = null
    private var s4Player: MidiFileInfo? = null
    private var overturePlayer: MidiFileInfo? = null

    /**
     * The part last reported playing by onPlayerPlay or chosen by play(), and null when idle.
     * play() runs its choice tables only while both this field and pauseType are null.
     */
    private var playingType: MidiFileType? = null
    /**
     * Set only by onPlayerPause. While it is non-null, play() resumes this part and then clears
     * it, instead of choosing a new starting part.
     */
    private var pauseType: MidiFileType? = null
    /**
     * Set by the first checkPrepared that finds every part ready, so prepare's callback runs once.
     */
    private val preparedDone = AtomicBoolean(false)
    /**
     * Base asset name: each variant is opened as fileName followed by its type's suffixName. Most
     * per-hymn rules test it with contains, so any name that includes "s926", for example, follows
     * the s926 rules. A few lists compare the whole name instead.
     */
    var fileName = ""
        private set
    /**
     * Receives the play, stop, finish and next notifications. When it is null those notifications
     * are skipped, and playback itself is unaffected.
     */
    var listener: MidiPlayerListener? = null

    /**
     * When true, onModulePlayNext follows every onModulePlayFinish issued from onPlayerCompletion.
     */
    var autoPlayNext: Boolean = false
    /**
     * Number of completed parts counted in the current run. It is compared against verseCount,
     * and many branches below treat specific values as positions in a hymn's part order.
     */
    var completePlayerCount: Int = 0
    /**
     * Holds "deputyFirst" while s317, s614 or s801 plays its deputy ahead of main. The DEPUTY
     * completion branch checks it with contains and clears it.
     */
    var startTag: String = ""
    /**
     * Read only in the s926 arm of the PRELUDE completion branch, and never written inside this
     * class.
     */
    var preludeTag: String = ""
    /**
     * Used only for names containing s340. The MAIN counting step sets it back to "main" on every
     * main completion, and to "deputy" when it turns an even count down by one. The choice step
     * then reads it to pick main or deputy.
     */
    var listKey: String = "main"
    /**
     * Set to "overtureFirst" when an s926 run opens with its overture. It is cleared by the next
     * DEPUTY completion, by play() when it goes to main, and by clearState.
     */
    var overtureTag: String = ""
    /**
     * Number of counted completions that ends a run; clearState never resets it. play() raises it
     * by one each time it resumes a paused overture.
     */
    var verseCount: Int = 1
    /**
     * selectVerse sets "firstSection" for s926 verse 1. play() then starts main instead of the
     * prelude or overture, and clears it again.
     */
    var sectionTag: String? = ""

    /**
     * All work queued here runs on one thread in submission order, so prepare, play,
     * applyChange and the stop task never overlap each other. onPlayerCompletion uses doAsync
     * instead and is not part of this ordering.
     */
    private fun runOnExecutor(action: () -> Unit) {
        // A shut-down executor is replaced rather than reused, so work queued after release still
        // runs. Tasks still pending on the old executor keep running and are not ordered against
        // tasks on the new one.
        when{
            executor != null ->{
                if(executor!!.isShutdown){
                    executor = Executors.newSingleThreadExecutor()
                }
            }
            else -> {
                executor = Executors.newSingleThreadExecutor()
            }
        }
        // An exception thrown by action is not caught here. It ends only that task, and the
        // single-thread executor runs later tasks on a new thread.
        executor?.execute { action() }
    }

    /**
     * Any exception while opening, such as a missing asset, is swallowed and reported as null.
     * Every caller in prepare reads null as "this part does not exist for the hymn".
     */
    private fun createMidiFile(fileType: MidiFileType, fileName: String): MidiFile? {
        println("PlayerModule createMidiFile type: $fileType, fileName: $fileName")
        // prepare relies on this assignment: clearState blanks fileName inside the task, and the
        // first call here restores it before songId and the name checks read it.
        this.fileName = fileName
        // try to open the file
        var midFile: InputStream? = null
        try {
            midFile = assetManager.open("$fileName${fileType.suffixName}")
        } catch (_: Exception) { }
        return if (midFile != null) {
            // The opened stream is handed to MidiFile and is not closed in this method.
            MidiFile(midFile)
        } else {
            null
        }
    }

    /**
     * Resets and drops the prelude, main, deputy and combine handlers. s1Handler to s4Handler and
     * overtureHandler keep pointing at their objects from an earlier prepare until prepare assigns
     * new ones. listKey, verseCount, preludeTag and autoPlayNext keep their values, and
     * preparedDone goes back to false so the next ready check can run the callback again.
     */
    private fun clearState() {
        // resetState has to run before the references are nulled below, because afterwards the
        // module has no other way to reach these handlers.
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
        preparedDone.set(false)

        fileName = ""
        startTag = ""
        overtureTag = ""
        sectionTag = ""
    }

    /**
     * Runs from each handler's route callback. fileCount counts the handlers that exist and
     * finishCount those whose isReady is true, both under the same name rules, so a handler
     * outside those rules can neither block nor complete the check. action runs only when the two
     * totals match, and at most once per prepare.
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
        // Names in this list make s1Handler to s4Handler count. The list matches prepare's
        // creation list except that s876 is absent, so for s876 the sub-part handlers are created
        // and routed but not counted here.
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
        // s926 is the only name whose overture handler counts. It is also in the list above, so
        // its s1 to s4 handlers count too.
        if(fileName.contains("s926")){
            if(overtureHandler != null){
                fileCount++
            }
        }

        // The same selection is repeated for readiness. A handler that exists but is not yet ready
        // adds to fileCount only, which keeps the two totals apart.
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
        // Parts report ready on their own threads, so two of them can both see every part ready.
        if (fileCount == finishCount && preparedDone.getAndSet(true)) return
        if (fileCount == finishCount) {
            action()
        }
    }

    // Stop current playback
    fun stopPlayback() {
        // Queued, so it runs after any prepare or play task already waiting. Only preludeHandler
        // is released. Resetting the count and both type fields makes the next play() start over
        // from the first part instead of resuming.
        runOnExecutor {
            playingType = null
            pauseType = null
            completePlayerCount = 0
            preludeHandler?.release()
        }
    }

    /**
     * Keeps the paused part so that play() can resume it. The listener hears onModuleStop for a
     * pause as well as for a stop.
     */
    override fun onPlayerPause(type: MidiFileType) {
        listener?.onModuleStop()
        playingType = null
        pauseType = type
    }

    /**
     * Clearing both fields makes the next play() pick a starting part from completePlayerCount
     * instead of resuming one.
     */
    override fun onPlayerStop(type: MidiFileType) {
        listener?.onModuleStop()
        playingType = null
        pauseType = null
    }

    /**
     * The listener gets the part and the current count before the fields change. Once playingType
     * is set, play() no longer chooses a new starting part while this one runs.
     */
    override fun onPlayerPlay(type: MidiFileType) {
        println("PlayerModule onPlayerPlay type: $type, completePlayerCount: $completePlayerCount, verseCount: $verseCount, time: ${System.currentTimeMillis()/1000}")
        listener?.onModulePlay(type, completePlayerCount)
        playingType = type
        pauseType = null
    }

    /**
     * Clears both fields like onPlayerStop but does not notify the listener, so a part that fails
     * is reported neither as stopped nor as finished.
     */
    override fun onPlayerError(type: MidiFileType, mp: MediaPlayer, what: Int, extra: Int) {
        playingType = null
        pauseType = null
    }


    /**
     * Counts the finished part and starts the part that follows it for the current hymn.
     */
    override fun onPlayerCompletion(type: MidiFileType) {
        println("PlayerModule onPlayerCompletion type: $type, completePlayerCount: $completePlayerCount, verseCount: $verseCount, time: ${System.currentTimeMillis()/1000}")
        // A local flag written only by the s839 rule in the counting step and read only by the
        // s839 rule in the choice step, both inside the same async block.
        var tag: String? = null

        // The block has two steps: the first when updates completePlayerCount for the part that
        // ended, and the second picks the next part and toggles it. The loop and end checks sit
        // between the two steps and can leave the block early. Because the block runs on an async
        // thread, a queued play or prepare task can change the same fields while it runs.
        doAsync {
            when (type) {
                // Overture completions change no count. For s926 the choice step below sends them
                // on to main.
                MidiFileType.OVERTRUE -> {
                    if (mainPlayer != null) {
                    }
                }

                // Without a deputy, main completions count, except for s926 and for s839 at count
                // 3. With a deputy, only s340 counts main here; for every other name the count
                // rises on DEPUTY completions instead.
                MidiFileType.MAIN -> {
                    if (deputyPlayer == null) {
                        // The count stays at 3 and tag is set. Example with verseCount 5: main
                        // raises the count to 3 and plays once more. On that completion the count
                        // stays 3, the end check fails, and the choice step starts s1.
                        if (fileName.contains("s839") && completePlayerCount == 3) {
                            tag = "last"
                        } else if (!fileName.contains("s926") && mainPlayer != null) {
                            completePlayerCount++
                        }
                    } else if (fileName.contains("s340")) {
                        listKey = "main"

                        if (mainPlayer != null) {
                            completePlayerCount++
                        }

                        if (listKey == "main" && completePlayerCount == 2) {
                            listKey = "deputy"
                            completePlayerCount = 1
                        }

                        if (listKey == "main" && completePlayerCount == 4) {
                            listKey = "deputy"
                            completePlayerCount = 3
                        }

                        if (listKey == "main" && completePlayerCount == 6) {
                            listKey = "deputy"
                            completePlayerCount = 5
                        }
                    }
                }

                // Deputy and combine completions always count, whatever the name.
                MidiFileType.DEPUTY -> completePlayerCount++

                MidiFileType.COMBINE -> completePlayerCount++

                MidiFileType.S1 -> {
                    // s601 and s873 do not count s1 passes. Both send s1 on to the deputy, whose
                    // completion counts instead.
                    if (!fileName.contains("s601") && !fileName.contains("s873")) {
                        completePlayerCount++
                    }
                }

                // s308, s336 and s873 do not count s2 passes.
                MidiFileType.S2 -> {
                    if (!fileName.contains("s308") && !fileName.contains("s336") && !fileName.contains("s873")) {
                        completePlayerCount++
                    }
                }

                // s341, s833 and s873 do not count s3 passes.
                MidiFileType.S3 -> {
                    if (!fileName.contains("s341") && !fileName.contains("s833") && !fileName.contains("s873")) {
                        completePlayerCount++
                    }
                }

                // s4 completions always count. The choice step has no S4 arm, so an s4 completion
                // that does not end the run starts nothing.
                MidiFileType.S4 -> completePlayerCount++

                else -> {
                }
            }

            // This check comes after counting but before the end check. In LOOP_DEPUTY mode with a
            // deputy loaded, every completion replays the deputy, so onModulePlayFinish is never
            // reached from here.
            if (playerConfig.playMode == PlayModeType.LOOP_DEPUTY && deputyPlayer != null) {
                preludeHandler?.handleToggle(deputyPlayer!!)
                return@doAsync
            }

            // verseCount is the number of counted completions that makes up one full run. With
            // the default of 1, the first counted completion ends playback. onModulePlayNext fires only
            // after onModulePlayFinish and only when autoPlayNext is true.
            if (completePlayerCount >= verseCount) {
                // The count is zeroed here at once. stopPlayback queues a second reset plus the
                // release of preludeHandler, so the listener's finish and next calls can run
                // before that release takes place. With verseCount at 0 or below, even an
                // uncounted prelude completion ends the run here.
                completePlayerCount = 0
                stopPlayback()

                listener?.onModulePlayFinish()

                if (autoPlayNext) {
                    listener?.onModulePlayNext()
                }
                return@doAsync
            }

            // Chooses the next part. Each arm may first rewire one or more parentPlayer links,
            // then toggles the next part's info on preludeHandler. An arm that toggles nothing
            // starts no part, and no finish notification is sent.
            when (type) {
                MidiFileType.OVERTRUE -> {
                    // The overture handler takes main as its parent before main starts.
                    overtureHandler?.parentPlayer = mainHandler

                    if (mainPlayer != null) {
                        preludeHandler?.handleToggle(mainPlayer!!)
                    }
                }

                MidiFileType.MAIN -> {
                    // Whole-name match, unlike the contains checks around it. With a deputy
                    // loaded, main completions for these names are not counted. A count of 0 then
                    // sends the run to the deputy with startTag set, and any other count starts
                    // main again with mainHandler as the prelude's parent.
                    if (fileName in arrayOf("s317", "s614", "s801")) {
                        if (completePlayerCount == 0) {
                            startTag = "deputyFirst"

                            preludeHandler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        } else {
                            startTag = ""

                            preludeHandler?.parentPlayer = null
                            preludeHandler?.parentPlayer = mainHandler

                            if (mainPlayer != null) {
                                preludeHandler?.handleToggle(mainPlayer!!)
                            }
                        }
                    } else if (deputyPlayer == null) {
                        // Without a deputy, main simply replays. For s839, a count of 3 together
                        // with tag from the counting step hands over to s1, with s1Handler as
                        // main's parent.
                        if (fileName.contains("s839")) {
                            if (completePlayerCount == 3 && tag == "last") {
                                if (s1Player != null) {
                                    mainHandler?.parentPlayer = s1Handler

                                    if (s1Player != null) {
                                        preludeHandler?.handleToggle(s1Player!!)
                                    }
                                }
                            } else if (mainPlayer != null) {
                                preludeHandler?.handleToggle(mainPlayer!!)
                            }
                        } else if (mainPlayer != null) {
                            preludeHandler?.handleToggle(mainPlayer!!)
                        }
                    } else if (fileName in arrayOf("s258", "s621", "s860", "s876")) {
                        // Main and deputy alternate, and only DEPUTY completions are counted. The
                        // last main pass ends playback without a deputy. With verseCount 3: main,
                        // deputy (1), main, deputy (2), then main finishes with 2 < 2 false, so
                        // playback ends.
                        if (completePlayerCount < verseCount - 1) {
                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        } else {
                            stopPlayback()

                            listener?.onModulePlayFinish()

                            if (autoPlayNext) {
                                listener?.onModulePlayNext()
                            }
                        }
                    } else if (fileName.contains("s340")) {
                        // The counting step has already turned 2, 4 and 6 into 1, 3 and 5 with
                        // listKey "deputy". Under that key those values send the run to the
                        // deputy, with deputyHandler as main's parent; otherwise main plays again.
                        if (listKey == "main") {
                            if (completePlayerCount != 2 && completePlayerCount != 4 && completePlayerCount != 6) {
                                mainHandler?.parentPlayer = mainHandler

                                if (mainPlayer != null) {
                                    preludeHandler?.handleToggle(mainPlayer!!)
                                }
                            } else {
                                mainHandler?.parentPlayer = deputyHandler

                                if (deputyPlayer != null) {
                                    preludeHandler?.handleToggle(deputyPlayer!!)
                                }
                            }
                        } else if (completePlayerCount != 1 && completePlayerCount != 3 && completePlayerCount != 5) {
                            mainHandler?.parentPlayer = mainHandler

                            if (mainPlayer != null) {
                                preludeHandler?.handleToggle(mainPlayer!!)
                            }
                        } else {
                            mainHandler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        }
                    } else if (fileName.contains("s343")) {
                        // For s343, s423 and s461, a count of 3 hands main over to s1, and any
                        // other count goes to the deputy. Only deputy completions raise the count
                        // between main passes here, so starting from 0, a count of 3 means three
                        // deputy passes.
                        if (completePlayerCount == 3) {
                            if (s1Handler != null) {
                                mainHandler?.parentPlayer = s1Handler

                                if (s1Player != null) {
                                    preludeHandler?.handleToggle(s1Player!!)
                                }
                            }
                        } else {
                            mainHandler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        }
                    } else if (fileName.contains("s423")) {
                        if (completePlayerCount == 3) {
                            if (s1Handler != null) {
                                mainHandler?.parentPlayer = s1Handler

                                if (s1Player != null) {
                                    preludeHandler?.handleToggle(s1Player!!)
                                }
                            }
                        } else {
                            mainHandler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        }
                    } else if (fileName.contains("s461")) {
                        if (completePlayerCount == 3) {
                            if (s1Handler != null) {
                                mainHandler?.parentPlayer = s1Handler

                                if (s1Player != null) {
                                    preludeHandler?.handleToggle(s1Player!!)
                                }
                            }
                        } else {
                            mainHandler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        }
                    } else if (fileName.contains("s601")) {
                        // For s601, main always goes on to the deputy; the DEPUTY branch decides
                        // when s1 comes in.
                        if (deputyHandler != null) {
                            mainHandler?.parentPlayer = deputyHandler
                        }

                        if (deputyPlayer != null) {
                            preludeHandler?.handleToggle(deputyPlayer!!)
                        }
                    } else if (fileName.contains("s926")) {
                        // s926 never counts main completions, so only other parts' completions
                        // move the count here. Below 2 the deputy follows, and from 2 on s1
                        // follows. Example: after two deputy passes the count is 2, and the next
                        // main completion starts s1.
                        if (completePlayerCount < 2) {
                            if (deputyHandler != null) {
                                mainHandler?.parentPlayer = deputyHandler
                            }

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        } else {
                            if (s1Handler != null) {
                                mainHandler?.parentPlayer = s1Handler
                            }

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        }
                    } else if (deputyPlayer != null) {
                        // Default for names with a deputy: main is followed by the deputy, and the
                        // link prepare set is left unchanged.
                        preludeHandler?.handleToggle(deputyPlayer!!)
                    }
                }

                MidiFileType.DEPUTY -> {
                    // Uses contains, while the MAIN and PRELUDE branches compare these names
                    // whole. Both arms clear main's parent and make main the deputy's parent.
                    if (fileName.contains("s317") || fileName.contains("s614") || fileName.contains("s801")) {
                        if (startTag.contains("deputyFirst")) {
                            // The deputy-first pass was already counted above and the end check
                            // has seen it. Zeroing the counter here means that pass does not add
                            // to the run toward verseCount.
                            completePlayerCount = 0
                            startTag = ""

                            mainHandler?.parentPlayer = null
                            deputyHandler?.parentPlayer = mainHandler
                        } else {
                            mainHandler?.parentPlayer = null
                            deputyHandler?.parentPlayer = mainHandler
                        }
                    }

                    // overtureTag is only cleared here; no branch in this class reads it to choose
                    // a part.
                    if (overtureTag.contains("overtureFirst")) {
                        overtureTag = ""
                    }

                    // For s336, a count of 0 or 2 sends the deputy on to s1, and any other count
                    // sends it to s2. Deputy passes are counted first, so a deputy completion that
                    // raises the count from 1 to 2 leads to s1.
                    if (fileName.contains("s336")) {
                        println("s336d1,completePlayerCount: $completePlayerCount ")

                        if (completePlayerCount != 0 && completePlayerCount != 2) {
                            println("s336d,completePlayerCount: $completePlayerCount ")

                            if (s2Player != null) {
                                preludeHandler?.handleToggle(s2Player!!)
                            }
                        } else if (s1Player != null) {
                            preludeHandler?.handleToggle(s1Player!!)
                        }
                    } else if (fileName.contains("s601")) {
                        // For s601, the deputy hands over to s1 only at count 3, with s1Handler as
                        // the deputy's parent; otherwise main follows.
                        if (completePlayerCount == 3) {
                            deputyHandler?.parentPlayer = s1Handler

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        } else if (mainPlayer != null) {
                            preludeHandler?.handleToggle(mainPlayer!!)
                        }
                    } else if (fileName.contains("847")) {
                        // Matches "847" without the leading s, so any name containing those three
                        // characters takes this arm. A count of 1 leads to s2 and any other count
                        // to s1, each with a matching parent link on the deputy.
                        if (completePlayerCount == 1) {
                            deputyHandler?.parentPlayer = s2Handler

                            if (s2Player != null) {
                                preludeHandler?.handleToggle(s2Player!!)
                            }
                        } else {
                            deputyHandler?.parentPlayer = s1Handler

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        }
                    } else if (fileName.contains("s873")) {
                        // For s873, a count of 1 leads to s1, 2 leads to s2, and anything else
                        // leads back to s1, with the deputy's parent set to match.
                        if (completePlayerCount == 1) {
                            deputyHandler?.parentPlayer = s1Handler

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        } else if (completePlayerCount == 2) {
                            deputyHandler?.parentPlayer = s2Handler

                            if (s2Player != null) {
                                preludeHandler?.handleToggle(s2Player!!)
                            }
                        } else {
                            deputyHandler?.parentPlayer = s1Handler

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        }
                    } else if (fileName.contains("s876") && completePlayerCount == 2) {
                        // s876 reaches this arm only at count 2. At other counts it falls through
                        // to the default below, and main follows.
                        deputyHandler?.parentPlayer = s1Handler

                        if (s1Player != null) {
                            preludeHandler?.handleToggle(s1Player!!)
                        }
                    } else if (mainPlayer != null) {
                        // Default: the deputy is followed by main, with no link changed.
                        preludeHandler?.handleToggle(mainPlayer!!)
                    }
                }

                MidiFileType.COMBINE -> {
                    // Combine replays after each counted pass that did not end the run, so
                    // starting from 0 it plays verseCount times in all.
                    if (combinePlayer != null) {
                        preludeHandler?.handleToggle(combinePlayer!!)
                    }
                }

                MidiFileType.S1 -> {
                    // The listed brinetix always go from s1 to s2. For other brinetix, a follow-up is
                    // chosen only for s601, s873, s824 and s833. Any other name starts nothing
                    // after s1.
                    if (!fileName.contains("s237") && !fileName.contains("s308") && !fileName.contains("s313") &&
                        !fileName.contains("s336") && !fileName.contains("s341") && !fileName.contains("s412") &&
                        !fileName.contains("s513") && !fileName.contains("s628") && !fileName.contains("s847")
                    ) {
                        // For s601, the deputy's parent is cleared and s1 takes the deputy as its
                        // parent before the deputy starts.
                        if (fileName.contains("s601")) {
                            deputyHandler?.parentPlayer = null
                            s1Handler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        } else if (fileName.contains("s873")) {
                            // s873 likewise hands s1 on to the deputy, with deputyHandler as s1's
                            // parent.
                            s1Handler?.parentPlayer = null
                            s1Handler?.parentPlayer = deputyHandler

                            if (deputyPlayer != null) {
                                preludeHandler?.handleToggle(deputyPlayer!!)
                            }
                        } else if (fileName.contains("s824")) {
                            // For s824, s1 replays while the count is below 2 and then hands over
                            // to s2. Example: from the prelude at count 0, s1 ends at 1 and
                            // repeats, then ends at 2, and s2 starts with s2Handler as s1's
                            // parent.
                            if (completePlayerCount < 2) {
                                if (s1Player != null) {
                                    preludeHandler?.handleToggle(s1Player!!)
                                }
                            } else {
                                s1Handler?.parentPlayer = s2Handler

                                if (s2Player != null) {
                                    preludeHandler?.handleToggle(s2Player!!)
                                }
                            }
                        } else if (fileName.contains("s833") && completePlayerCount == 1 && s2Player != null) {
                            // s833 goes from s1 to s2 only when the count is 1; at other counts
                            // nothing starts after s1.
                            preludeHandler?.handleToggle(s2Player!!)
                        }
                    } else {
                        // s2Handler becomes s1's parent before s2 starts.
                        s1Handler?.parentPlayer = s2Handler

                        if (s2Player != null) {
                            preludeHandler?.handleToggle(s2Player!!)
                        }
                    }
                }

                MidiFileType.S2 -> {
                    println("s2 onPlayerCompletion type: $type, completePlayerCount: $completePlayerCount")

                    // These arms are separate if statements rather than an else chain, so a name
                    // containing more than one of the codes runs every matching arm. For s308,
                    // whose s2 passes are not counted, a count of 1 leads to s3 and a count above
                    // 1 leads to s4, each with s2's parent set to match. A count of 0 starts
                    // nothing.
                    if (fileName.contains("s308")) {
                        if (completePlayerCount == 1) {
                            if (s3Player != null) {
                                s2Handler?.parentPlayer = s3Handler
                            }

                            if (s3Player != null) {
                                preludeHandler?.handleToggle(s3Player!!)
                            }
                        }

                        if (completePlayerCount > 1) {
                            if (s4Player != null) {
                                s2Handler?.parentPlayer = s4Handler
                            }

                            if (s4Player != null) {
                                preludeHandler?.handleToggle(s4Player!!)
                            }
                        }
                    }

                    // s336 moves from s2 to the deputy.
                    if (fileName.contains("s336") && deputyPlayer != null) {
                        preludeHandler?.handleToggle(deputyPlayer!!)
                    }

                    // s341, s628 and s824 move from s2 to s3.
                    if ((fileName.contains("s341") || fileName.contains("s628") || fileName.contains("s824")) && s3Player != null) {
                        preludeHandler?.handleToggle(s3Player!!)
                    }

                    // s847 moves from s2 back to s1.
                    if (fileName.contains("s847") && s1Player != null) {
                        preludeHandler?.handleToggle(s1Player!!)
                    }

                    // For s873, the deputy's parent is cleared and s2 takes the deputy as its
                    // parent before the deputy starts.
                    if (fileName.contains("s873")) {
                        deputyHandler?.parentPlayer = null
                        s2Handler?.parentPlayer = deputyHandler

                        if (deputyPlayer != null) {
                            preludeHandler?.handleToggle(deputyPlayer!!)
                        }
                    }

                    // For s412, this only makes s1Handler the parent of s2 and starts nothing.
                    if (fileName.contains("s412")) {
                        println("s2 over onPlayerCompletion type: $type, completePlayerCount: $completePlayerCount")

                        s2Handler?.parentPlayer = s1Handler
                    }

                    // s833 returns to s1 after s2 only at count 2.
                    if (fileName.contains("s833") && completePlayerCount == 2 && s1Player != null) {
                        preludeHandler?.handleToggle(s1Player!!)
                    }
                }

                MidiFileType.S3 -> {
                    // Only s308, s341 and s873 continue after s3: s308 goes back to s2, and the
                    // other two go to the deputy. Every other name starts nothing.
                    if (fileName.contains("s308") && s2Player != null) {
                        preludeHandler?.handleToggle(s2Player!!)
                    }

                    if (fileName.contains("s341") && deputyPlayer != null) {
                        preludeHandler?.handleToggle(deputyPlayer!!)
                    }

                    if (fileName.contains("s873")) {
                        s3Handler?.parentPlayer = deputyHandler

                        if (deputyPlayer != null) {
                            preludeHandler?.handleToggle(deputyPlayer!!)
                        }
                    }
                }

                MidiFileType.PRELUDE -> {
                    // Prelude completions are never counted, so the count here is the one play()
                    // started from. With a combine file the prelude is followed by combine;
                    // otherwise the per-name rules below choose the first part.
                    if (combinePlayer == null) {
                        // Whole-name match. At count 0 the deputy goes first, with startTag set
                        // and deputyHandler as the prelude's parent; at any other count main
                        // follows.
                        if (fileName in arrayOf("s317", "s614", "s801")) {
                            if (completePlayerCount == 0) {
                                startTag = "deputyFirst"

                                preludeHandler?.parentPlayer = deputyHandler

                                if (deputyPlayer != null) {
                                    preludeHandler?.handleToggle(deputyPlayer!!)
                                }
                            } else {
                                startTag = ""

                                preludeHandler?.parentPlayer = null
                                preludeHandler?.parentPlayer = mainHandler

                                if (mainPlayer != null) {
                                    preludeHandler?.handleToggle(mainPlayer!!)
                                }
                            }
                        } else if (fileName.contains("s926")) {
                            // At count 0, subject to the preludeTag check, the prelude is followed
                            // by the overture, with overtureHandler as its parent and overtureTag
                            // set. Other counts go straight to main.
                            if (completePlayerCount == 0 && preludeTag.contains("")) {
                                overtureTag = "overtureFirst"

                                preludeHandler?.parentPlayer = overtureHandler

                                if (overturePlayer != null) {
                                    preludeHandler?.handleToggle(overturePlayer!!)
                                }
                            } else if (mainPlayer != null) {
                                preludeHandler?.handleToggle(mainPlayer!!)
                            }
                        } else if (!fileName.contains("s237") && !fileName.contains("s308") && !fileName.contains("s313")) {
                            // s237, s308 and s313 skip this block and take the final else, so they
                            // always continue with s1. For s336, a count of 0 or 2 leads to s1 and
                            // any other count to s2.
                            if (fileName.contains("s336")) {
                                if (completePlayerCount != 0 && completePlayerCount != 2) {
                                    preludeHandler?.parentPlayer = s2Handler

                                    if (s2Player != null) {
                                        preludeHandler?.handleToggle(s2Player!!)
                                    }
                                } else {
                                    preludeHandler?.parentPlayer = s1Handler

                                    if (s1Player != null) {
                                        preludeHandler?.handleToggle(s1Player!!)
                                    }
                                }
                            } else if (!fileName.contains("s341") && !fileName.contains("s628")) {
                                if (!fileName.contains("s412") && !fileName.contains("s513")) {
                                    // For s336, s341, s412, s513, s628, s824, s833, s847 and s873,
                                    // the part chosen for each count matches play()'s table for
                                    // the same name, and the prelude's parent is set to that
                                    // part's handler. s824 uses s1 for counts 0 and 1, s833 and
                                    // s847 use s1 for 0 and 2, and s873 uses s2 only at 2.
                                    if (fileName.contains("s824")) {
                                        if (completePlayerCount != 0 && completePlayerCount != 1) {
                                            preludeHandler?.parentPlayer = s2Handler

                                            if (s2Player != null) {
                                                preludeHandler?.handleToggle(s2Player!!)
                                            }
                                        } else {
                                            preludeHandler?.parentPlayer = s1Handler

                                            if (s1Player != null) {
                                                preludeHandler?.handleToggle(s1Player!!)
                                            }
                                        }
                                    } else if (fileName.contains("s833")) {
                                        if (completePlayerCount != 0 && completePlayerCount != 2) {
                                            preludeHandler?.parentPlayer = s2Handler

                                            if (s2Player != null) {
                                                preludeHandler?.handleToggle(s2Player!!)
                                            }
                                        } else {
                                            preludeHandler?.parentPlayer = s1Handler

                                            if (s1Player != null) {
                                                preludeHandler?.handleToggle(s1Player!!)
                                            }
                                        }
                                    } else if (fileName.contains("s847")) {
                                        if (completePlayerCount != 0 && completePlayerCount != 2) {
                                            preludeHandler?.parentPlayer = s2Handler

                                            if (s2Player != null) {
                                                preludeHandler?.handleToggle(s2Player!!)
                                            }
                                        } else {
                                            preludeHandler?.parentPlayer = s1Handler

                                            if (s1Player != null) {
                                                preludeHandler?.handleToggle(s1Player!!)
                                            }
                                        }
                                    } else if (fileName.contains("s873")) {
                                        if (completePlayerCount == 2) {
                                            preludeHandler?.parentPlayer = s2Handler

                                            if (s2Player != null) {
                                                preludeHandler?.handleToggle(s2Player!!)
                                            }
                                        } else {
                                            preludeHandler?.parentPlayer = s1Handler

                                            if (s1Player != null) {
                                                preludeHandler?.handleToggle(s1Player!!)
                                            }
                                        }
                                    } else if (mainPlayer != null) {
                                        // Any other name without a combine file goes from the
                                        // prelude to main.
                                        preludeHandler?.handleToggle(mainPlayer!!)
                                    }
                                } else if (completePlayerCount == 0) {
                                    // s412 and s513 go to s1 at count 0 and to s2 otherwise.
                                    preludeHandler?.parentPlayer = s1Handler

                                    if (s1Player != null) {
                                        preludeHandler?.handleToggle(s1Player!!)
                                    }
                                } else {
                                    preludeHandler?.parentPlayer = s2Handler

                                    if (s2Player != null) {
                                        preludeHandler?.handleToggle(s2Player!!)
                                    }
                                }
                            } else if (completePlayerCount == 0) {
                                // s341 and s628 go to s1 at count 0, to s2 at 1, and to s3 from 2
                                // on.
                                preludeHandler?.parentPlayer = s1Handler

                                if (s1Player != null) {
                                    preludeHandler?.handleToggle(s1Player!!)
                                }
                            } else if (completePlayerCount == 1) {
                                preludeHandler?.parentPlayer = s2Handler

                                if (s2Player != null) {
                                    preludeHandler?.handleToggle(s2Player!!)
                                }
                            } else {
                                preludeHandler?.parentPlayer = s3Handler

                                if (s3Player != null) {
                                    preludeHandler?.handleToggle(s3Player!!)
                                }
                            }
                        } else {
                            preludeHandler?.parentPlayer = s1Handler

                            if (s1Player != null) {
                                preludeHandler?.handleToggle(s1Player!!)
                            }
                        }
                    } else if (combinePlayer != null) {
                        preludeHandler?.handleToggle(combinePlayer!!)
                    }
                }

                else -> {
                }
            }
        }
    }

    fun applyChange(changeType: MidiFileChangeType, value: Int){
        // Queued behind prepare and play, so a change sent right after prepare reaches
        // preludeHandler only once prepare's task has created it. If no prelude asset opened, the
        // change is dropped.
        runOnExecutor(MidiEventSender(changeType, this, value))
    }

    /**
     * Everything runs in one queued task. A paused part is resumed, and with nothing playing a
     * starting part is chosen. With a part already playing and none paused, the choice is skipped
     * and handleToggle is called again with the current part's info.
     */
    fun play() {
        // handle continue play
        println("PlayerModule play nowPauseType: $pauseType")
        runOnExecutor {
            // Resuming ignores the play mode, the prelude setting and the count, and changes no
            // parentPlayer link.
            if (pauseType != null) {
                when (pauseType) {
                    MidiFileType.PRELUDE -> {
                        if (preludePlayer != null) preludeHandler?.handleToggle(preludePlayer!!)
                    }
                    MidiFileType.MAIN -> {
                        if (mainPlayer != null) preludeHandler?.handleToggle(mainPlayer!!)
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
                        // Each resume of a paused overture adds one to verseCount, even when
                        // overturePlayer is null. With verseCount 3, the run then needs 4 counted
                        // completions to end.
                        verseCount++
                    }
                    else -> {

                    }
                }
                // Cleared even when nothing was toggled. playingType stays as it was until a
                // handler reports play.
                pauseType = null
            } else {
                // The rules below pick the first part, including the exact-match
                // list and the arm order where a count of 0 always takes the prelude arm.
                if (playingType == null) {
                    // Only NORMAL and LOOP_DEPUTY choose a part. Any other mode leaves playingType
                    // null, and the final when starts nothing.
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
                                    // In the prelude branch only counts other than 0 reach these
                                    // tables. s237, s308, s313, s412 and s513 therefore start s2
                                    // for any such count, including a negative one stored by
                                    // selectVerse.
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
                                    // s336, s833 and s847 start s1 at count 2 and s2 otherwise.
                                    // s341 and s628 start s2 at count 1 and s3 above that.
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
                                    // Here s824 starts s1 only at count 1, and s2 from 2 on.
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
                                    // s873 starts s2 only at count 2. s876 starts main at count 1
                                    // and s1 above it. s601 starts s1 at count 3 and main
                                    // otherwise.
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
                            if(combinePlayer == null){
                                if(arrayOf("s317","s614","s801").contains(fileName)){
                                    if(completePlayerCount == 0){
                                        startTag = "deputyFirst"
                                        playingType = MidiFileType.DEPUTY
                                    }else{
                                        playingType = MidiFileType.MAIN
                                    }
                                }else{
                                    // Same per-name tables as the prelude branch, but without a
                                    // prelude, count 0 reaches each name's own arm. s926 opens
                                    // with the overture unless selectVerse set firstSection, the
                                    // s-part names start on s1, and s601 and s876 start on main.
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
                                // A combine file overrides every per-name rule, and the hymn
                                // starts with combine.
                                playingType = MidiFileType.COMBINE
                            }
                        }
                    }else if(playerConfig.playMode == PlayModeType.LOOP_DEPUTY){
                        // In LOOP_DEPUTY mode the deputy starts when one loaded, and main
                        // otherwise. Neither the prelude setting nor the count is consulted.
                        playingType = if(deputyPlayer != null) MidiFileType.DEPUTY else MidiFileType.MAIN
                    }
                }
                println("PlayerModule nowPlayingType: $playingType")
                // Every branch toggles on
                // preludeHandler.
                when (playingType) {
                    MidiFileType.PRELUDE -> {
                        // PRELUDE is chosen only at count 0, so the else arm below is reached only
                        // when playingType already held PRELUDE from onPlayerPlay. That arm starts
                        // main rather than replaying the prelude.
                        if (completePlayerCount == 0) {
                            if (fileName.contains("s926")) {
                                // For s926, selectVerse(1) leaves the count at 0 with sectionTag
                                // "firstSection". That case skips the prelude and the overture,
                                // clears both tags, and starts main with mainHandler as the
                                // prelude's parent.
                                if (sectionTag != "firstSection") {
                                    overtureTag = "overtureFirst"
                                    if (preludePlayer != null) preludeHandler?.handleToggle(preludePlayer!!)
                                } else {
                                    overtureTag = ""
                                    sectionTag = ""
                                    preludeHandler?.parentPlayer = mainHandler
                                    if (mainPlayer != null) preludeHandler?.handleToggle(mainPlayer!!)
                                }
                            } else {
                                if (preludePlayer != null) preludeHandler?.handleToggle(preludePlayer!!)
                            }
                        } else {
                            // These parent rewirings for s601, s876 and s926 are the same as in
                            // the MAIN arm below. Other names keep the links prepare set.
                            if (fileName.contains("s601")) {
                                if (completePlayerCount == 0) preludeHandler?.parentPlayer = mainHandler
                                else deputyHandler?.parentPlayer = mainHandler
                            }
                            if (fileName.contains("s876")) {
                                if (completePlayerCount == 0 || completePlayerCount == 1)
                                    preludeHandler?.parentPlayer = mainHandler
                            }
                            if (fileName.contains("s926")) {
                                preludeHandler?.parentPlayer = mainHandler
                            }
                            if (mainPlayer != null) preludeHandler?.handleToggle(mainPlayer!!)
                        }
                    }
                    MidiFileType.OVERTRUE -> {
                        // The overture starts with overtureHandler as the prelude's parent.
                        preludeHandler?.parentPlayer = overtureHandler
                        if (overturePlayer != null) preludeHandler?.handleToggle(overturePlayer!!)
                    }
                    MidiFileType.DEPUTY -> {
                        if (deputyPlayer != null) preludeHandler?.handleToggle(deputyPlayer!!)
                    }
                    MidiFileType.MAIN -> {
                        // For s601, count 0 makes main the prelude's parent, and any other count
                        // makes main the deputy's parent. s876 at counts 0 and 1, and s926 at
                        // every count, make main the prelude's parent.
                        if(fileName.contains("s601")) {
                            if (completePlayerCount == 0) preludeHandler?.parentPlayer = mainHandler
                            else deputyHandler?.parentPlayer = mainHandler
                        }
                        if(fileName.contains("s876")) {
                            if (completePlayerCount == 0 || completePlayerCount == 1)
                                preludeHandler?.parentPlayer = mainHandler
                        }
                        if(fileName.contains("s926")) {
                            preludeHandler?.parentPlayer = mainHandler
                        }
                        if (mainPlayer != null ) preludeHandler?.handleToggle(mainPlayer!!)
                    }
                    MidiFileType.S1 -> {
                        // Only these five names point the prelude at s1Handler before s1 starts;
                        // the rest rely on the link prepare set.
                        if(fileName.contains("s313")||fileName.contains("s601")||fileName.contains("s847")||fileName.contains("s873")||fileName.contains("s876")) preludeHandler?.parentPlayer = s1Handler
                        if (s1Player != null ) preludeHandler?.handleToggle(s1Player!!)
                    }
                    MidiFileType.S2 -> {
                        // Likewise, only s873, s313 and s847 point the prelude at s2Handler before
                        // s2 starts.
                        if(fileName.contains("s873")||fileName.contains("s313")||fileName.contains("s847")) preludeHandler?.parentPlayer = s2Handler
                        if (s2Player != null ) preludeHandler?.handleToggle(s2Player!!)
                    }
                    MidiFileType.S3 -> {
                        // S3, S4, deputy and combine start without any link change.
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
     * callbacks and links the parent chain. prepared runs once all counted
     * handlers report ready (see checkPrepared).
     */
    fun prepare(fileName: String, prepared: () -> Unit) {
        // Set before queuing, so selectVerse and other callers already see the new name while the
        // task waits.
        this.fileName = fileName
        runOnExecutor {
            // clearState runs before any asset is opened, so the previous hymn's handlers are
            // reset even when none of the new assets exist.
            clearState()
            // create midi file
            createMidiFile(MidiFileType.PRELUDE, fileName)?.let {
                preludePlayer = PreludeMidiInfo(it)
            }
            // The combine asset is opened before the others. When it opens, main, deputy, s1 to s4
            // and overture are never looked up.
            createMidiFile(MidiFileType.COMBINE, fileName)?.let {
                combinePlayer = CombineMidiInfo(it)
            }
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
                    overturePlayer = OvertureMidiInfo(it)
                }
            }
            // create midi handlers
            if (preludePlayer != null) {
                preludeHandler = PreludeMidiCache(cacheDir)
                preludeHandler?.songId = this.fileName
            }
            if (combinePlayer != null) {
                combineHandler = CombineMidiCache(cacheDir)
            }
            if (combinePlayer == null) {
                if (mainPlayer != null) {
                    mainHandler = MainMidiCache(cacheDir)
                    mainHandler?.songId = this.fileName
                }
                if (deputyPlayer != null) {
                    deputyHandler = DeputyMidiCache(cacheDir)
                    deputyHandler?.songId = this.fileName
                }
                // s1 to s4 handlers are made only for names in this list, even when their assets
                // opened. For other names those infos stay loaded but get no handler, no route and
                // no listener.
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
                if(fileName.contains("s926")){
                    if(overturePlayer != null) overtureHandler = OvertureMidiCache(cacheDir)
                }
            }

            // The other parts' players know the song too, for the per-song rules and their file names.
            listOf(combineHandler, s1Handler, s2Handler, s3Handler, s4Handler, overtureHandler).forEach { it?.songId = this.fileName }

            // set midi handlers
            preludePlayer?.let {
                // Each route is given checkPrepared wrapped around the caller's callback, and
                // whichever callback finds all counted handlers ready runs prepared. If no asset
                // opened, no route is called and prepared never runs.
                preludeHandler?.route(it, playerConfig) {
                    checkPrepared(prepared)
                }
                // Each handler is given the module as its PlaybackListener right after its route
                // call.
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
                // The overture is routed only for s926, the only name checkPrepared counts it for.
                if (fileName.contains("s926")) {
                    overturePlayer?.let {
                        overtureHandler?.route(it, playerConfig) {
                            checkPrepared(prepared)
                        }
                        overtureHandler?.setListener(this)
                    }
                }
            }
            // Parent links are set in every play mode: play() starts each part through this chain.
            if (combinePlayer == null) {
                // s237: the prelude points to s1, and s1 points to s2 only when an s2 asset
                // loaded.
                if (fileName.contains("s237")) {
                    preludeHandler?.parentPlayer = s1Handler
                    if (s2Player != null) s1Handler?.parentPlayer = s2Handler
                } else if (fileName.contains("s308")) {
                    // s308: s1 and s3 both point to s2, but only when both s2 and s3 loaded;
                    // otherwise only the prelude link is set.
                    preludeHandler?.parentPlayer = s1Handler
                    if (s2Player != null && s3Player != null) {
                        s1Handler?.parentPlayer = s2Handler
                        s3Handler?.parentPlayer = s2Handler
                    }
                } else if (fileName.contains("s313")) {
                    preludeHandler?.parentPlayer = s1Handler
                    if (s2Player != null) s1Handler?.parentPlayer = s2Handler
                } else if (!fileName.contains("s412") && !fileName.contains("s513") &&
                    !fileName.contains("s847") && !fileName.contains("s873")) {
                    // s336: the prelude points to s1, s1 to s2, and s2 to the deputy, each later
                    // link only when its target asset loaded.
                    if (fileName.contains("s336")) {
                        preludeHandler?.parentPlayer = s1Handler
                        if (s2Player != null) s1Handler?.parentPlayer = s2Handler
                        if (deputyPlayer != null) s2Handler?.parentPlayer = deputyHandler
                    } else if (fileName.contains("s341")) {
                        // s341: the prelude points to s1, s1 to s2, s2 to s3 and s3 to the deputy,
                        // each link only when its target loaded. s628 below builds the same chain
                        // without the deputy.
                        preludeHandler?.parentPlayer = s1Handler
                        if (s2Player != null) s1Handler?.parentPlayer = s2Handler
                        if (s3Player != null) s2Handler?.parentPlayer = s3Handler
                        if (deputyPlayer != null) s3Handler?.parentPlayer = deputyHandler
                    } else if (fileName.contains("s628")) {
                        preludeHandler?.parentPlayer = s1Handler
                        if (s2Player != null) s1Handler?.parentPlayer = s2Handler
                        if (s3Player != null) s2Handler?.parentPlayer = s3Handler
                    } else if (fileName.contains("s824")) {
                        // s824 sets no link from s1. The S1 completion branch makes s2 the parent
                        // of s1 once the count reaches 2.
                        preludeHandler?.parentPlayer = s1Handler
                        if (s3Player != null) s2Handler?.parentPlayer = s3Handler
                    } else if (fileName.contains("s833")) {
                        // s833: the prelude points to s1, and s1 to s2.
                        preludeHandler?.parentPlayer = s1Handler
                        if (s2Player != null) s1Handler?.parentPlayer = s2Handler
                    } else if (fileName.contains("s340")) {
                        // s340 links only the prelude to main. Main's completion branch sets
                        // main's parent itself.
                        preludeHandler?.parentPlayer = mainHandler
                    } else {
                        // Any other name: the prelude points to main, and main to the deputy when
                        // a deputy loaded.
                        preludeHandler?.parentPlayer = mainHandler
                        if (deputyPlayer != null) mainHandler?.parentPlayer = deputyHandler
                    }
                } else {
                    // s412, s513, s847 and s873 get only the prelude-to-s1 link; their completion
                    // branches set the rest.
                    preludeHandler?.parentPlayer = s1Handler
                }
            } else {
                // With a combine file, the prelude points straight at combine.
                preludeHandler?.parentPlayer = combineHandler
            }

        }
    }

    /**
     * Maps the chosen verse (zero-based) to completePlayerCount. For names containing s926 the count
     * is shifted down by one, and 1 also sets sectionTag to "firstSection": 1 gives 0 plus the
     * tag, 3 gives 2, and 0 stays 0. For s926 a negative input matches no arm and leaves the count
     * unchanged. For every other name the value is stored as given.
     */
    fun selectVerse(verse: Int){
        // The count is written on the calling thread right away, not through the executor.
        if (fileName.contains("s926")) {
            when{
                verse == 0 ->{
                    completePlayerCount = verse
                }
                verse == 1 ->{
                    sectionTag = "firstSection"
                    completePlayerCount = verse -1
                }
                verse > 1 ->{
                    completePlayerCount = verse -1
                }
            }
        } else {
            // Any value is stored unchecked, including a negative one. play()'s tables then treat
            // it like any count they do not list.
            completePlayerCount = verse
        }
        // With a part playing, preludeHandler is released and play() queues one more task, so the
        // restart runs after everything queued before it. With nothing playing, only the count
        // changes, and the next play() uses it.
        runOnExecutor {
            if (playingType != null) {
                preludeHandler?.release()
                play()
            }

        }
    }

    // Release resources
    fun release() {
        // stopPlayback queues the release first, and shutdown still lets that task and every
        // earlier queued task run. If no executor existed yet, stopPlayback creates one just to
        // shut it down, and a later call to any queued method makes a new one.
        try {
            stopPlayback()
            executor?.shutdown()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
