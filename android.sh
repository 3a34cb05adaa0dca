#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and builds R and the resource APK with aapt2.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/flat && mkdir -p $T/aar $T/flat $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  unzip -q -o "$a" -d $T/aar/$n
  [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $T/classes
  for j in $T/aar/$n/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  # Debian's framework-res.apk is API 29: drop what needs the attributes of newer platforms.
  rm -rf $T/aar/$n/res/*-v3[0-9]
  [ -d $T/aar/$n/res/values ] && sed -i '/android:lStar/d' $T/aar/$n/res/values/*.xml
  if [ -d $T/aar/$n/res ] && [ -n "$(ls -A $T/aar/$n/res)" ]; then
    aapt2 compile --dir $T/aar/$n/res -o $T/flat/$n.zip
    pkgs+=("$(grep -o 'package="[^"]*"' $T/aar/$n/AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  fi
done
pkgs+=(com.norrator com.norrator.base com.norrator.fragment app.lottery)
aapt2 compile --dir src/main/res -o $T/flat/app.zip
args=()
for z in $T/flat/*.zip; do [ "$z" != $T/flat/app.zip ] && args+=(-R "$z"); done
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml --auto-add-overlay "${args[@]}" -R $T/flat/app.zip \
  --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -o $T/resources.ap_
# The styleable index that the dropped android:lStar had now stands for the library's own lStar.
sed -i 's/\(public static final int ColorStateListItem_lStar=\([0-9]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\2;/' $(grep -rl ColorStateListItem_lStar $T/generated-sources/r)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
P
# TLS for the stub lottery server: a key for the hosts that the code names, and a trust store holding its certificate.
if [ ! -f $T/stub-trust.p12 ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=lottery.example -validity 3650 \
    -ext SAN=dns:lottery.example,dns:lottery.com.tw,dns:draws.example \
    -keystore $T/stub-server.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass
  keytool -exportcert -alias stub -keystore $T/stub-server.p12 -storepass stubpass -file $T/stub.cer
  keytool -importcert -noprompt -alias stub -file $T/stub.cer -keystore $T/stub-trust.p12 -storetype PKCS12 -storepass stubpass
fi
