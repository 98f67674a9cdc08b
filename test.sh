#!/usr/bin/env bash
# Builds the app and runs all its tests; installs the build's system packages when missing.
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v gcc >/dev/null || need+=(gcc)
[ -f /usr/include/webp/mux.h ] || need+=(libwebp-dev)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq && apt-get install -y -qq "${need[@]}"
fi
mvn -B test "$@"
