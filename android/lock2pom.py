#!/usr/bin/env python3
"""Writes the library closure of android/deps.lock into pom.xml, between its LOCK markers:
jars as plain dependencies (each with its own closure excluded: the lock already holds it),
AARs as artifactItems of the copy that android/prepare.sh unpacks. Run after android/walk.py."""
import os, re

HERE = os.path.dirname(os.path.abspath(__file__))
POM = os.path.join(HERE, "..", "pom.xml")
# On the class path from elsewhere: android-all has org.json; the tests bring their own JUnit.
SKIP = {"org.json:json", "junit:junit", "org.hamcrest:hamcrest-core"}

jars, aars = [], []
for line in open(os.path.join(HERE, "deps.lock")):
    g, a, v, p = line.strip().split(":")
    if f"{g}:{a}" in SKIP:
        continue
    if p == "jar":
        jars.append(f"""    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>
      <exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>""")
    elif p == "aar":
        aars.append(f"""                <artifactItem><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type></artifactItem>""")

pom = open(POM).read()
pom = re.sub(r"(<!-- LOCK jars -->\n).*?(\s*<!-- /LOCK jars -->)", lambda m: m.group(1) + "\n".join(jars) + m.group(2), pom, flags=re.S)
pom = re.sub(r"(<!-- LOCK aars -->\n).*?(\s*<!-- /LOCK aars -->)", lambda m: m.group(1) + "\n".join(aars) + m.group(2), pom, flags=re.S)
open(POM, "w").write(pom)
print(f"{len(jars)} jars, {len(aars)} aars")
