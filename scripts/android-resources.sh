#!/usr/bin/env bash
# Build step run by Maven in generate-sources. Maven puts no AAR on a class path, so this opens the
# AARs copied to target/aar, unpacks their classes into target/classes (Robolectric's test AARs into
# target/test-classes), and compiles the app's resources with theirs through Debian's aapt against
# framework-res.apk into R classes and the resource table that Robolectric loads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-open" "$T/generated-sources/r" "$T/lstar" "$T/resources.ap_"
mkdir -p "$T/aar-open" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/lstar/res/values"

res_dirs=()
packages=()
open_aar() {
    local aar=$1 classes=$2 dir
    dir="$T/aar-open/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d "$classes"
    for jar in "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # The AARs' resources are written for aapt2; these are the forms aapt1 rejects.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:([^"]*)"/<attr name="android:\1"/g' \
            -e 's/<attr name="android:([^"]*)" format="[^"]*"/<attr name="android:\1"/g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_dirs+=(-S "$dir/res")
        local package
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx.fragment's R is committed with the app's sources.
        if [ "$package" != androidx.fragment ]; then packages+=("$package"); fi
    fi
}
for aar in "$T"/aar/main/*.aar; do open_aar "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do
    if [ ! -e "$T/aar/main/$(basename "$aar")" ]; then open_aar "$aar" "$T/test-classes"; fi
done

# core 1.7+ uses android:lStar (API 31), which the API 29 framework lacks: a one-attribute
# package supplies it under the id it has in later SDKs.
echo '<manifest package="android"/>' > "$T/lstar/AndroidManifest.xml"
cat > "$T/lstar/res/values/attrs.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -I "$FRAMEWORK" \
    -F "$T/lstar/lstar.apk" 2>/dev/null

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I "$FRAMEWORK" -I "$T/lstar/lstar.apk" -S src/main/res "${res_dirs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' || true
test -s "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.homeinvent
EOF
