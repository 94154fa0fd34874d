#!/bin/sh
# Run by Maven in generate-sources, after copy-dependencies put every AAR in target/aar: unpacks their
# classes into target/classes, links all res with aapt into target/app.ap_ and compiles every R there.
set -e
cd target
rm -rf aar/x r && mkdir -p aar/x r classes
S= P=
for f in aar/*.aar; do
  d=aar/x/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d" && rm "$f"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
  [ -d "$d/res" ] && S="$S -S $d/res"
  [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# aapt v1 (Android 10) knows no <id> tag, nor android:lStar (API 31) in androidx.core's styleable:
# an own attr android_lStar keeps the field R.styleable.ColorStateListItem_android_lStar that core reads.
sed -i 's/<id name=/<item type="id" name=/; s/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' aar/x/*/res/values/values.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" -J r -F app.ap_
javac -nowarn -d classes $(find r -name R.java)
