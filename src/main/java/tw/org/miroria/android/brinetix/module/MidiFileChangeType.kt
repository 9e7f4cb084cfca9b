/*
 * The kinds of change a MessageRequest carries, one for each subclass.
 */
package tw.org.miroria.android.brinetix.module

enum class MidiFileChangeType {
    TEMPO, NOTE, VELOCITY, PROGRAM, RESET
}
