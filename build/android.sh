#!/usr/bin/env bash
# Android build steps Maven lacks: puts the AARs' classes on the class paths, links the resources
# of the app and the AARs with aapt (R classes + target/resources.ap_), and writes Robolectric's
# test_config.properties for each program (current app and version one).
set -euo pipefail
FRAMEWORK_RES=$1
T=${2:-target}
PKG=com.norvara.eshool_driver
mkdir -p $T/classes $T/test-classes $T/aar/x $T/generated-sources/aapt

unpack() { # $1: aar, $2: class folder
  local d=$T/aar/x/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qqo "$j" -x "module-info.class" "META-INF/*" -d "$2" 2>/dev/null || true; }
  done
  return 0
}

RES=(-S src/main/res)
EXTRA=()
for aar in $(find $T/aar/main -name '*.aar' | sort); do
  unpack "$aar" $T/classes
  d=$T/aar/x/$(basename "$aar" .aar)
  if [ -d "$d/res" ]; then
    # aapt2-only syntax that aapt v1 rejects, rewritten to the same resources
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' \
      -e 's#="@id/#="@+id/#g' {} +
    RES+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an AAR whose R class the sources already hold gets no second one
  if [ -s "$d/R.txt" ] && [ ! -f "src/main/java/${pkg//.//}/R.java" ]; then
    EXTRA+=("$pkg")
  fi
done
# the stand-ins of stubs/ win over the AAR classes they replace
for f in $(cd stubs && find . -name '*.java'); do rm -f "$T/classes/${f%.java}.class" "$T/classes/${f%.java}"\$*.class; done
for aar in $(find $T/aar/test -name '*.aar' | sort); do
  [ -f "$T/aar/main/${aar#$T/aar/test/}" ] || unpack "$aar" $T/test-classes
done

EXTRA_PKGS=$(IFS=:; echo "${EXTRA[*]}")
# one resource package per program: Robolectric reads the package's own manifest too
for v in v2:src/main/AndroidManifest.xml v1:src/main/v1/AndroidManifest.xml; do
  n=${v%%:*} m=$PWD/${v#*:}
  aapt package -f -m --auto-add-overlay -M "$m" -I "$FRAMEWORK_RES" "${RES[@]}" -A src/main/assets \
    --extra-packages "$EXTRA_PKGS" -J $T/generated-sources/aapt -F $T/resources-$n.ap_
  mkdir -p $T/robolectric-$n/com/android/tools
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
    "$T/resources-$n.ap_" "$m" $PKG > $T/robolectric-$n/com/android/tools/test_config.properties
done
