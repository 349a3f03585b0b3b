#!/usr/bin/env bash
# Lays out the compiled main sources: src/main/java (Java and Kotlin) and stubs/java (stand-ins for
# outside services). (While files did not compile yet, the pom listed them to leave out here.)
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?output dir}
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASE/src/main/java/." "$OUT/"
[ -d "$BASE/stubs/java" ] && cp -r "$BASE/stubs/java/." "$OUT/"
echo "sources: $(find "$OUT" -name '*.java' -o -name '*.kt' | wc -l) files"
