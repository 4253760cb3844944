#!/bin/sh
# Puts each AAR's classes.jar into target/classes, then has Debian's aapt compile the manifest and
# res/ (with the AARs' own res) into R and into the resource package that Robolectric loads.
set -e
target=$1
frameworkres=$2
base=$(pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
overlays=""
packages=""
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  rm -rf "$dir"
  mkdir -p "$dir"
  (cd "$dir" && unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true)
  if [ -f "$dir/classes.jar" ]; then
    (cd "$target/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  fi
  if [ -d "$dir/res" ]; then
    overlays="$overlays -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$package"
  fi
done
# Robolectric's own AARs (androidx.test) go on the test class path only.
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -q -o -p "$aar" classes.jar > "$target/test-aar-classes.jar"
  (cd "$target/test-classes" && unzip -q -o "$target/test-aar-classes.jar" -x 'META-INF/*' || [ $? = 11 ])
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $overlays \
  -I "$frameworkres" -J "$target/generated-sources/r" \
  --custom-package com.fenbevan.android.translator ${packages:+--extra-packages $packages} \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.fenbevan.android.translator
PROPS
