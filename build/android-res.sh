#!/usr/bin/env bash
# Android resource step for a Maven build (run by exec-maven-plugin in generate-sources).
#   1. unzip every AAR copied by maven-dependency-plugin (target/aar-files/{main,test})
#      - classes.jar (+ libs/*.jar) -> target/classes (main) or target/test-classes (test-only AARs)
#      - res/ -> aapt2 compile -> target/res-flat/<aar>.zip
#   2. aapt2 link app res + all AAR res against the API 29 framework -> target/resources.apk,
#      app R.java (final ids) and target/R.txt (the resource table's symbols)
#      with stable ids: the first commit's resource tables (build/first-commit-ids) and build/stable-ids.txt
#      keep every name at its first-commit value, so the code's literal ids resolve
#   3. for every AAR with a non-empty R.txt: generate <aar package>.R with non-final fields holding
#      the ids from target/R.txt (what the AAR's compiled code expects: getstatic on R$styleable etc.)
set -euo pipefail
export LC_ALL=C
BASE=${1:?basedir}; OUT=${2:?builddir}; PKG=${3:?app package}
FW=${ANDROID_FRAMEWORK_APK:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}
MIN_SDK=${MIN_SDK:-21}; TARGET_SDK=${TARGET_SDK:-35}
AARS=$OUT/aars; GEN=$OUT/generated-sources/r; FLAT=$OUT/res-flat
rm -rf "$AARS" "$GEN" "$FLAT"; mkdir -p "$AARS" "$GEN" "$FLAT" "$OUT/classes" "$OUT/test-classes"

extract_jars() {  # $1 = unpacked aar dir, $2 = destination classes dir
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'module-info.class'
  done
  return 0
}

# Public attrs of the link framework: AAR resources using newer android: attrs (e.g. android:lStar, API 31,
# in androidx.core >= 1.7) or -vNN folders above its API (e.g. material >= 1.6 values-v31 -> @android:color/system_*)
# would fail to link. patch_res drops those folders and strips the unknown android: attrs.
FW_API=${FRAMEWORK_API:-29}
FW_ATTRS=$OUT/framework-attrs.txt
"$AAPT2" dump resources "$FW" | sed -n 's#^ *resource 0x0101[0-9a-f]* attr/\([A-Za-z0-9_]*\).*#\1#p' | sort -u > "$FW_ATTRS"
patch_res() {  # $1 = res dir of an unpacked AAR
  local q v x files
  for q in "$1"/*-v[0-9]*; do
    [ -d "$q" ] || continue
    v=${q##*-v}; v=${v%%[!0-9]*}
    if [ "$v" -gt "$FW_API" ]; then echo "patch: drop ${q#$AARS/}" >&2; rm -rf "$q"; fi
  done
  files=$(grep -rlE 'android:[A-Za-z]' "$1" --include='*.xml' || true)
  [ -n "$files" ] || return 0
  for x in $(grep -hoE 'android:[A-Za-z_][A-Za-z0-9_]*' $files | sed 's/^android://' | sort -u | comm -23 - "$FW_ATTRS"); do
    if grep -qE "(name=\"android:$x\"| android:$x=)" $files; then
      echo "patch: strip android:$x from ${1#$AARS/}" >&2
      sed -i -e "/<attr name=\"android:$x\" *\/>/d" -e "/<item name=\"android:$x\">.*<\/item>/d" -e "s/ android:$x=\"[^\"]*\"//g" $files
    fi
  done
}

libs=()        # unpacked dirs of main AARs that have resources
for f in "$OUT"/aar-files/main/*.aar; do
  n=$(basename "$f" .aar); d=$AARS/$n; mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  extract_jars "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    patch_res "$d/res"
    "$AAPT2" compile --dir "$d/res" -o "$FLAT/$n.zip"
    libs+=("$d")
  fi
done
for f in "$OUT"/aar-files/test/*.aar; do  # test-scope AARs (androidx.test:monitor ...): classes only
  n=$(basename "$f" .aar)
  [ -e "$OUT/aar-files/main/$n.aar" ] && continue
  d=$AARS/test-$n; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  extract_jars "$d" "$OUT/test-classes"
done

"$AAPT2" compile --dir "$BASE/src/main/res" -o "$FLAT/app.zip"

# stable ids: `public static final int NAME = VALUE;` lines of the first-commit tables (R$<type>.java),
# then the project's own list for literal ids of other types
STABLE=$OUT/stable-ids.txt
for t in "$BASE"/build/first-commit-ids/R\$*.java; do
  type=${t##*R\$}; type=${type%.java}
  sed -n 's/^ *public static final int \([A-Za-z0-9_]*\) = \([0-9a-fA-Fx]*\);.*/\1 \2/p' "$t" |
    while read -r name value; do printf '%s:%s/%s = 0x%08x\n' "$PKG" "$type" "$name" "$((value))"; done
done > "$STABLE"
grep -v '^ *#' "$BASE/build/stable-ids.txt" | grep . >> "$STABLE" || true

overlays=()
for d in "${libs[@]}"; do overlays+=(-R "$FLAT/$(basename "$d").zip"); done
"$AAPT2" link -I "$FW" --manifest "$BASE/src/main/AndroidManifest.xml" \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" --stable-ids "$STABLE" \
  --auto-add-overlay "${overlays[@]}" -R "$FLAT/app.zip" \
  --java "$GEN" --output-text-symbols "$OUT/R.txt" -o "$OUT/resources.apk"

# library R classes, from each AAR's R.txt with the ids of the linked table
for d in "${libs[@]}"; do
  [ -s "$d/R.txt" ] || continue
  lpkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$lpkg" ] && [ "$lpkg" != "$PKG" ] || continue
  dir=$GEN/$(echo "$lpkg" | tr . /)
  [ -f "$dir/R.java" ] && continue
  mkdir -p "$dir"
  awk -v pkg="$lpkg" '
    function aliasof(n) { sub(/_android_/, "_", n); return "styleable " n }
    FNR==NR { key=$2 " " $3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key]=v; next }
    { key=$2 " " $3
      t = ($1=="int[]") ? "int[]" : "int"
      if (key in val) v = val[key]
      else if ($2=="styleable" && t=="int" && $3 ~ /_android_/ && aliasof($3) in val) {
        v = val[aliasof($3)]; aliased++ }                     # stripped android:X -> index of the library attr X (lStar)
      else { missing++; v = (t=="int") ? "0" : "{}" }   # symbol gone from the newer dep that won: keep the field, id 0
      if (!($2 in body)) { order[++nt]=$2; body[$2]="" }
      body[$2] = body[$2] "    public static " t " " $3 " = " v ";\n" }
    END {
      printf "/* generated from R.txt by android-res.sh */\npackage %s;\n\npublic final class R {\n  private R() {}\n", pkg
      for (i=1;i<=nt;i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]]
      print "}"
      if (aliased) printf "note: %s: %d styleable indexes of stripped android: attrs aliased\n", pkg, aliased > "/dev/stderr"
      if (missing) printf "warning: %s: %d symbols of its R.txt not in the linked table (set to 0)\n", pkg, missing > "/dev/stderr"
    }' "$OUT/R.txt" "$d/R.txt" > "$dir/R.java"
done
echo "android-res: $(ls "$OUT"/aar-files/main/*.aar | wc -l) main AARs, ${#libs[@]} with res, $(find "$GEN" -name R.java | wc -l) R classes, apk $(stat -c %s "$OUT/resources.apk") bytes"
