#!/usr/bin/env bash
# Starts the Eclipse IDE workbench with the plug-in and the stand-ins of stubs/ installed, from the bundle
# list that the test run (`mvn verify`) left in tests/target/work. Extra bundle jars named on the command
# line are installed and started too. Set WORKSPACE to choose the workspace (default target/workspace).
set -eu
top=$(cd "$(dirname "$0")" && pwd)
ini="$top/tests/target/work/configuration/config.ini"
[ -f "$ini" ] || { echo "run the README's build command first: $ini is missing" >&2; exit 1; }
dir="$top/target/workbench"
mkdir -p "$dir/configuration"
bundles=$(sed -n 's/^osgi\.bundles=//p' "$ini" | tr ',' '\n' \
	| grep -v -e '/org/eclipse/tycho/' -e '/junit' -e 'opentest4j' -e 'apiguardian' -e '/tests$' -e '/tests@' \
	| sed "s#/tmp/\(tycho_wrapped_bundle[0-9]*\.jar\)#$top/tests/target/wrapped/\1#")
for jar in "$@"; do
	bundles="$bundles"$'\n'"reference\\:file\\:$(readlink -f "$jar")@4\\:start"
done
launcher=$(echo "$bundles" | grep -o '/[^@]*org\.eclipse\.equinox\.launcher-[^@]*\.jar' | head -1)
framework=$(sed -n 's/^osgi\.framework=//p' "$ini")
{
	echo "osgi.framework=$framework"
	echo "osgi.bundles=$(echo "$bundles" | grep -v 'equinox\.launcher' | paste -sd, -)"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "osgi.install.area=file\\:$dir"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
} > "$dir/configuration/config.ini"
exec java -jar "$launcher" -install "$dir" -configuration "$dir/configuration" \
	-data "${WORKSPACE:-$top/target/workspace}" -application org.eclipse.ui.ide.workbench -consoleLog
