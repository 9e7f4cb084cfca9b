/*
 * Loads a Standard MIDI File from a stream: a 14-byte header gives format, track count and
 * resolution, then that many MidiTrack objects are built in order from the same buffered stream.
 * The private getters derive timing figures, such as first and last note ticks, bar length and
 * tempo, by scanning every event of every track on each call, and the public time getters turn
 * ticks into milliseconds using one tempo. After loading, the constructor copies the first
 * ControllerEvent it finds, moves it past the last note end by a computed padding and appends it
 * to the last track. writeMidi writes the header fields and the tracks back out.
 */
package midi.file;

import android.util.Log;

import midi.event.ChannelEvent;
import midi.event.ControllerEvent;
import midi.event.MidiEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeSet;
import midi.event.meta.TempoEvent;
import midi.event.meta.TimeSignatureEvent;
import util.MidiUtil;

/**
 * A MidiFile is a collection of MIDI tracks. It has a resolution, which is the
 * number of ticks per quarter-note.
 */
public class MidiFile {
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    public final String tag = this.getClass().getSimpleName();
    private int format;
    /**
     * Filled only by the constructor; every getter below reads it, so none of them may run before
     * the tracks are parsed.
     */
    private ArrayList<MidiTrack> tracks;

    /** The number of ticks per quarter-note of the file. */
    private int resolution;
    /**
     * Track count from the header; it bounds how many tracks are read and is written back
     * unchanged by writeMidi.
     */
    private int trackCount;

    /** The magic numbers at the beginning of a MIDI file. */
    public static final byte HEADER_MAGIC[] = {'M', 'T', 'h', 'd'};

    /**
     * Any exception from reading or parsing, checked or not, escapes unchanged through
     * sneakyThrow, even though the constructor declares none.
     */
    public MidiFile(InputStream stream) {
        try {
            BufferedInputStream bufferIS = new BufferedInputStream(stream);
            // The MIDI header chunk is 14 bytes: the 4-byte MThd tag, a 4-byte length, then three
            // 2-byte fields that parseHeader reads.
            byte[] bytes = new byte[14];
            bufferIS.read(bytes);
            this.parseHeader(bytes);
            this.tracks = new ArrayList<>();
            // Tracks are read back to back from the same buffered stream, so each MidiTrack must
            // consume exactly its own chunk for the next one to start in the right place.
            for (int i = 0; i < this.trackCount; i++) {
                final MidiTrack midiTrack = new MidiTrack(bufferIS);
                this.tracks.add(midiTrack);
            }
            // These debug lines only report derived values, and each call rescans all tracks. The
            // EachNumerator figures divide a tick by the bar length: a max tick of 3840 in 4/4 at
            // resolution 480 gives 2.0 bars with remainder 0.
            Log.i(tag, tag + " start ---*");
            Log.d(tag, "mResolution: " + resolution);
            Log.d(tag, "getTimeNumerator: " + getTimeSignatureNumerator());
            Log.d(tag, "getEachNumeratorTick: " + getTicksPerNumerator());
            Log.d(tag, "getMaxTickValue: " + getMaxTick()
                    + ", EachNumerator(%): "
                    + (float) getMaxTick() / (float) getTicksPerNumerator()
                    + ", Mod EachNumerator: "
                    + (getMaxTick() % getTicksPerNumerator())
                    + ", Each Resolution(%): " + getMaxTick() / resolution
                    + ", Mod Resolution: " + getMaxTick() % resolution);
            Log.d(tag, "getStartTickValue: " + getPlayStartTick()
                    + ", EachNumerator(%): "
                    + (float) getPlayStartTick()
                    / (float) getTicksPerNumerator()
                    + ", Mod EachNumerator: "
                    + getPlayStartTick() % getTicksPerNumerator()
                    + ", Each Resolution(%): " + getPlayStartTick()
                    / resolution + ", Mod Resolution: "
                    + getPlayStartTick() % resolution);
            Log.d(tag, "getEndTickValue: " + getPlayEndTick()
                    + ", EachNumerator(%): "
                    + (float) getPlayEndTick() / (float) getTicksPerNumerator()
                    + ", Mod EachNumerator: "
                    + getPlayEndTick() % getTicksPerNumerator()
                    + ", Each Resolution(%): " + getPlayEndTick() / resolution
                    + ", Mod Resolution: " + getPlayEndTick() % resolution);
            Log.d(tag, "getPlayTime: " + getPlayTime());
            Log.d(tag, "getPlayStartTime: " + getPlayStartTime());
            Log.d(tag, "getPlayEndTime: " + getPlayEndTime());
            Log.d(tag, "getMidiSleepTime: " + getMidiSleepTime());

            // Null when no track holds a ControllerEvent; then nothing is appended and the event
            // dump below is skipped.
            ControllerEvent noteOff = getNoteOffEvent();
            if (noteOff != null) {
                // getPlayEndTick and both getMidiSleepTime calls run before the event is added on
                // the last track, because once added this ControllerEvent would count toward
                // getPlayEndTick and change the result. For example, a play end of 3840 with
                // padding 960 puts the event at tick 4800 with delta 960.
                noteOff.setTick(getPlayEndTick() + getMidiSleepTime());
                noteOff.setDelta(getMidiSleepTime());

                // pos cannot be -1 here, since a ControllerEvent was found, so at least one track
                // exists.
                final int pos = this.tracks.size() - 1;
                if (pos >= 0) {
                    MidiTrack midiTrack = this.tracks.get(pos);
                    midiTrack.addEvent(noteOff);
                }
                System.out.println("MidiFile mTracks size: " + this.tracks.size());
                // Prints every event with its tick and delta. The classes are tested in order, so
                // an event matching an earlier instanceof is printed only by that branch.
                for (int i = 0; i < this.tracks.size(); i++) {
                    final MidiTrack midiTrack = this.tracks.get(i);
                    final TreeSet<MidiEvent> events = midiTrack.getEvents();
                    for (MidiEvent event : events) {
                        if (event instanceof ChannelEvent) {
                            ChannelEvent channelEvent = (ChannelEvent) event;
                            System.out.println("MidiFile event tick: " + channelEvent.getTick() + ", delta: " + channelEvent.getDelta() + " NoteOn: " + channelEvent.getNoteValue() + ", velocity: " + channelEvent.getVelocity());
                        } else if (event instanceof ControllerEvent) {
                            ControllerEvent controllerEvent = (ControllerEvent) event;
                            System.out.println("MidiFile event tick: " + controllerEvent.getTick() + ", delta: " + controllerEvent.getDelta() + " NoteOff: " + controllerEvent.getNoteValue() + ", velocity: " + controllerEvent.getVelocity());
                        } else if (event instanceof TempoEvent) {
                            TempoEvent tempoEvent = (TempoEvent) event;
                            System.out.println("MidiFile event tick: " + tempoEvent.getTick() + ", delta: " + tempoEvent.getDelta() + " Tempo bmp: " + tempoEvent.getBpm() + ", mpqn: " + tempoEvent.getMpqn());
                        } else if (event instanceof TimeSignatureEvent) {
                            TimeSignatureEvent timeSignatureEvent = (TimeSignatureEvent) event;
                            System.out.println("MidiFile event tick: " + timeSignatureEvent.getTick() + ", delta: " + timeSignatureEvent.getDelta() + " event: " + event.toString() + ", division: " + timeSignatureEvent.getDivision() + ", meter: " + timeSignatureEvent.getMeter() +
                                    ", RealDenominator: " + timeSignatureEvent.getRealDenominator() + ", Numerator: " + timeSignatureEvent.getNumerator());
                        } else {
                            System.out.println("MidiFile event tick: " + event.getTick() + ", delta: " + event.getDelta() + " event: " + event.toString());
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure leaves this cast unchecked at runtime, so the original throwable is thrown as
        // is. The declared RuntimeException return type lets callers write throw sneakyThrow(t) as
        // a statement that ends the method.
        throw (T) thrown;
    }

    /**
     * Returns MIDI's default of 120 bpm when no tempo event is found.
     */
    private float getTempoBpm() {
        final TempoEvent tempoEvent = getTempoEvent();
        return tempoEvent != null ? tempoEvent.getBpm() : 120f;
    }

    private float getMillisPerTick() {
        // Divides one minute by ticks per minute: 120 bpm at resolution 480 is 57600 ticks per
        // minute, about 1.0417 ms per tick.
        return 60000f / (getTempoBpm() * resolution);
    }

    /**
     * Ticks in one bar: numerator 4 at resolution 480 gives 1920. Without a time signature the
     * numerator is MIDI's default 4.
     */
    private int getTicksPerNumerator() {
        return getTimeSignatureNumerator() * resolution;
    }

    /**
     * Last note end is the largest tick among ControllerEvents and ChannelEvents with velocity 0,
     * since a note-on with velocity 0 ends a note. Returns 0 when there is no such event.
     */
    private long getPlayEndTick() {
        long playEndTick = 0;
        for (int i = 0; i < tracks.size(); i++) {
            final MidiTrack midiTrack = this.tracks.get(i);
            final TreeSet<MidiEvent> events = midiTrack.getEvents();
            for (MidiEvent event : events) {
                if (event instanceof ControllerEvent) {
                    playEndTick = Math.max(playEndTick, event.getTick());
                } else if (event instanceof ChannelEvent) {
                    ChannelEvent channelEvent = (ChannelEvent) event;
                    if (channelEvent.getVelocity() == 0) {
                        playEndTick = Math.max(playEndTick, event.getTick());
                    }
                }
            }
        }
        return playEndTick;
    }

    /**
     * Uses the same rule as getPlayEndTick, so getLastNoteEndTime and getPlayEndTime agree.
     */
    private long getLastNoteEndTick() {
        long lastNoteEndTick = 0;
        for (int i = 0; i < tracks.size(); i++) {
            final MidiTrack midiTrack = this.tracks.get(i);
            final TreeSet<MidiEvent> events = midiTrack.getEvents();
            for (MidiEvent event : events) {
                if (event instanceof ControllerEvent) {
                    lastNoteEndTick = Math.max(lastNoteEndTick, event.getTick());
                } else if (event instanceof ChannelEvent) {
                    ChannelEvent channelEvent = (ChannelEvent) event;
                    if (channelEvent.getVelocity() == 0) {
                        lastNoteEndTick = Math.max(lastNoteEndTick, event.getTick());
                    }
                }
            }
        }
        return lastNoteEndTick;
    }

    /**
     * Largest tick of any event, meta events included, or 0 when there are no events. When called
     * after the constructor appends the padding event, it counts that event.
     */
    private long getMaxTick() {
        long maxTick = 0;
        for (int i = 0; i < tracks.size(); i++) {
            final MidiTrack midiTrack = this.tracks.get(i);
            final TreeSet<MidiEvent> events = midiTrack.getEvents();
            for (MidiEvent event : events) {
                maxTick = Math.max(maxTick, event.getTick());
            }
        }
        return maxTick;
    }

    private long getMidiSleepTime() {
        // Half a quarter note, 240 ticks at resolution 480, which is trimmed off the padding.
        final int RESOLUTION_MODIFIER = resolution / 2;
        final int totalTicks = getTicksPerNumerator();
        // Offsets of the first note and of the last note end within their bars; the int cast
        // applies before the remainder.
        final int startTicks = (int) getPlayStartTick() % getTicksPerNumerator();
        final int endTicks = (int) getPlayEndTick() % getTicksPerNumerator();
        System.out.println("getMidiSleepTime total: " + totalTicks);
        System.out.println("getMidiSleepTime startRemain: " + startTicks);
        System.out.println("getMidiSleepTime endRemain: " + endTicks);
        System.out.println("getMidiSleepTime gap: " + RESOLUTION_MODIFIER);
        // Taken when the first note starts after tick 0.
        if (getPlayStartTime() > 0) {
            System.out.println("getMidiSleepTime getPlayStartTime > 0");
            // Pads by how far the start offset in its bar exceeds the end offset. At resolution
            // 480 in 4/4, start 1200 and end 3840 give 1200 - 0 = 1200, which is at least 240, so
            // 960 is returned. Start 240 and end 3600 give 240 - 1680, below 0, so 0 is returned.
            final int value = startTicks - endTicks;
            System.out.println("getMidiSleepTime value: " + value);
            if (value >= RESOLUTION_MODIFIER) {
                final int result = value - RESOLUTION_MODIFIER;
                System.out.println("getMidiSleepTime return value-gap: " + result);
                return result;
            } else if (value > 0) {
                System.out.println("getMidiSleepTime return value: " + value);
                return value;
            } else {
                System.out.println("getMidiSleepTime return 0");
                return 0;
            }
        } else {
            System.out.println("getMidiSleepTime getPlayStartTime <= 0");
            // For non-negative ticks, endTicks is a remainder below totalTicks, so this integer
            // division gives 0 and valueInt is 1. The result fills the rest of the bar less the
            // half-quarter gap: end 3600 gives 1920 - 1680 - 240 = 0, and end 3840 gives 1920 - 0
            // - 240 = 1680.
            float value = endTicks / totalTicks;
            final int valueInt = (int) value + 1;
            System.out.println("getMidiSleepTime value: " + value);
            System.out.println("getMidiSleepTime valueInt: " + valueInt);
            final long result = (valueInt * totalTicks) - endTicks - RESOLUTION_MODIFIER;
            return result;
        }
    }

    private long getPlayStartTick() {
        // The start value 99999 is returned when no ChannelEvent exists, as for an empty or
        // unrecognised file.
        long playStartTick = 99999;
        for (int i = 0; i < tracks.size(); i++) {
            final MidiTrack midiTrack = this.tracks.get(i);
            final TreeSet<MidiEvent> events = midiTrack.getEvents();
            for (MidiEvent event : events) {
                if (event instanceof ChannelEvent) {
                    playStartTick = Math.min(playStartTick, event.getTick());
                }
            }
        }
        return playStartTick;
    }

    /**
     * Only the first TempoEvent found is used, searching tracks in list order and each track's
     * events in set order, so later tempo changes affect no timing here.
     */
    private TempoEvent getTempoEvent() {
        for (int i = 0; i < tracks.size(); i++) {
            final MidiTrack midiTrack = this.tracks.get(i);
            final TreeSet<MidiEvent> events = midiTrack.getEvents();
            for (MidiEvent event : events) {
                if (event instanceof TempoEvent) {
                    return (TempoEvent) event;
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy of the first ControllerEvent found in the same search order; the constructor
     * then overwrites its tick and delta before appending it.
     */
    private ControllerEvent getNoteOffEvent() {
        for (int i = 0; i < tracks.size(); i++) {
            final MidiTrack midiTrack = this.tracks.get(i);
            final TreeSet<MidiEvent> events = midiTrack.getEvents();
            for (MidiEvent event : events) {
                if (event instanceof ControllerEvent) {
                    return ((ControllerEvent) event).copy();
                }
            }
        }
        return null;
    }

    /**
     * Returns 4, for MIDI's default 4/4, when no track holds a time signature.
     */
    private int getTimeSignatureNumerator() {
        // Only the first TimeSignatureEvent found is used, so later changes of meter are not seen.
        for (int i = 0; i < tracks.size(); i++) {
            final MidiTrack midiTrack = this.tracks.get(i);
            final TreeSet<MidiEvent> events = midiTrack.getEvents();
            for (MidiEvent event : events) {
                if (event instanceof TimeSignatureEvent) {
                    final int result = ((TimeSignatureEvent) event).getNumerator();
                    return result;
                }
            }
        }
        return 4;
    }

    private void parseHeader(byte[] midi_header) {
        // When the first four bytes are not MThd, defaults are set instead: no tracks will be
        // read, and resolution 480 gives the tick arithmetic a non-zero divisor.
        if (!MidiUtil.bytesEqual(midi_header, HEADER_MAGIC, 0, 4)) {
            System.out.println("File identifier not MThd. Exiting");
            this.format = 0;
            this.trackCount = 0;
            this.resolution = 480;
        } else {
            /* Parse the MIDI header fields */
            this.format = (MidiUtil.bytesToInt(midi_header, 8, 2));
            this.trackCount = (MidiUtil.bytesToInt(midi_header, 10, 2));
            this.resolution = (MidiUtil.bytesToInt(midi_header, 12, 2));
        }
    }

    /**
     * Converts a tick to milliseconds with the single tempo from getTempoBpm: end tick 1920 at 120
     * bpm and resolution 480 gives 4000 ms.
     */
    public float getPlayEndTime() {
        return getMillisPerTick() * getPlayEndTick();
    }

    public float getLastNoteEndTime() {
        return getMillisPerTick() * getLastNoteEndTick();
    }

    public float getPlayStartTime() {
        return getMillisPerTick() * getPlayStartTick();
    }

    /**
     * Get the length of the song in MS.
     */
    public float getPlayTime() {
        // Measures up to the last event of any kind, so it includes the padding event the
        // constructor may add.
        return getMillisPerTick() * getMaxTick();
    }

    /**
     * Get the resolution for this MIDI file
     */
    public int getResolution() {
        return this.resolution;
    }

    /**
     * Return all the tracks in this file.
     */
    public ArrayList<MidiTrack> getTracks() {
        // Returns the field itself, so changes made by a caller affect later getters and
        // writeMidi.
        return this.tracks;
    }

    public void writeMidi(File outFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(outFile);
        try {
            fos.write(HEADER_MAGIC);
            // The header length field is always 6, the size of the three 2-byte fields that
            // follow.
            fos.write(MidiUtil.intToBytes(6, 4));
            fos.write(MidiUtil.intToBytes(this.format, 2));
            // The count written is the parsed trackCount, while the loop writes every track in the
            // list, so the two must match for the file to read back correctly.
            fos.write(MidiUtil.intToBytes(this.trackCount, 2));
            fos.write(MidiUtil.intToBytes(this.resolution, 2));
            for (int i = 0; i < tracks.size(); i++) {
                final MidiTrack midiTrack = this.tracks.get(i);
                midiTrack.writeToFile(fos);
            }
            fos.flush();
        } finally {
            // Closing in finally releases the file even when a write throws.
            fos.close();
        }
    }
}
