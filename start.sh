#!/bin/bash
# Starts Nffice: builds it, starts the stand-in servers (stubs/server) in the background, runs the
# app on the stand-in device (stubs/host, Robolectric) and stops the servers when the device stops.
#   ./start.sh [first-screen.png]    commands on standard input; with none it saves the first screen
# (files are written relative to the folder it is started from).
# BUILD_DIR (default ./target) and SERVER_IP (default 127.0.0.1) may point elsewhere.
# SERVER_BUILD_DIR: use the servers that a ./start.sh with that BUILD_DIR runs (a second device).
# PHONE_NUMBER: the device's own phone number (its SIM's line 1), e.g. 01099990001; none by default.
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)
B=${BUILD_DIR:-$ROOT/target}
IP=${SERVER_IP:-127.0.0.1}
mkdir -p "$B"
echo "building (log: $B/build.log)" >&2
mvn -B -q -f "$ROOT/pom.xml" -DbuildDir="$B" -Dserver.ip="$IP" test-compile dependency:build-classpath \
	-Dmdep.includeScope=test -Dmdep.outputFile="$B/host.classpath" > "$B/build.log" 2>&1 \
	|| { cat "$B/build.log" >&2; exit 1; }

K=${SERVER_BUILD_DIR:-$B}/server.p12
if [ -z "$SERVER_BUILD_DIR" ]; then
java -Dnffice.keystore="$K" -Dnffice.seed="$ROOT/stubs/server/seed.json" -cp "$B/test-classes" nffice.server.Server "$IP" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
fi
for i in $(seq 300); do
	(exec 3<>"/dev/tcp/$IP/443") 2>/dev/null && break
	[ -z "$SERVER" ] || kill -0 $SERVER 2>/dev/null || exit 1
	sleep 0.1
done

# The same system properties as surefire's argLine in pom.xml; java.io is opened to Robolectric's
# file-descriptor interceptor, which BitmapFactory.decodeFile (a gallery's thumbnails) runs through.
java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file="$B/hosts" \
	--add-opens java.base/java.io=ALL-UNNAMED \
	-Djavax.net.ssl.trustStore="$K" -Djavax.net.ssl.trustStorePassword=nffice \
	-Dnffice.server.ip="$IP" -Dnffice.keystore="$K" -Dnffice.phone="$PHONE_NUMBER" \
	-cp "$B/test-classes:$B/classes:$(cat "$B/host.classpath")" nffice.host.Host "$@" \
	2> >(grep -v --line-buffered "; Matching wrappers: " >&2)
