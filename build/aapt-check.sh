#!/usr/bin/env bash
# Development aid: runs only the aapt step over src/main/res and the AARs' resources, in target-aapt/.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
[ -d "$base/target/aar-files" ] || (cd "$base" && mvn -B -q initialize)
mkdir -p "$base/target-aapt" && ln -sfn "$base/target/aar-files" "$base/target-aapt/aar-files"
bash "$base/build/resources.sh" "$base/target-aapt" /usr/share/android-framework-res/framework-res.apk
echo "aapt OK"
