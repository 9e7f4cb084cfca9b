/*
 * Keeps the four bytes of a time signature as they were read and writes them back unchanged; only
 * getRealDenominator converts one of them.
 */
package midi.event.meta;

import midi.event.MidiEvent;

/** Meta event 0x58: numerator, denominator as a power of 2, clocks per click, 32nds per quarter. */
public class TimeSignatureEvent extends MidiEvent {
    private final int numerator;
    /**
     * Holds the exponent, not the note value, as in the file.
     */
    private final int denominator;
    /**
     * The third byte of the value, written back as read.
     */
    private final int meter;
    private final int division;

    public TimeSignatureEvent(long tick, long delta, int numerator, int denominator, int meter, int division) {
        super(tick, delta);
        this.numerator = numerator;
        this.denominator = denominator;
        this.meter = meter;
        this.division = division;
    }

    public int getNumerator() {
        return numerator;
    }

    /**
     * Exponent 2 gives 1 << 2 = 4, so a 3/4 signature stores numerator 3 and denominator 2.
     */
    public int getRealDenominator() {
        return 1 << denominator;
    }

    public int getMeter() {
        return meter;
    }

    public int getDivision() {
        return division;
    }

    @Override
    public int getStatus() {
        return 0xFF;
    }

    @Override
    public byte[] getData() {
        // Type 0x58, length 4, then the four stored bytes in file order.
        return new byte[]{0x58, 4, (byte) numerator, (byte) denominator, (byte) meter, (byte) division};
    }
}
