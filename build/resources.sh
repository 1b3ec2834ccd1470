#!/bin/bash
# Resource step of the build: unpacks the AARs' classes onto the class path, makes the R classes
# and the resource apk with Debian's aapt, and tells Robolectric where they are.
set -e
T=${1:-target}
cd "$(dirname "$0")/.."
mkdir -p $T/classes $T/generated-sources/r $T/classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for f in $T/aars/*.aar; do
  d=${f%.aar}; [ -d "$d" ] || unzip -qo "$f" -d "$d"
done
for aar in $T/aars/*/; do
  [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.unpacked" ] && unzip -qo "$aar/classes.jar" -d $T/classes -x 'META-INF/*' && touch "$aar/.unpacked"
  if [ -d "$aar/res" ]; then
    # aapt 1 rejects <id name=.../> in values files
    find "$aar/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
    res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(com.netease.yunxin.meeting.sdk)
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
EOP
