#!/usr/bin/env bash
# Links the app's resources with those of the AndroidX AARs through Debian's aapt (v1): R classes
# for the compiler, target/perfectbooster.ap_ for Robolectric, and the AARs' classes in
# target/classes. Maven runs it in generate-sources, after copying the AARs to target/aars.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aar
gen=target/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" target/classes
res=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name="x"/> nor a format on an android: attr of a declare-styleable.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]+"#\1#g' \
            -e 's#<attr format="[^"]+"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F target/perfectbooster.ap_
