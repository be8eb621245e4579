#!/usr/bin/env bash
# Packages the app's resources with the AARs' resources through Debian's aapt (v1), writes the R
# classes, and unpacks the AARs' classes onto the main and test class paths.
# Usage: android-build.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
aars=$target/aar; res=$target/aar-res; gen=$target/generated-sources/r
mkdir -p "$aars" "$res" "$gen" "$target/classes" "$target/test-classes" "$target/ids/values"

unpack() { # <aar> <classes dir>
    local name dir
    name=$(basename "$1" .aar); dir=$aars/$name
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    true
}

packages=
sources=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    unpack "$aar" "$target/classes"
    dir=$aars/$name
    if [ -d "$dir/res" ]; then
        rm -rf "$res/$name"; cp -r "$dir/res" "$res/$name"
        # aapt v1: <id> tags in values and format= on android: attributes are not accepted
        find "$res/$name" -path '*/values*/*.xml' -exec sed -E -i \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr[^>]*name="android:[^"]*")\s+format="[^"]*"#\1#g' \
            -e 's#(<attr[^>]*)format="[^"]*"(\s+name="android:[^"]*")#\1\2#g' {} +
        sources+=(-S "$res/$name")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # a library whose code reads its own R needs that R class at run time
    if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && { unzip -p "$dir/classes.jar" || true; } | grep -aqF "${pkg//.//}/R\$"; then
        packages=${packages:+$packages:}$pkg
    fi
done
for aar in "$target"/test-aar-files/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done

# Forward @id references: one overlay that declares every id named in any resource XML.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$base/src/main/res" "$res" 2>/dev/null | sed -E 's#@\+?id/##' | sort -u \
        | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$target/ids/values/ids.xml"

material=(); others=()
for s in "${sources[@]}"; do
    case "$s" in -S) ;; *material*) material+=(-S "$s") ;; *) others+=(-S "$s") ;; esac
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${material[@]}" "${others[@]}" -S "$target/ids" -I "$framework" -J "$gen" \
    --extra-packages "$packages" -F "$target/app-resources.apk" $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets")
