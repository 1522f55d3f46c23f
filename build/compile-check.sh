#!/usr/bin/env bash
# Development aid: compiles the main sources in target-compile/ (aapt, kapt, kotlinc) and prints the errors.
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base" && mvn -B -o compile -Dbuild.dir="$base/target-compile" > "$base/target-compile.log" 2>&1
rc=$?
grep -E '^(e: |error:|\[ERROR\]|ERROR:)|: error' "$base/target-compile.log" | head -300
echo "compile exit code $rc (full log: $base/target-compile.log)"
