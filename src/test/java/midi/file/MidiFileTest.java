/*
 * Builds a two-track MIDI file in memory from the byte tables below, parses it with MidiFile and
 * checks three things. Writing the file back must yield the same events. The timing figures must
 * follow tempo and resolution. Parsing must add a note-off after the last note and move the end of
 * track with it. file() and chunk() assemble the header and track chunks, and describe() turns
 * events into strings so that tracks from separate parses can be compared.
 */
package midi.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import midi.event.ControllerEvent;
import midi.event.MidiEvent;
import midi.event.meta.EndOfTrackEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Robolectric only because MidiFile logs through android.util.Log; the plain Application is enough.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MidiFileTest {

    /** 120 bpm, 4/4, end of track at 0. */
    private static final byte[] TRACK_0 = bytes(0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20,
            0, 0xFF, 0x58, 4, 4, 2, 0x18, 8, 0, 0xFF, 0x2F, 0);

    /**
     * Program at 0; C and E on at 480 (running status), off at 1440 (running status); a sysex and
     * a controller at 1440; G on at 3360, and ended at 3900 by a note-on of velocity 0.
     */
    private static final byte[] TRACK_1 = bytes(0, 0xC0, 0, 0x83, 0x60, 0x90, 0x3C, 0x64, 0, 0x40, 0x64,
            0x87, 0x40, 0x80, 0x3C, 0x40, 0, 0x40, 0x40, 0, 0xF0, 5, 0x7E, 0x7F, 9, 1, 0xF7,
            0, 0xB0, 7, 0x64, 0x8F, 0, 0x90, 0x43, 0x64, 0x84, 0x1C, 0x43, 0, 0, 0xFF, 0x2F, 0);

    /**
     * Takes ints so the tables can hold values above 127, then keeps only the low eight bits of
     * each: 0xFF becomes the byte -1.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /**
     * Puts the 8-byte chunk header before a track. Only the last length byte is filled in, so a
     * track must be shorter than 256 bytes for its length to come out right.
     */
    private static byte[] chunk(byte[] track) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bytes('M', 'T', 'r', 'k', 0, 0, 0, track.length), 0, 8);
        out.write(track, 0, track.length);
        return out.toByteArray();
    }

    /** Format 1, two tracks, resolution 480. */
    private static InputStream file() throws IOException {
        return file(TRACK_0);
    }

    /**
     * The given first track takes TRACK_0's place while TRACK_1 stays second, so a test can drop
     * the tempo and meter events without touching the notes.
     */
    private static InputStream file(byte[] firstTrack) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header chunk takes 14 bytes: the tag, a 4-byte length of 6 and three 2-byte fields.
        // The write-back test skips exactly these 14 bytes.
        out.write(bytes('M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 2, 0x01, 0xE0));
        out.write(chunk(firstTrack));
        out.write(chunk(TRACK_1));
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Flattens each event to its class, tick, delta, status and data bytes, so two separately
     * parsed tracks compare as equal lists when every one of these fields matches.
     */
    private static List<String> describe(Iterable<MidiEvent> events) {
        List<String> result = new ArrayList<>();
        for (MidiEvent event : events) {
            result.add(event.getClass().getSimpleName() + " " + event.getTick() + " " + event.getDelta()
                    + " " + event.getStatus() + " " + Arrays.toString(event.getData()));
        }
        return result;
    }

    @Test
    public void writtenFileReadsBackTheSameEvents() throws IOException {
        MidiFile midiFile = new MidiFile(file());
        File out = File.createTempFile("midifile", ".mid");
        out.deleteOnExit();
        // The parsed file, which already includes the added note-off, is written out, so the round
        // trip also covers the events the parser added.
        midiFile.writeMidi(out);

        byte[] written = Files.readAllBytes(out.toPath());
        // Starts right after the 14-byte header; each MidiTrack built from this one stream
        // consumes one chunk, so the loop pairs written and reparsed tracks in order.
        InputStream in = new ByteArrayInputStream(written, 14, written.length - 14);
        for (MidiTrack track : midiFile.getTracks()) {
            assertEquals(describe(track.getEvents()), describe(new MidiTrack(in).getEvents()));
        }
        // The untouched first track keeps its bytes, running status included.
        assertArrayEquals(chunk(TRACK_0), Arrays.copyOfRange(written, 14, 14 + 8 + TRACK_0.length));
    }

    @Test
    public void timingFiguresFollowTempoAndTicks() throws IOException {
        MidiFile midiFile = new MidiFile(file());
        // 120 bpm at 480 ticks per quarter: 60000 / 57600 ms per tick.
        float millisPerTick = 60000f / 57600f;
        assertEquals(480, midiFile.getResolution());
        // Tick 480 is where TRACK_1's first notes sound: 480 × 60000 / 57600 = 500 ms.
        assertEquals(480 * millisPerTick, midiFile.getPlayStartTime(), 0.01f);
        // The end counts the appended note-off at 3900 + 180.
        assertEquals(4080 * millisPerTick, midiFile.getPlayEndTime(), 0.01f);
        // The last note end, the play end and the play time all equal 4080 ticks, or 4250 ms, so
        // the play time here counts from tick 0 and not from the 500 ms start.
        assertEquals(4080 * millisPerTick, midiFile.getLastNoteEndTime(), 0.01f);
        assertEquals(4080 * millisPerTick, midiFile.getPlayTime(), 0.01f);
    }

    @Test
    public void noteOffIsAppendedOneSleepTimeAfterTheEnd() throws IOException {
        MidiFile midiFile = new MidiFile(file());
        // Start 480 and end 3900 leave 480 and 60 in a 1920-tick bar: 420 - 240 = 180 ticks of sleep.
        List<MidiEvent> events = new ArrayList<>(midiFile.getTracks().get(1).getEvents());
        // The added note-off is second to last, because the end-of-track event stays last.
        ControllerEvent noteOff = (ControllerEvent) events.get(events.size() - 2);
        assertEquals(4080, noteOff.getTick());
        // The delta of 180 is counted from tick 3900, where the track's own last event sits.
        assertEquals(180, noteOff.getDelta());
        assertEquals(0x3C, noteOff.getNoteValue());
        assertTrue(events.get(events.size() - 1) instanceof EndOfTrackEvent);
        // The end-of-track event is moved to the note-off's tick instead of staying at 3900.
        assertEquals(4080, events.get(events.size() - 1).getTick());
    }

    @Test
    public void missingTempoAndTimeSignatureMeanTheDefault120BpmInFourFour() throws IOException {
        // With a first track that holds only end-of-track, the start time, the note-off tick and
        // its delta match the TRACK_0 results, so the fallback values equal TRACK_0's tempo and
        // meter.
        MidiFile midiFile = new MidiFile(file(bytes(0, 0xFF, 0x2F, 0)));
        assertEquals(480 * 60000f / 57600f, midiFile.getPlayStartTime(), 0.01f);
        List<MidiEvent> events = new ArrayList<>(midiFile.getTracks().get(1).getEvents());
        assertEquals(4080, events.get(events.size() - 2).getTick());
        assertEquals(180, events.get(events.size() - 2).getDelta());
    }
}
