#!/usr/bin/env bash
# Resources -> R classes, resources.ap_ and the Robolectric test config, with Debian's aapt (AAPT1).
#
# usage: tools/aapt.sh MANIFEST RES_DIR ASSETS_DIR OUT_DIR GEN_SRC_DIR TESTCLASSES_DIR [R_PACKAGES_FILE]
#   (all paths absolute; RES_DIR / ASSETS_DIR / R_PACKAGES_FILE may be missing)
# Needs tools/prepare.sh to have run (build/res-filtered, build/aars/order.txt, build/fw-extra).
# Writes: GEN_SRC_DIR/<manifest package>/R.java (app R, all symbols), the library R classes and
#         one app-R copy per package listed in R_PACKAGES_FILE (tools/gen-lib-r.py),
#         OUT_DIR/resources.ap_, OUT_DIR/R.txt,
#         TESTCLASSES_DIR/com/android/tools/test_config.properties (Robolectric binary resources).
# Env: AAPT (default aapt), FRAMEWORK_RES (default /usr/share/android-framework-res/framework-res.apk),
#      MIN_SDK (23), TARGET_SDK (34),
#      R_SOURCES (':'-separated source dirs): the app-R copies also get every R.<type>.<name> these
#      sources name (e.g. a library attr used through a package's own R).
set -euo pipefail
if [ $# -lt 6 ]; then
  sed -n '2,14p' "$0" >&2; exit 2
fi
MANIFEST=$1 RES_DIR=$2 ASSETS_DIR=$3 OUT_DIR=$4 GEN_DIR=$5 TESTCLASSES_DIR=$6 R_PACKAGES=${7:-}
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
BUILD=$ROOT/build
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for f in "$BUILD/aars/order.txt" "$BUILD/fw-extra/fw-extra.apk"; do
  [ -e "$f" ] || { echo "aapt.sh: $f missing: run tools/prepare.sh first" >&2; exit 1; }
done
PKG=$(python3 -c 'import re,sys; m=re.search(r"<manifest\b[^>]*?\bpackage=\"([^\"]+)\"", open(sys.argv[1]).read(), re.S); print(m.group(1) if m else "")' "$MANIFEST")
[ -n "$PKG" ] || { echo "aapt.sh: no package attribute in $MANIFEST" >&2; exit 1; }

args=()
if [ -d "$RES_DIR" ] && [ -n "$(ls -A "$RES_DIR" 2>/dev/null)" ]; then args+=(-S "$RES_DIR"); fi
while read -r n; do
  [ -n "$n" ] && [ -d "$BUILD/res-filtered/$n/res" ] && args+=(-S "$BUILD/res-filtered/$n/res")
done < "$BUILD/aars/order.txt"
[ -d "$ASSETS_DIR" ] && args+=(-A "$ASSETS_DIR")

mkdir -p "$OUT_DIR" "$GEN_DIR" "$TESTCLASSES_DIR/com/android/tools"
TMP_GEN=$OUT_DIR/aapt-gen
rm -rf "$TMP_GEN"; mkdir -p "$TMP_GEN"
rc=0
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$BUILD/fw-extra/fw-extra.apk" -I "$FRAMEWORK_RES" \
  "${args[@]}" -J "$TMP_GEN" --output-text-symbols "$OUT_DIR" \
  --min-sdk-version "${MIN_SDK:-23}" --target-sdk-version "${TARGET_SDK:-34}" \
  -F "$OUT_DIR/resources.ap_.tmp" > "$OUT_DIR/aapt.log" 2>&1 || rc=$?
# drop the noise of reading fw-extra beside framework-res 29 (full log: OUT_DIR/aapt.log)
grep -v -E 'is beyond type entryCount|entry count inconsistent|^nothing matches overlay file|^\s*$' "$OUT_DIR/aapt.log" >&2 || true
if [ $rc -ne 0 ]; then echo "aapt.sh: aapt failed (rc=$rc), log: $OUT_DIR/aapt.log" >&2; exit $rc; fi
mv -f "$OUT_DIR/resources.ap_.tmp" "$OUT_DIR/resources.ap_"

# app R: replace only when changed (keeps javac/kotlinc incremental work small)
REL=${PKG//.//}/R.java
if ! cmp -s "$TMP_GEN/$REL" "$GEN_DIR/$REL"; then
  mkdir -p "$GEN_DIR/${PKG//.//}"; cp "$TMP_GEN/$REL" "$GEN_DIR/$REL"
fi
rm -rf "$TMP_GEN"
python3 "$ROOT/tools/gen-lib-r.py" "$BUILD" "$OUT_DIR/R.txt" "$GEN_DIR" "$RES_DIR" "$PKG" "$R_PACKAGES" "${R_SOURCES:-}"

CFG="android_merged_manifest=$MANIFEST
android_resource_apk=$OUT_DIR/resources.ap_
android_custom_package=$PKG"
F=$TESTCLASSES_DIR/com/android/tools/test_config.properties
[ -f "$F" ] && [ "$(cat "$F")" = "$CFG" ] || printf '%s\n' "$CFG" > "$F"
