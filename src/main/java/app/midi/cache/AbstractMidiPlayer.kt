package app.midi.cache

import android.media.MediaPlayer
import app.midi.request.MessageRequest
import app.midi.request.NoteEvent
import app.midi.request.ProgramChangeEvent
import app.midi.request.VelocityEvent
import core.midi.event.ProgramChange
import core.midi.event.meta.TempoEvent
import midi.event.ChannelEvent
import midi.event.ControllerEvent
import midi.event.MidiEvent
import midi.file.MidiFile
import tw.org.miroria.android.brinetix.module.MidiFileChangeType
import tw.org.miroria.android.brinetix.module.midi.player.view.PlayerControllerConfig
import java.io.File
import java.util.Timer

abstract class AbstractMidiPlayer(private val cacheDir: File) {
    private var timer = Timer()

    private var linkedPlayer: AbstractMidiPlayer? = null
    private var listener: PlaybackListener? = null
    private var mediaPlayer: MediaPlayer? = null
    private var sequence: MidiFile? = null 

    private var position = 0
    private var baseTempo: Float? = null
    /**
     * The value every eventLimits entry returns to on reset.
     */
    private val index = 100

    private var eventCounts = HashMap<MidiEvent, Int>()
    private var eventLimits = HashMap<MidiEvent, Int>()
    private var baseValues = HashMap<MidiEvent, Int>()
    private var durationMap = HashMap<MidiEvent, Int>()

    private var currentPosition: Int? = null
    private var ready = false
    private var filePath = ""

    private fun releaseMediaPlayer() {
        // Returns early when there is no player, and the field is nulled after release, so
        // repeated calls do nothing.
        mediaPlayer ?: return

        mediaPlayer?.stop()
        mediaPlayer?.reset()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    // Restores the stored original values of every event and clears the applied adjustments.
    private fun resetEvents(sequence: MidiFile) {
        for (track in sequence.getTracks()) {
            for (event in track.events()) {
                if (event is ChannelEvent) {
                    baseValues[event]?.let { event.setBaseValue(it) }
                    durationMap[event]?.let { event.setDurationValue(it) }

                    // Events without a stored original keep their current values, but their count
                    // still returns to 0 and their limit to index.
                    eventCounts[event] = 0
                    eventLimits[event] = index
                } else if (event is ControllerEvent) {
                    baseValues[event]?.let { event.setBaseValue(it) }
                    durationMap[event]?.let { event.setDurationValue(it) }

                    eventCounts[event] = 0
                    eventLimits[event] = index
                } else if (event is TempoEvent) {
                    // Tempo is restored only once baseTempo has been recorded, while position is
                    // cleared either way.
                    baseTempo?.let { event.setTempo(it.toFloat()) }
                    position = 0
                } else if (event is ProgramChange) {
                    // ProgramChange events go back to program 0, not to a stored value.
                    event.setProgram(0)
                }
            }
        }
    }

    private fun applyRequest(request: MessageRequest) {
        println("mediaPlayer set type: ${getFileType()}, request: ${request.javaClass.simpleName}, value: ${request.value}")

        // Every handled type dereferences sequence with !!, so a request that arrives before a
        // file is loaded throws NullPointerException; any other type is ignored.
        when (request.type) {
            MidiFileChangeType.TEMPO -> {
                adjustTempo(sequence!!, request.value)
            }
            MidiFileChangeType.NOTE -> {
                shiftTrackOffset(sequence!!, request.value)
            }
            MidiFileChangeType.VELOCITY -> {
                applyVolumeLevel(sequence!!, request.value)
            }
            MidiFileChangeType.PROGRAM -> {
                setProgramForAllTracks(sequence!!, request.value)
            }
            MidiFileChangeType.RESET -> {
                resetEvents(sequence!!)
            } else -> {}
        }
    }

    /**
     * Applies note, tempo, velocity and program in that order, each through applyRequest, so a
     * sequence must already be set.
     */
    private fun applyConfig(config: PlayerControllerConfig) {
        applyRequest(NoteEvent(config.noteLevel))
        applyRequest(app.midi.request.TempoEvent(config.tempoLevel))
        applyRequest(VelocityEvent(config.velocityProgress))
        applyRequest(ProgramChangeEvent(config.programValue))
    }

}
