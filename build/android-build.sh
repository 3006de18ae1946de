#!/bin/bash
# Android build steps Maven can't do itself. Runs in generate-sources, after maven-dependency-plugin
# copy-dependencies put every aar in target/aars/<scope>/<artifactId>-<version>.aar
# usage: android-build.sh <project.basedir> <project.build.directory> <java.home> <app package>
set -euo pipefail; shopt -s nullglob
base=$1 out=$2 jhome=$3 pkg=$4
fw=/usr/share/android-framework-res/framework-res.apk
aars=$out/aars

# 0. unpack each aar once into target/aars/<scope>/<artifactId>-<version>/ (drop dirs of aars no longer used)
for d in "$aars"/*/*/; do [ -f "${d%/}.aar" ] || rm -rf "$d"; done
for aar in "$aars"/*/*.aar; do
  d=${aar%.aar}; [ -d "$d" ] && continue
  unzip -q "$aar" -d "$d"
  [ -d "$d/res" ] || continue
  # what aapt2 accepts and aapt 1 rejects: <id name=".."/>, format= on a redeclared android: attr,
  # and forward references to ids (@id/x declared later in the same layout) -> @+id/x
  find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e \
    's{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
     s{<attr\b([^>]*)>}{my $a=$1; $a=~s/\s*format="[^"]*"// if $a=~/name="android:/; "<attr$a>"}ge' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
done

# 1. each aar's classes.jar (+ libs/*.jar) -> target/classes (compile/runtime aars) or target/test-classes (test aars)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/jni"
for scope in compile runtime test; do
  dest=$out/classes; [ $scope = test ] && dest=$out/test-classes
  for jar in "$aars/$scope"/*/classes.jar "$aars/$scope"/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
done

# 2. aapt: app res first (the first -S wins), then every library's res; R.java for the app and for
#    each library package that has resources (empty R.txt = no R class needed)
res=(-S "$base/src/main/res"); pkgs=()
for d in "$aars"/compile/*/ "$aars"/runtime/*/; do
  [ -d "${d}res" ] && res+=(-S "${d}res")
  [ -f "${d}R.txt" ] && [ ! -s "${d}R.txt" ] && continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$pkg" ] && pkgs+=("$p")
done
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" "${res[@]}" -A "$base/src/main/assets" -J "$out/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" -F "$out/resources.ap_"

# 3. JNI library for System.loadLibrary("security")
inc=$jhome/include; [ -d "$inc" ] || inc=$jhome/../include   # JDK 9+ / JDK 8 layout
gcc -shared -fPIC -I"$inc" -I"$inc/linux" -o "$out/jni/libsecurity.so" "$base"/stubs/c/*.c

# 4. Robolectric binary-resources config, read from the test classpath
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=$pkg
PROPS
rm -f "$aars"/*/*.aar   # copy-dependencies brings the current set back next build
