#!/bin/sh
# Unpacks the support library's .aar files (classes.jar onto the classpath) and lets aapt make R
# and the binary resources (target/resources.ap_) that Robolectric loads. Run by Maven (antrun).
set -e
mkdir -p target/classes target/test-classes target/generated-sources/r
for a in target/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  case $d in */monitor|*/espresso-idling-resource) out=target/test-classes ;; *) out=target/classes ;; esac
  unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S target/aar/appcompat-v7/res -S target/aar/design/res -S target/aar/recyclerview-v7/res -S target/aar/transition/res \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.transition \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
