#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources.
#   android-prep.sh <basedir> <build dir> <app package> <framework-res.apk> <excludes> [extra package...]
# - links every file of src/main/java but the pom's exclude list into <build dir>/src-main
#   (the source folder both compilers read)
# - reads <build dir>/android/aars-{main,all}.txt (written by dependency:build-classpath),
#   unpacks every AAR into <build dir>/android/aars/<file name>/, and each compile-scope AAR's
#   classes.jar (+ libs/*.jar) into target/classes, each test-only AAR's into target/test-classes
# - runs aapt: app res + every AAR res -> R.java for the app, each AAR package and the
#   extra packages, and a resources .ap_ that Robolectric loads (android_resource_apk)
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PKG=$3; FRAMEWORK_RES=$4; EXCLUDES=$5; shift 5
EXTRA_PKGS=("$@")

SRC=$TARGET/src-main
rm -rf "$SRC"; mkdir -p "$SRC"
(cd "$BASEDIR/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$TARGET/all-sources.txt"
printf '%s\n' $EXCLUDES | sed '/^$/d' | sort > "$TARGET/excluded-sources.txt"
comm -23 "$TARGET/all-sources.txt" "$TARGET/excluded-sources.txt" | while read -r f; do
  mkdir -p "$SRC/$(dirname "$f")"; ln -s "$BASEDIR/src/main/java/$f" "$SRC/$f"
done

AND=$TARGET/android
AARS=$AND/aars
mkdir -p "$AARS" "$TARGET/classes" "$TARGET/test-classes" "$TARGET/generated-sources/r"

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }   # build-classpath writes a ':'-joined list
mapfile -t MAIN < <(split "$AND/aars-main.txt")
mapfile -t ALL < <(split "$AND/aars-all.txt")

is_main() { local a; for a in "${MAIN[@]}"; do [[ $a == "$1" ]] && return 0; done; return 1; }

RES_ARGS=(); PKGS=()
for aar in "${ALL[@]}"; do
  name=$(basename "$aar" .aar)
  dir=$AARS/$name
  if [[ ! -f $dir/.unpacked || $aar -nt $dir/.unpacked ]]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    touch "$dir/.unpacked"
  fi
  if is_main "$aar"; then dest=$TARGET/classes; else dest=$TARGET/test-classes; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -q -o "$jar" -d "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF"   # keep META-INF/*.kotlin_module: kotlinc needs them
  if is_main "$aar" && [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  # a library whose R.txt is non-empty has classes that reference <its package>.R
  if is_main "$aar" && [[ -s $dir/R.txt ]]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ -n $pkg && $pkg != "$APP_PKG" ]] && PKGS+=("$pkg")
  fi
done
PKGS+=("${EXTRA_PKGS[@]}")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | awk '!seen[$0]++' | paste -sd: -)

rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r"
ASSETS=()
[[ -d $BASEDIR/src/main/assets ]] && ASSETS=(-A "$BASEDIR/src/main/assets")
echo "android-prep: $(wc -l < "$TARGET/excluded-sources.txt") sources left out, ${#ALL[@]} AARs, $(( ${#RES_ARGS[@]} / 2 )) res dirs" >&2
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$TARGET/generated-sources/r" \
  -F "$AND/resources.ap_" \
  --extra-packages "$EXTRA"
