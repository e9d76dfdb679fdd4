#!/usr/bin/env bash
# Puts the AARs that Maven copied onto the class paths (main ones in target/classes, test-only ones in
# target/test-classes), then makes the R classes and the resource package with Debian's aapt, and
# writes the configuration that Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/r-gen" "$t/generated-sources/r-app" "$t/generated-sources/r-libs"
mkdir -p "$t/aar" "$t/r-gen" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets" \
    "$t/generated-sources/r-app" "$t/generated-sources/r-libs"

res=() packages=()
for aar in "$t"/aar-main/*.aar "$t"/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    [[ -d $dir ]] && continue
    unzip -qo "$aar" -d "$dir"
    dest=$t/classes
    [[ -f $t/aar-main/$name.aar ]] || dest=$t/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' >/dev/null
    done
    [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]] || continue
    # aapt v1 reads none of these aapt2 forms: bare <id/> items, formats on redeclared android:
    # attributes, and forward @id references in layouts.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" -J "$t/r-gen" -F "$t/bearing.ap_"

# kotlinc parses only the app's R; the large library R classes go to a folder that javac alone compiles.
mkdir -p "$t/generated-sources/r-app/com/pelnenix/bearing"
mv "$t/r-gen/com/pelnenix/bearing/R.java" "$t/generated-sources/r-app/com/pelnenix/bearing/"
cp -r "$t/r-gen/." "$t/generated-sources/r-libs/"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/bearing.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$t/assets
android_custom_package=com.pelnenix.bearing
EOF
