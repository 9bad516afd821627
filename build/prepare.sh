#!/usr/bin/env bash
# Build step run by Maven (generate-sources): no Android SDK exists here, so this script
#  1. unpacks each AAR that Maven copied to target/aar-files and puts its classes on the class path,
#  2. runs Debian's aapt over src/main/res and every AAR's res/, writing R.java for the app,
#     its other packages and each library, and the resource apk that Robolectric reads,
#  3. copies src/main/java and stubs/ to target/build-src, leaving out build/out-of-build.txt,
#  4. writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/robolectric-config/com/android/tools

# 1. AAR classes (test-only AARs go to the test class path); a library whose version changed is unpacked anew
for d in $T/aar/*/; do
  [ -d "$d" ] && [ ! -f "$T/aar-files/$(basename "$d").aar" ] && rm -rf "$d"
done
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  [ -d "$d" ] || unzip -qo "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || [ -d "$d" ]
done
res_args=()
packages="product.driver.toleka:obvalin.agent.sdk:com.sydedex"
for d in $T/aar/*/; do
  name=$(basename "$d")
  dest=$T/classes
  case "$name" in androidx.test.*) dest=$T/test-classes ;; esac
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unzipped" ]; then
    unzip -qo "$d/classes.jar" -d "$dest"
    touch "$d/.unzipped"
  fi
  case "$name" in androidx.test.*) continue ;; esac
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done

# 2. resources (aapt lets a value defined twice in src/main/res pass silently: refuse that here)
for dir in src/main/res/values*/; do
  dups=$(cat "$dir"*.xml | grep -oE '<(string|color|dimen|style|integer|bool|array|string-array|integer-array|plurals|item type="id") name="[^"]*"' \
    | sed -E 's/^<(string-array|integer-array)/<array/' | sort | uniq -d)
  if [ -n "$dups" ]; then echo "duplicate resources in $dir: $dups" >&2; exit 1; fi
done
aapt package -f -m --auto-add-overlay \
  -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_

# 3. sources in the build
rm -rf $T/build-src && mkdir -p $T/build-src
sed -n 's|^src/main/java/||p' build/out-of-build.txt > $T/out-of-build.patterns
tar -C src/main/java -cf - --exclude-from=$T/out-of-build.patterns . | tar -C $T/build-src -xf -
[ -d stubs ] && tar -C stubs -cf - --exclude='*.md' --exclude='server' . | tar -C $T/build-src -xf -

# 4. Robolectric
cat > $T/robolectric-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=product.clicklabs.jugnoo.driver
PROPS
