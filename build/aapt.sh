#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied into target/aar. Unpacks each,
# puts each AAR's classes on the class path, compiles all resources with Debian's aapt into
# target/app.ap_, writes the R classes and the config that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-libs $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=
for f in $t/aar/*.aar; do
  name=$(basename "$f" .aar)
  d=$t/aar/$name
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
for f in $t/aar-test/*.aar; do
  unzip -p "$f" classes.jar > $t/test-libs.jar && unzip -qo $t/test-libs.jar -d $t/test-libs -x 'META-INF/*' 2>/dev/null
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  --auto-add-overlay --extra-packages "$pkgs" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.solvarix.healthwatcher
PROPS
