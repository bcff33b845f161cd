#!/usr/bin/env bash
# Unpacks the AAR/apklib libraries, pins the ids of the given R.java with a public.xml and runs aapt.
# Usage: resources.sh <target dir> <framework-res.apk>
set -eu
cd "$(dirname "$0")/.."
target=$1 framework=$2 aar=$1/aar gen=$1/generated-sources/r pub=$1/public-res
mkdir -p "$target/classes" "$target/test-classes" "$gen" "$pub/values" "$aar/x"
extract() { # aar file, classes dir
  local dir=$aar/x/$(basename "$1" .aar)
  rm -rf "$dir"; unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
  [ "$2" = "$target/classes" ] && [ -d "$dir/res" ] && echo "-S $dir/res" >> "$aar/res.txt" || true
}
: > "$aar/res.txt"
for f in "$aar"/main/*.aar; do extract "$f" "$target/classes"; done
for f in "$aar"/test/*.aar; do [ -f "$aar/main/${f##*/}" ] || extract "$f" "$target/test-classes"; done
rm -rf "$aar/pulltorefresh"; unzip -qo "$aar"/main/*.apklib -d "$aar/pulltorefresh"
echo "-S $aar/pulltorefresh/res" >> "$aar/res.txt"
# Pin every R.type.name that the sources use, and that a res folder defines, to its value in the given R.java.
dirs="src/main/res $aar/pulltorefresh/res $(sed 's/-S //' "$aar/res.txt")"
grep -rhoE '\bR\.[a-z]+\.[A-Za-z0-9_]+' --include=*.java src/main/java stubs/libs | grep -v '^R\.styleable' | sort -u |
while IFS=. read -r _ type name; do
  value=$(awk -v t="$type" -v n="$name" '$0 ~ "class " t " " {in_t=1; next} in_t && /^    }/ {in_t=0}
    in_t && $0 ~ "int " n "=" {sub(/.*=/, ""); sub(/;.*/, ""); print}' src/main/java/tv/obvonix/R.java)
  [ -n "$value" ] || continue
  dotted=$name; [ "$type" = style ] && dotted=${name//_/.}
  if [ "$type" = id ]; then echo "<item type=\"id\" name=\"$name\"/>"
  else found=
    for d in $dirs; do
      ls "$d"/$type*/"$name".* >/dev/null 2>&1 && found=1
      grep -qsE "<[a-z-]+ name=\"$dotted\"" "$d"/values*/*.xml && found=1
    done
    [ -n "$found" ] || continue
  fi
  echo "<public type=\"$type\" name=\"$dotted\" id=\"$value\"/>"
done > "$aar/public.txt"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$aar/public.txt"; echo '</resources>'; } > "$pub/values/public.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -S "$pub" -S src/main/res \
  $(cat "$aar/res.txt") -J "$gen" --extra-packages android.support.v7.appcompat:com.handmark.pulltorefresh.library \
  -F "$target/resources.ap_"
rm -f "$gen/tv/obvonix/R.java"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=tv.obvonix\n' \
  "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
