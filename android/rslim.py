#!/usr/bin/env python3
"""aapt writes a full copy of R for every extra package. This keeps the app's R (its inner
classes made non-final) and makes each other R a set of subclasses of it, so that the same ids
stay compile-time constants everywhere at a fraction of the size."""
import os, re, sys

root, app = sys.argv[1], sys.argv[2]
app_path = os.path.join(root, *app.split("."), "R.java")
s = open(app_path).read()
s = re.sub(r"public static final class (\w+) \{", r"public static class \1 {", s)
open(app_path, "w").write(s)
inner = re.findall(r"public static class (\w+) \{", s)
for d, _, files in os.walk(root):
    if "R.java" in files and os.path.join(d, "R.java") != app_path:
        pkg = os.path.relpath(d, root).replace(os.sep, ".")
        body = "".join(f"    public static final class {c} extends {app}.R.{c} {{}}\n" for c in inner)
        open(os.path.join(d, "R.java"), "w").write(f"package {pkg};\n\npublic final class R {{\n{body}}}\n")
