/*
 * A program change holding its channel and program; it writes a single data byte.
 */
package midi.event;

/** A program change (0xCn). */
public class ProgramChange extends MidiEvent {
    private final int channel;
    private int program;

    public ProgramChange(long tick, int channel, int program) {
        // The delta starts at 0; MidiTrack sets it after reading and recomputes it on every edit.
        super(tick, 0);
        this.channel = channel;
        this.program = program;
    }

    public void setProgram(int program) {
        this.program = program;
    }

    @Override
    public int getStatus() {
        // Channel 2 gives status 0xC2.
        return 0xC0 | channel;
    }

    @Override
    public byte[] getData() {
        return new byte[]{(byte) program};
    }
}
