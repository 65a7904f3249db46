#!/bin/bash
# Unpacks the AAR dependencies and links the resources with aapt.
set -e
t=target; a=$t/aar
res=(); pkgs=()
for f in $a/*.aar; do
  n=${f%.aar}; rm -rf $n; mkdir -p $n; unzip -qo $f -d $n
  # exit 1 is only a warning (Fresco's soloader module has an empty classes.jar)
  [ -f $n/classes.jar ] && { unzip -qo $n/classes.jar -d $t/classes || [ $? -eq 1 ]; }
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml)
  # androidx.core (brought by Fresco) repeats the support library's attributes: its classes only.
  case $pkg in androidx.*) continue ;; esac
  if [ -d $n/res ] && [ -n "$(ls -A $n/res)" ]; then res+=(-S $n/res); pkgs+=($pkg); fi
done
mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ ${extra:+--extra-packages $extra}
