package app.util;

/**
 * What binding.ViewClicks emits for each click: a marker with no data.
 */
public enum MidiOffsets {
    INSTANCE
}
