#!/usr/bin/env bash
# The Android build steps that Maven lacks; pom.xml runs this at generate-sources, after it has
# copied each .aar dependency into target/aar. It unpacks them, puts the libraries' classes on the
# classpath, packages the resources with Debian's aapt into target/resources.apk, generates the
# libraries' R classes (com.calsatix.R and androidx.fragment.R are committed) and points
# Robolectric at the APK.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
resources=(-S src/main/res)
packages=()
for aar in target/aar/*.aar; do
    library=${aar%.aar}
    rm -rf "$library" && unzip -q "$aar" -d "$library"
    if [ -f "$library/classes.jar" ]; then
        unzip -qo "$library/classes.jar" -d target/classes
    fi
    if [ -d "$library/res" ]; then
        resources+=(-S "$library/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$library/AndroidManifest.xml")
        if [ "$package" != androidx.fragment ]; then
            packages+=("$package")
        fi
    fi
done
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --custom-package "${packages[0]}" --extra-packages "$extra" \
    -F target/resources.apk
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$base/target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_custom_package=com.calsatix
PROPERTIES
