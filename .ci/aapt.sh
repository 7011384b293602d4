#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes into target/classes, and has Debian's aapt make R for the app,
# com.ixsanix.game and every AAR, and the resource APK that Robolectric loads.
# $1: the framework-res.apk to build against.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
res=()
pkgs=com.ixsanix.game
mkdir -p $t/classes $t/generated-sources/r
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -q -o "$d/classes.jar" -d $t/classes
    fi
    if [ -d "$d/res" ]; then
        # aapt 1 can't read <id name="x"/>
        { grep -rl "<id name=" "$d/res" || true; } | xargs -r sed -i -E 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g'
        res+=(-S "$d/res")
    fi
    pkgs+=":$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
    --extra-packages "$pkgs" -I "$1" -J $t/generated-sources/r -F $t/resources.ap_
