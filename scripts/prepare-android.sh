#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries that copy-dependencies put in
# target/aar, makes their resources readable by Debian's aapt 1, generates the R classes and the
# resource package with aapt, puts the libraries' classes on the class path and writes Robolectric's
# test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
unpacked="$target/aar-unpacked"
rm -rf "$unpacked" "$target/generated-sources/aapt"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"

res_args=()
packages=()
for aar in "$target"/aar/*/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$unpacked/$name"
  unzip -qo "$aar" -d "$dir"
  # Robolectric's own AARs hold test classes; the app's libraries go on the main class path.
  case "$name" in
    monitor|espresso-idling-resource) classes="$target/test-classes" ;;
    *) classes="$target/classes" ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  if [ -d "$dir/res" ]; then
    rm -rf "$dir"/res/*-v3[1-6]
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -CSD -0pi -e '
      s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
      s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
      s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
    ' {} +
    find "$dir/res" \( -path '*/layout*' -o -path '*/xml*' \) -name '*.xml' -exec perl -CSD -pi -e 's/\@id\//\@+id\//g' {} +
    res_args+=(-S "$dir/res")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.example.myapplication
PROPS
