#!/usr/bin/env bash
# Unpacks the AndroidX/Material AARs (classes, resources, manifests) and runs Debian's aapt to make R
# for the app and every library package, and resources.ap_ for Robolectric. Called by Maven (antrun).
# Usage: android-prepare.sh TARGET_DIR [r]   ("r": only run aapt again, after a change in src/main/res)
set -eu
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$target"
if [ "${2:-}" != r ]; then
  rm -rf aar && mkdir -p aar classes test-classes
  for f in aar-files/*.aar; do
    name=$(basename "$f" .aar)
    mkdir -p "aar/$name" && unzip -qo "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "aar/$name" 2>/dev/null || true
  done
  for f in aar-test-files/*.aar; do
    [ -e "$f" ] || continue
    unzip -p "$f" classes.jar > monitor-classes.jar && unzip -qo monitor-classes.jar -d test-classes -x 'META-INF/*' 2>/dev/null || true
  done
  for d in aar/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*' 2>/dev/null || true
    # aapt v1 reads no aapt2 syntax: rewrite <id name=".."/> and <attr format=".." name="android:..">
    for v in "$d"res/values*/*.xml; do
      [ -f "$v" ] || continue
      sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' "$v"
    done
  done
fi
res=() pkgs=()
for d in aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p generated-sources
tmp=$(mktemp -d "$target/generated-sources/r.XXXXXX")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$tmp" -F "$tmp.ap_"
# R is compiled here, not as a source root: the Kotlin compiler would take R's packages (androidx.core ...)
# for source packages and no longer see the libraries' classes in them
find "$tmp" -name '*.java' > "$tmp.list" && javac -nowarn -encoding UTF-8 -d classes @"$tmp.list" && rm "$tmp.list"
# swap in the new R and resources at once, so that a compile running beside this sees one whole set
mv "$tmp.ap_" resources.ap_
old=$(readlink generated-sources/r || true)
rm -rf generated-sources/r.link && ln -s "$(basename "$tmp")" generated-sources/r.link && mv -T generated-sources/r.link generated-sources/r
[ -n "$old" ] && rm -rf "generated-sources/$old"
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.midero.wellaBex\n' \
  "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
