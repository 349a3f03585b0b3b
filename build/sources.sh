#!/usr/bin/env bash
# Lays out the compiled main sources: src/main/java (Java and Kotlin) and stubs/java (stand-ins for
# outside services), less the files the pom's app.leftout lists (paths relative to src/main/java).
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?output dir}; LEFTOUT=${3:-}
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASE/src/main/java/." "$OUT/"
[ -d "$BASE/stubs/java" ] && cp -r "$BASE/stubs/java/." "$OUT/"
for f in $LEFTOUT; do rm -f "$OUT/$f"; done
echo "sources: $(find "$OUT" -name '*.java' -o -name '*.kt' | wc -l) files, $(echo $LEFTOUT | wc -w) left out"
