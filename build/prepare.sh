#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (classes into target/classes,
# androidx.test:monitor into target/test-classes) and runs Debian's aapt to make R and target/res.ap_.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/gen"
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo ../"$name".aar)
  fi
  dest="$T/classes"; [ "$name" = monitor ] && dest="$T/test-classes"
  [ -f "$dir/classes.jar" ] && (cd "$dest" && unzip -qo ../aar/"$name"/classes.jar )
done
res_args=()
pkgs=
for lib in recyclerview-v7:android.support.v7.recyclerview cardview-v7:android.support.v7.cardview \
           appcompat-v7:android.support.v7.appcompat zxing-android-embedded:com.google.zxing.client.android; do
  res_args+=(-S "$T/aar/${lib%%:*}/res")
  pkgs="${pkgs:+$pkgs:}${lib#*:}"
done
aapt package -f -m -J "$T/gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/res.ap_" --auto-add-overlay \
  --custom-package com.symetor.ecpmobile.ynt --extra-packages "$pkgs"
# The manifest declares a permission, so aapt also writes a Manifest class; the app's own is in src.
rm -f "$T/gen/com/symetor/ecpmobile/ynt/Manifest.java"
# liblightCryptNDK stand-in (stubs/lightcrypt, see its top comment): built for this JVM into target/native,
# where surefire's java.library.path points.
if compgen -G "stubs/lightcrypt/*.c" >/dev/null; then
  jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  mkdir -p "$T/native"
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$T/native/liblightCryptNDK.so" stubs/lightcrypt/*.c
fi
