#!/usr/bin/env python3
"""Puts the android: attrs that android/fixres.py dropped from styleables back into R.java.

aapt links against the API 29 framework, which lacks them; the libraries' code still reads
Styleable_android_x indices, and Robolectric's framework (API 35) has the attrs.
Usage: rpatch.py R_JAVA DROPPED_JSON ATTR_IDS (name=id,...)
"""
import json, re, sys

rj, dropped, ids = sys.argv[1], json.load(open(sys.argv[2])), dict(x.split("=") for x in sys.argv[3].split(","))
s = open(rj).read()
for styleable, attrs in dropped.items():
    m = re.search(r"(public static final int\[\] %s = \{)([^}]*)(\};)" % re.escape(styleable), s)
    if not m:
        continue
    vals = [v.strip() for v in m.group(2).split(",") if v.strip()]
    fields = dict((mm.group(1), int(mm.group(2))) for mm in re.finditer(
        r"public static final int (%s_[A-Za-z0-9_]+)=(\d+);" % re.escape(styleable), s))
    for a in attrs:
        if a not in ids:
            continue
        v = int(ids[a])
        ints = [int(x, 16) for x in vals]
        pos = sum(1 for x in ints if x < v)
        vals.insert(pos, "0x%08x" % v)
        fields = {k: (i + 1 if i >= pos else i) for k, i in fields.items()}
        fields[f"{styleable}_android_{a}"] = pos
    s = s[:m.start()] + m.group(1) + ", ".join(vals) + m.group(3) + s[m.end():]
    s = re.sub(r"\s*public static final int %s_[A-Za-z0-9_]+=\d+;" % re.escape(styleable), "", s)
    decl = "".join(f"\n        public static final int {k}={i};" for k, i in sorted(fields.items(), key=lambda x: x[1]))
    idx = s.index("public static final int[] %s = {" % styleable)
    s = s[:idx] + decl.strip() + "\n        " + s[idx:]
open(rj, "w").write(s)
