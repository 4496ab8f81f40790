#!/bin/bash
# Unpacks AARs, links resources (aapt), compiles Capacitor, runs the tests.
set -e
npm ci
C=node_modules/@capacitor/android/capacitor/src/main
mkdir -p target/gen
mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp
R="-S src/main/res -S $C/res" P=
for a in $(grep -o '[^:]*\.aar' target/cp); do
  d=target/${a##*/}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && R="$R -S $d/res" P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
sed -i 's/<id name/<item type="id" name/' target/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $R -I $(grep -o '[^:]*android-all[^:]*' target/cp) \
  -A src/main/assets -A $C/assets -J target/gen -F target/app.ap_ --custom-package com.getcapacitor.android --extra-packages ${P#:}
javac -d target/classes -cp target/classes:$(<target/cp) $(find target/gen $C/java -name '*.java')
mvn -ntp test
