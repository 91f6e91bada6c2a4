#!/usr/bin/env bash
# Prepares the Android build for plain Maven. Run from anywhere; idempotent; fast when warm.
#
#   tools/prepare.sh            (env MVN_ARGS is passed to every mvn call, e.g. "-o" or
#                                "-Dmaven.repo.local=/x"; ANDROID_ALL_VERSION overrides android-all)
# Needs: python3, mvn, java (javap), Debian aapt + android-framework-res, unzip/zip.
# Makes:
#   deps/closure.tsv           the closure of deps/pom.xml, highest version wins
#   .aar-repo/                 file:// Maven repo: the AARs' classes as jars
#   android-libs/pom.xml       com.zenvalio:android-libs:1.0 (pom): flat closure, exclusions *:*
#   android-test-libs/pom.xml  com.zenvalio:android-test-libs:1.0 (pom): test-only AARs
#   build/aars/                AAR res/, R.txt, manifests; order.txt = consumer before dependency
#   build/res-filtered/        the AAR res rewritten for AAPT1
#   build/fw-extra/fw-extra.apk  API 30..35 framework ids for AAPT1
#   build/missing.txt          what the mirror does not serve
set -euo pipefail
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
cd "$ROOT"
ANDROID_ALL_VERSION=${ANDROID_ALL_VERSION:-15-robolectric-14663667-2}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
export MVN_ARGS=${MVN_ARGS:-}
t0=$(date +%s)
for c in python3 mvn javap aapt; do
  command -v $c >/dev/null || { echo "prepare.sh: $c not found (apt-get install aapt android-framework-res zip unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "prepare.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }
mkdir -p build

# 1. closure (skipped when deps/pom.xml and the scripts are unchanged)
key=$(cat deps/pom.xml tools/resolve-closure.py tools/mvnutil.py | sha1sum | cut -d' ' -f1)
if [ -f deps/closure.tsv ] && [ -f build/closure/tree.txt ] && [ "$(cat build/closure.key 2>/dev/null)" = "$key" ]; then
  echo "prepare: closure up to date ($(grep -vc '^#' deps/closure.tsv) artifacts)"
else
  python3 tools/resolve-closure.py deps/pom.xml deps/closure.tsv build/closure
  echo "$key" > build/closure.key
fi

# 2. download, jar-ify AARs, flat poms
python3 tools/fetch-aars.py "$ROOT"

# 3. AAR resources for AAPT1
python3 tools/filter-res.py build/aars build/res-filtered

# 4. fw-extra.apk from android-all's android.R
REPO=$(python3 -c "import sys; sys.path.insert(0,'tools'); import mvnutil; print(mvnutil.local_repo())")
AA=$REPO/org/robolectric/android-all/$ANDROID_ALL_VERSION/android-all-$ANDROID_ALL_VERSION.jar
if [ ! -f "$AA" ]; then
  mvn -B -q -Dstyle.color=never $MVN_ARGS org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get \
    -Dartifact=org.robolectric:android-all:$ANDROID_ALL_VERSION -Dtransitive=false
fi
fkey=$(cat "$AA.sha1" 2>/dev/null || stat -c %s "$AA"; sha1sum tools/make-fw-extra.py "$FRAMEWORK_RES" | cut -d' ' -f1)
if [ -f build/fw-extra/fw-extra.apk ] && [ "$(cat build/fw-extra/key 2>/dev/null)" = "$fkey" ]; then
  echo "prepare: fw-extra.apk up to date"
else
  python3 tools/make-fw-extra.py "$AA" "$FRAMEWORK_RES" build/fw-extra
  echo "$fkey" > build/fw-extra/key
fi
if [ -s build/missing.txt ]; then
  echo "prepare: not served (see build/missing.txt):"; sed 's/^/  /' build/missing.txt
fi
echo "prepare: done in $(( $(date +%s) - t0 )) s"
