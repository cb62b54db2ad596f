#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths,
# links the app's and the AARs' resources with aapt (R.java and a resources apk) and writes
# Robolectric's test_config.properties.  Called by pom.xml in generate-sources.
set -e
base="$1"; target="$2"; framework="$3"
exploded="$target/aar-exploded"
rm -rf "$exploded" "$target/generated-sources/r" "$target/test-aar-classes"
mkdir -p "$exploded" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

res_args=()
packages=()
for scope in main test; do
  [ -d "$target/aar/$scope" ] || continue
  for aar in $(find "$target/aar/$scope" -name '*.aar' | sort); do
    name=$(basename "$aar" .aar)
    dir="$exploded/$name"
    [ -d "$dir" ] && continue   # the test scope repeats the main AARs
    unzip -q -o "$aar" -d "$dir"
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-aar-classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt v1 knows no <id name="x"/> in values files
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

config="$target/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.quatafen.tt
EOF
