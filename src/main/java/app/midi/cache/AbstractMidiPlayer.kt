package app.midi.cache

import android.media.MediaPlayer
import app.midi.action.Action
import app.midi.info.MidiFileInfo
import app.midi.request.MessageRequest
import app.midi.request.NoteEvent
import app.midi.request.ProgramChangeEvent
import app.midi.request.VelocityEvent
import midi.event.ChannelEvent
import midi.event.ControllerEvent
import midi.event.MidiEvent
import midi.event.ProgramChange
import midi.event.meta.EndOfTrackEvent
import midi.event.meta.TempoEvent
import midi.file.MidiFile
import org.jetbrains.anko.doAsync
import tw.org.miroria.android.brinetix.module.MidiFileChangeType
import tw.org.miroria.android.brinetix.module.MidiFileType
import tw.org.miroria.android.brinetix.module.MidiFileType.DEPUTY
import tw.org.miroria.android.brinetix.module.MidiFileType.MAIN
import tw.org.miroria.android.brinetix.module.MidiFileType.OVERTRUE
import tw.org.miroria.android.brinetix.module.midi.player.view.PlayerControllerConfig
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * This is the base for players that play a MidiFile through a MediaPlayer and cut playback at a
 * computed end position. Players are chained through parentPlayer.
 */
// Players form a chain: each one handles requests for its own file type and
// passes all other requests on to its parentPlayer.
abstract class AbstractMidiPlayer(private val cacheDir: File) {

    companion object {
        /**
         * Bounds speedProgress in adjustTempo. Stepping up stops at 10 and stepping down stops at
         * -9. The bpm factor is speedProgress / 10 + 1, so step requests can reach factors from
         * 0.1 to 2.0. For example, speedProgress 3 with an original tempo of 100 bpm gives 100 *
         * 1.3 = 130 bpm.
         */
        private const val speedProgressMax = 10
    }

    /**
     * Used in three ways: as part of the cache file name in preparePlayer, with contains() in the
     * start offsets of togglePlayback, and with exact string equality in the end-position tables
     * of the timer task. The empty default matches no entry in either place. Set it before route,
     * because preparePlayer fixes the cache file name when it writes.
     */
    var songId: String = ""

    /**
     * Next player in the chain. Null marks the end of the chain.
     * The fileType of next, together with this player's fileType, selects the end correction. MAIN
     * followed by DEPUTY uses the first table, and MAIN followed by MAIN only adjusts s340. A null
     * next matches neither.
     */
    var parentPlayer: AbstractMidiPlayer? = null

    /**
     * Receives play, pause, stop, completion and error notices, each tagged with this player's
     * file type, so one listener can follow several parts. Every call site uses ?., so while this
     * is null the notices are dropped.
     */
    private var listener: PlaybackListener? = null

    /**
     * Replaced with a new instance on every preparePlayer and set back to null by
     * releaseMediaPlayer. Methods that drive playback either return early while it is null or use
     * ?. so they do nothing. seek relies on its own null check before its !! uses.
     */
    protected var mediaPlayer: MediaPlayer? = null

    /**
     * The MidiFile being edited and played. Transposition, volume, instrument, tempo and reset
     * requests change its events in place, and preparePlayer writes its current state to disk, so
     * the file that MediaPlayer plays reflects every edit applied so far.
     */
    protected var sequence: MidiFile? = null

    /**
     * Holds the Timer of the most recent startDelayPlayTimer call. A java.util.Timer cannot be
     * scheduled again once cancelled, so startDelayPlayTimer builds a fresh one each time and
     * stores it here. Cancelling this field is how togglePlayback, seek, stopPlayback and
     * resetState stop the end-position check. The initial Timer() is never scheduled, so
     * cancelling it only ends its idle thread.
     */
    private var timer: Timer = Timer()

    /**
     * Current transposition offset in semitones for each channel and controller event, starting at
     * 0. transpose adds it to the originMap value rather than to the current note, so offsets
     * never compound. An event with original note 60 and offset 2 plays 62, and one +1 step makes
     * it 63.
     */
    private val eventCountMap = HashMap<MidiEvent, Int>()
    /**
     * Current volume percentage for each event, starting at volumeProgressMax. applyVolumeLevel
     * scales the volumeMap velocity by it, and only events of the second track are ever moved away
     * from 100.
     */
    private val volumeProgressMap = HashMap<MidiEvent, Int>()
    /**
     * Note value of each event as it was when initEventMaps scanned the freshly loaded sequence,
     * before any config edit. transpose and resetEvents compute from this value, so repeated edits
     * build on the original and not on earlier results.
     */
    private val originMap = HashMap<MidiEvent, Int>()
    /**
     * Original velocity of each event. applyVolumeLevel derives each new velocity from this value
     * instead of the current one, so setting 50 and then 100 brings a velocity of 80 back to 80
     * instead of leaving it at 40.
     */
    private val volumeMap = HashMap<MidiEvent, Int>()
    /**
     * The value every volumeProgressMap entry returns to on reset.
     */
    private val volumeProgressMax = 100
    /**
     * bpm of the last TempoEvent assigned during the scan in initEventMaps. Every TempoEvent is
     * later set relative to this one value, so a file whose tempo events are 120 and then 90 bpm
     * gets both set to 90 times the factor. prepareSequence does not clear it, so a file without
     * any TempoEvent keeps the previous file's value. While it is null, tempo requests leave the
     * events unchanged.
     */
    private var originTempo: Float? = null
    /**
     * Tempo step level shared by all TempoEvents of the sequence, where 0 means the original
     * tempo. prepareSequence, resetState and a RESET request set it back to 0.
     */
    private var speedProgress = 0
    /**
     * Position that togglePlayback seeks to before starting. Null means a fresh start, which makes
     * togglePlayback compute the song's start offset. A pause stores MediaPlayer.currentPosition
     * here. stopPlayback, resetState and the timer task clear it when the part is stopped, reset
     * or reaches its end.
     */
    private var currentPosition: Int? = null

    /**
     * Set to false when a file is loaded or an edit begins, and to true only from the prepared
     * callback, which runs on the doAsync background thread. seek's callback sets it again after
     * that.
     */
    var isReady: Boolean = false


    /**
     * Stops this player and then every player further along parentPlayer, recursing down the
     * chain. stopPlayback only rewinds, pauses and cancels the timer. The MediaPlayer and sequence
     * stay allocated, and resetState is what frees them.
     */
    fun release() {
        stopPlayback()
        if (parentPlayer!= null){
            parentPlayer!!.release()
        }else{
            // The last player in the chain always takes this branch, so the message is printed
            // once on every release, not only when something fails.
            println("All of handler can not play the request")
        }
    }

    /**
     * Each subclass reports the one MidiFileType it plays. The value drives request matching in
     * route and handleToggle, the cache file suffix, the listener notices and the choice among the
     * start and end correction tables, so it needs to return the same value on every call.
     */
    protected abstract fun getFileType(): MidiFileType

    /**
     * Hands a new file to the first player in the chain whose type equals request.fileType(), and
     * only that player prepares it; the players before it keep their own state. If no player
     * matches, only the message at the end of the chain is printed and prepared is never called.
     */
    fun route(request: MidiFileInfo, playerConfig: PlayerControllerConfig, prepared: Action) {
        // The comparison runs before anything else, so a player only loads files of its own type
        // and never looks at the others.
        if (getFileType() == request.fileType()) {
            prepareSequence(request, playerConfig, prepared)
        } else {
            if (parentPlayer!= null){
                parentPlayer!!.route(request, playerConfig, prepared)
            }else{
                println("ini All of handler can not play the request")
            }
        }

    }

    /**
     * Applies the edit to every player in the chain, whatever its file type, unlike route and
     * handleToggle. Each player runs seek, which rewrites and re-prepares its own file, and then
     * passes the request on. A player without a MediaPlayer or sequence skips the edit inside seek
     * but still forwards it.
     */
    fun dispatch(request: MessageRequest) {
        seek(request)
        if (parentPlayer!= null){
            parentPlayer!!.dispatch(request)
        }else{
            // The last player reaches this branch on every dispatch, after the whole chain has
            // handled the request.
            println("All of handler can not play the request")
        }
    }

    /**
     * Same walk as route: only the first player whose type matches starts or pauses, and the other
     * parts keep playing or stay paused as they were.
     */
    fun handleToggle(request: MidiFileInfo) {
        if (getFileType() == request.fileType()) {
            togglePlayback()
        } else {
            if (parentPlayer!= null){
                parentPlayer!!.handleToggle(request)
            }else{
                println("play All of handler can not play the request")
            }
        }
    }

    /**
     * Starts or pauses this player's MediaPlayer, depending on isPlaying. Starting first seeks to
     * currentPosition, so a resumed part continues where its pause left it, while a fresh start
     * uses the file's play start time shifted by the per-song offset below. While mediaPlayer is
     * null, for example after resetState, the call does nothing.
     */
    protected fun togglePlayback() {
        println("mediaPlayer play currentPlayPosition: $currentPosition, mediaPlayer: $mediaPlayer")

        if (mediaPlayer ==  null)
            return

        if (!mediaPlayer!!.isPlaying) {
            // Only a fresh start computes a start offset. A resumed part keeps the position stored
            // at its pause and skips this block.
            if (currentPosition == null) {
                // run makes getResolution() and getPlayStartTime() calls on the sequence. The !!
                // throws if a MediaPlayer exists without a sequence, but preparePlayer only
                // creates a player while sequence is set.
                sequence!!.run {
                    val resolution = getResolution()
                    val startMillSec = getPlayStartTime()
                    // The default start is getPlayStartTime() cut to Int. Each rule below rebuilds
                    // the value from the same startMillSec, so offsets never add up across rules;
                    // a later matching rule simply overwrites an earlier one.
                    currentPosition = startMillSec.toInt()
                    // Per-song start offsets for the individual tracks
                    if (songId.contains("157") && getFileType() == MAIN){
                        // Rules use contains, so a rule fires for any songId that holds its text,
                        // and when several fire the last one wins. For a MAIN part with songId
                        // s462, the 462 check sets startMillSec - resolution / 6, and the later
                        // s462 check overwrites it with startMillSec - resolution / 12. With
                        // resolution 480 and a start of 1000, the result is 960.
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("169") && getFileType() == DEPUTY){
                        // One of the three rules that move the start later instead of earlier.
                        // With resolution 480 and a start of 1000 it gives 1240. A rule that
                        // subtracts can give a negative start when the start time is smaller than
                        // the offset, and that value goes to seekTo as is.
                        currentPosition = (startMillSec+(resolution/2)).toInt()
                    }
                    if (songId.contains("197") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("197") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("241") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/3)).toInt()
                    }
                    if (songId.contains("245") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/3)).toInt()
                    }
                    if (songId.contains("265") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("265") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/4)).toInt()
                    }

                    // Plain substring matching: a MAIN part whose songId is 194, 494 or s940 takes
                    // this rule as well as one with songId 94.
                    if (songId.contains("94") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("298") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/2)).toInt()
                    }

                    if (songId.contains("324") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("360") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }

                    if (songId.contains("360") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }

                    if (songId.contains("366") && getFileType() == DEPUTY){
                        // Multiplication runs before division: with resolution 480, (480 * 3) / 6
                        // is 240, the same shift as resolution / 2.
                        currentPosition = (startMillSec-(resolution*3/6)).toInt()
                    }
                    if (songId.contains("382") && getFileType() == DEPUTY){
                        // With resolution 480 this moves the start 320 earlier, (480 * 4) / 6.
                        currentPosition = (startMillSec-(resolution*4/6)).toInt()
                    }
                    if (songId.contains("384") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("384") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("454") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("454") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/4)).toInt()
                    }
                    if (songId.contains("462") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("462") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/4)).toInt()
                    }
                    if (songId.contains("519") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }

                    if (songId.contains("548") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/2)).toInt()
                    }
                    if (songId.contains("681") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("681") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/8)).toInt()
                    }
                    if (songId.contains("692") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("692") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }

                    if (songId.contains("706") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/2)).toInt()
                    }
                    if (songId.contains("738") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("763") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/2)).toInt()
                    }
                    if (songId.contains("s102") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/2)).toInt()
                    }

                    if (songId.contains("s201") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/2)).toInt()
                    }

                    if (songId.contains("s308") && getFileType() == DEPUTY){
                        // A full resolution is subtracted, 480 for a resolution of 480.
                        currentPosition = (startMillSec-(resolution)).toInt()
                    }
                    if (songId.contains("s336") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution)).toInt()
                    }
                    if (songId.contains("s343") && getFileType() == MAIN){
                        // The same song uses different offsets per part: with resolution 480, the
                        // MAIN part starts 40 earlier here and the DEPUTY part 120 earlier in the
                        // next rule.
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }

                    if (songId.contains("s343") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/4)).toInt()
                    }
                    if (songId.contains("s433") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }
                    if (songId.contains("s433") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }

                    if (songId.contains("s462") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }
                    if (songId.contains("s466") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }
                    if (songId.contains("s466") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }
                    if (songId.contains("s509") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }
                    if (songId.contains("s509") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }
                    if (songId.contains("s537") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }

                    if (songId.contains("s601") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("s626") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("s626") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("s730") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }
                    if (songId.contains("s730") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/3)).toInt()
                    }
                    if (songId.contains("s801") && getFileType() == MAIN){
                        // The addition is done without the inner parentheses the other rules use,
                        // which gives the same value: with resolution 480, 1000 + 480 / 9 is 1053
                        // after the cut to Int.
                        currentPosition = (startMillSec+resolution/9).toInt()
                    }
                    if (songId.contains("s801") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/10)).toInt()
                    }
                    if (songId.contains("s871") && getFileType() == DEPUTY){
                        // With resolution 480 the shift is 2400 / 24 = 100.
                        currentPosition = (startMillSec-(resolution*5/24)).toInt()
                    }

                    if (songId.contains("s873") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec+resolution/6).toInt()
                    }
                    if (songId.contains("s926") && getFileType() == OVERTRUE){
                        // The only start rule for the OVERTRUE type. resolution * 12 / 6 equals
                        // two resolutions, 960 for a resolution of 480.
                        currentPosition = (startMillSec-(resolution*12/6)).toInt()
                    }
                    if (songId.contains("附3") && getFileType() == MAIN){
                        // Matched with contains like every other rule, so any MAIN songId that
                        // holds this text takes it.
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }

                }
            }
            println("mediaPlayer play seekTo currentPlayPosition: $currentPosition")

            // By this point currentPosition is always set, either stored at the pause or computed
            // above for a fresh start, so the seek always runs before start.
            currentPosition?.let { mediaPlayer?.seekTo(it) }
            mediaPlayer?.start()
            // A part that ended on its own still holds the timer of its last start.
            timer.cancel()
            // Each start schedules a new timer whose task compares the position with the end
            // position every 10 ms; see startDelayPlayTimer.
            startDelayPlayTimer()

            // Sent after start has been requested, tagged with this player's type.
            listener?.onPlayerPlay(getFileType())
        } else {
            // The end check is cancelled before the pause so it cannot act on the paused player.
            // The next start creates a new timer.
            timer.cancel()
            // Stored so the next togglePlayback resumes from here without computing the start
            // offset again.
            currentPosition = mediaPlayer?.currentPosition
            mediaPlayer?.pause()

            // Sent only after the pause, with this player's type.
            listener?.onPlayerPause(getFileType())
        }
    }

    /**
     * Starts a polling loop on a new Timer thread that runs at once and then every 10 ms. Each run
     * recomputes the end position from the sequence and compares it with
     * MediaPlayer.currentPosition. Once the end is reached, the task jumps to the end of the
     * media, clears currentPosition and cancels itself. The new Timer replaces the field only
     * after scheduling, so callers cancel the previous one first, as togglePlayback and seek do.
     */
    private fun startDelayPlayTimer() {
        println("mediaPlayer play startDelayPlayTimer, mediaPlayer: $mediaPlayer, playerPrepared: $isReady")
        // The name identifies the thread in thread dumps, and false makes it a non-daemon thread.
        val delayTimer = Timer("delay-play-timer", false)
        delayTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {

                println("mediaPlayer play, mediaPlayer: $mediaPlayer, midiFile: $sequence, playerPrepared: $isReady")

                // prepareSequence releases the player without cancelling this timer, so a task
                // that is still running can find the player null; it then cancels itself instead
                // of dereferencing it.
                if (mediaPlayer == null || sequence == null) {
                    println("mediaPlayer play file or player is null")
                    cancel()
                } else {
                    println("mediaPlayer play currentPosition: ${mediaPlayer?.currentPosition}, startTime: ${sequence?.playStartTime}, endTime: ${sequence?.playEndTime}")

                    // Read again on every run, so a sequence or timing value that changed since
                    // the last run is used on the next one.
                    val resolution = sequence!!.resolution
                    // Starting value for every run. The tables below either shift it or replace it
                    // with lastNoteEndTime minus an offset.
                    var endPosition = sequence!!.playEndTime.toFloat()
                    // Nullable. The table entries that start from it use !!, which throws a
                    // NullPointerException on this timer thread when the file has no value; an
                    // uncaught exception ends a java.util.Timer's thread, and with it the end
                    // check.
                    val lastNoteEndTime = sequence!!.lastNoteEndTime
                    println("oriFileName: ${this@AbstractMidiPlayer.songId}")
                    // Per-song end tick corrections when a main file is followed by its deputy file
                    if (parentPlayer?.getFileType() === MidiFileType.DEPUTY && getFileType() === MidiFileType.MAIN) {
                        // Entries are matched by exact songId and come in two forms. endPosition
                        // -= x shifts the play end time, while endPosition = lastNoteEndTime - x
                        // measures from the last note and ignores playEndTime. The integer
                        // products are taken before the divisions: with resolution 480, (480 * 5)
                        // / 6 = 400 and (480 * 2 * 11) / 6 / 2 = 880. Songs that are not listed
                        // keep playEndTime. Entries such as 70, 255 and s340 add instead, so the
                        // part ends later.
                        when (this@AbstractMidiPlayer.songId) {
                            "3" -> endPosition -= (resolution * 1 * 2) / 12
                            "6" -> endPosition -= (resolution * 18) / 24
                            "11" -> endPosition -= (resolution * 43) / 48
                            "12" -> endPosition -= (resolution * 6) / 4
                            "13" -> endPosition -= (resolution * 7) / 12
                            "14" -> endPosition -= (resolution * 7 * 5) / 24
                            "20" -> endPosition -= (resolution * 11 * 3) / 24
                            "24" -> endPosition -= (resolution * 5) / 6
                            "34" -> endPosition -= (resolution * 5) / 6
                            "35" -> endPosition -= (resolution * 5) / 6
                            "36" -> endPosition -= (resolution * 7) / 3
                            "53" -> endPosition -= (resolution * 4) / 6
                            "56" -> endPosition -= (resolution * 2) / 7
                            "66" -> endPosition -= (resolution * 8) / 3
                            "67" -> endPosition -= (resolution) / 6
                            "68" -> endPosition -= (resolution * 21) / 6
                            "70" -> endPosition += (resolution * 2) / 6
                            "75" -> endPosition -= (resolution * 4) / 6
                            "86" -> endPosition -= (resolution * 4) / 6
                            "87" -> endPosition -= (resolution * 2) / 6
                            "88" -> endPosition -= (resolution * 5) / 6
                            "94" -> endPosition -= (resolution * 14) / 6
                            "95" -> endPosition -= (resolution * 5) / 6
                            "97" -> endPosition -= (resolution * 7) / 12
                            "99" -> endPosition -= (resolution * 4) / 6
                            "c4" -> endPosition -= (resolution * 5) / 6
                            "101" -> endPosition -= (resolution) / 2
                            "117" -> endPosition -= (resolution * 2) / 6
                            "132" -> endPosition -= (resolution * 7) / 12
                            "136" -> endPosition -= (resolution * 9) / 12
                            "137" -> endPosition -= (resolution * 4) / 6
                            "138" -> endPosition -= (resolution * 14) / 6
                            "141" -> endPosition -= (resolution * 21) / 12
                            "148" -> endPosition -= (resolution) / 2
                            "151" -> endPosition -= (resolution * 4) / 7
                            "157" -> endPosition -= (resolution * 2 * 11) / 6 / 2
                            "169" -> endPosition -= (resolution * 6) / 6
                            "178" -> endPosition -= (resolution * 3) / 12
                            "181" -> endPosition -= (resolution) / 6
                            "189" -> endPosition -= (resolution) / 6
                            "190" -> endPosition -= (resolution * 7 * 1) / 14
                            "195" -> endPosition -= (resolution * 4 * 1) / 4
                            "197" -> endPosition -= (resolution) / 6
                            "202" -> endPosition -= (resolution) / 6
                            "203" -> endPosition -= (resolution * 7) / 12
                            "204" -> endPosition -= (resolution * 4) / 7
                            "205" -> endPosition -= (resolution * 4) / 6
                            "206" -> endPosition -= (resolution * 2)
                            "207" -> endPosition -= (resolution * 4 * 1) / 4
                            "208" -> endPosition -= (resolution * 2 * 11) / 6 / 2
                            "210" -> endPosition -= (resolution * 2 * 13) / 6 / 2
                            "212" -> endPosition -= (resolution * 4) / 6
                            "213" -> endPosition -= (resolution * 5) / 6
                            "214" -> endPosition -= (resolution * 8 * 23) / 24 / 2
                            "215" -> endPosition -= (resolution * 4) / 6
                            "217" -> endPosition -= (resolution) / 6
                            "218" -> endPosition -= (resolution * 2 * 12) / 6 / 2
                            "219" -> endPosition -= (resolution * 4) / 6
                            "222" -> endPosition -= (resolution * 2 * 4) / 6 / 2
                            "227" -> endPosition -= (resolution * 4) / 7
                            "228" -> endPosition -= (resolution * 8) / 6
                            "230" -> endPosition -= (resolution * 4) / 6
                            "231" -> endPosition -= (resolution * 2) / 6
                            "233" -> endPosition -= (resolution * 3) / 1
                            "238" -> endPosition -= (resolution * 6) / 6
                            "241" -> endPosition -= (resolution * 4)
                            "243" -> endPosition -= (resolution * 5) / 6
                            "244" -> endPosition -= (resolution * 6) / 7
                            "246" -> endPosition -= (resolution * 5) / 6
                            "248" -> endPosition -= (resolution * 8) / 6
                            "249" -> endPosition -= (resolution * 4) / 6
                            "251" -> endPosition -= (resolution * 2 * 5) / 6 / 2
                            "252" -> endPosition -= (resolution * 2 * 5) / 4 / 2
                            "254" -> endPosition -= (resolution * 2) / 24
                            "255" -> endPosition += (resolution * 2 * 2) / 6 / 2
                            "256" -> endPosition -= (resolution * 5) / 6
                            "257" -> endPosition -= (resolution * 6) / 6
                            "258" -> endPosition -= (resolution * 5) / 6
                            "259" -> endPosition -= (resolution * 11) / 12
                            "262" -> endPosition -= (resolution * 4) / 12
                            "263" -> endPosition -= (resolution * 5) / 6
                            "265" -> endPosition -= (resolution * 6) / 6
                            "267" -> endPosition -= (resolution * 2 * 2) / 6 / 2
                            "273" -> endPosition -= (resolution * 4) / 7
                            "276" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "278" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "283" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "285" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "286" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "287" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "291" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 16) / 6
                            "292" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 16) / 6
                            "293" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "296" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 4) / 6 / 2
                            "297" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 2) / 6 / 2
                            "298" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 10) / 6 / 2
                            "301" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "306" -> endPosition -= (resolution) / 6
                            "308" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "313" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "319" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 10) / 6
                            "324" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "329" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 21) / 6 / 2
                            "333" -> endPosition -= resolution
                            "334" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "335" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "337" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "338" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 12
                            "341" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "342" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 9) / 7 / 2
                            "346" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "350" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 12
                            "351" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 9) / 12
                            "353" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 12
                            "358" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "359" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "360" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "363" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "365" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "366" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 10) / 6 / 2
                            "382" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 18) / 6 / 2
                            "384" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "390" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "394" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "395" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 9) / 12
                            "397" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "399" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "400" -> endPosition -= resolution
                            "401" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "403" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "404" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "406" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "411" -> endPosition -= (resolution * 4) / 7
                            "412" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 4) / 6 / 2
                            "413" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 17) / 6 / 2
                            "416" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 7
                            "426" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "427" -> endPosition -= (resolution * 5) / 2
                            "428" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "430" -> endPosition -= resolution
                            "432" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "433" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "436" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "437" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "438" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "439" -> endPosition -= (resolution * 5) / 6
                            "442" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "447" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "450" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "451" -> endPosition -= (resolution) / 4
                            "454" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "456" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "457" -> endPosition -= (resolution * 5) / 2
                            "458" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "462" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "463" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "464" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "470" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "475" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "482" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 12
                            "488" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "489" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "491" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 21) / 6 / 2
                            "492" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "493" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "494" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "495" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "496" -> endPosition -= resolution
                            "498" -> endPosition -= (resolution * 5) / 4
                            "501" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "503" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "504" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "509" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 12) / 6
                            "510" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "513" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "514" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "515" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 17) / 6 / 2
                            "516" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "517" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "518" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "519" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "520" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "521" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 16) / 6
                            "523" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "526" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 2) / 6 / 2
                            "527" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "546" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "548" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "549" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "555" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "559" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "563" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "564" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 4) / 6 / 2
                            "568" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "570" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 30) / 6
                            "572" -> endPosition -= resolution
                            "573" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "576" -> endPosition -= (resolution * 5) / 6
                            "586" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "612" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "613" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "617" -> endPosition -= resolution
                            "619" -> endPosition -= resolution
                            "624" -> endPosition -= resolution
                            "633" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "635" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "637" -> endPosition -= resolution
                            "644" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "646" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 12
                            "647" -> endPosition -= (resolution) / 2
                            "648" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "651" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 10) / 6
                            "652" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "653" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "656" -> endPosition -= (resolution) / 2
                            "657" -> endPosition -= (resolution * 5) / 6
                            "658" -> endPosition -= resolution
                            "659" -> endPosition -= (resolution * 5) / 6
                            "662" -> endPosition -= resolution
                            "663" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "664" -> endPosition -= (resolution * 3) / 7
                            "665" -> endPosition -= resolution
                            "667" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "668" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "669" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "671" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "672" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 2) / 6 / 2
                            "673" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "674" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "675" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "679" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "680" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "681" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "682" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "683" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 9) / 6
                            "684" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 12
                            "685" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 23) / 6
                            "687" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 9) / 6 / 2
                            "688" -> endPosition -= resolution
                            "692" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 9) / 6
                            "693" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "695" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "697" -> endPosition -= resolution
                            "701" -> endPosition -= resolution
                            "706" -> endPosition -= (resolution * 2)
                            "708" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "709" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 16) / 6 / 2
                            "711" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "713" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "715" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "716" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 2) / 6 / 2
                            "717" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "718" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 9) / 6
                            "719" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4 * 2) / 6 / 2
                            "722" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 16) / 6 / 2
                            "723" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "726" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution)
                            "727" -> endPosition -= resolution
                            "730" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "732" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 24) / 6
                            "733" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "734" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "735" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "736" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "737" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "738" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "739" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "752" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "754" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "755" -> endPosition -= (resolution) / 2
                            "757" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "760" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "763" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 10) / 6 / 2
                            "766" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "771" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "773" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "775" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 11) / 12
                            "777" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 13) / 12
                            "s15" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) * 2
                            "s18" -> endPosition -= (resolution * 4) / 4
                            "s20" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "s31" -> endPosition -= (resolution) / 2
                            "s33" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 10) / 6
                            "c114" -> endPosition -= (resolution * 2 * 4) / 6 / 2
                            "c412" -> endPosition -= (resolution * 4) / 6
                            "c816" -> endPosition -= (resolution * 10) / 12
                            "s105" -> endPosition -= (resolution * 16) / 3
                            "s108" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "s109" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 21) / 6
                            "s110" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s111" -> endPosition -= (resolution * 5) / 4
                            "s120" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 4) / 6 / 2
                            "s133" -> endPosition -= (resolution * 4) / 4
                            "s134" -> endPosition -= (resolution * 5) / 6
                            "s138" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 4) / 6 / 2
                            "s143" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s147" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 5) / 6 / 2
                            "s148" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 11) / 6
                            "s149" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "s201" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 21) / 6 / 2
                            "s202" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s206" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "s211" -> endPosition -= (resolution * 4) / 7
                            "s212" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 13) / 6 / 2
                            "s214" -> endPosition -= (resolution * 5) / 2
                            "s216" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s220" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s221" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s225" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s228" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s234" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s243" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 20) / 6
                            "s247" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s249" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s250" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s254" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s258" -> endPosition -= (resolution * 3) / 6
                            "s307" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s308" -> endPosition -= (resolution * 3)
                            "s309" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s315" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s316" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s323" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 13) / 6
                            "s339" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s340" -> endPosition += (resolution * 6) / 12
                            "s342" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s343" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s345" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s347" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s409" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "s410" -> endPosition -= (resolution) / 2
                            "s417" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "s423" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "s424" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s427" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 17) / 6
                            "s432" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 13) / 12
                            "s433" -> endPosition -= (resolution * 12) / 6
                            "s440" -> endPosition -= (resolution * 10) / 6
                            "s442" -> endPosition -= (resolution * 11) / 6
                            "s443" -> endPosition -= (resolution * 7) / 12
                            "s446" -> endPosition -= (resolution) / 6
                            "s448" -> endPosition -= (resolution * 2) / 6
                            "s452" -> endPosition -= (resolution * 3) / 6
                            "s453" -> endPosition -= (resolution * 7) / 12
                            "s456" -> endPosition -= (resolution * 3) / 6
                            "s461" -> endPosition -= (resolution * 9) / 6
                            "s462" -> endPosition -= (resolution * 4) / 6
                            "s465" -> endPosition -= (resolution * 3) / 6
                            "s466" -> endPosition -= (resolution * 4) / 6
                            "s507" -> endPosition -= (resolution * 15) / 6
                            "s509" -> endPosition -= (resolution * 15) / 6
                            "s511" -> endPosition -= (resolution) / 6
                            "s514" -> endPosition -= (resolution * 8) / 6
                            "s519" -> endPosition -= (resolution * 15) / 12
                            "s521" -> endPosition -= (resolution * 5) / 6
                            "s522" -> endPosition -= (resolution * 4) / 6
                            "s526" -> endPosition -= (resolution * 12) / 6
                            "s530" -> endPosition -= (resolution) / 6
                            "s532" -> endPosition -= (resolution * 2) / 6
                            "s537" -> endPosition -= (resolution * 12) / 6
                            "s540" -> endPosition -= (resolution * 4) / 6
                            "s542" -> endPosition -= (resolution * 3) / 6
                            "s601" -> endPosition -= (resolution * 9) / 6
                            "s605" -> endPosition -= (resolution * 5) / 2
                            "s606" -> endPosition -= (resolution * 3) / 6
                            "s608" -> endPosition -= (resolution * 9) / 12
                            "s611" -> endPosition -= (resolution * 9) / 12
                            "s612" -> endPosition -= (resolution * 16) / 6
                            "s613" -> endPosition -= (resolution * 9) / 12
                            "s616" -> endPosition -= (resolution) / 6
                            "s620" -> endPosition -= (resolution) / 2
                            "s621" -> endPosition -= (resolution * 4) / 6
                            "s623" -> endPosition -= (resolution * 13) / 12
                            "s626" -> endPosition -= (resolution * 5) / 6
                            "s629" -> endPosition -= (resolution * 3) / 6
                            "s706" -> endPosition -= (resolution * 2) / 6
                            "s711" -> endPosition -= (resolution * 2 * 3) / 6 / 2
                            "s712" -> endPosition -= (resolution * 3) / 6
                            "s713" -> endPosition -= (resolution * 3) / 6
                            "s714" -> endPosition -= (resolution * 7) / 12
                            "s716" -> endPosition -= (resolution * 7) / 6
                            "s719" -> endPosition -= (resolution * 6 * 6) / 6 / 2
                            "s723" -> endPosition -= (resolution * 14) / 6
                            "s727" -> endPosition -= (resolution) / 6
                            "s730" -> endPosition -= (resolution * 7) / 6
                            "s733" -> endPosition -= (resolution * 5) / 6
                            "s735" -> endPosition += (resolution * 3) / 6
                            "s743" -> endPosition -= (resolution * 7) / 12
                            "s745" -> endPosition -= (resolution * 3) / 6
                            "s747" -> endPosition -= (resolution * 15) / 6
                            "s755" -> endPosition -= (resolution * 12) / 6
                            "s756" -> endPosition -= (resolution * 5) / 12
                            "s758" -> endPosition -= (resolution * 5) / 12
                            "s760" -> endPosition -= (resolution * 6) / 6
                            "s804" -> endPosition -= (resolution) / 6
                            "s811" -> endPosition -= (resolution * 3) / 12
                            "s812" -> endPosition -= (resolution * 21) / 6
                            "s820" -> endPosition -= (resolution * 3) / 6
                            "s834" -> endPosition -= (resolution * 30) / 6
                            "s844" -> endPosition -= (resolution * 11) / 12
                            "s853" -> endPosition -= (resolution * 2) / 6
                            "s854" -> endPosition -= (resolution * 8) / 6
                            "s856" -> endPosition -= (resolution * 5) / 12
                            "s860" -> endPosition -= (resolution * 8) / 6
                            "s863" -> endPosition -= (resolution * 2) / 6
                            "s864" -> endPosition -= (resolution * 5) / 12
                            "s865" -> endPosition -= (resolution) / 6
                            "s867" -> endPosition -= (resolution * 8) / 6
                            "s869" -> endPosition -= (resolution * 6) / 6
                            "s870" -> endPosition -= (resolution * 2) / 6
                            "s871" -> endPosition -= (resolution * 9) / 12
                            "s874" -> endPosition -= (resolution * 3) / 6
                            "s876" -> endPosition -= (resolution * 3) / 6
                            "s877" -> endPosition -= (resolution * 11) / 12
                            "s878" -> endPosition -= (resolution) / 2
                            "s901" -> endPosition -= (resolution * 4) / 6
                            "s902" -> endPosition -= (resolution * 6) / 6
                            "s905" -> endPosition -= (resolution * 11) / 6
                            "s909" -> endPosition -= (resolution * 2) / 24
                            "s911" -> endPosition -= (resolution) / 6
                            "s915" -> endPosition -= (resolution * 7) / 12
                            "s920" -> endPosition -= (resolution * 7) / 6
                            "s922" -> endPosition -= (resolution * 4) / 6
                            "s926" -> endPosition -= (resolution * 7) / 12
                        }
                    } else {
                        // Every pairing other than a MAIN player followed by a DEPUTY player,
                        // including a null parentPlayer, gets the unadjusted playEndTime. DEPUTY
                        // and OVERTRUE players therefore enter the checks below with the plain
                        // play end time.
                        endPosition = sequence!!.playEndTime.toFloat()
                    }

                    // Applied after the branch above has reset endPosition, because an OVERTRUE
                    // player never takes the MAIN-followed-by-DEPUTY branch.
                    if (getFileType() == MidiFileType.OVERTRUE && songId == "s926") {
                        endPosition -= 16000000 * resolution
                    }

                    // Reached with the plain playEndTime, because the first branch skipped this
                    // MAIN player whose parent is not DEPUTY. With resolution 480, the s340 entry
                    // ends the part (480 * 13) / 12 = 520 earlier. With a DEPUTY parent, the first
                    // table instead moves the same song 240 later.
                    if (parentPlayer?.getFileType() == MidiFileType.MAIN && getFileType() == MidiFileType.MAIN) {
                        when(songId) {
                            "s340" -> endPosition -= (resolution * 13) / 12
                        }
                    }

                    // Per-song end tick corrections for deputy files; other deputy files stop at the play end time
                    if (getFileType() == MidiFileType.DEPUTY) {
                        // A DEPUTY player always arrives here with the plain playEndTime, because
                        // it never takes the first table. The same two forms apply, a shift of the
                        // end time or a value measured from lastNoteEndTime. With resolution 480,
                        // songId 382 ends 3360 before the play end time, while 169 ends (480 * 5)
                        // / 2 = 1200 after it.
                        when (this@AbstractMidiPlayer.songId) {
                            "3" -> endPosition += (resolution * 1) / 12
                            "6" -> endPosition += (resolution * 1) / 12
                            "12" -> endPosition -= (resolution * 10) / 12
                            "13" -> endPosition -= (resolution * 15) / 12
                            "14" -> endPosition -= (resolution * 4) / 6
                            "20" -> endPosition -= (resolution * 9) / 12
                            "24" -> endPosition -= (resolution * 3) / 6
                            "35" -> endPosition -= (resolution * 8) / 12
                            "36" -> endPosition -= (resolution * 13) / 6
                            "53" -> endPosition -= (resolution * 4) / 6
                            "66" -> endPosition -= (resolution * 61) / 24
                            "68" -> endPosition -= (resolution * 6) / 6
                            "70" -> endPosition -= (resolution * 9) / 6
                            "75" -> endPosition -= (resolution * 25) / 6
                            "86" -> endPosition += (resolution * 1) / 6
                            "87" -> endPosition += (resolution * 1) / 12
                            "88" -> endPosition -= (resolution * 27) / 60
                            "94" -> endPosition -= (resolution * 7) / 6
                            "97" -> endPosition -= (resolution) / 6
                            "99" -> endPosition += (resolution) / 12
                            "c4" -> endPosition -= (resolution * 4) / 6
                            "101" -> endPosition += (resolution) / 12
                            "117" -> endPosition -= (resolution * 9) / 2
                            "136" -> endPosition -= (resolution * 4) / 6
                            "138" -> endPosition += (resolution * 2) / 12
                            "141" -> endPosition += (resolution) / 12
                            "157" -> endPosition -= (resolution * 2 * 2) / 6 / 2
                            "169" -> endPosition += (resolution * 5) / 2
                            "178" -> endPosition += (resolution) / 12
                            "181" -> endPosition += (resolution) / 12
                            "197" -> endPosition -= (resolution) / 12
                            "202" -> endPosition += (resolution) / 12
                            "203" -> endPosition -= (resolution) / 6
                            "204" -> endPosition -= (resolution) / 6
                            "205" -> endPosition += (resolution) / 12
                            "206" -> endPosition -= (resolution) / 6
                            "207" -> endPosition -= (resolution * 4) / 6
                            "208" -> endPosition += (resolution * 2 * 3) / 6 / 2
                            "210" -> endPosition += (resolution * 2 * 1) / 6 / 2
                            "213" -> endPosition -= (resolution * 5) / 6
                            "214" -> endPosition -= (resolution * 3) / 6
                            "215" -> endPosition -= (resolution * 10) / 6
                            "218" -> endPosition -= (resolution * 8) / 6
                            "219" -> endPosition -= (resolution) / 12
                            "222" -> endPosition += (resolution) / 12
                            "225" -> endPosition += (resolution) / 12
                            "227" -> endPosition -= (resolution) / 3
                            "228" -> endPosition -= (resolution * 5) / 6
                            "231" -> endPosition -= (resolution * 11) / 3
                            "233" -> endPosition -= (resolution * 5) / 6
                            "238" -> endPosition -= (resolution * 8) / 6
                            "241" -> endPosition -= (resolution * 8) / 6
                            "243" -> endPosition -= (resolution * 5) / 6
                            "244" -> endPosition -= (resolution * 2 * 4) / 3 / 2
                            "246" -> endPosition += (resolution) / 3
                            "249" -> endPosition -= (resolution * 4) / 6
                            "251" -> endPosition -= (resolution * 8) / 3
                            "252" -> endPosition += (resolution * 2 * 3) / 3 / 2
                            "253" -> endPosition += (resolution * 1) / 2
                            "254" -> endPosition += (resolution * 2) / 6
                            "255" -> endPosition -= (resolution * 10) / 6
                            "256" -> endPosition -= (resolution * 5) / 6
                            "257" -> endPosition -= (resolution) / 6
                            "258" -> endPosition -= (resolution * 2 * 17) / 6 / 2
                            "259" -> endPosition -= (resolution) / 12
                            "263" -> endPosition -= (resolution * 5) / 6
                            "265" -> endPosition -= (resolution * 4) / 6
                            "276" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "278" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "283" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 6
                            "285" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "286" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "287" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 16) / 6
                            "291" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "292" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "293" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "297" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "298" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "301" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "306" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 31) / 6
                            "307" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "308" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "313" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "319" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "333" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 31) / 6
                            "335" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "338" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 6
                            "341" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "342" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "351" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "360" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "365" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "366" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 3) / 6
                            "382" -> endPosition -= (resolution * 7)
                            "384" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 6
                            "395" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 12
                            "397" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "401" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 12
                            "404" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "412" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "413" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "416" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "426" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "427" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "432" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 9) / 6 / 2
                            "437" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "438" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "439" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "442" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 36) / 6
                            "447" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "450" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "454" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "456" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "458" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 6
                            "462" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "475" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 7) / 6 / 2
                            "489" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3 * 2) / 2
                            "491" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 21) / 6 / 2
                            "493" -> endPosition -= (resolution * 7)
                            "495" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 17) / 6 / 2
                            "496" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "498" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "501" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "504" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "510" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "513" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "514" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "515" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "517" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "519" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "521" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "523" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "526" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "527" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "546" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 9) / 6 / 2
                            "548" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 4) / 6
                            "549" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 2
                            "555" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "559" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "563" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 4) / 6
                            "564" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 3
                            "573" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "576" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "612" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "613" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6 / 2
                            "617" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "619" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "624" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "633" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "635" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "649" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "652" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "653" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "656" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 115) / 60
                            "658" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "659" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "662" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "663" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "665" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "668" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "671" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "672" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "673" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "674" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "675" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "679" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "680" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 12
                            "681" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "682" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 17) / 6
                            "684" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "685" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4)
                            "688" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "691" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 3) / 6 / 2
                            "692" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "695" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "701" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 5) / 6 / 2
                            "709" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 16) / 6
                            "711" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "713" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "716" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 17) / 6 / 2
                            "717" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "718" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "719" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 52) / 6
                            "720" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "722" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2 * 16) / 6 / 2
                            "723" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "727" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "728" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "732" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "733" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 7) / 6
                            "734" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "735" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "736" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "737" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "738" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "739" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "752" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 18) / 6
                            "754" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 11) / 12
                            "757" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "763" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "764" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "771" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 8) / 6
                            "773" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "775" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "777" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 5) / 6
                            "s19" -> endPosition -= (resolution * 9) / 6
                            "s22" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 60) / 6
                            "s31" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s33" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "c114" -> endPosition -= (resolution * 2) / 6
                            "c406" -> endPosition -= (resolution * 4) / 6
                            "c412" -> endPosition -= (resolution * 4) / 6
                            "c816" -> endPosition -= (resolution * 5) / 12
                            "s102" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s108" -> endPosition -= (resolution * 17) / 3
                            "s109" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "s120" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s134" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s138" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s143" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s147" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s148" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s149" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s202" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s206" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s212" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 10) / 6
                            "s214" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 15) / 6
                            "s220" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s221" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s234" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 14) / 6
                            "s243" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 12
                            "s247" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution) / 6
                            "s249" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s250" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s254" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s258" -> endPosition -= (resolution * 2) / 6
                            "s307" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s315" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 6) / 6
                            "s317" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s339" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 2) / 6
                            "s342" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s343" -> endPosition -= resolution
                            "s347" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s409" -> endPosition = lastNoteEndTime?.toFloat()!! + (resolution * 6) / 6
                            "s424" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 4) / 6
                            "s432" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s433" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s440" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 3) / 6
                            "s442" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s443" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution) / 6
                            "s448" -> endPosition = lastNoteEndTime?.toFloat()!! - (resolution * 2) / 6
                            "s452" -> endPosition -= (resolution * 3) / 6
                            "s453" -> endPosition -= (resolution * 3) / 6
                            "s461" -> endPosition -= (resolution * 3 * 4) / 6 / 2
                            "s465" -> endPosition -= (resolution * 2 * 1) / 6 / 2
                            "s466" -> endPosition -= (resolution) / 6
                            "s507" -> endPosition -= (resolution * 5) / 6
                            "s509" -> endPosition -= (resolution * 4 * 3) / 6 / 2
                            "s514" -> endPosition += (resolution * 4 * 3) / 6 / 2
                            "s519" -> endPosition += (resolution * 4 * 3) / 6 / 2
                            "s521" -> endPosition -= (resolution * 8) / 6
                            "s522" -> endPosition -= (resolution * 4) / 6
                            "s537" -> endPosition -= (resolution * 3) / 6
                            "s540" -> endPosition += (resolution * 9) / 12
                            "s542" -> endPosition += (resolution * 2) / 6
                            "s601" -> endPosition -= (resolution) / 6
                            "s605" -> endPosition -= (resolution * 15) / 6
                            "s606" -> endPosition -= (resolution * 13) / 6
                            "s611" -> endPosition -= (resolution * 4) / 6
                            "s612" -> endPosition += (resolution * 150)
                            "s613" -> endPosition -= (resolution * 5) / 6
                            "s614" -> endPosition -= (resolution * 3) / 6
                            "s623" -> endPosition += (resolution * 2) / 6
                            "s626" -> endPosition -= (resolution * 5) / 6
                            "s706" -> endPosition -= (resolution * 3) / 6
                            "s712" -> endPosition -= (resolution * 5) / 6
                            "s713" -> endPosition -= (resolution) / 6
                            "s714" -> endPosition -= (resolution) / 12
                            "s716" -> endPosition += (resolution * 7) / 6
                            "s723" -> endPosition -= (resolution * 14) / 6
                            "s733" -> endPosition += (resolution * 5) / 6
                            "s735" -> endPosition -= (resolution) / 1
                            "s747" -> endPosition -= (resolution * 4) / 6
                            "s755" -> endPosition -= (resolution * 3) / 6
                            "s756" -> endPosition += (resolution) / 6
                            "s758" -> endPosition += (resolution) / 6
                            "s760" -> endPosition -= (resolution * 4) / 6
                            "s801" -> endPosition -= (resolution * 3) / 6
                            "s804" -> endPosition += (resolution) / 6
                            "s811" -> endPosition -= (resolution * 4) / 6
                            "s812" -> endPosition += (resolution) / 6
                            "s844" -> endPosition -= (resolution * 5) / 6
                            "s853" -> endPosition += (resolution * 3) / 12
                            "s854" -> endPosition -= (resolution * 2) / 6
                            "s860" -> endPosition -= (resolution * 4) / 6
                            "s863" -> endPosition -= (resolution * 2) / 6
                            "s864" -> endPosition -= (resolution * 3) / 12
                            "s865" -> endPosition -= (resolution * 4) / 6
                            "s870" -> endPosition -= (resolution * 3) / 6
                            "s871" -> endPosition += (resolution * 3) / 6
                            "s873" -> endPosition -= (resolution * 3) / 6
                            "s876" -> endPosition -= (resolution * 5) / 12
                            "s877" -> endPosition -= (resolution * 8) / 6
                            "s905" -> endPosition -= (resolution * 4) / 6
                            "s909" -> endPosition -= (resolution * 8) / 6
                            "s915" -> endPosition -= (resolution * 8) / 6
                            "s920" -> endPosition -= (resolution * 4) / 6
                            "s926" -> endPosition -= (resolution * 6) / 6
                            else -> endPosition = sequence!!.playEndTime.toFloat()
                        }
                    }
                    // The check requires isPlaying, so a paused part is never cut. The comparison
                    // is Float against Int: at a position of 59990 and an end of 60000 nothing
                    // happens, and the run 10 ms later that sees 60000 or more ends the part.
                    if (mediaPlayer!!.isPlaying && mediaPlayer!!.currentPosition >= endPosition) {
                        println("mediaPlayer play is end!!")
                        // The duration comes from the MediaPlayer, not from the sequence, so the
                        // jump lands at the end of the file that was actually prepared.
                        val totalDuration = mediaPlayer?.duration
                        totalDuration?.let {
                            // Jumps to the end of the media rather than pausing, which leaves the
                            // player at its duration.
                            mediaPlayer?.seekTo(totalDuration)
                        }
                        // Cleared so the next togglePlayback treats the part as a fresh start and
                        // applies the start offset again.
                        currentPosition = null
                        // This cancels only the task. The Timer object stays in the timer field
                        // until a later cancel or a new start replaces it.
                        cancel()
                    }
                }
            }
        }, 0L, 10L)
        // Stored after scheduling. Inside the task, cancel() refers to the TimerTask, while the
        // other methods cancel this whole Timer through the field.
        this@AbstractMidiPlayer.timer = delayTimer
    }

    /**
     * 準備播放器
     * @param source MIDI 來源
     * @param config 播放器控制設定值（BPM, 移調, ..etc.）
     * @param prepared 播放器準備完成回呼
     */
    private fun prepareSequence(source: MidiFileInfo, config: PlayerControllerConfig, prepared: () -> Unit) {
        // Set first so isReady stays false until the new MediaPlayer reports that it is prepared.
        isReady = false
        // All per-event maps are keyed by events of the previous sequence, so they are emptied
        // before the new sequence is scanned.
        eventCountMap.clear()
        volumeProgressMap.clear()
        originMap.clear()
        volumeMap.clear()
        // Tempo steps restart from 0 for the new file. originTempo is not cleared here; only a
        // TempoEvent in the new file overwrites it.
        speedProgress = 0
        sequence = source.midiFile
        // The originals must be recorded before applyConfig edits the events. Recording them
        // afterwards would make the config's edits the baseline, and a RESET request could no
        // longer undo them.
        initEventMaps()
        // Applies the config's note, tempo, velocity and program levels to the freshly recorded
        // sequence; see applyConfig for how the values 1 and -1 are read.
        applyConfig(config)
        // The old MediaPlayer is released before preparePlayer builds a new one, so each player
        // object holds at most one.
        releaseMediaPlayer()
        // prepared runs later, from the prepared listener through doAsync, not before this method
        // returns.
        preparePlayer(prepared)
    }

    /**
     * 記錄各事件的原始拍速、數值與音量
     */
    private fun initEventMaps() {
        // The local val captures the nullable field once, so the loops work on a smart-cast value.
        // Nothing is recorded when no sequence is set.
        val sequence = sequence ?: return
        for (track in sequence.tracks) {
            for (event in track.events) {
                // ChannelEvent and ControllerEvent record the same four values: original note,
                // original velocity, offset 0 and volume 100. TempoEvent only updates originTempo,
                // and no other event type is tracked.
                when (event) {
                    is TempoEvent -> originTempo = event.bpm
                    is ChannelEvent -> {
                        originMap[event] = event.noteValue
                        volumeMap[event] = event.velocity
                        eventCountMap[event] = 0
                        // The volume level starts at the full percentage, so the velocities stay
                        // as they are until a VELOCITY request changes them.
                        volumeProgressMap[event] = volumeProgressMax
                    }
                    is ControllerEvent -> {
                        originMap[event] = event.noteValue
                        volumeMap[event] = event.velocity
                        eventCountMap[event] = 0
                        volumeProgressMap[event] = volumeProgressMax
                    }
                }
            }
        }
    }

    private fun preparePlayer(prepared: () -> Unit) {
        // Nothing happens when sequence is null, and in that case prepared is never called.
        sequence?.let {
            // MediaPlayer reads from a file, so the edited sequence is written to cacheDir, named
            // after the song and the part, on every prepare.
            val midFilePath = File(cacheDir, songId + getFileType().suffixName)
            // writeMidi writes to the same cache path on every prepare for this song and part.
            // Both callers release the previous MediaPlayer before this write, so no player is
            // still reading the file while it is rewritten.
            it.writeMidi(midFilePath)
            // A new MediaPlayer is built for every prepare instead of reusing one, because the
            // earlier instance has already been released.
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setOnCompletionListener {
                // Reports completion with this player's type.
                listener?.onPlayerCompletion(getFileType())
            }
            mediaPlayer?.setOnErrorListener { mp, what, extra ->
                listener?.onPlayerError(getFileType(), mp, what, extra)
                // Returning true tells MediaPlayer that the error was handled, so the completion
                // listener is not also called for it.
                true
            }
            mediaPlayer?.setOnPreparedListener {
                // doAsync runs the block on Anko's background executor, so isReady is set and
                // prepared runs away from the thread that delivered onPrepared. Code in prepared
                // that updates views has to switch threads itself.
                doAsync {
                    // Set before prepared runs, so the callback already sees isReady as true.
                    isReady = true
                    prepared()
                    println(
                        "mediaPlayer " +
                                "setOnPreparedListener " +
                                "type: ${getFileType()}, " +
                                "duration: ${mediaPlayer!!.duration}"
                    )
                }
            }
            // The data source is the file just written. prepareAsync returns at once, and the
            // prepared listener fires later, or the error listener does if preparation fails.
            mediaPlayer?.setDataSource(midFilePath.path)
            mediaPlayer?.prepareAsync()
        }
    }

    /**
     * 清除所有參數並釋放播放器
     */
    fun resetState() {
        // Leaves parentPlayer, listener and songId in place, so the chain can be used again
        // through route. originTempo also keeps its value.
        eventCountMap.clear()
        volumeProgressMap.clear()
        originMap.clear()
        volumeMap.clear()
        speedProgress = 0
        // With sequence and currentPosition cleared, togglePlayback returns early and seek skips
        // edits until route prepares a file again.
        sequence = null
        currentPosition = null
        // The end check is stopped before the player is released, so the next timer run cannot act
        // on the player that is being reset.
        timer.cancel()
        isReady = false
        // Releasing last lets the other state be cleared first. After this, mediaPlayer is null.
        releaseMediaPlayer()
    }

    fun setListener(listener: PlaybackListener?) {
        // Sets the listener of this player only. Each player in the chain needs its own call.
        this.listener = listener
    }

    /**
     * 停止音軌播放，並回到開頭。
     */
    private fun stopPlayback() {
        // Without a MediaPlayer nothing happens, and currentPosition is not cleared either.
        mediaPlayer?.let {
            // The rewind to 0 does not decide where the next start begins. currentPosition is
            // cleared below, so togglePlayback computes the start offset and seeks to it.
            it.seekTo(0)
            timer.cancel()
            currentPosition = null
            // onPlayerStop is only sent for a part that was playing; a paused part is rewound
            // without a notice.
            if (it.isPlaying) {
                it.pause()
                listener?.onPlayerStop(getFileType())
            }
        }
    }

    /**
     * 改變音軌播放動作
     * @param messageRequest 訊息請求
     */
    private fun seek(messageRequest: MessageRequest) {
        // A player without a MediaPlayer or sequence ignores the edit entirely. The edit is not
        // kept for later, so a file loaded afterwards starts from its config values.
        if (mediaPlayer == null || sequence == null) return
        // isReady stays false from here until the re-prepared player calls back.
        isReady = false
        // The end check stops before the pause and restarts only if the part was playing.
        timer.cancel()
        val wasPlaying = mediaPlayer!!.run {
            if (isPlaying) {
                pause()
                true
            } else {
                false
            }
        }
        // The position is saved as a fraction of the duration, because a tempo edit changes the
        // length of the rewritten file. Example: 30000 of 120000 ms is 0.25; if the new file lasts
        // 100000 ms, playback resumes at 25000.
        val current = mediaPlayer!!.currentPosition.toFloat()
        val total = mediaPlayer!!.duration
        val percentageComplete = current / total

        // The edit changes the sequence before the old player is released and the file is written
        // again by preparePlayer.
        applyRequest(messageRequest)
        releaseMediaPlayer()

        preparePlayer {
            // preparePlayer has already set isReady before it calls this block, so this repeats
            // the same value.
            isReady = true
            val seekProgress =
                    percentageComplete * (mediaPlayer!!.duration).toFloat()
            // toInt() cuts off the fraction: 25000.7 becomes 25000.
            mediaPlayer!!.seekTo(seekProgress.toInt())
            // A part that was paused stays paused at the new position, and currentPosition keeps
            // the value stored at its pause.
            if (wasPlaying) {
                mediaPlayer!!.start()
                // The timer restarts only for parts that were playing, which matches the cancel at
                // the top.
                startDelayPlayTimer()
            }
        }
    }

    /**
     * 設定移調
     * @param sequence [MidiFile]
     * @param semitones 移調半音數
     */
    private fun transpose(sequence: MidiFile, semitones: Int) {
        for (track in sequence.tracks) {
            for (event in track.events) {
                when (event) {
                    is ChannelEvent -> {
                        // The values 1 and -1 step each event's offset by one semitone from its
                        // current offset. Any other value, 0 included, sets an absolute offset.
                        // Either way the note is rebuilt from originMap, so an original 60 with
                        // offset -2 becomes 58. Nothing keeps the result within 0 to 127.
                        when (semitones) {
                            1 -> {
                                // In the step cases, events without a count entry are skipped, so
                                // events that initEventMaps did not record are never stepped.
                                eventCountMap[event]?.let { count ->
                                    eventCountMap[event] = count + 1
                                    originMap[event]?.let { value ->
                                        event.setNoteValue(value + eventCountMap[event]!!)
                                    }
                                }
                            }
                            -1 -> {
                                eventCountMap[event]?.let { count ->
                                    eventCountMap[event] = count - 1
                                    originMap[event]?.let { value ->
                                        event.setNoteValue(value + eventCountMap[event]!!)
                                    }
                                }
                            }
                            else -> {
                                // The absolute case writes a count even for an event that has no
                                // entry, but sets its note only when originMap has an original for
                                // it.
                                eventCountMap[event] = semitones
                                originMap[event]?.let { value ->
                                    event.setNoteValue(value + semitones)
                                }
                            }
                        }
                    }
                    is ControllerEvent -> {
                        // Controller events follow the same three rules and use the same maps as
                        // channel events.
                        when (semitones) {
                            1 -> {
                                eventCountMap[event]?.let { count ->
                                    eventCountMap[event] = count + 1
                                    originMap[event]?.let { value ->
                                        event.setNoteValue(value + eventCountMap[event]!!)
                                    }
                                }
                            }
                            -1 -> {
                                eventCountMap[event]?.let { count ->
                                    eventCountMap[event] = count - 1
                                    originMap[event]?.let { value ->
                                        event.setNoteValue(value + eventCountMap[event]!!)
                                    }
                                }
                            }
                            else -> {
                                eventCountMap[event] = semitones
                                originMap[event]?.let { value ->
                                    event.setNoteValue(value + semitones)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 設定音量大小
     * @param sequence [MidiFile]
     * @param volume 音量大小
     */
    private fun applyVolumeLevel(sequence: MidiFile, volume: Int) {
        val trackList = sequence.tracks
        // A file with a single track is left untouched, and tracks other than index 1 are never
        // changed, so their velocities stay at the originals.
        if (trackList.size > 1) {
            // 只調整第二個音軌的事件音量
            val track = trackList[1]
            for (event in track.events) {
                when (event) {
                    is ChannelEvent -> {
                        run {
                            // The level is stored only for events that already have an entry.
                            // Every event with a volumeMap entry also has a volumeProgressMap
                            // entry, because initEventMaps fills both together and resetEvents
                            // refills the levels, so the !! below finds a value.
                            if (volumeProgressMap[event] != null) {
                                volumeProgressMap[event] = volume
                            }
                            volumeMap[event]?.let { value ->
                                var volume = (value * (volumeProgressMap[event]!! / 100f)).toInt()
                                // Example: an original velocity of 100 at level 150 computes 150,
                                // which is limited to 127; at level 60 it becomes 60; a negative
                                // level gives a negative result, which is raised to 0.
                                if (volume > 127) {
                                    volume = 127
                                } else if (volume < 0) {
                                    volume = 0
                                }
                                event.setVelocity(volume)
                            }
                        }
                    }
                    is ControllerEvent -> {
                        run {
                            // Same handling for controller events, with the same limits of 0 to
                            // 127.
                            if (volumeProgressMap[event] != null) {
                                volumeProgressMap[event] = volume
                            }
                            volumeMap[event]?.let { value ->
                                var volume = (value * (volumeProgressMap[event]!! / 100f)).toInt()
                                if (volume > 127) {
                                    volume = 127
                                } else if (volume < 0) {
                                    volume = 0
                                }
                                event.setVelocity(volume)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 設定樂器
     * @param sequence [MidiFile]
     * @param instrument 樂器代號
     */
    private fun setProgramForAllTracks(sequence: MidiFile, instrument: Int) {
        // Runs on every track, unlike applyVolumeLevel, which only edits the second track.
        sequence.tracks.forEachIndexed { _, track ->
            var events = track.events
            // events.last() throws NoSuchElementException on a track with no events. A trailing
            // EndOfTrackEvent is removed here and is not put back by this method.
            if (events.last() is EndOfTrackEvent) {
                track.removeEvent(events.last())
                // Read again so that the scan works on the track's events after the removal.
                events = track.events
            }
            // ProgramChange events are collected first and removed in a second loop, because
            // removing events from the track while iterating over them risks a
            // ConcurrentModificationException.
            val programChangeEvents = ArrayList<MidiEvent>()
            for (event in events) {
                when (event) {
                    is ProgramChange -> {
                        programChangeEvents.add(event)
                    }
                }
            }
            for (event in programChangeEvents) {
                track.removeEvent(event)
            }
            // One new ProgramChange carrying the requested instrument is added to each track,
            // replacing every program change the track had before.
            track.addEvent(ProgramChange(0, 0, instrument))
        }
    }

    /**
     * 設定拍速
     * @param sequence [MidiFile]
     * @param value 拍速
     */
    private fun adjustTempo(sequence: MidiFile, value: Int) {
        // Every TempoEvent in every track is set from the single originTempo value, whatever its
        // own bpm was.
        for (track in sequence.tracks) {
            for (event in track.events) {
                when (event) {
                    is TempoEvent -> {
                        when (value) {
                            1 -> {
                                // The step runs once per TempoEvent found, so a file with two
                                // tempo events moves two steps per request. After each step the
                                // bpm is originTempo * (speedProgress / 10 + 1); for example, 120
                                // bpm at speedProgress 2 gives 144.
                                if (++speedProgress > speedProgressMax) {
                                    speedProgress = speedProgressMax
                                }
                                originTempo?.let { tempo ->
                                    event.setBpm(tempo * (speedProgress / speedProgressMax.toFloat() + 1))
                                }
                            }
                            -1 -> {
                                // Stepping down stops at -9, so the factor never reaches 0: at -9,
                                // a 120 bpm tempo becomes 12.
                                if (--speedProgress <= -speedProgressMax) {
                                    speedProgress = -speedProgressMax + 1
                                }
                                originTempo?.let { tempo ->
                                    event.setBpm(tempo * (speedProgress / speedProgressMax.toFloat() + 1))
                                }
                            }
                            else -> {
                                // Absolute values are stored without the limits the step cases
                                // use. 0 restores the original tempo and 5 gives 1.5 times it.
                                speedProgress = value
                                originTempo?.let { tempo ->
                                    event.setBpm(tempo * (speedProgress / speedProgressMax.toFloat() + 1))
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    private fun releaseMediaPlayer() {
        // Returns at once when there is no player, so a second call does nothing.
        mediaPlayer ?: return

        // stop, reset and release run in this order. The field is then set to null, so every other
        // method sees no player.
        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    // Restores the stored original values of every event and clears the applied adjustments.
    private fun resetEvents(sequence: MidiFile) {
        for (track in sequence.getTracks()) {
            for (event in track.events) {
                if (event is ChannelEvent) {
                    // Only recorded events get their note and velocity back. An event that was
                    // never recorded keeps the values it has.
                    originMap[event]?.let { event.setNoteValue(it) }
                    volumeMap[event]?.let { event.setVelocity(it) }

                    // Events without a stored original keep their current values, but their count
                    // still returns to 0 and their limit to volumeProgressMax.
                    eventCountMap[event] = 0
                    volumeProgressMap[event] = volumeProgressMax
                } else if (event is ControllerEvent) {
                    originMap[event]?.let { event.setNoteValue(it) }
                    volumeMap[event]?.let { event.setVelocity(it) }

                    eventCountMap[event] = 0
                    volumeProgressMap[event] = volumeProgressMax
                } else if (event is TempoEvent) {
                    // Tempo is restored only once originTempo has been recorded, while speedProgress is
                    // cleared either way.
                    originTempo?.let { event.setBpm(it.toFloat()) }
                    speedProgress = 0
                } else if (event is ProgramChange) {
                    // Every ProgramChange is set to program 0, because no original program is
                    // recorded for any event.
                    event.setProgram(0)
                }
            }
        }
    }

    private fun applyRequest(request: MessageRequest) {
        println("mediaPlayer set type: ${getFileType()}, request: ${request.javaClass.simpleName}, value: ${request.value}")

        // Chooses the edit by request.type, not by the request's class, and any other type does
        // nothing. Each branch uses sequence!!; seek checks sequence before calling this, and
        // prepareSequence assigns it just before applyConfig runs.
        when (request.type) {
            MidiFileChangeType.TEMPO -> {
                // Whether the value is read as a step or an absolute level is decided inside
                // adjustTempo.
                adjustTempo(sequence!!, request.value)
            }
            MidiFileChangeType.NOTE -> {
                // transpose uses the same step-or-absolute rule per event.
                transpose(sequence!!, request.value)
            }
            MidiFileChangeType.VELOCITY -> {
                // The value here is a percentage applied to the original velocities of the second
                // track.
                applyVolumeLevel(sequence!!, request.value)
            }
            MidiFileChangeType.PROGRAM -> {
                setProgramForAllTracks(sequence!!, request.value)
            }
            MidiFileChangeType.RESET -> {
                // Restores the recorded originals instead of reloading the file, so the next
                // preparePlayer writes the restored values.
                resetEvents(sequence!!)
            } else -> {}
        }
    }

    /**
     * Applies the stored controller settings to a freshly scanned sequence in a fixed order: note,
     * tempo, velocity, program. Because applyRequest reads 1 and -1 as steps, a noteLevel or
     * tempoLevel of exactly 1 or -1 is applied as one step from 0. That lands on the same level
     * here, because speedProgress and the counts were just reset, as long as the file has a single
     * tempo event.
     */
    private fun applyConfig(config: PlayerControllerConfig) {
        applyRequest(NoteEvent(config.noteLevel))
        // The fully qualified name selects the request class and not midi.event.meta.TempoEvent,
        // which is imported above.
        applyRequest(app.midi.request.TempoEvent(config.tempoLevel))
        applyRequest(VelocityEvent(config.velocityProgress))
        // Runs last, so every track ends with a single program change for config.programValue.
        applyRequest(ProgramChangeEvent(config.programValue))
    }

}
