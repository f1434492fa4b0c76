#!/bin/sh -e
# AARs: classes go into target/classes; res is linked by aapt v1 into target/res.apk and R for every package.
cd target
rm -rf x r fx; mkdir -p x r classes fx/res/values
S= P=
for a in dependency/*.aar; do
  d=x/${a#*/}; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d classes; done
  [ ! -d $d/res ] || { S="$S -S $d/res"; P="$P $(grep -om1 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; }
done
# Make AAPT2-era library res acceptable to aapt v1.
rm -rf x/*/res/*-v3[1-9]
V=x/*/res/values/values.xml
grep -ho '<macro name="[^"]*">[^<]*<' $V | sed 's#<macro name="\([^"]*\)">\(.*\)<#s|@macro/\1\\b|\2|g#' > macros.sed
sed -i -e '/<macro /d; s/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's#<dimen\( name="[^"]*">[0-9.]*%<\)/dimen>#<item type="dimen" format="fraction"\1/item>#g' $V
sed -i 's#"@id/#"@+id/#g' x/*/res/layout*/*.xml
M=$(grep -rl '@macro/' x) && sed -i -f macros.sed $M
# framework-res.apk is API 29: stub android:lStar (API 31) at its real id.
echo '<manifest package="android"/>' > fx/AndroidManifest.xml
echo '<resources><public type="attr" name="lStar" id="0x01010647"/><attr name="lStar" format="float"/></resources>' > fx/res/values/v.xml
aapt package -f -x -M fx/AndroidManifest.xml -S fx/res -F fx.apk
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -I fx.apk -J r -F res.apk 2>aapt.log || { cat aapt.log; exit 1; }
# Each library package gets an R whose nested classes extend the app's.
A=$(grep -om1 'package="[^"]*"' ../src/main/AndroidManifest.xml | cut -d'"' -f2)
R=r/$(echo $A | tr . /)/R.java
sed -i 's/public static final class/public static class/' $R
for p in $P; do
  f=r/$(echo $p | tr . /)/R.java && mkdir -p ${f%/R.java}
  { echo "package $p; public final class R {"; grep -o 'public static class [a-z]*' $R |
    sed "s/.* \(.*\)/public static final class \1 extends $A.R.\1 {}/"; echo "}"; } > $f
done
javac -d classes $(find r -name R.java)
