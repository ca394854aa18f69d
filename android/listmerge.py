#!/usr/bin/env python3
"""git merge driver for not-yet-built.txt: a line stays on the list unless a side took it off,
and a line either side put on is kept. Usage (set by .gitattributes + git config):
    listmerge.py BASE OURS THEIRS   (writes the result to OURS)"""
import sys

read = lambda p: [l.rstrip("\n") for l in open(p) if l.strip()]
base, ours, theirs = (read(p) for p in sys.argv[1:4])
b, o, t = set(base), set(ours), set(theirs)
out = ((b & o & t) | (o - b) | (t - b))
open(sys.argv[2], "w").write("".join(l + "\n" for l in sorted(out)))
