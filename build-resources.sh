#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that copy-dependencies put in target/aar, packs
# the app's resources and assets with theirs through Debian's aapt, compiles the R classes and puts
# every AAR's classes on the class path (androidx.test's into the test classes).
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/gen
mkdir -p $t/aar-x $t/gen $t/classes $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aar/*.aar; do
  dir=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  case $dir in */monitor-*|*/espresso-idling-resource-*) dest=$t/test-classes ;; *) dest=$t/classes ;; esac
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$dest"
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/gen -F $t/app.ap_
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
echo "android_resource_apk=$PWD/$t/app.ap_" > $t/test-classes/com/android/tools/test_config.properties
