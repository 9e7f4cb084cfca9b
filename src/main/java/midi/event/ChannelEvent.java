package midi.event;

/** A note-on (0x9n). A velocity of 0 ends the note. */
public class ChannelEvent extends NoteMessage {

    public ChannelEvent(long tick, long delta, int channel, int noteValue, int velocity) {
        super(tick, delta, channel, noteValue, velocity);
    }

    @Override
    public int getStatus() {
        return 0x90 | channel;
    }
}
