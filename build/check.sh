#!/usr/bin/env bash
# Compiles every source (the pom's excludes ignored) into a private folder and lists javac's errors.
# Usage: build/check.sh OUT_DIR   (after one `mvn -o generate-sources`, which unpacks the AARs into target/)
set -uo pipefail
cd "$(dirname "$0")/.."
out=${1:-/tmp/check}
rm -rf "$out"; mkdir -p "$out/classes" "$out/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
res=(); for d in target/aar/*/res; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" -F "$out/resources.ap_" \
  --extra-packages "$(grep -ohP 'package="\K[^"]+' target/aar/*/AndroidManifest.xml | sort -u | paste -sd:)" > "$out/aapt.log" 2>&1 || { cat "$out/aapt.log"; exit 1; }
find src/main/java stubs "$out/r" -name '*.java' > "$out/sources.txt"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -proc:none -d "$out/classes" -cp "target/classes:$(cat target/cp.txt)" @"$out/sources.txt" 2>&1 | grep -v '^Note:' > "$out/errors.txt"
echo "$(grep -c 'error:' "$out/errors.txt") errors in $out/errors.txt"
