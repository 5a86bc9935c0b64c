#!/usr/bin/env bash
# Build step run by Maven (antrun) in target/: unpacks the AARs that maven-dependency-plugin copied to
# aars/, makes R.java for the app and every library package plus the resource table with Debian's
# aapt, lists the AARs' jars for the class paths, and writes Robolectric's test_config.properties.
# Usage: android-resources.sh <AndroidManifest.xml> <framework-res.apk>
set -euo pipefail
manifest=$1
framework=$2

rm -rf aar generated-sources/r
mkdir -p aar generated-sources/r test-classes/com/android/tools
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
done

# Debian's aapt (API 29) reads neither <id name="X"/> nor the newer android:lStar attribute.
find aar -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +

packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | sort -u | paste -sd:)
res=()
for r in aar/*/res; do
  if [ -n "$(ls -A "$r")" ]; then res+=(-S "$r"); fi
done
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${res[@]}" \
  --extra-packages "$packages" -J generated-sources/r -F resources.ap_

ls "$PWD"/aar/*/classes.jar "$PWD"/aar/*/libs/*.jar 2>/dev/null > jars.txt || true
paste -sd: jars.txt | tr -d '\n' > aar-classpath.txt
paste -sd, jars.txt | tr -d '\n' > aar-jars.txt

cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.factory.sopmanager
PROPS
