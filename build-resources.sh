#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar-files(-test).
# Puts each AAR's classes on the class paths, runs Debian's aapt over the app's and the AARs'
# resources (R sources and the resource package), and tells Robolectric where that package is.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # folder of AARs, class folder
	for f in "$1"/*.aar; do
		d=$t/aar/$(basename "$f" .aar)
		unzip -qo "$f" -d "$d"
		for j in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -f "$j" ] && unzip -qo "$j" -d "$2"
		done
	done
	return 0
}
unpack "$t/aar-files" "$t/classes"
[ -d "$t/aar-files-test" ] && unpack "$t/aar-files-test" "$t/test-classes"

# Dependents before their dependencies, so that their overrides win.
res=() packages=()
for name in appcompat appcompat-resources recyclerview cardview glide core; do
	res+=(-S "$t/aar/$name/res")
done
for f in "$t"/aar-files/*.aar; do
	d=$t/aar/$(basename "$f" .aar)
	[ -d "$d/res" ] && [[ " ${res[*]} " != *" $d/res "* ]] && res+=(-S "$d/res")
	[ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-S src/main/res "${res[@]}" \
	-A src/main/assets \
	--custom-package rabbitfoot.audiodiary.free \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-J "$t/generated-sources/r" \
	-F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=rabbitfoot.audiodiary.free
PROPS
