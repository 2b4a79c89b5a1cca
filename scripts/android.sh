#!/usr/bin/env bash
# Android build steps Maven cannot do itself. usage: android.sh BASEDIR BUILD_DIR [EXTRA_R_PACKAGES]
#  - explodes BUILD_DIR/aar/{main,test}/*.aar (copied there by maven-dependency-plugin) and unzips each
#    classes.jar (+ libs/*.jar) into BUILD_DIR/classes resp. BUILD_DIR/test-classes;
#  - runs Debian's aapt (v1): R.java for the app and for every library package -> BUILD_DIR/generated-sources/r,
#    compiled resources -> BUILD_DIR/resources.ap_ (Robolectric binary resources);
#  - writes BUILD_DIR/test-classes/com/android/tools/test_config.properties for Robolectric.
# EXTRA_R_PACKAGES (a:b:c): more packages that get a copy of the app's R class (e.g. com.mitevex.humanetcore).
set -euo pipefail; base=$1 build=$2; manifest=$base/src/main/AndroidManifest.xml
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do command -v $tool >/dev/null || { echo "android.sh: $tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$framework" ] || { echo "android.sh: $framework missing: apt-get install -y android-framework-res" >&2; exit 1; }
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
res_args=() packages=(); IFS=: read -ra packages <<< "${3:-}"   # optional extra R packages a:b
for scope in main test; do
  classes=$build/classes; [ $scope = test ] && classes=$build/test-classes; mkdir -p "$classes"
  for aar in "$build/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue; dir=${aar%.aar}
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    # classes.jar may hold only META-INF (support-v4): no -x exclusion, unzip would exit 11
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do [ -f "$jar" ] || continue; unzip -qo "$jar" -d "$classes"; done
    [ $scope = main ] || continue
    # library res/ after the app's: the first -S wins, --auto-add-overlay adds the rest
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    # a library with a non-empty R.txt uses its own R (android.support.v7.appcompat.R, ...): generate it
    [ -s "$dir/R.txt" ] && packages+=("$(package_of "$dir/AndroidManifest.xml")")
  done
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
gen=$build/generated-sources/r apk=$build/resources.ap_; rm -rf "$gen" && mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$apk" --extra-packages "$extra"
cfg=$build/test-classes/com/android/tools/test_config.properties; mkdir -p "$(dirname "$cfg")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$manifest" "$apk" "$(package_of "$manifest")" > "$cfg"
