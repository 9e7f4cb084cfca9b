package app.midi.cache

import android.media.MediaPlayer
import app.midi.action.Action
import app.midi.info.MidiFileInfo
import app.midi.request.MessageRequest
import java.util.Timer
import midi.file.MidiFile
import tw.org.miroria.android.brinetix.module.MidiFileType
import tw.org.miroria.android.brinetix.module.MidiFileType.DEPUTY
import tw.org.miroria.android.brinetix.module.MidiFileType.MAIN
import tw.org.miroria.android.brinetix.module.MidiFileType.OVERTRUE
import tw.org.miroria.android.brinetix.module.midi.player.view.PlayerControllerConfig

// Players form a chain: each one handles requests for its own file type and
// passes all other requests on to its counterpart.
abstract class AbstractMidiPlayer(
    private var listener: PlaybackListener?
) {
    private var sequence: MidiFile? = null

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Playback position in milliseconds for the next start. It is null until the first start and
     * is refreshed on every pause.
     */
    private var currentPosition: Int? = null

    var ready: Boolean = false
    private var timer: Timer = Timer()

    /**
     * Next player in the chain. Null marks the end of the chain.
     */
    var counterpart: AbstractMidiPlayer? = null

    var songId: String = ""


    fun release() {
        stopPlayback()
        // Release forwards down the whole chain, so every player stops, not only the one matching
        // a file type. The last player always prints this message, even when all releases
        // succeeded.
        if (counterpart!= null){
            counterpart!!.release()
        }else{
            println("All of handler can not play the request")
        }
    }

    protected abstract fun getFileType(): MidiFileType

    /**
     * Only the first player whose file type matches the request prepares it. The players after it
     * in the chain are never reached.
     */
    fun route(request: MidiFileInfo, playerConfig: PlayerControllerConfig, prepared: Action) {
        if (getFileType() == request.fileType()) {
            prepareSequence(request, playerConfig, prepared)
        } else {
            if (counterpart!= null){
                counterpart!!.route(request, playerConfig, prepared)
            }else{
                println("ini All of handler can not play the request")
            }
        }

    }

    /**
     * Unlike route and handleToggle, every player in the chain seeks, whatever its file type. This
     * keeps the tracks at the same position.
     */
    fun dispatch(request: MessageRequest) {
        seekToFraction(request)
        if (counterpart!= null){
            counterpart!!.dispatch(request)
        }else{
            println("All of handler can not play the request")
        }
    }

    /**
     * Only the player whose file type matches toggles. The others keep their current state.
     */
    fun handleToggle(request: MidiFileInfo) {
        if (getFileType() == request.fileType()) {
            togglePlayback()
        } else {
            if (counterpart!= null){
                counterpart!!.handleToggle(request)
            }else{
                println("play All of handler can not play the request")
            }
        }
    }

    /**
     * A start seeks to the saved or computed position and begins playback. A pause records the
     * current position so the next start resumes from there.
     */
    protected fun togglePlayback() {
        println("mediaPlayer play currentPlayPosition: $currentPosition, mediaPlayer: $mediaPlayer")

        // There is nothing to play before a media player exists, so the toggle is silently
        // ignored.
        if (mediaPlayer ==  null)
            return

        if (!mediaPlayer!!.isPlaying) {
            // A null position means this player has not started since preparation, so the start
            // offset is computed from the sequence here. After a pause the saved position is
            // reused and none of the per-song rules run again. The sequence must already be set,
            // or the !! throws.
            if (currentPosition == null) {
                // Rules below are plain substring tests applied in order with no else, so a later
                // match overwrites an earlier one. "s462" also contains "462", so for MAIN the
                // "462" rule sets resolution/6 and then the "s462" rule replaces it with
                // resolution/12. "94" matches any id containing those two digits.
                sequence!!.run {
                    val resolution = getResolution()
                    val startMillSec = getPlayStartTime()
                    currentPosition = startMillSec.toInt()
                    // Per-song start offsets for the individual tracks
                    if (songId.contains("157") && getFileType() == MAIN){
                        // With startMillSec 1000 and resolution 480, resolution/6 is 80 and the
                        // start becomes 920. Later rules follow the same pattern with other
                        // fractions.
                        currentPosition = (startMillSec-(resolution/6)).toInt()
                    }
                    if (songId.contains("169") && getFileType() == DEPUTY){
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
                        currentPosition = (startMillSec-(resolution*3/6)).toInt()
                    }
                    if (songId.contains("382") && getFileType() == DEPUTY){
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
                        currentPosition = (startMillSec-(resolution)).toInt()
                    }
                    if (songId.contains("s336") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution)).toInt()
                    }
                    if (songId.contains("s343") && getFileType() == MAIN){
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
                        currentPosition = (startMillSec+resolution/9).toInt()
                    }
                    if (songId.contains("s801") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution/10)).toInt()
                    }
                    if (songId.contains("s871") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec-(resolution*5/24)).toInt()
                    }

                    if (songId.contains("s873") && getFileType() == DEPUTY){
                        currentPosition = (startMillSec+resolution/6).toInt()
                    }
                    if (songId.contains("s926") && getFileType() == OVERTRUE){
                        currentPosition = (startMillSec-(resolution*12/6)).toInt()
                    }
                    if (songId.contains("附3") && getFileType() == MAIN){
                        currentPosition = (startMillSec-(resolution/12)).toInt()
                    }

                }
            }
            println("mediaPlayer play seekTo currentPlayPosition: $currentPosition")

            // The seek comes before start so playback begins at the chosen position rather than
            // where the player last stood. A null position skips the seek.
            currentPosition?.let { mediaPlayer?.seekTo(it) }
            mediaPlayer?.start()
            startDelayPlayTimer()

            listener?.onPlayStarted(getFileType())
        } else {
            // The timer's scheduled tasks are discarded before pausing so they cannot act while
            // playback is stopped.
            timer.cancel()
            // The position is read before pause and stored for the next start of this player.
            currentPosition = mediaPlayer?.currentPosition
            mediaPlayer?.pause()

            listener?.onPlayPaused(getFileType())
        }
    }

}
