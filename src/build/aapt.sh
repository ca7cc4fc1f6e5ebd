#!/usr/bin/env bash
# Run by Maven: unpacks the AARs in target/aar, puts their classes on the class path, mends what
# aapt 1 rejects in their resources, then makes R for the app and each library, and the resource
# apk that Robolectric reads.
set -e
cd target
res=(-S ../src/main/res)
packages=
for scope in main test; do
    classes=classes; [ $scope = test ] && classes=test-classes
    mkdir -p $classes
    for aar in aar/$scope/*.aar; do
        dir=${aar%.aar}
        python3 -m zipfile -e "$aar" "$dir"
        [ -f "$dir/classes.jar" ] && python3 -m zipfile -e "$dir/classes.jar" $classes
        if [ $scope = main ] && [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
            res+=(-S "$dir/res")
            packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        fi
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J generated-sources/r \
    --extra-packages "${packages#:}" -F resources.ap_
