/*
 * Callbacks for play, pause, stop, error with the MediaPlayer's two codes, and completion, each
 * naming the part's MidiFileType.
 */
package app.midi.cache

import android.media.MediaPlayer
import tw.org.miroria.android.brinetix.module.MidiFileType

/**
 * What a player reports about its part.
 */
interface PlaybackListener {
    fun onPlayerPlay(type: MidiFileType)

    fun onPlayerPause(type: MidiFileType)

    fun onPlayerStop(type: MidiFileType)

    fun onPlayerError(type: MidiFileType, mp: MediaPlayer, what: Int, extra: Int)

    fun onPlayerCompletion(type: MidiFileType)
}
