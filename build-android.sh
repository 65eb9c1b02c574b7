#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources: unpacks the aar
# dependencies onto the classpath, makes R and the resource package with aapt,
# tells Robolectric where they are, and makes the stand-in theme server's
# certificate for theme-store.example, which the tests trust.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=(); packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  unzip -qo "$aar" -d "$dir"
  case "$name" in
    monitor-*|espresso-idling-resource-*) dest="$T/test-classes" ;;
    *) dest="$T/classes" ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=in.jallario.uwte.trial
PROPS
[ -f "$T/theme-store.p12" ] || keytool -genkeypair -alias theme-store -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=theme-store.example -ext SAN=dns:theme-store.example,dns:www.theme-store.example \
  -storetype PKCS12 -keystore "$T/theme-store.p12" -storepass themestore
