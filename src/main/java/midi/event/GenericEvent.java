package midi.event;

/**
 * Any event nothing edits (other channel messages, sysex, other meta events), kept as its status
 * byte and the bytes that follow it.
 */
public class GenericEvent extends MidiEvent {
    private final int status;
    private final byte[] data;

    public GenericEvent(long tick, long delta, int status, byte[] data) {
        super(tick, delta);
        this.status = status;
        this.data = data;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public byte[] getData() {
        return data;
    }
}
