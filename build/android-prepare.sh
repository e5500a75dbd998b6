#!/usr/bin/env bash
# Unpacks the AARs' classes onto the class path and makes R and the resource package with aapt.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/res-apk"
for aar in "$target"/aar/*.aar; do
  out="$target/classes"; case "$aar" in *test-*) out="$target/test-classes";; esac
  tmp=$(mktemp -d); (cd "$tmp" && jar xf "$aar")
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
  rm -rf "$tmp"
done
rm -rf "$target/classes/META-INF"
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -A "$base/src/main/assets" -I "$framework" -F "$target/res-apk/resources.ap_"
