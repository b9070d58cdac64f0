#!/bin/bash
# Unpacks each AAR that Maven copied to target/aar: its classes go onto the class path
# (target/classes), its res/ to aapt, which builds the resource table (resources.ap_) and writes the
# libraries' R classes. The app's own R is the committed R.java; public.xml pins its ids.
# Then points Robolectric at the manifest and the table (com/android/tools/test_config.properties).
set -euo pipefail
T=$1
FW=$T/$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
GEN=$T/generated-sources/r
rm -rf "$T/aar-x" "$GEN"
mkdir -p "$T/aar-x" "$T/classes" "$GEN" "$T/assets" "$T/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    done
    if [ -d "$d/res" ]; then
        # What aapt v1 does not read: <id> tags (it takes <item type="id">), a format given
        # again to a framework attribute, and an @id that the layout defines further down.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=("[^"]*")/<item type="id" name=\1/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res[@]}" \
    --auto-add-overlay -I "$FW" -F "$T/resources.ap_" -m -J "$GEN" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm "$GEN/com/apps/authenticator/authie/R.java"
java "$ROOT/build/ViewBinding.java" "$ROOT/src/main/res/layout" "$GEN"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.apps.authenticator.authie
PROPS
