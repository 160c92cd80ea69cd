#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aar-files, puts their classes on the class path ($1/classes),
# and runs Debian's aapt once to make the R classes (project and libraries) and Robolectric's resources.ap_.
set -euo pipefail
out=$1 basedir=$2 framework=$3
cd "$out"
mkdir -p aar classes generated-sources/r
res="" pk="com.galvivo.service:com.galvivo.promotion:com.galvivo.analytics.consentmode"
for f in aar-files/*.aar; do
  d=aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
    # aapt 1 reads no <id name=...> element
    [ -f "$d/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/g' "$d/res/values/values.xml"
  fi
  [ -d "$d/res" ] && res="$res -S $d/res"
  if [ -s "$d/R.txt" ]; then
    pk="$pk:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M "$basedir/src/main/AndroidManifest.xml" \
  -S "$basedir/src/main/res" $res --extra-packages "$pk" -I "$framework" \
  -J generated-sources/r -F resources.ap_
