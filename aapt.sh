#!/bin/sh
# Run by exec-maven-plugin in generate-sources:
#   sh aapt.sh <target dir> <AndroidManifest.xml> <res dir> <assets dir> <framework-res.apk> <java.home> [<skip-res globs>] [<app extra packages>]
# <skip-res globs>: AAR names (groupId.artifactId-version) whose res/ aapt must not read, space-separated;
#   their R class is still generated (--extra-packages) from the same-named resources of other AARs.
# Needs Debian's packages aapt and android-framework-res (unzip is used when present, else the JDK's jar).
# Input : <target>/aar-files/<scope>/<groupId>.<artifactId>-<version>.aar (maven-dependency-plugin copy-dependencies)
# Output: <target>/aar/<scope>/<name>/           each AAR unpacked
#         <target>/classes, <target>/test-classes each AAR's classes.jar + libs/*.jar unpacked (test scope -> test-classes)
#         <target>/generated-sources/r/**/R.java   app package + every AAR package that has resources
#         <target>/resources.ap_                   compiled resources + assets (Robolectric's android_resource_apk)
set -eu
target=$1 manifest=$2 res=$3 assets=$4 framework=$5 javahome=$6 skip_res=${7:-} app_packages=${8:-}
# <app extra packages>: other packages of the app's own code that import an R of their own (space-separated)

command -v aapt >/dev/null 2>&1 || { echo "aapt.sh: no aapt: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "aapt.sh: no $framework: apt-get install android-framework-res" >&2; exit 1; }

if command -v unzip >/dev/null 2>&1; then
  extract() { mkdir -p "$2" && unzip -qo "$1" -d "$2"; }
else
  extract() { mkdir -p "$2" && (cd "$2" && "$javahome/bin/jar" xf "$1"); }
fi

lib_res="" packages=""
for aar in $(find "$target/aar-files" -name '*.aar' 2>/dev/null | sort); do
  scope=$(basename "$(dirname "$aar")")   # compile, provided, runtime or test
  name=$(basename "$aar" .aar)
  dir=$target/aar/$scope/$name
  case $scope in test) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  stamp=$classes/.aar/$name
  if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
    rm -rf "$dir"
    extract "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$classes"
    done
    mkdir -p "$classes/.aar" && touch "$stamp"
  fi
  [ "$scope" = test ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    read_res=yes
    set -f
    for pattern in $skip_res; do
      case $name in $pattern) read_res=no ;; esac
    done
    set +f
    [ $read_res = yes ] && lib_res="$lib_res -S $dir/res"
  fi
done
extra=$(echo $packages $app_packages | tr ' ' '\n' | sort -u | paste -sd: -)

assets_opt=""
[ -d "$assets" ] && assets_opt="-A $assets"

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
# -S order is priority order: the app's res first, then the AARs'.
# shellcheck disable=SC2086  # $lib_res and $assets_opt are split on purpose
set -x
aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -S "$res" $lib_res \
  $assets_opt \
  -I "$framework" \
  ${extra:+--extra-packages "$extra"} \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
