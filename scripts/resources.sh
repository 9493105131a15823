#!/bin/bash
# Build step (called by Maven at generate-sources): unpacks the AARs that copy-dependencies left in
# target/aar-main and target/aar-test, puts their classes on the class path, and makes R.java and
# the resource apk with Debian's aapt, then tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
for scope in main test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    mkdir -p "$out"
    for aar in "$T"/aar-$scope/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
    done
done
res=()
packages=()
for dir in "$T"/aar-main/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ellerex.puzzlegame
PROPS
