#!/usr/bin/env python3
"""Points a Kotlin compiler plugin built for kotlin-compiler-embeddable (which relocates IntelliJ's
classes under org.jetbrains.kotlin.com.intellij) at the plain kotlin-compiler that
kotlin-maven-plugin runs, by rewriting the class files' constant pools.
Usage: unshade.py IN.jar OUT.jar"""
import struct, sys, zipfile

OLD, NEW = b"org/jetbrains/kotlin/com/intellij", b"com/intellij"
OLD_D, NEW_D = b"org.jetbrains.kotlin.com.intellij", b"com.intellij"


def fix(data):
    out, i = bytearray(data[:10]), 10
    n = struct.unpack(">H", data[8:10])[0]
    k = 1
    while k < n:
        tag = data[i]
        if tag == 1:
            ln = struct.unpack(">H", data[i + 1:i + 3])[0]
            s = data[i + 3:i + 3 + ln].replace(OLD, NEW).replace(OLD_D, NEW_D)
            out += bytes([1]) + struct.pack(">H", len(s)) + s
            i += 3 + ln
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[i:i + size]
            i += size
            if tag in (5, 6):
                k += 1
        k += 1
    return bytes(out + data[i:])


with zipfile.ZipFile(sys.argv[1]) as zin, zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as zout:
    for e in zin.infolist():
        d = zin.read(e)
        if e.filename.endswith(".class"):
            d = fix(d)
        elif not e.filename.endswith("/"):
            d = d.replace(OLD_D, NEW_D)
        zout.writestr(e, d)
