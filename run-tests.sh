#!/bin/sh
# Builds the app and runs its tests from a clean checkout: Debian's aapt, framework-res and unzip first.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res unzip
fi
exec mvn -B test "$@"
