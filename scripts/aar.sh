#!/usr/bin/env bash
# Called by the pom at generate-sources with the build folder. Unpacks each AAR that Maven copied
# to target/aars, puts its classes beside the app's in target/classes, and links the app's
# resources with the libraries' through Debian's aapt: one resources apk for Robolectric, and
# R.java for the app and each library package with the same ids.
set -euo pipefail
target=$1
app=$(cd "$(dirname "$0")/../src/main" && pwd)
res=(-S "$app/res")
packages=()
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" -A "$app/assets" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.apk" -J "$target/generated-sources/r"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.apk
android_merged_manifest=$app/AndroidManifest.xml
android_custom_package=com.lanravan
PROPERTIES
