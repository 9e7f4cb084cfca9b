/*
 * Keeps a tempo as microseconds per quarter-note and converts it to and from beats per minute.
 */
package midi.event.meta;

import midi.event.MidiEvent;

/** Meta event 0x51: microseconds per quarter-note. */
public class TempoEvent extends MidiEvent {
    private int mpqn;

    public TempoEvent(long tick, long delta, int mpqn) {
        super(tick, delta);
        this.mpqn = mpqn;
    }

    public int getMpqn() {
        return mpqn;
    }

    /**
     * 500000 gives 120 bpm.
     */
    public float getBpm() {
        return 60000000f / mpqn;
    }

    public void setBpm(float bpm) {
        // Rounds to whole microseconds: 156 bpm is 384615.38, stored as 384615.
        this.mpqn = Math.round(60000000f / bpm);
    }

    @Override
    public int getStatus() {
        return 0xFF;
    }

    @Override
    public byte[] getData() {
        // Big-endian: 500000 is 0x07A120, written as 0x07, 0xA1, 0x20.
        return new byte[]{0x51, 3, (byte) (mpqn >> 16), (byte) (mpqn >> 8), (byte) mpqn};
    }
}
