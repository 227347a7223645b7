#!/bin/bash
# generate-sources step: AAR classes and resources, R.java and the resource table (aapt),
# and the JNI library packet-jni (gcc).
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/native
res=()
for f in $T/aars/*.aar; do
  n=$(basename $f .aar); rm -rf $T/aar/$n; unzip -q -o $f -d $T/aar/$n
  unzip -q -o $T/aar/$n/classes.jar -x 'META-INF/*' -d $T/classes || [ $? = 11 ]
  [ -d $T/aar/$n/res ] && res+=(-S $T/aar/$n/res)
done
for f in $T/test-aars/*.aar; do
  unzip -q -o -p $f classes.jar > $T/tmp.jar
  unzip -q -o $T/tmp.jar -x 'META-INF/*' -d $T/test-classes || [ $? = 11 ]
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --extra-packages android.support.v7.recyclerview:android.support.compat:android.support.coreui:de.hdodenhof.circleimageview:com.makeramen.roundedimageview:com.viewpagerindicator \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $T/resources.ap_
gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o $T/native/libpacket-jni.so src/main/jni/*.c -lpthread
# compile-only copies of framework classes without the hidden methods that clash with the app's
java -cp "$ASM_JAR" tools/StripHiddenApi.java "$ANDROID_ALL" $T/android-compile \
  'android/content/Context#getUserId#()I' 'android/content/ContextWrapper#getUserId#()I'
