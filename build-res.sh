# Run by Maven in generate-sources: unpacks the support library's AARs (their classes go into
# target/classes) and runs aapt on the app's and their resources, giving the R classes in target/gen
# and the resource apk target/resources.ap_ that Robolectric loads.
set -e
cd target
rm -rf aar gen
mkdir -p aar gen classes
res=""
packages=""
for f in deps/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'; fi
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    if [ -s "$d/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J gen -F resources.ap_
