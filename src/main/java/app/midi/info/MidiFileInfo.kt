/*
 * Abstract holder of a MidiFile; each subclass returns one fixed MidiFileType.
 */
package app.midi.info

import midi.file.MidiFile

import tw.org.miroria.android.brinetix.module.MidiFileType

abstract class MidiFileInfo(val midiFile: MidiFile) {

    abstract fun fileType(): MidiFileType
}
