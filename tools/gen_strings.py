#!/usr/bin/env python3
"""Writes src/main/assets/trans/t.dat from tools/strings.txt.

strings.txt holds one record per line, "key: value"; blank lines and lines starting with '#'
are skipped. t.dat is the same records in order, each as DataOutput.writeUTF writes it (u16 big
endian byte count, then the UTF-8 bytes), which is what Strings.readFile reads.
With a lang_list (first language first), the texts after _eop_ are read under a language suffix
(Strings.activateLocalization): each text whose key has no suffix of a later language in the list
is written with the first one's, e.g. "game: Play" as "game_en: Play" next to "game_de: Spielen".
Run from the project root: python3 tools/gen_strings.py
"""
import struct

out = bytearray()
langs, texts = [], False
for n, line in enumerate(open("tools/strings.txt", encoding="utf-8"), 1):
    line = line.rstrip("\n")
    if not line.strip() or line.startswith("#"):
        continue
    key, sep, value = line.partition(": ")
    if not sep or ":" in key or not value:
        raise SystemExit("strings.txt:%d: not 'key: value'" % n)
    if any(c == "\0" or ord(c) > 0xFFFF for c in line):
        raise SystemExit("strings.txt:%d: character writeUTF would store otherwise" % n)
    if key == "lang_list":
        langs = value.split(",")
    if texts and langs and not any(key.endswith("_" + l) for l in langs[1:]):
        line = key + "_" + langs[0] + ": " + value
    texts = texts or key == "_eop_"
    data = line.encode("utf-8")
    out += struct.pack(">H", len(data)) + data
open("src/main/assets/trans/t.dat", "wb").write(out)
