#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes onto the class paths and
# compiles src/main/res with Debian's aapt into target/resources.ap_ and the R classes.
set -euo pipefail
base=$1
t=$base/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # $1: a file listing AARs, $2: the folder their classes go to, $3: AARs to pass over
    tr ":" "\n" < "$1" | while read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        grep -qxF "$aar" <<< "$3" && continue
        d=$t/aar/$(basename "$aar" .aar)
        [ -d "$d" ] || unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        echo "$d"
    done
}
main=$(unpack "$t/aars-main.txt" "$t/classes" "")
unpack "$t/aars-test.txt" "$t/test-classes" "$(tr ':' '\n' < "$t/aars-main.txt")" > /dev/null

res=() packages=()
for d in $main; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -f "$d/R.txt" ]; then
        p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        # androidx.cardview's R is committed with fixed ids (src/main/res/values/public.xml pins them)
        [ "$p" != androidx.cardview ] && packages+=("$p")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    -F "$t/resources.ap_" -J "$t/generated-sources/r" --extra-packages "$extra"
