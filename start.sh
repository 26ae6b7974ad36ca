#!/bin/sh
# Starts the app here: builds it, starts the competition server stand-in on 127.0.0.1:8080, then runs
# the launcher activity (Login) under Robolectric, which plays the device. Given a password, it types it
# and logs in. Screenshots of the screens reached go to target/, their texts to the console.
# Usage: ./start.sh [password]
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res unzip
fi
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" keepnet.server.CompetitionServer 8080 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 2
mvn -B -q surefire:test -Dtest=StartApp -Dkeepnet.server=http://127.0.0.1:8080/ -Dkeepnet.password="${1:-}"
