#!/usr/bin/env bash
# Makes the Android parts that Maven can't: puts the AARs' classes on the class path, generates R
# with Debian's aapt from src/main/res and the AARs' res, packages the resource apk and tells
# Robolectric where the manifest and the resources are.
# Usage: recursos.sh TARGET_DIR (the AARs are in TARGET_DIR/aar, copied by maven-dependency-plugin)
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
libs=$target/aar-libs
mkdir -p "$libs" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
paquetes=()
for aar in "$target"/aar/*.aar; do
  nombre=$(basename "$aar" .aar)
  dir=$libs/$nombre
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    # aapt1 rejects <id name=".."/>, which newer AARs use in their values.
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${paquetes[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/recursos.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROP
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/recursos.apk
android_custom_package=com.pelvebex.template
PROP
