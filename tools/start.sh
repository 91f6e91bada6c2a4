#!/usr/bin/env bash
# The start command: builds the app, boots it under Robolectric through its manifest against the
# stand-in server on 127.0.0.1, prints the visible screen's texts and the path of its screenshot.
set -euo pipefail
cd "$(dirname "$0")/.."
export MAVEN_OPTS="${MAVEN_OPTS:--Xmx3g -XX:ReservedCodeCacheSize=240m}"
bash tools/prepare.sh >/dev/null
mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -DfailIfNoTests=false \
    -Dstart.dir="$PWD/app/target/start" >/dev/null
echo "Screen texts:"
sed 's/^/  /' app/target/start/screen.txt
echo "Screenshot: $PWD/app/target/start/screen.png"
