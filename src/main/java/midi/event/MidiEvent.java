package midi.event;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One event of a track: its absolute tick, its delta from the previous event of the track, a
 * status byte and the data bytes that follow it in the file.
 */
public abstract class MidiEvent implements Comparable<MidiEvent> {
    private static final AtomicLong SERIAL = new AtomicLong();

    protected long tick;
    protected long delta;
    /** Orders events of one tick: read events in file order, added events before them. */
    private long order = SERIAL.incrementAndGet();

    protected MidiEvent(long tick, long delta) {
        this.tick = tick;
        this.delta = delta;
    }

    public long getTick() {
        return tick;
    }

    public void setTick(long tick) {
        this.tick = tick;
    }

    public long getDelta() {
        return delta;
    }

    public void setDelta(long delta) {
        this.delta = delta;
    }

    /** Puts this event before the events already at its tick (MidiTrack.addEvent). */
    public void orderAsAdded() {
        order = Long.MIN_VALUE / 2 + SERIAL.incrementAndGet();
    }

    /** The status byte: 0x80-0xEF for channel events, 0xF0/0xF7 for sysex, 0xFF for meta. */
    public abstract int getStatus();

    /** The bytes after the status byte. */
    public abstract byte[] getData();

    @Override
    public int compareTo(MidiEvent other) {
        if (tick != other.tick) {
            return tick < other.tick ? -1 : 1;
        }
        return Long.compare(order, other.order);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(tick " + tick + ", delta " + delta + ")";
    }
}
