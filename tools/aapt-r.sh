#!/usr/bin/env bash
# Unpacks the AARs, runs Debian's aapt to generate R.java (app + every AAR package) and a
# resource APK, and writes Robolectric's com/android/tools/test_config.properties.
# usage: aapt-r.sh <basedir> <builddir> <app-package>   (needs target/aars.txt from dependency:build-classpath)
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

# 1. unzip each AAR (Maven's dependency order) into target/aar/<group-leaf>-<artifactId>-<version>/
rm -rf "$OUT/aar"; mkdir -p "$OUT/aar"
AARS=(); IFS=: read -r -a AARS < "$OUT/aars.txt" || true
DIRS=()
for f in "${AARS[@]}"; do
  [ -n "$f" ] || continue
  d="$OUT/aar/$(basename "$(dirname "$(dirname "$(dirname "$f")")")")-$(basename "$f" .aar)"
  mkdir -p "$d"; DIRS+=("$d")
  unz "$f" "$d"
done
# AAR classes (and libs/*.jar) onto the class path: target/classes is on both compile and test class paths
mkdir -p "$OUT/classes"
for j in "$OUT"/aar/*/classes.jar "$OUT"/aar/*/libs/*.jar; do [ -f "$j" ] && unz "$j" "$OUT/classes"; done
rm -f "$OUT/classes/META-INF/MANIFEST.MF"

# 2. aapt 1 does not know aapt2's <id name="x"/> shorthand (lifecycle, savedstate): rewrite it
{ grep -rlE '<id name=' "$OUT"/aar/*/res/values*/ 2>/dev/null || true; } | xargs -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'

# 3. app res first (leftmost -S wins), then every AAR's res; an R class for every AAR whose R.txt is non-empty
RES=(-S "$BASE/src/main/res"); PKGS=()
for d in "${DIRS[@]}"; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
PKGS+=(com.cydedex.library)
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

GEN="$OUT/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${RES[@]}" "${ASSETS[@]}" "${EXTRA[@]}" \
  -J "$GEN" -F "$OUT/resources.ap_"

# 4. Robolectric's build-system API (read from the test class path)
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
