#!/usr/bin/env bash
# Fetches the AndroidX libraries without their transitive POMs (they pin clashing versions), unpacks
# their classes into target/classes (test ones into target/test-classes), and runs Debian's aapt over
# the app's and the libraries' resources: R classes, a resources apk and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target/android
[ -f $T/done ] && exit 0
rm -rf $T && mkdir -p $T/res $T/gen target/classes target/test-classes/com/android/tools

MAIN="androidx.activity:activity:1.9.3 androidx.activity:activity-compose:1.9.3
androidx.annotation:annotation-experimental:1.5.0 androidx.annotation:annotation-jvm:1.9.1:jar
androidx.arch.core:core-common:2.2.0:jar androidx.arch.core:core-runtime:2.2.0 androidx.autofill:autofill:1.0.0
androidx.collection:collection-jvm:1.5.0:jar
androidx.compose.animation:animation-android:1.7.6 androidx.compose.animation:animation-core-android:1.7.6
androidx.compose.foundation:foundation-android:1.7.6 androidx.compose.foundation:foundation-layout-android:1.7.6
androidx.compose.material:material-icons-core-android:1.7.6 androidx.compose.material:material-ripple-android:1.7.6
androidx.compose.material3:material3-android:1.3.1
androidx.compose.runtime:runtime-android:1.7.6 androidx.compose.runtime:runtime-saveable-android:1.7.6
androidx.compose.ui:ui-android:1.7.6 androidx.compose.ui:ui-geometry-android:1.7.6
androidx.compose.ui:ui-graphics-android:1.7.6 androidx.compose.ui:ui-text-android:1.7.6
androidx.compose.ui:ui-unit-android:1.7.6 androidx.compose.ui:ui-util-android:1.7.6
androidx.concurrent:concurrent-futures:1.2.0:jar androidx.concurrent:concurrent-futures-ktx:1.2.0:jar
androidx.core:core:1.13.1 androidx.core:core-ktx:1.13.1 androidx.customview:customview-poolingcontainer:1.0.0
androidx.datastore:datastore-android:1.1.1 androidx.datastore:datastore-core-android:1.1.1
androidx.datastore:datastore-preferences-android:1.1.1 androidx.datastore:datastore-core-okio-jvm:1.1.1:jar
androidx.datastore:datastore-preferences-core-jvm:1.1.1:jar androidx.emoji2:emoji2:1.3.0
androidx.graphics:graphics-path:1.0.1 androidx.interpolator:interpolator:1.0.0
androidx.lifecycle:lifecycle-common-jvm:2.8.7:jar androidx.lifecycle:lifecycle-livedata-core:2.8.7
androidx.lifecycle:lifecycle-runtime-android:2.8.7 androidx.lifecycle:lifecycle-runtime-compose-android:2.8.7
androidx.lifecycle:lifecycle-viewmodel-android:2.8.7 androidx.lifecycle:lifecycle-viewmodel-compose-android:2.8.7
androidx.lifecycle:lifecycle-viewmodel-savedstate:2.8.7 androidx.navigation:navigation-common:2.7.7
androidx.navigation:navigation-runtime:2.7.7 androidx.navigation:navigation-compose:2.7.7
androidx.room:room-common-jvm:2.8.4:jar androidx.room:room-runtime-android:2.8.4
androidx.savedstate:savedstate:1.2.1 androidx.sqlite:sqlite-android:2.6.2
androidx.sqlite:sqlite-framework-android:2.6.2 androidx.tracing:tracing:1.1.0
androidx.versionedparcelable:versionedparcelable:1.1.1"
TEST="androidx.compose.ui:ui-test-junit4-android:1.7.6 androidx.compose.ui:ui-test-android:1.7.6
androidx.test:core:1.7.0 androidx.test:runner:1.7.0 androidx.test:monitor:1.8.0 androidx.test.ext:junit:1.3.0
androidx.test.espresso:espresso-core:3.7.0 androidx.test.espresso:espresso-idling-resource:3.7.0
androidx.test.services:storage:1.6.0"

# A throwaway pom whose dependencies exclude everything transitive, copied per scope.
deps() {
  for c in $1; do
    IFS=: read -r g a v t <<< "$c"
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-aar}</type>"
    echo "<scope>$2</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
}
cat > $T/pom.xml <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>android-libs</artifactId><version>1</version>
<dependencies>$(deps "$MAIN" compile)$(deps "$TEST" test)</dependencies></project>
EOF
mvn -B -q -f $T/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -DoutputDirectory="$PWD/$T/libs" -Dmdep.useSubDirectoryPerScope=true

PACKAGES=()
for scope in compile test; do
  out=target/classes; [ $scope = test ] && out=target/test-classes
  for lib in $T/libs/$scope/*; do
    name=$(basename "$lib"); name=${name%.*}
    case "$lib" in *.jar) unzip -qo "$lib" -d $out; continue;; esac
    d=$T/aar/$name; mkdir -p $d && unzip -qo "$lib" -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    [ -s $d/R.txt ] && PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
    if [ -d $d/res ]; then
      # aapt (API 29) knows neither <id name=...> in values nor android:lStar.
      for f in $d/res/values*/*.xml; do
        [ -f "$f" ] && sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' "$f"
      done
      RES+=" -S $d/res"
    fi
  done
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $([ -d src/main/res ] && echo -S src/main/res) \
  ${RES:-} -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"
javac -nowarn -d target/classes $(find $T/gen -name '*.java')

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.chorebot
EOF
touch $T/done
