#!/usr/bin/env python3
"""Computes the library closure the build uses (Gradle-like: the highest version of each
group:artifact wins) and writes android/deps.lock as group:artifact:version:packaging lines.

Maven cannot resolve Android AAR closures itself (AAR POMs name their AAR dependencies without
<type>aar</type>), so this walks the POMs, fetched from the registry by one Maven run a level.
Run: python3 android/walk.py   (reads android/deps.txt; rerun only when the roots change)
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
REPO = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"


def vkey(v):
    out = []
    for p in re.split(r"[.\-]", v):
        if p.isdigit():
            out.append((2, int(p), ""))
        else:
            m = re.match(r"(alpha|beta|rc|m|dev)(\d*)", p.lower())
            out.append((0 if m else 1, int(m.group(2) or 0) if m else 0, p.lower()))
    return out + [(1.5, 0, "")]


def pom_path(g, a, v):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.pom")


def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not gavs:
        return
    items = "".join(f"<artifactItem><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                    f"<type>pom</type></artifactItem>" for g, a, v in gavs)
    pom = f"""<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>walk</groupId><artifactId>walk</artifactId><version>1</version><packaging>pom</packaging>
<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId>
<version>3.6.1</version><executions><execution><id>w</id><phase>validate</phase><goals><goal>copy</goal></goals>
<configuration><failOnMissingClassifierArtifact>false</failOnMissingClassifierArtifact>
<outputDirectory>${{project.build.directory}}/poms</outputDirectory><artifactItems>{items}</artifactItems>
</configuration></execution></executions></plugin></plugins></build></project>"""
    d = tempfile.mkdtemp()
    with open(os.path.join(d, "pom.xml"), "w") as f:
        f.write(pom)
    r = subprocess.run(["mvn", "-q", "-B", "validate"], cwd=d, capture_output=True, text=True)
    if r.returncode:
        # fall back to one at a time, so that a missing one is named
        for g, a, v in gavs:
            r = subprocess.run(["mvn", "-q", "-B", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom", "-Dtransitive=false"],
                               capture_output=True, text=True)
            if r.returncode:
                print(f"missing: {g}:{a}:{v}", file=sys.stderr)


def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None


_cache = {}


def model(g, a, v):
    """Effective properties, dependencyManagement and dependencies of one POM."""
    key = (g, a, v)
    if key in _cache:
        return _cache[key]
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        fetch([key])
    root = ET.parse(p).getroot()
    props, dm = {}, {}
    par = root.find(NS + "parent")
    if par is not None:
        pg, pa, pv = text(par, "groupId"), text(par, "artifactId"), text(par, "version")
        pp = model(pg, pa, pv)
        props.update(pp["props"]); dm.update(pp["dm"])
    props.update({"project.version": v, "pom.version": v, "version": v, "project.groupId": g,
                  "project.artifactId": a})
    if par is not None:
        props["project.parent.version"] = text(par, "version")
    pe = root.find(NS + "properties")
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, "")] = (c.text or "").strip()

    def sub(s):
        for _ in range(10):
            if not s or "${" not in s:
                break
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
        return s

    dme = root.find(NS + "dependencyManagement")
    if dme is not None:
        for d in dme.iter(NS + "dependency"):
            dg, da, dv = sub(text(d, "groupId")), sub(text(d, "artifactId")), sub(text(d, "version"))
            if text(d, "scope") == "import":
                dm.update(model(dg, da, pick(dv))["dm"])
            else:
                dm[(dg, da)] = dv
    deps = []
    de = root.find(NS + "dependencies")
    if de is not None:
        for d in de.findall(NS + "dependency"):
            if text(d, "optional") == "true" or (text(d, "scope") or "compile") not in ("compile", "runtime"):
                continue
            dg, da = sub(text(d, "groupId")), sub(text(d, "artifactId"))
            dv = sub(text(d, "version")) or dm.get((dg, da))
            if dv is None:
                print(f"no version for {dg}:{da} in {g}:{a}:{v}", file=sys.stderr)
                continue
            deps.append((dg, da, pick(dv)))
    pk = text(root, "packaging") or "jar"
    res = {"props": props, "dm": dm, "deps": deps, "packaging": "jar" if pk == "bundle" else pk}
    _cache[key] = res
    return res


def pick(v):
    v = v.strip()
    if v[0] in "[(":
        lo = v[1:-1].split(",")[0].strip()
        return lo or v[1:-1].split(",")[1].strip()
    return v


def main():
    roots, forced = [], {}
    for line in open(os.path.join(HERE, "deps.txt")):
        line = line.split("#")[0].strip()
        if line:
            g, a, v = line.split(":")[:3]
            if v.endswith("!"):  # strict: the registry lacks the newer one asked for
                v = forced[(g, a)] = v[:-1]
            roots.append((g, a, v))
    sel = {}
    while True:
        req = {}
        for g, a, v in roots:
            req[(g, a)] = max(v, req.get((g, a), v), key=vkey)
        level, visited = list(req), set()
        while level:
            ver = lambda ga: forced.get(ga) or max(req[ga], sel.get(ga, req[ga]), key=vkey)
            fetch([(g, a, ver((g, a))) for g, a in level])
            nxt = []
            for ga in level:
                if ga in visited:
                    continue
                visited.add(ga)
                for dg, da, dv in model(ga[0], ga[1], ver(ga))["deps"]:
                    req[(dg, da)] = max(dv, req.get((dg, da), dv), key=vkey)
                    nxt.append((dg, da))
            level = [x for x in dict.fromkeys(nxt) if x not in visited]
        new = {ga: forced.get(ga) or max(v, sel.get(ga, v), key=vkey) for ga, v in req.items()}
        if new == sel:
            break
        sel = new
    with open(os.path.join(HERE, "deps.lock"), "w") as f:
        for (g, a), v in sorted(sel.items()):
            f.write(f"{g}:{a}:{v}:{model(g, a, v)['packaging']}\n")
    print(f"{len(sel)} artifacts")


if __name__ == "__main__":
    main()
