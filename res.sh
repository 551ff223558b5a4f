# the AARs' classes and each R go to target/classes; aapt makes the resource apk
set -e
cd target/aar
res= pkgs=
for aar in *.aar; do
	d=${aar%.aar}
	unzip -qo "$aar" -d "$d"
	[ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d ../classes
	[ ! -d "$d/res" ] || res="$res -S $d/res"
	[ ! -f "$d/R.txt" ] || pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p ../gen
aapt package -f -m --auto-add-overlay -M ../../src/main/AndroidManifest.xml -S ../../src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk -J ../gen -F ../res.apk --extra-packages "${pkgs#:}"
javac -d ../classes $(find ../gen -name R.java)
