#!/usr/bin/env bash
# Unpack the AARs that maven-dependency-plugin copied to target/aar-files, make their res
# digestible for aapt v1, then run aapt over app res + AAR res -> R.java (app + library
# packages) and target/resources.ap_ (for Robolectric).  Usage: aar-prep.sh <basedir> <builddir> [pkgs]
# A third argument names more packages (':'-joined) that get an R of the app's own resources.
set -euo pipefail
BASE=${1:-.}; BUILD=${2:-$BASE/target}; APP_PKGS=${3:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$BUILD/aar-files; OUT=$BUILD/aar; GEN=$BUILD/generated-sources/r
mkdir -p "$OUT"
RES_ARGS=(); PKGS=(); CP=()
for aar in "$AARS"/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); d=$OUT/$n
  if [ ! -e "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 'libs/*.jar' -d "$d" 2>/dev/null || true
    if [ -d "$d/res" ]; then perl "$BASE/tools/aar-res-fix.pl" "$d/res"; fi
    touch "$d/.done"
  fi
  [ -f "$d/classes.jar" ] && CP+=("$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && CP+=("$j"); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
printf '%s\n' "${CP[@]}" > "$BUILD/aar-classpath.txt"
# Put every AAR's classes.jar (and libs/*.jar) into target/classes, so javac, kotlinc and
# surefire all see them without system-scoped deps. Redone only when the AAR set changes.
STAMP=$BUILD/classes/.aar-stamp; mkdir -p "$BUILD/classes"
if [ "$(cat "$STAMP" 2>/dev/null)" != "$(ls "$AARS")" ]; then
  for j in "${CP[@]}"; do unzip -qq -o "$j" -d "$BUILD/classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]; done
  ls "$AARS" > "$STAMP"
fi
EXTRA=$(IFS=:; echo "${PKGS[*]}")${APP_PKGS:+:$APP_PKGS}
IGN='!.svn:!.git:!.ds_store:!*.scc:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~'
# Optional supplement: android: attrs/colors/... of API 30-35 that Debian's API-29 framework-res
# lacks (e.g. android:lStar, used by androidx.core >= 1.7), built as package 0x01 "android".
INC=(-I "$FW")
if [ -d "$BASE/tools/android-supp" ]; then
  aapt package -f -x -M "$BASE/tools/android-supp/AndroidManifest.xml" -S "$BASE/tools/android-supp/res" -F "$BUILD/android-supp.apk"
  INC+=(-I "$BUILD/android-supp.apk")
fi
# The supplement makes aapt print the same harmless warnings by the hundred: drop them.
aapt_pkg() { aapt package -f --auto-add-overlay ${EXTRA:+--extra-packages "$EXTRA"} \
  -M "$BASE/src/main/AndroidManifest.xml" "${INC[@]}" "$@" 2> >(grep -v -e '^ResourceType' -e 'Package not found for resource #0101' >&2); }

# aapt v1 aborts ("First type is not attr!") unless attr is type 0x01 or type 0x01 stays empty.
# So when public.xml pins types (e.g. attr at 0x7f04....), pin EVERY other type too, at a free
# type id >= 0x02: pass 1 (public*.xml ignored) lists the types, we write one <public> per type.
GRES=$BUILD/generated-res; rm -rf "$GRES"; mkdir -p "$GRES/values"
PUB=$(cat "$BASE"/src/main/res/values*/public*.xml 2>/dev/null || true)
if [ -n "$PUB" ]; then
  P1=$BUILD/aapt-pass1; rm -rf "$P1"; mkdir -p "$P1"
  aapt_pkg --ignore-assets "$IGN:!public.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" --output-text-symbols "$P1" -J "$P1" >/dev/null
  # R.txt writes a style "A.B" as A_B: a style is pinned by the name of one of the app's own styles.
  APP_STYLE=$(cat "$BASE"/src/main/res/values*/*.xml | sed -n 's/.*<style name="\([^"]*\)".*/\1/p' | head -1) \
  perl -e '
    my %used; my %pinned;
    while (<STDIN>) { while (/<public\s[^>]*?type="(\w+)"[^>]*?id="0x7f([0-9a-fA-F]{2})/g) { $pinned{$1}=1; $used{hex $2}=1; } }
    open(my $fh, "<", $ARGV[0]) or die; my %first;
    while (<$fh>) { my ($k,$t,$n)=split; next unless $k eq "int" && $t ne "styleable"; $first{$t} //= $n; }
    $first{style} = $ENV{APP_STYLE} if $first{style} && $ENV{APP_STYLE};
    exit 0 unless %pinned;
    my $next=2; print qq{<?xml version="1.0" encoding="utf-8"?>\n<resources>\n};
    for my $t (sort keys %first) { next if $pinned{$t};
      $next++ while $used{$next}; $used{$next}=1;
      printf qq{  <public type="%s" name="%s" id="0x7f%02x0000"/>\n}, $t, $first{$t}, $next; }
    print "</resources>\n";' "$P1/R.txt" > "$GRES/values/public_types.xml" <<< "$PUB"
  [ -s "$GRES/values/public_types.xml" ] || rm -f "$GRES/values/public_types.xml"
fi
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt_pkg -m -S "$BASE/src/main/res" -S "$GRES" "${RES_ARGS[@]}" "${ASSETS[@]}" -J "$GEN" -F "$BUILD/resources.ap_"
