#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin
# (build-classpath, includeTypes=aar) wrote the local-repo paths of all resolved AARs to target/aars.txt.
#  1. unzips each AAR to target/aars/<artifact>-<version>-<hash>/ and patches its res for aapt1,
#  2. puts every AAR's classes.jar and libs/*.jar into target/classes (so they are on the
#     compile class path of kotlinc/javac and on surefire's test class path),
#  3. runs aapt once: R.java + R.txt for the app package and a resource APK (for Robolectric),
#  4. writes each library's R.java from its R.txt (GenLibR.java).
set -euo pipefail
BASE=$1; TARGET=$2; PKG=$3
AARS=$TARGET/aars
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: run scripts/setup.sh (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

CLASSES=$TARGET/classes
KAE=$TARGET/kae/kotlin-android-extensions.jar
if [ -f "$KAE" ] && [ ! -f "${KAE%.jar}-relocated.jar" -o "$KAE" -nt "${KAE%.jar}-relocated.jar" ]; then
  java "$BASE/scripts/RelocateJar.java" "$KAE" "${KAE%.jar}-relocated.jar"
fi
mkdir -p "$AARS" "$CLASSES" "$TARGET/generated-sources/r" "$TARGET/android"
DIRS=(); NEWRES=(); NEW=0
while IFS= read -r f; do
  [ -n "$f" ] || continue
  v=$(dirname "$f"); a=$(dirname "$v")
  d=$AARS/$(basename "$a")-$(basename "$v")-$(echo "$f" | md5sum | cut -c1-8)
  DIRS+=("$d")
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"; NEW=1
    [ -d "$d/res" ] && NEWRES+=("$d/res")
  fi
done < <(tr ':' '\n' < "$TARGET/aars.txt"; echo)

if [ ${#NEWRES[@]} -gt 0 ]; then
  # aapt1 cannot read some AAPT2-era values XML: patch the unpacked copies (see FixAarRes.java)
  java "$BASE/scripts/FixAarRes.java" "${NEWRES[@]}"
  # aapt1 rejects forward references @id/x to an @+id/x declared later in the file: make them @+id
  find "${NEWRES[@]}" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
fi

if [ $NEW = 1 ] || [ ! -f "$TARGET/aar-classes.stamp" ]; then
  for d in "${DIRS[@]}"; do
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi
    done
  done
  touch "$TARGET/aar-classes.stamp"
fi

# the numbers of com.ixbeno.ViewIds pinned as ids (public.xml + ids.xml made from the source)
PINNED=$TARGET/generated-res/pinned
java "$BASE/scripts/GenPublicIds.java" "$BASE/src/main/java/com/ixbeno/ViewIds.java" "$PINNED"
# library res dirs (app res first = highest priority)
RES_ARGS=(-S "$BASE/src/main/res" -S "$PINNED")
for d in "${DIRS[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done

ASSETS=$BASE/src/main/assets
ASSET_ARGS=(); if [ -d "$ASSETS" ]; then ASSET_ARGS=(-A "$ASSETS"); fi
RDIR=$TARGET/generated-sources/r
rm -rf "$RDIR"; mkdir -p "$RDIR"
# com.torririx.base was a library module of its own: it gets its own R (same values)
aapt package -f -m --auto-add-overlay --extra-packages com.torririx.base \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$RDIR" --output-text-symbols "$TARGET/android" \
  -F "$TARGET/android/resources.ap_"
# library R classes (androidx.appcompat.R, com.google.android.material.R, ...) from each AAR's R.txt
java "$BASE/scripts/GenLibR.java" "$TARGET/android/R.txt" "$RDIR" "${DIRS[@]}"
echo "aapt: $(( ${#RES_ARGS[@]} / 2 )) res dirs, ${#DIRS[@]} AARs"
