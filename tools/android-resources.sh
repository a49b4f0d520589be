#!/bin/bash
# Unpacks the AARs that Maven copied into $1 (classes.jar into $3, res and manifest beside each AAR)
# and makes R for the app and for every library with resources into $2, plus the resource file $4
# that Robolectric reads.
set -e
AARS=$1; GEN=$2; CLASSES=$3; APK=$4
BASE=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$GEN" "$CLASSES"
RES=(); PKGS=()
for aar in $(find "$AARS" -name '*.aar' | sort); do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$CLASSES"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m -J "$GEN" -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES[@]}" \
    --auto-add-overlay --extra-packages "$EXTRA" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$APK"
