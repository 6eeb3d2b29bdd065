#!/bin/bash
# Run by Maven in generate-sources: puts the Android libraries' classes on the class paths
# (Maven puts no AAR there), makes R with Debian's aapt and tells Robolectric where the app is.
set -e
cd target
rm -rf aar && mkdir -p aar classes test-classes/com/android/tools generated-sources/r
res=() packages=
for aar in libs/*.aar test-libs/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir" && rm -rf "$dir/jni"
  out=classes; [[ $aar == test-libs/* ]] && out=test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
  [[ $aar == libs/* && -d $dir/res ]] && res+=(-S "$dir/res")
  [[ $aar == libs/* && -s $dir/R.txt ]] && packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
for jar in libs/*.jar; do unzip -qo "$jar" -d classes; done
main=$(cd ../src/main && pwd)
aapt package -f -m --auto-add-overlay --no-crunch -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
  -A "$main/assets" -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "${packages#:}" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.interview.qa.nxtech
END
