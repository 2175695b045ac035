#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR libraries onto the class path, makes R with aapt
# (the app's R and one R per library package), and points Robolectric at the manifest and resources.
# Usage: android-build.sh <project dir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1 out=$2 framework=$3
pkg=com.sabpaisa.gateway.android.sdk
lib=$out/aar gen=$out/generated-sources/r
mkdir -p "$lib" "$gen" "$out/classes" "$out/test-classes" "$out/rtxt"

# Unpacks one AAR and copies its classes into the given class folder.
unpack() {
  local aar=$1 dest=$2 dir=$lib/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # aapt v1 rejects <id name=".."/> and a format on a re-declared android: attr in AAR values
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    fi
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
  done
  return 0
}

res=()
for aar in "$out"/aars/*.aar; do
  unpack "$aar" "$out/classes"
  d=$lib/$(basename "$aar" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
for aar in "$out"/test-aars/*.aar; do
  [ -f "$out/aars/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  --custom-package "$pkg" -J "$gen" --output-text-symbols "$out/rtxt" -F "$out/res.ap_"

# One R per library package, holding that library's symbols with the app's final ids.
declare -A seen=()
for d in "$lib"/*/; do
  [ -f "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$pkg" ] || continue
  seen[$p]+="$d/R.txt "
done
for p in "${!seen[@]}"; do
  f=$gen/${p//.//}/R.java
  mkdir -p "$(dirname "$f")"
  # shellcheck disable=SC2086
  awk -v pkg="$p" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 " " $3; if ((k in val) && !(k in done)) { done[k] = 1; n[$2]++; line[$2, n[$2]] = sprintf("    public static %s %s = %s;", $1, $3, val[k]) } }
    END {
      print "package " pkg ";\npublic final class R {"
      for (c in n) { print "  public static final class " c " {"; for (i = 1; i <= n[c]; i++) print line[c, i]; print "  }" }
      print "}"
    }' "$out/rtxt/R.txt" ${seen[$p]} > "$f"
done

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/res.ap_
android_custom_package=$pkg
EOF
