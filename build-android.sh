#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs onto the class path, makes R with Debian's aapt,
# builds the PDF engine stand-in and tells Robolectric where the app's manifest and resources are.
set -euo pipefail
base=$1 framework=$2 packages=$3 jdk=$4
mkdir -p classes aar-res generated-sources/r native test-classes/com/android/tools
res=()
for aar in aar/*.aar; do
  dir=aar-res/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -qqo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -d classes -x 'META-INF/*'; fi
    done
    # aapt 1 rejects <id name=…/> in values
    if [ -d "$dir/res" ]; then find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +; fi
  fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -J generated-sources/r -F resources.ap_ --extra-packages "$packages"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" "$base"/stubs/pdfengine/*.c -o native/libpdfengine.so
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
