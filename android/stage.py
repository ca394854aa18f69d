#!/usr/bin/env python3
"""Lays out target/staged: a link to every source under src/main/java and stubs/java that is
not named in not-yet-built.txt, so that kotlinc and javac compile exactly those files."""
import os, shutil

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "target", "staged")
skip = set()
for line in open(os.path.join(ROOT, "not-yet-built.txt")):
    line = line.split("#")[0].strip()
    if line:
        skip.add(line)
shutil.rmtree(OUT, ignore_errors=True)
n = 0
for base in ("src/main/java", "stubs/java"):
    top = os.path.join(ROOT, base)
    for d, _, files in os.walk(top):
        for f in files:
            if not f.endswith((".java", ".kt")):
                continue
            rel = os.path.relpath(os.path.join(d, f), top)
            if base == "src/main/java" and rel in skip:
                continue
            dst = os.path.join(OUT, base.split("/")[0], rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.symlink(os.path.join(d, f), dst)
            n += 1
print(f"staged {n} sources, {len(skip)} not yet built")
