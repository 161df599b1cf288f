#!/usr/bin/env bash
# Android bits of the plain-Maven build (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# the AAR files into <build dir>/aars/main (compile+runtime) and <build dir>/aars/test (test-only).
#   1. each AAR's classes.jar (and libs/*.jar) -> <build dir>/classes (test-only AARs -> test-classes)
#   2. Debian's aapt: R.java for the app package, a small R per AAR package (gen-r.awk), and
#      <build dir>/android/resources.ap_ (binary resources) that Robolectric loads.
# Usage: android-prepare.sh <basedir> <build dir> <app package>
set -euo pipefail

BASE=$1
TARGET=$2
APP_PKG=$3
HERE=$(cd "$(dirname "$0")" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/android
APK=$OUT/resources.ap_

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prepare: needs Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

# AARs are built for aapt2; Debian's aapt (v1) rejects a few aapt2-only forms:
#   <id name="x"/> -> <item type="id" name="x"/>; <attr format=".." name="android:x"/> -> <attr name="android:x"/>;
#   "@id/x" in layouts (forward reference) -> "@+id/x"
fix_res_for_aapt1() { # <res dir>
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  find "$1" -path '*/*/*.xml' ! -path '*/values*/*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

# Explode each copied .aar (repository layout) into <dir>.x/... and print the folders in a stable order.
aar_dirs() { # <copied-aars dir>
  local aar dest
  [ -d "$1" ] || return 0
  find "$1" -name '*.aar' | LC_ALL=C sort | while read -r aar; do
    dest=$1.x/${aar#"$1"/}; dest=${dest%.aar}
    if [ ! -f "$dest/.exploded" ] || [ "$aar" -nt "$dest/.exploded" ]; then
      rm -rf "$dest"; mkdir -p "$dest"
      unzip -qo "$aar" -d "$dest"
      fix_res_for_aapt1 "$dest/res"
      touch "$dest/.exploded"
    fi
    echo "$dest"
  done
}

extract_classes() { # <aar dir> <dest>
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}

mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$GEN" "$OUT"

STAMP=$OUT/classes.stamp
MAIN_AARS=$(aar_dirs "$TARGET/aars/main")
TEST_AARS=$(aar_dirs "$TARGET/aars/test")

# 1. classes (redone only when the set of AARs changed or the classes folder was cleaned)
SIG=$(printf '%s\n%s\n' "$MAIN_AARS" "$TEST_AARS" | md5sum | cut -d' ' -f1)
if [ ! -f "$STAMP" ] || [ "$(cat "$STAMP")" != "$SIG" ] || [ ! -f "$TARGET/classes/.aar-classes" ]; then
  for d in $MAIN_AARS; do extract_classes "$d" "$TARGET/classes"; done
  for d in $TEST_AARS; do extract_classes "$d" "$TARGET/test-classes"; done
  rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"
  touch "$TARGET/classes/.aar-classes"
  echo "$SIG" > "$STAMP"
fi

# 2. aapt (redone when any input is newer than the apk)
RES_ARGS=()
LIB_R=()           # "package<TAB>R.txt" for AARs whose R.txt lists symbols: gen-r.awk writes a small R
for d in $MAIN_AARS; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  pkg=$(sed -n '/[[:space:]]package="/{s/.*[[:space:]]package="\([^"]*\)".*/\1/p;q;}' "$d/AndroidManifest.xml")
  { [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [ -s "$d/R.txt" ]; } || continue
  LIB_R+=("$pkg"$'\t'"$d/R.txt")
done
APP_RES_ARGS=()
[ -d "$RES" ] && APP_RES_ARGS=(-S "$RES")
ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")

if [ -f "$APK" ] && [ -f "$GEN/.done" ] && [ "$(cat "$GEN/.done")" = "$SIG" ] \
   && [ -z "$(find "$MANIFEST" "$RES" "$ASSETS" -newer "$APK" 2>/dev/null | head -n1)" ]; then
  exit 0
fi

rm -rf "${GEN:?}"/* "$APK"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${APP_RES_ARGS[@]}" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  --output-text-symbols "$OUT" -J "$GEN" -F "$APK"

# one small R per library package (several AARs may share a package: merge their R.txt)
printf '%s\n' "${LIB_R[@]}" | LC_ALL=C sort | awk -F'\t' '
  { files[$1] = files[$1] " " $2 } END { for (p in files) print p "\t" files[p] }' |
while IFS=$'\t' read -r pkg files; do
  [ -n "$pkg" ] || continue
  dir=$GEN/${pkg//.//}
  mkdir -p "$dir"
  # shellcheck disable=SC2086
  cat $files | awk -v pkg="$pkg" -f "$HERE/gen-r.awk" "$OUT/R.txt" - > "$dir/R.java"
done
echo "$SIG" > "$GEN/.done"
