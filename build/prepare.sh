#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that maven-dependency-plugin copied into
# target/aars (classes into target/classes, or target/test-classes for the test ones) and runs
# Debian's aapt over the app's resources and theirs, writing R classes for the app and every AAR
# package into target/generated-sources/r and the compiled resources into target/res.apk.
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes
res=()
pkgs=()
for aar in $t/aars/main/*.aar $t/aars/test/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case $aar in
        */test/*) out=$t/test-classes ;;
        *) out=$t/classes
           [ -d "$dir/res" ] && res+=(-S "$dir/res")
           pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")") ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I "$framework" -F $t/res.apk
