#!/usr/bin/env bash
# Does the Android build's part that Maven has no plugin for. Maven copies the AARs to
# target/aars; this puts their classes (classes.jar and libs/*.jar) into target/classes, makes R
# with Debian's aapt for the app and for each library whose classes read their own R, compiles R
# into target/classes, and tells Robolectric where the manifest and the resource package are.
set -euo pipefail
t=target
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/classes $t/r $t/test-classes/com/android/tools
res=() pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$d/classes"
  done
  [ -d "$d/classes" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if grep -rqF "${pkg//.//}/R\$" "$d/classes"; then pkgs+=("$pkg"); fi
  cp -r "$d/classes/." $t/classes/
  if [ -d "$d/res" ]; then
    # aapt 1 reads none of these aapt 2 forms.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m -J $t/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/wxfeed.ap_
javac -nowarn -d $t/classes $(find $t/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/wxfeed.ap_
android_custom_package=com.norralix.wxfeed
END
