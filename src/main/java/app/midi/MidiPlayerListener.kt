package app.midi

import tw.org.miroria.android.brinetix.module.MidiFileType

/**
 * Module callbacks; they come on background threads.
 */
interface MidiPlayerListener {
    /** A part started; count is the number of parts counted so far in this run. */
    fun onModulePlay(type: MidiFileType, count: Int)

    /** The run ended. */
    fun onModulePlayFinish()

    /** A part was paused or stopped. */
    fun onModuleStop()

    /** Follows onModulePlayFinish when auto-play next is on. */
    fun onModulePlayNext()
}
