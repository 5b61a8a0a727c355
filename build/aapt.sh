#!/usr/bin/env bash
# Build step (maven-antrun, generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes, runs aapt over src/main/res and the AARs' res/ to
# generate R (target/generated-sources/r) and the resource package (target/resources.ap_), and writes the
# test_config.properties through which Robolectric finds that package.
set -euo pipefail
target=$1
aars=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=() pkgs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.classes-copied" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
    touch "$dir/.classes-copied"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" ${extra:+--extra-packages "$extra"}
{
  echo "android_resource_apk=$(cd "$target" && pwd)/resources.ap_"
  echo "android_custom_package=com.netease.hearthstoneapp"
  [ -d src/main/assets ] && echo "android_merged_assets=$(pwd)/src/main/assets"
  true
} > "$target/test-classes/com/android/tools/test_config.properties"
