#!/usr/bin/env bash
# Takes the classes.jar out of androidx.test:monitor's .aar (Robolectric needs it; Maven does not put an
# .aar on the classpath), packages src/main/res and the manifest with Debian's aapt into target/resources.ap_, the resource
# file Robolectric reads, and fails when aapt gives a resource another id than the committed R.java.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/androidx-monitor
(cd target/androidx-monitor && jar xf "$1/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar)
out=target/generated-r
rm -rf "$out" && mkdir -p "$out"
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J "$out"
ids() { awk '/static final class/ {c=$5} /static final int [A-Za-z_0-9]+ *=/ {sub(/;.*/, ""); gsub(/ /, ""); sub(/publicstaticfinalint/, ""); print c "." $0}' "$1" | sort; }
wrong=$(comm -23 <(ids "$out/R.java") <(ids src/main/java/com/calvibex/light/R.java))
if [ -n "$wrong" ]; then
  echo "aapt gave these resources other values than R.java (pin them in res/values/public.xml):" >&2
  echo "$wrong" >&2
  exit 1
fi
