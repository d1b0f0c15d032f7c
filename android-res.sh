#!/bin/sh
# generate-sources step (run by exec-maven-plugin after maven-dependency-plugin copied every AAR to
# target/aar): puts each AAR's classes.jar into target/classes, runs aapt once over the app's and all
# AARs' res/ -> R.java for the app and every library package (target/r, compiled by Maven) plus the
# resources APK, and writes Robolectric's com/android/tools/test_config.properties.
set -e
T=$PWD/target M=src/main/AndroidManifest.xml
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
res="-S src/main/res" pkgs=""
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && pkgs="$pkgs:$(pkg $d/AndroidManifest.xml)"
done
[ -d src/main/assets ] && res="$res -A src/main/assets"
mkdir -p $T/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $M -I /usr/share/android-framework-res/framework-res.apk \
  $res -J $T/r --extra-packages ${pkgs#:} -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  $PWD/$M $T/resources.ap_ $(pkg $M) > $T/test-classes/com/android/tools/test_config.properties
