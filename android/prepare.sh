#!/usr/bin/env bash
# Run by Maven at initialize: stages the sources, unpacks the AARs' classes into target/classes,
# makes their resources linkable by Debian's aapt, links all resources into the resources package
# that Robolectric reads, and writes every R class the code imports.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target/android
FW=/usr/share/android-framework-res/framework-res.apk
python3 android/stage.py
python3 android/unshade.py $T/kplugins/kotlin-parcelize-compiler.jar $T/kplugins/parcelize.jar

stamp=$( (cat android/deps.lock android/r-packages.txt android/*.py android/prepare.sh src/main/AndroidManifest.xml
  find src/main/res $([ -d src/main/assets ] && echo src/main/assets) -type f | sort | xargs -r cat) | md5sum | cut -d' ' -f1)
if [ -f $T/stamp ] && [ "$(cat $T/stamp)" = "$stamp" ] && [ -f target/generated-sources/r/com/cyridor/dispatch/R.java ]; then
  # the project's own classes are compiled anew each build: none of a file now off the build may stay
  python3 - <<'PY'
import os
keep = set(open("target/android/lib-files.txt").read().split("\n"))
for d, _, fs in os.walk("target/classes"):
    for f in fs:
        p = os.path.join(d, f)
        if p not in keep:
            os.remove(p)
PY
  exit 0
fi
rm -rf target/classes
rm -rf $T/x $T/res target/generated-sources/r
mkdir -p $T/x $T/res target/classes target/test-classes target/generated-sources/r

# classes of each AAR (and its libs/) into the class path
unpack() { # aar dir classes-dir
  mkdir -p "$2"; unzip -qo "$1" -d "$2"
  for j in "$2"/classes.jar "$2"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$3" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' >/dev/null 2>&1 || true
  done
}
for a in $T/aar/*.aar; do unpack "$a" "$T/x/$(basename "$a" .aar)" target/classes; done
for a in $T/test-aar/*.aar; do unpack "$a" "$T/x/test-$(basename "$a" .aar)" target/test-classes; done

# resources: copies made linkable, one -S each (the app's first: highest priority)
aapt dump resources $FW | sed -n 's/.*spec resource 0x0101[0-9a-f]* android:attr\/\([A-Za-z_]*\):.*/\1/p' > $T/public-attrs.txt
dirs=(); pkgs=()
for d in $T/x/*/; do
  n=$(basename "$d"); case $n in test-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then cp -r "$d/res" "$T/res/$n"; dirs+=("$T/res/$n"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
python3 android/fixres.py $T/public-attrs.txt $T/dropped.json "${dirs[@]}"
while read -r p; do case $p in ''|\#*) ;; *) pkgs+=("$p");; esac; done < android/r-packages.txt
sargs=(-S src/main/res); [ -d src/main/assets ] && sargs+=(-A src/main/assets); for d in "${dirs[@]}"; do sargs+=(-S "$d"); done
for d in $T/x/*/assets; do case $d in $T/x/test-*) ;; *) [ -n "$(ls -A "$d")" ] && sargs+=(-A "$d");; esac; done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.cyridor.dispatch | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  "${sargs[@]}" --extra-packages "$extra" -J target/generated-sources/r -F $T/resources.ap_ 2> $T/aapt.log || { cat $T/aapt.log; exit 1; }

# R: the app's is patched with the attrs API 29 lacks; every other package's R extends it
APP=target/generated-sources/r/com/cyridor/dispatch/R.java
python3 android/rpatch.py $APP $T/dropped.json lStar=16844359
python3 android/rslim.py target/generated-sources/r com.cyridor.dispatch
find target/classes -type f > $T/lib-files.txt
echo "$stamp" > $T/stamp
