/*
 * A note-off holding a channel, a note and a velocity; its status is 0x80 plus the channel.
 */
package midi.event;

/** A note-off (0x8n). */
public class ControllerEvent extends NoteMessage {

    public ControllerEvent(long tick, long delta, int channel, int noteValue, int velocity) {
        super(tick, delta, channel, noteValue, velocity);
    }

    /**
     * The copy gets a fresh order serial, so in a track it sorts after events already at its tick.
     */
    public ControllerEvent copy() {
        return new ControllerEvent(tick, delta, channel, noteValue, velocity);
    }

    @Override
    public int getStatus() {
        return 0x80 | channel;
    }
}
