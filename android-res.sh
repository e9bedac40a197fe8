#!/usr/bin/env bash
# Android resource step for a plain Maven build (exec-maven-plugin, phase generate-sources).
#
#  1. Unpacks every AAR that Maven resolved. The lists come from
#     dependency:build-classpath (includeTypes=aar), in Maven's class path order:
#       target/aar-main.txt  compile/runtime AARs -> classes.jar into target/classes
#       target/aar-test.txt  test-only AARs (androidx.test:monitor, ...) -> target/test-classes
#     Maven puts no AAR on a class path; extracting the classes into the output
#     folders puts them on kotlinc's, javac's and surefire's class path.
#  2. Runs Debian's aapt (API 29) over src/main/res + every main AAR's res/:
#       target/android/resources.ap_   the binary resources Robolectric loads
#       target/android/r-java/         R.java for the app package, the extra app
#                                      packages (full R) and every AAR package
#                                      (only the symbols of its R.txt)
#     and compiles all R.java into target/classes.
#  3. Writes target/test-classes/com/android/tools/test_config.properties.
#
# Args: basedir builddir package extraPackages(':'-separated, may be empty) [java.home]
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail

base=$1; out=$2; pkg=$3; extra=${4:-}; jdk=${5:-${JAVA_HOME:-}}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
gen=$out/android/r-java
apk=$out/android/resources.ap_

command -v "$AAPT" >/dev/null || { echo "android-res.sh: no $AAPT: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: no $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-res.sh: no unzip: apt-get install unzip" >&2; exit 1; }

# unpack_aars LIST CLASSES_DIR: prints the unpacked AAR folders, in list order
unpack_aars() {
  local list=$1 classes=$2 aar dir j
  mkdir -p "$classes"
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do   # the list has no final newline
    [ -n "$aar" ] || continue
    dir=$out/aar/$(basename "$aar" .aar)
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        # aapt (API 29) knows no framework resource of API 30+: drop res/*-v30..v99 folders
        find "$dir/res" -mindepth 1 -maxdepth 1 -type d -name '*-v[3-9][0-9]' -exec rm -rf {} +
        # aapt2-era values that aapt (v1) rejects: <id name=x/>; android: attrs
        # re-declared with a format inside a declare-styleable; fractions in <dimen>
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
          -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      fi
      touch "$dir/.unpacked"
    fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
    done
    echo "$dir"
  done
}

mapfile -t main_aars < <(unpack_aars "$out/aar-main.txt" "$out/classes")
unpack_aars "$out/aar-test.txt" "$out/test-classes" >/dev/null

# aapt inputs: app res first (the first -S wins), then the AARs in Maven's order
res_args=(-S "$base/src/main/res")
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
full_r=()                 # packages that get the full R from aapt
[ -n "$extra" ] && IFS=: read -r -a full_r <<< "$extra"
declare -A lib_rtxt=()    # AAR package -> its R.txt file(s)
for dir in "${main_aars[@]}"; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && [ "$p" != "$pkg" ] || continue
  if [ -f "$dir/R.txt" ]; then
    [ -s "$dir/R.txt" ] && lib_rtxt[$p]="${lib_rtxt[$p]:-} $dir/R.txt"
  else
    full_r+=("$p")        # no R.txt: aapt writes the full R for it
  fi
done

# aapt (v1) fails on forward references (@id/x above @+id/x in the same file), which
# aapt2-built AARs (material) and ConstraintLayout layouts have: declare every @+id
# up front in a generated values file of lowest priority.
ids=$out/android/ids/values
mkdir -p "$ids"
{ echo '<resources>'
  for ((i = 1; i < ${#res_args[@]}; i += 2)); do
    grep -rhoE '@\+id/[A-Za-z0-9_]+' --include='*.xml' "${res_args[i]}" || true
  done | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids/ids.xml"
res_args+=(-S "$out/android/ids")

extra_all=$(printf '%s\n' "${full_r[@]}" | awk 'NF && !seen[$0]++' | paste -sd: -)
rm -rf "$gen"; mkdir -p "$gen"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" -F "$apk" --output-text-symbols "$out/android" \
  --custom-package "$pkg" ${extra_all:+--extra-packages "$extra_all"}

# Each AAR's R holds only the symbols of its R.txt, with the ids of the app's table
# (as the Android Gradle plugin does): 10x less to compile than a full R per package.
rm -f "$out/android/r-txt-missing.txt"
for p in "${!lib_rtxt[@]}"; do
  d=$gen/${p//.//}
  mkdir -p "$d"
  awk -v pkg="$p" -v missing_log="$out/android/r-txt-missing.txt" '
    FNR == NR { app[$2 " " $3] = $0; next }          # app R.txt: type class name value
    !(($2 " " $3) in want) { want[$2 " " $3] = 1; n++; keys[n] = $2 " " $3 }
    END {
      print "package " pkg ";\n\npublic final class R {\n  private R() {}"
      for (i = 1; i <= n; i++) {
        # symbols of other versions of its dependencies: not in our table, unused by it
        if (!(keys[i] in app)) { print pkg ": " keys[i] >> missing_log; continue }
        split(app[keys[i]], f, " "); cls = f[2]
        if (f[1] == "int[]") { v = app[keys[i]]; sub(/^[^{]*/, "", v); decl = "public static final int[] " f[3] " = " v ";" }
        else decl = "public static final int " f[3] " = " f[4] ";"
        if (!(cls in body)) order[++m] = cls
        body[cls] = body[cls] "    " decl "\n"
      }
      for (i = 1; i <= m; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]]
      print "}"
    }' "$out/android/R.txt" ${lib_rtxt[$p]} > "$d/R.java"
done

# R.java -> class files beside the app's classes: kotlinc then reads class files
# instead of parsing megabytes of R sources, and no extra source root is needed.
find "$gen" -name R.java > "$out/android/r-sources.txt"
"${jdk:+$jdk/bin/}javac" -nowarn -encoding UTF-8 --release 17 -d "$out/classes" @"$out/android/r-sources.txt"

# Robolectric 4.18.1 reads android_merged_manifest, android_resource_apk and
# android_custom_package from this file (binary resources, the default mode).
cfg=$out/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$pkg
EOF
echo "android-res.sh: ${#main_aars[@]} AARs; full R: $pkg${extra_all:+:$extra_all}; ${#lib_rtxt[@]} AAR packages with R from R.txt"
