package midi.event;

/** A note-off (0x8n). */
public class ControllerEvent extends MidiEvent {
    private final int channel;
    private int noteValue;
    private int velocity;

    public ControllerEvent(long tick, long delta, int channel, int noteValue, int velocity) {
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

    public ControllerEvent copy() {
        return new ControllerEvent(tick, delta, channel, noteValue, velocity);
    }

    @Override
    public int getStatus() {
        return 0x80 | channel;
    }

    @Override
    public byte[] getData() {
        return new byte[]{(byte) noteValue, (byte) velocity};
    }
}
