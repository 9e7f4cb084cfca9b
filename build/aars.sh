#!/usr/bin/env bash
# Puts the unpacked AARs to use and makes R with Debian's aapt:
#   $1 the build directory (AARs copied to $1/aars by maven-dependency-plugin), $2 framework-res.apk.
set -euo pipefail
out=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/robolectric/com/android/tools"
res=(-S "$root/src/main/res") packages=()
for file in "$out"/aars/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" classes.jar AndroidManifest.xml 'res/*' -d "$aar" 2>/dev/null || [ -f "$aar/AndroidManifest.xml" ]
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes"
    if [ -d "$aar/res" ]; then
        # Debian's aapt reads <id name="x"/> only as <item type="id" name="x"/>.
        find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    -A "$root/src/main/assets" --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/robolectric/resources.ap_"
cat > "$out/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/robolectric/resources.ap_
android_custom_package=tw.org.miroria.android.hymnsdrm
PROPS
