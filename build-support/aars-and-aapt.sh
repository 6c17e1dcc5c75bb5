#!/usr/bin/env bash
# Wires Android AARs and aapt into a plain Maven build.
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied the AARs to target/aars/{main,test}.
#   $1 = ${project.basedir}  $2 = ${project.build.directory}  $3 = ${project.build.finalName}
set -euo pipefail
BASE=$1 TARGET=$2 NAME=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
GEN=$TARGET/generated-sources/r
EXPLODED=$TARGET/aars/exploded

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$EXPLODED"
mkdir -p "$GEN" "$EXPLODED" "$TARGET/classes" "$TARGET/test-classes"

res_args=(-S "$BASE/src/main/res")
packages=()
# explode one AAR; put its classes.jar (+ libs/*.jar) into the given class dir
explode() { # aar classdir
  local aar=$1 classes=$2 d
  d=$EXPLODED/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$classes"
  done
  echo "$d"
}
shopt -s nullglob
for aar in "$TARGET"/aars/main/*.aar; do
  d=$(explode "$aar" "$TARGET/classes")
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$TARGET"/aars/test/*.aar; do
  explode "$aar" "$TARGET/test-classes" >/dev/null
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$TARGET/$NAME.ap_"
