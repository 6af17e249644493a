#!/bin/bash
# Unpacks the AAR dependencies (copied to target/aar-files by Maven), puts their classes into
# target/classes and links every resource with Debian's aapt into R.java and target/app.apk.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p target/aars target/classes target/generated-sources/r src/main/assets
S=
P=
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "../../../$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd target/classes && jar xf "../../$j" && rm -rf META-INF/MANIFEST.MF)
    done
  fi
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  P="$P${P:+:}$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I "$FRAMEWORK_RES" -J target/generated-sources/r -F target/app.apk \
  --extra-packages "$P"
