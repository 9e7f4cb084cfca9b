/*
 * Pairs a MidiFileChangeType with an int value. Each subclass fixes the type, and ResetEvent also
 * fixes the value at 0, so a caller picks a change by choosing the class.
 */
package app.midi.request

import tw.org.miroria.android.brinetix.module.MidiFileChangeType

/**
 * A change sent to every player in the chain while playing.
 */
open class MessageRequest(val type: MidiFileChangeType, val value: Int)

class NoteEvent(value: Int) : MessageRequest(MidiFileChangeType.NOTE, value)

class TempoEvent(value: Int) : MessageRequest(MidiFileChangeType.TEMPO, value)

class VelocityEvent(value: Int) : MessageRequest(MidiFileChangeType.VELOCITY, value)

class ProgramChangeEvent(value: Int) : MessageRequest(MidiFileChangeType.PROGRAM, value)

class ResetEvent : MessageRequest(MidiFileChangeType.RESET, 0)
