#!/bin/sh
# Merges AAR resources with src/main/res via aapt1, generates library R classes, unpacks AAR classes.
set -e
T=${1:-$PWD/target}; S=""; P=""
rm -rf $T/gen $T/res.ap_; mkdir -p $T/gen $T/classes $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
  if [ -d $d/res ]; then
    # aapt1 (API 29) compatibility: no android:lStar (API 31) -> private attr with the same R field name,
    # aapt2-only short <id name=..>, and redeclared formats of android: attrs.
    find $d/res -path '*/values*/*.xml' | xargs -r sed -i -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' \
      -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/'
    S="$S -S $d/res"
  fi
  if [ -s $d/R.txt ]; then P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
aapt package -f --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/res.ap_ -m -J $T/gen --extra-packages ${P#:}
rm -f $T/gen/com/garlenor/nanshanbbx/R.java   # the app package keeps its checked-in R
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.garlenor.nanshanbbx\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/res.ap_" > $T/test-classes/com/android/tools/test_config.properties
