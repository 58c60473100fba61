#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): unpacks the AAR dependencies that Maven copied to
# target/aar, puts their classes on the class path and runs Debian's aapt over the app's and the
# libraries' resources, giving R.java files and the resource apk that Robolectric reads.
set -euo pipefail
target_sdk=$1
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
rm -rf "$t/aar-x" "$t/generated-sources/r" "$t/generated-sources/ids"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes"

res_args=()
packages=()
for aar in "$t"/aar/test/*.aar "$t"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  scope=$(basename "$(dirname "$aar")")
  if [ "$scope" = test ] && [ -e "$t/aar/main/$name.aar" ]; then continue; fi
  out=$t/aar-x/$name
  mkdir -p "$out"
  unzip -qo "$aar" -d "$out"
  classes=$t/classes
  [ "$scope" = test ] && classes=$t/test-classes
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
  done
  [ "$scope" = test ] && continue
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    # aapt v1 reads only the older forms of some resource declarations
    find "$out/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
    find "$out/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
      -e 's#<attr name="android:lStar"\s*/>##g' {} +
    find "$out/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$out/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# the app's resource ids stand in the R$*.java pieces (kept out of javac); aapt reads them as public.xml
pieces=$top/src/main/java/com/lordanor/firevpn
mkdir -p "$t/generated-sources/ids/values"
{
  echo '<resources>'
  for type in array color drawable font id layout menu mipmap raw string style xml; do
    sed -n -E "s#^\s*public static int (\w+)=(0x7f\w+);#    <public type=\"$type\" name=\"\1\" id=\"\2\"/>#p" "$pieces/R\$$type.java"
  done
  sed -n -E 's#^\s*public static int (\w+)=0x7f\w+;#    <item type="id" name="\1"/>#p' "$pieces/R\$id.java"
  echo '</resources>'
} > "$t/generated-sources/ids/values/public.xml"

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay --no-crunch --min-sdk-version 21 --target-sdk-version "$target_sdk" \
  -M "$top/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$top/src/main/res" -S "$t/generated-sources/ids" "${res_args[@]}" -J "$t/generated-sources/r" "${extra[@]}" -F "$t/resources.ap_"

# core >= 1.6 reads an lStar index that aapt v1 names only without the android prefix; the javadoc
# comments make up half of each R.java and slow the compilers down.
find "$t/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs; s#(public static (final )?int ColorStateListItem_lStar\s*=\s*(\w+);)#$1 public static final int ColorStateListItem_android_lStar = $3;#' {} +

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.lordanor.firevpn
EOF
