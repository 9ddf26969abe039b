#!/usr/bin/env bash
# Run by Maven before compiling: puts the AARs' classes and R classes in target/classes and links
# the resources into target/app.ap_, the app's with R.java's ids.
set -euo pipefail
aars=(androidx.compose.runtime:runtime{,-saveable}-android:1.7.6
  androidx.compose.ui:ui{,-geometry,-graphics,-text,-unit}-android:1.7.6
  androidx.compose.animation:animation{,-core}-android:1.7.6 androidx.compose.foundation:foundation{,-layout}-android:1.7.6
  androidx.compose.material:material-ripple-android:1.7.6 androidx.compose.material3:material3-android:1.3.1
  androidx.activity:activity{,-compose}:1.9.3 androidx.core:core{,-ktx}:1.13.1
  androidx.lifecycle:lifecycle-{runtime,runtime-compose,viewmodel}-android:2.8.7
  androidx.lifecycle:lifecycle-viewmodel-savedstate:2.8.7 androidx.savedstate:savedstate:1.2.1
  androidx.arch.core:core-runtime:2.2.0 androidx.emoji2:emoji2:1.3.0
  androidx.customview:customview-poolingcontainer:1.0.0 androidx.test:monitor:1.8.0)
cd target
rm -rf aar res r && mkdir -p aar res r classes
awk '/ class /{t=$5} / int .* = 0x/{n=$4; if (t=="style") gsub("_",".",n);
  sub(";","",$6); print "com.torlelix.app:" t "/" n "=" $6}' ../src/main/java/com/torlelix/app/R.java > stable-ids.txt
links=() packages=()
for c in "${aars[@]}"; do
  IFS=: read -r g a v <<< "$c"
  file=~/.m2/repository/${g//.//}/$a/$v/$a-$v.aar
  [ -f "$file" ] || mvn -B -ntp -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get -Dartifact="$c:aar" -Dtransitive=false
  unzip -qo "$file" -d "aar/$a"
  unzip -qo "aar/$a/classes.jar" -d classes
  packages+=("$(grep -o 'package="[^"]*"' "aar/$a/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -d "aar/$a/res" ]; then
    # API 31's android:lStar is unknown to the API 29 framework that aapt2 links against.
    sed -i '/android:lStar/d' "aar/$a/res/values/values.xml" 2>/dev/null || true
    aapt2 compile --dir "aar/$a/res" -o "res/$a.zip"
    links+=(-R "res/$a.zip")
  fi
done
aapt2 compile --dir ../src/main/res -o res/app.zip
aapt2 link -o app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest ../src/main/AndroidManifest.xml --auto-add-overlay "${links[@]}" -R res/app.zip \
  --java r --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids stable-ids.txt
# The app's own R.java is the hand-written one.
rm r/com/torlelix/app/R.java
javac -nowarn -d classes $(find r -name R.java)
