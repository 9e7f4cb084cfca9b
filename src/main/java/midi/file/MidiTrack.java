/*
 * Parses one MTrk chunk into a TreeSet of events sorted by tick and then by creation order, lets
 * callers add or remove events, and writes the chunk back. readEvents turns each delta into an
 * absolute tick and picks an event class from the status byte. Each edit through addEvent or
 * removeEvent recomputes every delta from the ticks, and writeToFile emits those deltas. An
 * event's tick must not change while the event sits in the set, so addEvent takes an event out
 * before moving it.
 */
package midi.file;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.TreeSet;

import midi.event.ChannelEvent;
import midi.event.ControllerEvent;
import midi.event.GenericEvent;
import midi.event.MidiEvent;
import midi.event.ProgramChange;
import midi.event.meta.EndOfTrackEvent;
import midi.event.meta.TempoEvent;
import midi.event.meta.TimeSignatureEvent;
import util.MidiUtil;

/**
 * One MTrk chunk: its events in tick order. Deltas always follow the ticks.
 */
public class MidiTrack {
    /**
     * The chunk-type bytes, compared with each header read and written before the chunk length.
     */
    private static final byte[] TRACK_MAGIC = {'M', 'T', 'r', 'k'};

    /**
     * Sorted by MidiEvent.compareTo, tick first and order second, so iteration follows playback
     * order.
     */
    private final TreeSet<MidiEvent> events = new TreeSet<>();

    /** Reads the next MTrk chunk of the stream, skipping chunks of other kinds. */
    public MidiTrack(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] header = new byte[8];
        data.readFully(header);
        // Bytes 4 to 7 of a header hold the big-endian body length; a chunk of another kind has
        // its body skipped and the next header read, so the stream ends up just past the track.
        while (!MidiUtil.bytesEqual(header, TRACK_MAGIC, 0, 4)) {
            data.skipBytes(MidiUtil.bytesToInt(header, 4, 4));
            data.readFully(header);
        }
        byte[] body = new byte[MidiUtil.bytesToInt(header, 4, 4)];
        data.readFully(body);
        readEvents(body);
    }

    private void readEvents(byte[] body) {
        // A one-element array, so readVariableLength can advance the shared read position.
        int[] pos = {0};
        long tick = 0;
        int runningStatus = 0;
        while (pos[0] < body.length) {
            long delta = readVariableLength(body, pos);
            // Ticks accumulate the deltas: deltas 0, 96, 96 give ticks 0, 96, 192.
            tick += delta;
            int status = body[pos[0]] & 0xFF;
            // A byte of 0x80 or more is a status byte and is consumed; a lower byte reuses the
            // last channel status and is left to be read as data.
            if (status >= 0x80) {
                pos[0]++;
            } else {
                // Running status: this byte is the first data byte.
                status = runningStatus;
            }
            MidiEvent event;
            if (status == 0xFF) {
                // A meta event is a type byte, a variable-length size, then that many value bytes.
                int type = body[pos[0]++] & 0xFF;
                int length = (int) readVariableLength(body, pos);
                byte[] value = Arrays.copyOfRange(body, pos[0], pos[0] + length);
                pos[0] += length;
                event = readMetaEvent(tick, delta, type, value);
            } else if (status == 0xF0 || status == 0xF7) {
                // The sysex data keeps its length bytes, because writeToFile writes getData
                // directly after the status byte.
                int start = pos[0];
                int length = (int) readVariableLength(body, pos);
                pos[0] += length;
                event = new GenericEvent(tick, delta, status, Arrays.copyOfRange(body, start, pos[0]));
            } else {
                // Only channel statuses are remembered for running status.
                runningStatus = status;
                int kind = status & 0xF0;
                int channel = status & 0x0F;
                int data1 = body[pos[0]++] & 0xFF;
                // 0xC0 and 0xD0 messages carry one data byte; every other channel kind carries
                // two.
                if (kind == 0xC0) {
                    event = new ProgramChange(tick, channel, data1);
                    // ProgramChange's constructor fixes the delta at 0, so the delta that was read
                    // is set afterwards.
                    event.setDelta(delta);
                } else if (kind == 0xD0) {
                    event = new GenericEvent(tick, delta, status, new byte[]{(byte) data1});
                } else {
                    int data2 = body[pos[0]++] & 0xFF;
                    if (kind == 0x90) {
                        event = new ChannelEvent(tick, delta, channel, data1, data2);
                    } else if (kind == 0x80) {
                        event = new ControllerEvent(tick, delta, channel, data1, data2);
                    } else {
                        event = new GenericEvent(tick, delta, status, new byte[]{(byte) data1, (byte) data2});
                    }
                }
            }
            // TreeSet.add drops an event that compares equal to one already held; the per-instance
            // serial keeps events at the same tick distinct.
            events.add(event);
        }
    }

    private static MidiEvent readMetaEvent(long tick, long delta, int type, byte[] value) {
        // Only a tempo with three value bytes and a time signature with four get typed events;
        // other lengths fall through to GenericEvent.
        if (type == 0x51 && value.length == 3) {
            return new TempoEvent(tick, delta, MidiUtil.bytesToInt(value, 0, 3));
        } else if (type == 0x58 && value.length == 4) {
            return new TimeSignatureEvent(tick, delta, value[0] & 0xFF, value[1] & 0xFF, value[2] & 0xFF, value[3] & 0xFF);
        } else if (type == 0x2F) {
            return new EndOfTrackEvent(tick, delta);
        }
        // Rebuilds type, variable-length size and value, the layout that follows 0xFF in the file,
        // so writeToFile emits an untyped meta event in the same shape.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(type);
        writeVariableLength(data, value.length);
        data.write(value, 0, value.length);
        return new GenericEvent(tick, delta, 0xFF, data.toByteArray());
    }

    public TreeSet<MidiEvent> getEvents() {
        return events;
    }

    /**
     * Adds the event before those already at its tick. An end of track earlier than the event
     * moves to the event's tick, so it stays last.
     */
    public void addEvent(MidiEvent event) {
        // Example: an end of track at tick 480 and a new event at 600; the end of track moves to
        // 600. At equal ticks nothing moves, since the added event's lower order already sorts it
        // first.
        if (!events.isEmpty() && events.last() instanceof EndOfTrackEvent
                && events.last().getTick() < event.getTick()) {
            // The end of track leaves the set before its tick changes, because the TreeSet locates
            // elements by their sort position.
            MidiEvent endOfTrack = events.pollLast();
            endOfTrack.setTick(event.getTick());
            events.add(endOfTrack);
        }
        // The order is part of the sort key, so it has to be set before the event enters the set.
        event.orderAsAdded();
        events.add(event);
        // Each delta is recomputed because an insertion also changes the delta of the event after
        // it.
        updateDeltas();
    }

    public void removeEvent(MidiEvent event) {
        // remove finds the event through compareTo, so its tick must still be the one it was added
        // with.
        events.remove(event);
        updateDeltas();
    }

    /**
     * Each delta is the gap to the previous event's tick; the first event's delta is its own tick.
     */
    private void updateDeltas() {
        long previous = 0;
        for (MidiEvent event : events) {
            event.setDelta(event.getTick() - previous);
            previous = event.getTick();
        }
    }

    /**
     * Writes the MTrk chunk, using running status between channel events of one status, and ends
     * it with an end of track when the track has none.
     */
    public void writeToFile(OutputStream out) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // -1 matches no status, so the first event always writes its status byte.
        int runningStatus = -1;
        for (MidiEvent event : events) {
            writeVariableLength(body, event.getDelta());
            int status = event.getStatus();
            if (status != runningStatus) {
                body.write(status);
            }
            // Statuses of 0xF0 and above (sysex and meta) end running status, so the next channel
            // event writes its status again.
            runningStatus = status < 0xF0 ? status : -1;
            byte[] data = event.getData();
            body.write(data, 0, data.length);
        }
        // Delta 0, 0xFF, type 0x2F, length 0.
        if (events.isEmpty() || !(events.last() instanceof EndOfTrackEvent)) {
            body.write(new byte[]{0, (byte) 0xFF, 0x2F, 0});
        }
        out.write(TRACK_MAGIC);
        // The length goes before the body as four big-endian bytes, which is why the body is
        // buffered first.
        out.write(MidiUtil.intToBytes(body.size(), 4));
        body.writeTo(out);
    }

    /**
     * Seven bits per byte, with the high bit set on every byte but the last: 0x81 0x48 reads as 1,
     * then (1 << 7) | 0x48 = 200.
     */
    private static long readVariableLength(byte[] body, int[] pos) {
        long value = 0;
        int b;
        do {
            b = body[pos[0]++] & 0xFF;
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    private static void writeVariableLength(ByteArrayOutputStream out, long value) {
        int shift = 0;
        // shift ends at the offset of the highest nonzero seven-bit group: for 200, 200 >> 7 is 1
        // and 200 >> 14 is 0, so the bytes are 0x81 then 0x48. A value of 0 writes a single 0.
        while ((value >> (shift + 7)) != 0) {
            shift += 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write((int) ((value >> shift) & 0x7F) | 0x80);
        }
        out.write((int) (value & 0x7F));
    }
}
