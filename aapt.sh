#!/usr/bin/env bash
# Android half of the Maven build (run by maven-antrun-plugin at generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into
# target/classes (those of the test AARs in target/test-aars into target/test-classes), and runs Debian's aapt over the app's resources and those of the AARs whose
# classes read their own R. Out: target/generated-sources/r (R.java) and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/test-aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
done
for a in $T/test-aars/*.aar; do
    unzip -qo "$a" classes.jar -d $T/test-aar && unzip -qo $T/test-aar/classes.jar -d $T/test-classes
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
res=() pkgs=()
for n in com.android.support.recyclerview-v7 com.soundcloud.android.android-crop com.akexorcist.RoundCornerProgressBar \
         com.android.support.support-compat com.android.support.coordinatorlayout; do
    res+=(-S "$T/aar/$n/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$n/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
