#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) collected by maven-dependency-plugin, puts their classes on
# the class path and runs Debian's aapt over the app's and the libraries' resources. It writes R
# for every package and the binary resources Robolectric loads.
# Usage: build-res.sh <build dir> <generated sources dir>
set -euo pipefail
cd "$(dirname "$0")"
build=$1 gen=$2
mkdir -p "$build/classes" "$gen" "$build/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$build"/aars/*.aar; do
  dir="$build/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$build/classes" -x 'META-INF/*'
    done
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.draretra.navizooapp
PROPS
