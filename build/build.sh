#!/usr/bin/env bash
# Builds what Maven's own plugins cannot build for this Android app on the JVM (see pom.xml):
#   main: unpacks the AARs (classes into target/aar-classes, assets into target/assets), links src/main/res with the res of
#         every AAR through Debian's aapt (R classes and target/resources.ap_), then compiles
#         stubs/ and src/main/java with kotlinc 1.7.22 and the Kotlin Android Extensions plugin.
#   test: unpacks Robolectric's AARs, compiles src/test/kotlin and src/start/kotlin, and writes
#         Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
T=$top/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

kotlinc() {
  java -Xmx2g -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -no-stdlib -no-reflect -Xskip-metadata-version-check -jvm-target 11 -nowarn \
    -Xnullability-annotations=@android.annotation:ignore "$@"
}

# The class path of the plain jars of a Maven class-path file, the AARs' classes added. Robolectric's
# test-parameter-injector carries Kotlin 2 metadata that kotlinc 1.7 cannot read; no test uses it.
jars() {
  tr ':' '\n' < "$1" | grep '\.jar$' | grep -v test-parameter-injector | tr '\n' ':'
  echo "$T/aar-classes"
}

main() {
  rm -rf "$T/aar" "$T/aar-classes" "$T/assets" "$T/generated-sources/r" "$T/stubs-classes"
  mkdir -p "$T/aar" "$T/aar-classes" "$T/assets" "$T/generated-sources/r" "$T/stubs-classes" "$T/classes"
  local res=() pkgs=(ch.peldador.lib.core)
  for aar in $(tr ':' '\n' < "$T/cp-main.txt" | grep '\.aar$'); do
    local name dir
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/aar-classes"
    for lib in "$dir"/libs/*.jar; do
      # zbar's decoder is native; stubs/net/sourceforge/zbar stands in for its Java side.
      [ -f "$lib" ] && [ "$(basename "$lib")" != zbar.jar ] && unzip -q -o "$lib" -d "$T/aar-classes"
    done
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$T/assets/"
    # support-compat 28 only lends its classes to Dexter and Iconify; its resources need no link.
    case "$name" in support-compat-*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
  aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -A "$T/assets" -I "$FRAMEWORK" -F "$T/resources.ap_"

  local classpath
  classpath="$(jars "$T/cp-main.txt")"
  kotlinc -cp "$classpath" -d "$T/stubs-classes" stubs
  mkdir -p "$T/stubs-classes/backend" && cp stubs/backend/*.json "$T/stubs-classes/backend/"
  kotlinc -cp "$classpath:$T/stubs-classes" -d "$T/classes" \
    -Xplugin="$T/kotlinc-plugins/kotlin-android-extensions-1.7.22.jar" \
    -P plugin:org.jetbrains.kotlin.android:package=evbevo.daylyshop \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$top/src/main/res" \
    src/main/java "$T/generated-sources/r"
  find "$T/generated-sources/r" -name '*.java' > "$T/r-sources.txt"
  javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-sources.txt"
}

test() {
  mkdir -p "$T/test-classes/com/android/tools" "$T/test-aar-classes"
  # Robolectric's own AARs (androidx.test monitor, espresso-idling-resource).
  for aar in $(tr ':' '\n' < "$T/cp-test.txt" | grep '\.aar$' | grep -v -F -f <(tr ':' '\n' < "$T/cp-main.txt")); do
    unzip -q -o -p "$aar" classes.jar > "$T/test-aar.jar"
    unzip -q -o "$T/test-aar.jar" -d "$T/test-aar-classes"
  done
  kotlinc -cp "$(jars "$T/cp-test.txt"):$T/test-aar-classes:$T/stubs-classes:$T/classes" -d "$T/test-classes" \
    src/test/kotlin src/start/kotlin
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=evbevo.daylyshop
EOF
}

"$1"
