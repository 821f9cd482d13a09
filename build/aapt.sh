#!/bin/bash
# Links src/main/res with the res/ of each unpacked AAR, writes the R classes (org.cocos2dx.javascript
# and each AAR's package) and target/resources.ap_, puts each AAR's classes into
# target/classes, and tells Robolectric where the manifest and the resources are.
set -e
cd "$(dirname "$0")/.."
res=(-S src/main/res)
pkgs=
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
for a in target/aars/*.aar target/test-aars/*.aar; do
    rm -rf "${a%.aar}" && unzip -qo "$a" -d "${a%.aar}"
done
# This aapt reads an id declared as <item type="id">, not as <id>.
find target/aars -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
for d in target/aars/*/; do
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --custom-package org.cocos2dx.javascript --extra-packages "$pkgs" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=org.cocos2dx.javascript
PROPS
