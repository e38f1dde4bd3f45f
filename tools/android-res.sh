#!/usr/bin/env bash
# Does for this Maven build what the Android Gradle plugin would do, with Debian's aapt (v1):
#  1. copies the built sources (src/main/java less the pom's not-yet-built list) to
#     target/generated-sources/app, which both compilers read;
#  2. unzips the AARs that Maven copied to target/aar-files/{main,test}: their classes onto the
#     main or test class path, their resources to target/android/aar-res (rewritten where aapt v1
#     reads aapt2's forms differently);
#  3. links the app's and the libraries' resources into target/resources.ap_ and writes R for the
#     app and for every library package whose code reads an R class;
#  4. writes Robolectric's test_config.properties.
# Usage: android-res.sh <project dir> <android-all jar> <not-yet-built list>
set -euo pipefail

root=$1
android_all=$2
unbuilt=$3
T=$root/target
A=$T/android
framework=/usr/share/android-framework-res/framework-res.apk
app_package=gr.evveren.fortisi

trap 'rm -rf "$T/aar-files"' EXIT
rm -rf "$A" "$T/generated-sources/aapt" "$T/generated-sources/app" "$T/generated-test-resources/aapt"
mkdir -p "$A/aar" "$A/aar-res" "$A/r-raw" "$T/classes" "$T/test-classes" \
  "$T/generated-sources/aapt" "$T/generated-sources/app" "$T/generated-test-resources/aapt/com/android/tools"

extract() { # zip dir [entries...]
  if command -v unzip > /dev/null; then
    unzip -qo "$@"
  else
    local zip=$1 dir=$2; shift 2
    (cd "$dir" && jar xf "$zip" "$@")
  fi
}

# 1. Sources.
printf '%s\n' $unbuilt | sed '/^$/d' > "$A/unbuilt.txt"
(cd "$root/src/main/java" && tar -cf - --exclude-from="$A/unbuilt.txt" .) | tar -C "$T/generated-sources/app" -xf -

# 2. AARs.
res_dirs=()
for scope in main test; do
  [ "$scope" = main ] && classes=$T/classes || classes=$T/test-classes
  for aar in "$T/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$A/aar/$name
    mkdir -p "$dir"
    extract "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
    for lib in "$dir"/libs/*.jar; do
      [ -e "$lib" ] && extract "$lib" -d "$classes" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      cp -r "$dir/res" "$A/aar-res/$name"
      res_dirs+=("$A/aar-res/$name")
    fi
  done
done

# aapt2-only forms -> aapt v1. Resources for API 30+ qualifiers are dropped unless asked for.
if [ "${ANDROID_RES_KEEP_V30:-0}" != 1 ]; then
  find "$A/aar-res" -mindepth 2 -maxdepth 2 -type d -regextype posix-extended \
    -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
fi
find "$A/aar-res" -name '*.xml' -print0 | xargs -0 -r perl -0777 -i -pe '
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr\b([^>]*)>}{ my $a = $1; $a =~ s/\s+format="[^"]*"// if $a =~ /name="android:/; "<attr$a>" }ge;
  s{<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
'
# Macros (Material): inline every @macro/x, nested too, then drop the <macro> elements.
find "$A/aar-res" -name '*.xml' -print0 | xargs -0 -r perl -0777 -e '
  my %m; my %text;
  for my $f (@ARGV) { local $/; open my $h, "<", $f or die; $text{$f} = <$h>; close $h;
    while ($text{$f} =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $m{$1} = $2; } }
  for my $k (keys %m) { for (1..10) { last unless $m{$k} =~ s{\@macro/([\w.]+)}{$m{$1}}g; } }
  for my $f (@ARGV) { my $t = $text{$f};
    next unless $t =~ /\@macro\/|<macro\b/;
    $t =~ s{\s*<macro\s+name="[^"]+"\s*>.*?</macro>}{}gs;
    $t =~ s{\@macro/([\w.]+)}{$m{$1}}g;
    open my $h, ">", $f or die; print $h $t; close $h; }
' 

# Every id named anywhere gets a declaration (aapt2 allows @id/x before its @+id/x).
mkdir -p "$A/ids-res/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$root/src/main/res" "$A/aar-res" 2>/dev/null \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$A/ids-res/values/ids.xml"

# Framework resources newer than the API 29 framework-res.apk, at their real ids, from android-all.
X=$A/android-extra
mkdir -p "$X/res/values"
aapt d --values resources "$framework" 2>/dev/null \
  | sed -nE 's#^ *spec resource 0x[0-9a-f]+ android:([a-z]+)/([^:]+):.*#\1/\2#p' | sort -u > "$X/known.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for type in attr bool color dimen drawable id integer string style; do
    javap -cp "$android_all" -constants "android.R\$$type" \
      | sed -nE 's#^ *public static final int ([A-Za-z0-9_]+) = (-?[0-9]+);#\1 \2#p' \
      | while read -r field value; do
          name=$field
          [ "$type" = style ] && name=${field//_/.}
          grep -qxF "$type/$name" "$X/known.txt" && continue
          printf '  <public type="%s" name="%s" id="0x%08x"/>\n' "$type" "$name" $((value & 0xffffffff))
          case $type in
            attr) printf '  <attr name="%s"/>\n' "$name" ;;
            bool) printf '  <bool name="%s">false</bool>\n' "$name" ;;
            color|drawable) printf '  <%s name="%s">#00000000</%s>\n' "$type" "$name" "$type" ;;
            dimen) printf '  <dimen name="%s">0dp</dimen>\n' "$name" ;;
            id) printf '  <item type="id" name="%s"/>\n' "$name" ;;
            integer) printf '  <integer name="%s">0</integer>\n' "$name" ;;
            string) printf '  <string name="%s"></string>\n' "$name" ;;
            style) printf '  <style name="%s"/>\n' "$name" ;;
          esac
        done
  done
  echo '</resources>'
} > "$X/res/values/extra.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$X/AndroidManifest.xml"
aapt package -f -x -M "$X/AndroidManifest.xml" -S "$X/res" -F "$X/android-extra.apk"

# 3. Link.
lib_args=()
for d in $(printf '%s\n' "${res_dirs[@]}" | sort); do lib_args+=(-S "$d"); done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -I "$framework" -I "$X/android-extra.apk" \
  -S "$root/src/main/res" "${lib_args[@]}" -S "$A/ids-res" "${assets[@]}" \
  -J "$A/r-raw" --output-text-symbols "$A" -F "$T/resources.ap_" 2>&1 \
  | grep -vE 'ResTable_typeSpec entry count inconsistent|is beyond type entryCount|^\s*$' || true
[ -f "$T/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

# R for the app and for each library package whose classes read an R class.
app_r=$A/r-raw/${app_package//.//}/R.java
packages=$( (grep -rhoaE '[a-z][a-z0-9_]*(/[a-z][a-z0-9_]*)+/R\$[a-z]+' "$T/classes" "$T/test-classes" || true) \
  | sed -E 's#/R\$[a-z]+$##' | sort -u | tr / .)
for pkg in $app_package $packages; do
  out=$T/generated-sources/aapt/${pkg//.//}
  mkdir -p "$out"
  sed -e "s/^package $app_package;/package $pkg;/" -e '/^ *\/\*\*/,/\*\/ *$/d' "$app_r" > "$out/R.java"
done
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/generated-sources/aapt" -name R.java)

# 4. Robolectric.
cat > "$T/generated-test-resources/aapt/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$app_package
EOF
