#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path (target/classes), makes R and the
# resource table with Debian's aapt, the https key of the backend replacement and Robolectric's
# test_config.properties. Run by Maven (generate-sources), from the project root.
set -e
T=target
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for aar in $T/aarfiles/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aars/$name
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
    done
    touch "$d/.done"
  fi
done
pkgs=""; res=""
for d in $T/aars/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
  [ -d "$d/res" ] && res="$res -S $d/res"
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml \
  -S src/main/res $res $assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
if [ ! -f $T/backend.p12 ]; then
  hosts=$(grep -v '^#' stubs/server/hosts | awk '{print "dns:"$2}' | paste -sd, -)
  keytool -genkeypair -keystore $T/backend.p12 -storetype PKCS12 -storepass backend -keypass backend \
    -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example -ext "SAN=$hosts" >/dev/null 2>&1
fi
root=$(pwd)
{
  echo "android_resource_apk=$root/$T/resources.ap_"
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.sj33333.enterprises.nanzhuang"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$root/src/main/assets"; fi
} > $T/test-classes/com/android/tools/test_config.properties
