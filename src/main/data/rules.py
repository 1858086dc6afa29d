#!/usr/bin/env python3
"""Writes a RuleSet file (the binary RuleSet.loadRules reads) from a text file.

usage: rules.py in.txt out.bin
Lines ('#' = comment), fields separated by '|':
  E|repeat|triggerId|kind|sideId|slot|otherSideId|startText|doneText   starts an entry
  S|actor|result|text|effect|message|variant|weight                     a step
  F|actor|result|text|message                                           a final line
  H|actor|result|text|effect|message|variant|weight                     a hold step
  X|actor|result|text|message                                           an exit line
"""
import struct, sys

ORDER = 'SFHX'
entries = []
for line in open(sys.argv[1], encoding='utf-8'):
    line = line.rstrip('\n')
    if not line or line.startswith('#'):
        continue
    f = line.split('|')
    if f[0] == 'E':
        entries.append((f[1:], {k: [] for k in ORDER}))
    else:
        entries[-1][1][f[0]].append(f[1:])

def s(t):
    b = t.encode('utf-8')
    return struct.pack('>h', len(b)) + b

out = struct.pack('>h', len(entries))
for head, blocks in entries:
    r, trig, kind, side, slot, other, start, done = head
    out += struct.pack('>bhbhbh', int(r), int(trig), int(kind), int(side), int(slot), int(other)) + s(start) + s(done)
    for k in ORDER:
        out += struct.pack('>h', len(blocks[k]))
        for row in blocks[k]:
            out += struct.pack('>h', int(row[0])) + b''.join(s(t) for t in row[1:(5 if k in 'SH' else 4)])
            if k in 'SH':
                out += struct.pack('>bb', int(row[5]), int(row[6]))
open(sys.argv[2], 'wb').write(out)
