#!/usr/bin/env bash
# Called by pom.xml in generate-sources, with the build folder. Maven puts no AAR on a class path, so
# each AAR that maven-dependency-plugin copied has its classes.jar unpacked onto the main class path
# (the test scope's onto the test class path). Debian's aapt then makes the R classes of the app, of
# com.yg.webview and of each AAR with resources, and the resource apk that Robolectric reads.
set -euo pipefail
target=$1
res=(-S src/main/res)
packages=com.yg.webview
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      # this aapt doesn't know the <id name="..."/> shorthand
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$dir/res")
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
  done
done
mkdir -p "$target/generated-sources/r"
rm -f "$target/resources.apk"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -F "$target/resources.apk" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages"
[ -f "$target/resources.apk" ] || { echo "aapt wrote no $target/resources.apk" >&2; exit 1; }
