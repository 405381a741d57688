#!/bin/bash
# The Android steps of the build: unpacks the AARs (classes onto the class path, res/ to aapt),
# then makes R.java for the app and each AAR and the resource apk that Robolectric loads, with Debian's aapt.
# Arguments: <folder of AAR files> <classes> <test classes> <generated sources> <resource apk> <framework-res.apk>
set -e
cd "$(dirname "$0")/.."
aars=$1 classes=$2 testClasses=$3 gen=$4 apk=$5 framework=$6
args=(-S src/main/res)
packages=()
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    if [[ $(basename "$d") == androidx.test.* ]]; then out=$testClasses; else out=$classes; fi
    mkdir -p "$out"
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar" && rm -rf META-INF)
  fi
  if [ -d "$d/res" ]; then
    args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets "${args[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$apk"
