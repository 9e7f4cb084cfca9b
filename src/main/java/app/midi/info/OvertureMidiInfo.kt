/*
 * Wraps a MidiFile through MidiFileInfo and tags it with the OVERTRUE file type on every call.
 */
package app.midi.info

import midi.file.MidiFile

import tw.org.miroria.android.brinetix.module.MidiFileType

class OvertureMidiInfo(midiFile: MidiFile) : MidiFileInfo(midiFile) {
    override fun fileType(): MidiFileType {
        return MidiFileType.OVERTRUE
    }
}
