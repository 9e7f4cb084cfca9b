package midi.event;

/** A note-on (0x9n). A velocity of 0 ends the note. */
public class ChannelEvent extends MidiEvent {
    private final int channel;
    private int noteValue;
    private int velocity;

    public ChannelEvent(long tick, long delta, int channel, int noteValue, int velocity) {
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
    public int getStatus() {
        return 0x90 | channel;
    }

    @Override
    public byte[] getData() {
        return new byte[]{(byte) noteValue, (byte) velocity};
    }
}
