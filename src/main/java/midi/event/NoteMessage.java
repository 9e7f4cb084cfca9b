/*
 * Holds the channel, note and velocity of note-on and note-off events. The channel is fixed; note
 * and velocity can be edited in place.
 */
package midi.event;

/** What a note-on and a note-off share: a channel, a note and a velocity. */
public abstract class NoteMessage extends MidiEvent {
    protected final int channel;
    protected int noteValue;
    protected int velocity;

    protected NoteMessage(long tick, long delta, int channel, int noteValue, int velocity) {
        super(tick, delta);
        this.channel = channel;
        this.noteValue = noteValue;
        this.velocity = velocity;
    }

    public int getNoteValue() {
        return noteValue;
    }

    public void setNoteValue(int noteValue) {
        this.noteValue = noteValue;
    }

    public int getVelocity() {
        return velocity;
    }

    public void setVelocity(int velocity) {
        this.velocity = velocity;
    }

    @Override
    public byte[] getData() {
        // Built anew on each call from the current fields, so edits made through the setters show
        // up when MidiTrack writes the event; each value keeps only its low eight bits.
        return new byte[]{(byte) noteValue, (byte) velocity};
    }
}
