#!/bin/bash
# Does the Android part of the Maven build (run by pom.xml in generate-sources):
#  1. runs Jetifier (copied to target/jetifier) over the AARs that Maven copied to target/aars,
#     then unpacks them: their classes go to target/classes, their res folders to aapt;
#  2. runs Debian's aapt: R.java for the app, the libraries and every AAR package, and the resource
#     table target/app.ap_;
#  3. writes the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p $T/aar $T/classes $T/generated-sources/r
if [ ! -d $T/aars-jetified ]; then
  rm -rf $T/aars-jetifying && mkdir -p $T/aars-jetifying
  java -cp "$T/jetifier/*" build/Jetify.java $(for aar in $T/aars/*.aar; do echo "$aar $T/aars-jetifying/$(basename "$aar")"; done)
  mv $T/aars-jetifying $T/aars-jetified
fi
RES_ARGS=(-S src/main/res)
PACKAGES=(com.evrirex.ui_mvplibrary com.zaaach.citypicker)
for aar in $T/aars-jetified/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt v1 does not know the short <id name="x"/> tag of newer AARs.
    [ -f "$dir/res/values/values.xml" ] && sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --auto-add-overlay -I $FRAMEWORK -F $T/app.ap_ \
  --extra-packages "$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd:)"

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.melrono.love
EOF
