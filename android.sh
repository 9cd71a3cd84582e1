#!/bin/sh
# The Android build steps that Maven has no plugin for, run by Maven before it compiles: Debian's aidl
# turns src/main/aidl into Java; each AAR in target/aar gives its classes to the class path and its
# resources to aapt, which compiles them with the app's into the R classes and the resource apk that
# Robolectric reads; the test-only AARs in target/aar-test give their classes to the tests.
set -e
t=target
mkdir -p $t/generated-sources/aidl $t/generated-sources/r $t/test-classes/com/android/tools
aidl --lang=java -I src/main/aidl -o $t/generated-sources/aidl $(find src/main/aidl -name '*.aidl')
res= packages=
for aar in $t/aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo $aar -d $dir
    [ -f $dir/classes.jar ] && unzip -qo $dir/classes.jar -d $t/classes
    [ -d $dir/res ] && res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
done
for aar in $t/aar-test/*.aar; do
    unzip -p $aar classes.jar > ${aar%.aar}.jar
    unzip -qo ${aar%.aar}.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dalvivo.getnetserviceapp
END
