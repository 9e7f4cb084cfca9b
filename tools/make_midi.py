#!/usr/bin/env python3
"""Writes the sample hymns' MIDI parts (placeholder tunes) into src/main/assets, named as the player
opens them: PlayHymnalModel.fileNameFor(catalog, number) + MidiFileType.suffixName."""
import os
import struct

ASSETS = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'assets')
RESOLUTION = 480
# name -> (program, notes); every note is a quarter note.
PARTS = {
    '1_prelude.mid': (0, [60, 64, 67, 72]),
    '1_main.mid': (0, [60, 62, 64, 65, 67, 65, 64, 62]),
    '1_deputy.mid': (0, [67, 69, 71, 72]),
    '2_prelude.mid': (0, [62, 66, 69, 74]),
    '2_main.mid': (0, [62, 64, 66, 67, 69, 67, 66, 64]),
    '2_deputy.mid': (0, [69, 71, 73, 74]),
    's2_prelude.mid': (19, [62, 66, 69, 74]),
    's2_combine.mid': (19, [62, 64, 66, 67, 69, 67, 66, 64, 69, 71, 73, 74]),
    'c1_prelude.mid': (0, [65, 69, 72, 77]),
    'c1_main.mid': (0, [65, 67, 69, 70, 72, 70, 69, 67]),
}


def vlq(n):
    out = [n & 0x7F]
    while n > 0x7F:
        n >>= 7
        out.insert(0, (n & 0x7F) | 0x80)
    return bytes(out)


def track(events):
    data = b''.join(vlq(delta) + ev for delta, ev in events) + b'\x00\xff\x2f\x00'
    return b'MTrk' + struct.pack('>I', len(data)) + data


for name, (program, notes) in PARTS.items():
    # Track 0: tempo 500000 us per quarter (120 bpm), time signature 4/4.
    conductor = track([(0, b'\xff\x51\x03' + (500000).to_bytes(3, 'big')),
                       (0, b'\xff\x58\x04\x04\x02\x18\x08')])
    # Track 1: program change, then note-on / note-off pairs on channel 0.
    events = [(0, bytes([0xC0, program]))]
    for note in notes:
        events += [(0, bytes([0x90, note, 100])), (RESOLUTION, bytes([0x80, note, 64]))]
    with open(os.path.join(ASSETS, name), 'wb') as f:
        f.write(b'MThd' + struct.pack('>IHHH', 6, 1, 2, RESOLUTION) + conductor + track(events))
