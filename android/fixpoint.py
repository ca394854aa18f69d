#!/usr/bin/env python3
"""Development tool: compiles, and moves every source file that fails onto not-yet-built.txt,
until the build compiles. Run it after bringing files in (take them off the list first):
    python3 android/fixpoint.py [--retry]
With --retry, the Kotlin files it put out are tried once more after the Java files that fail are out.
It prints the files it put back on the list and why (the first error of each)."""
import re, subprocess, sys, os

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, "not-yet-built.txt")
PAT = re.compile(r"^\[ERROR\] (?:e: )?(?:file://)?%s/target/staged/src/([^:\s]+\.(?:kt|java))[:\s]\s*(.*)$" % re.escape(ROOT))
CRASH = re.compile(r"While analysing %s/target/staged/src/([^:\s]+\.kt)" % re.escape(ROOT))


def load():
    return [l.strip() for l in open(LIST) if l.strip() and not l.startswith("#")]


def main():
    added = converge({})
    # A Kotlin file can fail only because a Java file it reads failed in the same round: once the
    # Java files that fail are off the build, the Kotlin files put out are tried once more.
    retry = [p for p in added if p.endswith(".kt")] if "--retry" in sys.argv else []
    if retry:
        keep = sorted(set(load()) - set(retry))
        with open(LIST, "w") as f:
            f.write("".join(p + "\n" for p in keep))
        again = converge({})
        added = {p: why for p, why in added.items() if not p.endswith(".kt")}
        added.update(again)
    for p, why in sorted(added.items()):
        print(f"{p}\t{why[:200]}")


def converge(added):
    for rnd in range(40):
        r = subprocess.run(["mvn", "-B", "-o", "-q", "compile"], cwd=ROOT, capture_output=True, text=True)
        out = r.stdout + r.stderr
        if r.returncode == 0:
            break
        bad = {}
        for line in out.splitlines():
            m = PAT.match(line) or CRASH.search(line)
            if m:
                bad.setdefault(m.group(1), m.group(2) if m.lastindex > 1 else "compiler crash")
        if not bad:
            print(out[-3000:])
            sys.exit("build fails with no file named")
        cur = set(load())
        cur.update(bad)
        added.update(bad)
        with open(LIST, "w") as f:
            f.write("".join(p + "\n" for p in sorted(cur)))
        print(f"round {rnd}: {len(bad)} files out, {len(cur)} on the list", flush=True)
    return added


if __name__ == "__main__":
    main()
