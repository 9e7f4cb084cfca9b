/*
 * Subclass of AbstractMidiPlayer that passes cacheDir straight through and reports the OVERTRUE
 * file type.
 */
package app.midi.cache

import java.io.File

import tw.org.miroria.android.brinetix.module.MidiFileType

class OvertureMidiCache(cacheDir: File) : AbstractMidiPlayer(cacheDir) {

    override fun getFileType(): MidiFileType {
        return MidiFileType.OVERTRUE
    }
}
