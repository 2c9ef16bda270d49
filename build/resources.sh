#!/usr/bin/env bash
# Android's part of the Maven build (run by pom.xml in generate-sources, from the project's root):
# unpacks the AARs that Maven copied to target/aars, merges their classes into target/aar-classes,
# merges stubs/AndroidManifest.xml into the app's manifest, runs Debian's aapt over our res/ and
# the libraries' res/ to make the R classes and the resource apk, and writes the test config that
# Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# the support library 28 and android.arch AARs lend their classes only: their res clash with AndroidX
CLASSES_ONLY='^(support-.*-28\.0\.0|runtime-1\.1\.1)$'

mkdir -p "$T/aar" "$T/aar-classes" "$T/generated-sources/r" "$T/generated-test-resources/com/android/tools"
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/aar-classes"; fi
    done
    touch "$dir/.unpacked"
  fi
  [[ "$name" =~ $CLASSES_ONLY ]] && continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# support library classes use the R of their own packages
packages+=(android.support.compat android.support.coreui android.support.coreutils)
# the chat SDK stand-in's resources (stubs/res) are its R's
packages+=(com.qualerex.sdk.chat)

# the stand-ins' manifest entries go into the app's <application>
manifest="$T/AndroidManifest.xml"
python3 - "$manifest" <<'EOF'
import os, re, sys
app = open('src/main/AndroidManifest.xml').read()
if os.path.exists('stubs/AndroidManifest.xml'):
    stub = open('stubs/AndroidManifest.xml').read()
    entries = re.search(r'<application[^>]*>(.*)</application>', stub, re.S).group(1)
    i = app.rindex('</application>')
    app = app[:i] + entries + app[i:]
open(sys.argv[1], 'w').write(app)
EOF

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^de\.solrivel\.solrivel$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${res[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
# the first commit's me/codeboy/android/filterflowlayout/R.java is the only R of that package
rm -f "$T/generated-sources/r/me/codeboy/android/filterflowlayout/R.java"

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$manifest
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=de.solrivel.solrivel
EOF
