#!/usr/bin/env python3
"""Makes AAR resources linkable by Debian's aapt (v1) against framework-res.apk (API 29).

aapt v1 does not read several aapt2-only constructs; each is rewritten to its v1 form:
qualifiers above v29 are dropped (Robolectric then uses the <=v29 variants), <id> becomes
<item type="id">, <macro> values are inlined, format= is dropped from android: attrs in
styleables, percent dimens become fractions, forward "@id/" becomes "@+id/", and android:
attrs the framework apk lacks are dropped. Dropped styleable attrs are written to
dropped.json so that android/rpatch.py can put them back into R.
Usage: fixres.py PUBLIC_ATTRS_FILE DROPPED_JSON RES_DIR...
"""
import json, os, re, shutil, sys

public = set(open(sys.argv[1]).read().split())
dropped_out = sys.argv[2]
dropped = {}

API = 29


def too_new(dirname):
    return any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) > API for q in dirname.split("-")[1:])


def android_attr_ok(name):
    return name in public


for res in sys.argv[3:]:
    for d in list(os.listdir(res)):
        if too_new(d):
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    values = []
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            if f.endswith(".xml"):
                p = os.path.join(res, d, f)
                if d.startswith("values"):
                    values.append(p)
                    for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(p, encoding="utf-8").read(), re.S):
                        macros[m.group(1)] = m.group(2).strip()
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            if not f.endswith(".xml"):
                continue
            p = os.path.join(res, d, f)
            s = open(p, encoding="utf-8").read()
            o = s
            s = re.sub(r'"@macro/([^"]+)"', lambda m: '"' + macros.get(m.group(1), m.group(0)) + '"', s)
            s = re.sub(r'>@macro/([^<]+)<', lambda m: '>' + macros.get(m.group(1), m.group(0)) + '<', s)
            if d.startswith("values"):
                s = re.sub(r'<macro name="[^"]+">.*?</macro>\s*', "", s, flags=re.S)
                s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)

                def styleable(m):
                    body = m.group(2)
                    body = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", body)
                    body = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", body)

                    def drop(a):
                        if android_attr_ok(a.group(1)):
                            return a.group(0)
                        dropped.setdefault(m.group(1), []).append(a.group(1))
                        return ""
                    body = re.sub(r'<attr name="android:([^"]+)"\s*/>', drop, body)
                    return m.group(0).replace(m.group(2), body)
                s = re.sub(r'<declare-styleable name="([^"]+)"[^>]*>(.*?)</declare-styleable>', styleable, s, flags=re.S)
                s = re.sub(r'\s*<item name="android:([^"]+)"[^>]*>[^<]*</item>',
                           lambda m: m.group(0) if android_attr_ok(m.group(1)) else "", s)
            else:
                s = s.replace('"@id/', '"@+id/')
                s = re.sub(r'\s+android:([A-Za-z_]+)="[^"]*"',
                           lambda m: m.group(0) if android_attr_ok(m.group(1)) else "", s)
            s = re.sub(r'"\?android:attr/([A-Za-z_]+)"', lambda m: m.group(0) if android_attr_ok(m.group(1)) else '"@null"', s)
            if s != o:
                open(p, "w", encoding="utf-8").write(s)

json.dump(dropped, open(dropped_out, "w"), indent=1)
