#!/usr/bin/env python3
"""Writes src/main/assets/brinetix.db: placeholder rows (no real hymn text) for every number the
hymn screen can step to, in the tables and columns BrinetixDatabaseHelper reads.
Lyrics and choruses hold a literal backslash-n as line break."""
import os
import sqlite3

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'assets', 'brinetix.db')
ATTACH = '附'
# Number blocks of each hymnal, as PlayHymnalActivity's next/previous tables step through them.
BLOCKS = {
    1: [('', 1, 100), ('', 101, 200), ('', 201, 300), ('', 301, 400), ('', 401, 500),
        ('', 501, 600), ('', 601, 700), ('', 701, 780), (ATTACH, 1, 6)],
    2: [('', b, e) for b, e in [(1, 37), (101, 150), (201, 258), (301, 349), (401, 470), (501, 543),
                                (601, 629), (701, 762), (801, 880), (901, 930), (1001, 1005)]],
    3: [('', b, e) for b, e in [(1, 17), (101, 124), (201, 212), (301, 323), (401, 445), (501, 524),
                                (601, 621), (701, 719), (801, 836), (901, 920), (1001, 1039),
                                (1101, 1118), (1201, 1232)]],
}

if os.path.exists(OUT):
    os.remove(OUT)
db = sqlite3.connect(OUT)
db.executescript('''
CREATE TABLE hymnal (_id INTEGER PRIMARY KEY, language TEXT, catalog INTEGER, number TEXT,
                     article INTEGER, serial INTEGER, lyric TEXT);
CREATE TABLE hchorus (language TEXT, catalog INTEGER, number TEXT, article INTEGER,
                      begin INTEGER, end INTEGER, chorus TEXT);
CREATE TABLE hdir (_id INTEGER PRIMARY KEY, language TEXT, catalog INTEGER, level INTEGER,
                   group_id INTEGER, dir TEXT, begin TEXT, end TEXT);
CREATE TABLE hplay_list (_id INTEGER PRIMARY KEY, language TEXT, catalog INTEGER, number TEXT,
                         title TEXT, time TEXT);
CREATE INDEX hymnal_number ON hymnal (language, catalog, number);
CREATE INDEX hchorus_number ON hchorus (language, catalog, number);
PRAGMA user_version = 6;
''')
hymnal, chorus, hdir = [], [], []
for cat, blocks in BLOCKS.items():
    for group, (p, b, e) in enumerate(blocks, 1):
        # Level 1: the block; level 2 (same group_id): its first number alone, then two ranges.
        hdir.append((cat, 1, group, f'Placeholder part {group}', f'{p}{b}', f'{p}{e}'))
        m = (b + 1 + e) // 2
        for k, (lo, hi) in enumerate([(b, b), (b + 1, m), (m + 1, e)], 1):
            hdir.append((cat, 2, group, f'Placeholder section {group}.{k}', f'{p}{lo}', f'{p}{hi}'))
        for n in range(b, e + 1):
            num, tag = f'{p}{n}', f'H{cat}-{p}{n}.'
            verses = 2 + n % 4
            hymnal.append((cat, num, 0, f'{tag} Placeholder title\\nPlaceholder subtitle'))
            for s in range(1, verses + 1):
                hymnal.append((cat, num, s, f'{tag} verse {s}, placeholder line one\\n'
                               'placeholder line two\\nplaceholder line three\\nplaceholder line four'))
            if cat == 1 and num == '5':
                hymnal.append((cat, num, 0, f'註：{tag} placeholder note'))
            if cat != 3 and n % 4 == 1:
                chorus.append((cat, num, 1, verses, '（副）'))
            if cat != 3 and n % 4 == 2:
                chorus += [(cat, num, 1, 2, '（副一）'), (cat, num, 3, verses, '（副二）')]
    if cat == 1:
        hdir.append((cat, 1, len(blocks) + 1, 'Placeholder last hymn', '780', '780'))
db.executemany("INSERT INTO hymnal (language, catalog, number, article, serial, lyric) "
               "VALUES ('big5', ?, ?, 1, ?, ?)", hymnal)
db.executemany("INSERT INTO hchorus (language, catalog, number, article, begin, end, chorus) "
               "VALUES ('big5', ?, ?, 1, ?, ?, ?)",
               [(c, n, lo, hi, f'\\n{mark}chorus {lo}-{hi} of H{c}-{n}. refrain line one\\n'
                 'refrain line two') for c, n, lo, hi, mark in chorus])
db.executemany("INSERT INTO hdir (language, catalog, level, group_id, dir, begin, end) "
               "VALUES ('big5', ?, ?, ?, ?, ?, ?)", hdir)
db.commit()
db.close()
# The helper deletes any copy under 1 MiB before each open.
assert os.path.getsize(OUT) >= 1 << 20
print(OUT, os.path.getsize(OUT))
