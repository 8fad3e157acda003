#!/usr/bin/env bash
# Unpacks the support library AARs that Maven copied to target/aars, puts their classes on the
# class path, and links the app's resources with theirs through Debian's aapt, which writes R for
# the app and for every AAR package, and the linked resources that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    out=$t/classes
    case $name in androidx.test.*) out=$t/test-aar-classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF)
    fi
    [ "$out" = "$t/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$1" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=jp.co.calrarel.sateraitoiotapplication
PROPS
