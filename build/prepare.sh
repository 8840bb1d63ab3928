#!/bin/bash
# Unpacks the AAR dependencies and makes R classes and the resource apk with aapt v1 (no Android SDK here).
# Usage: prepare.sh <basedir> <build directory>
set -e
base="$1"; out="$2"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/assets"
res_args=(); pkgs=()
for kind in main test; do
  dest=classes; [ "$kind" = test ] && dest=test-classes
  for a in "$out/aars-$kind"/*.aar; do
    [ -e "$a" ] || continue
    d="$out/aar/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/$dest" -x 'META-INF/*'
      # Kotlin finds top-level functions of a library through its META-INF/*.kotlin_module
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$out/$dest" >/dev/null 2>&1 || true
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out/$dest" -x 'META-INF/*'; done
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e \
          's/<id name=/<item type="id" name=/g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g; s#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr $1#g; s#"\@id/#"\@+id/#g'
      fi
      [ -d "$d/assets" ] && cp -r "$d/assets/." "$out/assets/"
    fi
    [ "$kind" = main ] || continue
    if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    elif [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$out/assets/"
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -I "$fw" -A "$out/assets" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
find "$out/generated-sources/r" -name R.java -print0 | xargs -0 perl -0pi -e 's#/\*.*?\*/##gs; s#^\s*//.*\n##mg; s#^\s*\n##mg'
