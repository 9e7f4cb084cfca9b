package midi.event.meta;

import midi.event.MidiEvent;

/** Meta event 0x2F, the last event of a track. */
public class EndOfTrackEvent extends MidiEvent {

    public EndOfTrackEvent(long tick, long delta) {
        super(tick, delta);
    }

    @Override
    public int getStatus() {
        return 0xFF;
    }

    @Override
    public byte[] getData() {
        return new byte[]{0x2F, 0};
    }
}
