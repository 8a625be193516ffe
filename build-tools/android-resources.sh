#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path,
# compiles the app's and the libraries' resources with Debian's aapt, generates the R classes
# (the app's and each library's) and writes the config that Robolectric reads.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
un=$t/aar-unpacked
rm -rf "$un" "$t/generated-sources/r" "$t/r-symbols"
mkdir -p "$un" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/r-symbols"

libres=()
libs=()
for aar in "$t"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  d=$un/$name
  unzip -q -o "$aar" -d "$d"
  jar=$d/classes.jar
  if [[ $name == floatingactionbutton-* ]]; then
    # Built against the old support library: move its references to the androidx names.
    printf '%s\n' 'rule android.support.v7.widget.** androidx.recyclerview.widget.@1' \
      'rule android.support.annotation.** androidx.annotation.@1' > "$d/rules.txt"
    java -cp "$t/tools/*" org.pantsbuild.jarjar.Main process "$d/rules.txt" "$jar" "$d/classes-androidx.jar"
    jar=$d/classes-androidx.jar
  fi
  [[ -f $jar ]] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null
  for extra in "$d"/libs/*.jar; do [[ -f $extra ]] && unzip -q -o "$extra" -d "$t/classes" -x 'META-INF/*' 2>/dev/null; done
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    # aapt v1 rejects some library resources as they come.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" \( -path '*/layout*/*.xml' -o -path '*/menu*/*.xml' \) -exec sed -i 's#@id/#@+id/#g' {} +
    libres+=(-S "$d/res")
  fi
  if [[ -s $d/R.txt ]]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    libs+=("$pkg=$d/R.txt")
  fi
done
for aar in "$t"/aars/test/*.aar; do
  [[ -f $aar ]] || continue
  d=$un/test-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [[ -f $d/classes.jar ]] && unzip -q -o "$d/classes.jar" -d "$t/test-classes" -x 'META-INF/*' 2>/dev/null
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
  -A src/main/assets -I "$framework" -J "$t/generated-sources/r" \
  --output-text-symbols "$t/r-symbols" -F "$t/eltara.ap_"
python3 build-tools/library-r.py "$t/r-symbols/R.txt" "$t/generated-sources/r" "${libs[@]}"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/eltara.ap_
android_custom_package=com.eltara.app
PROPS
