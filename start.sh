#!/usr/bin/env bash
# Starts the app under Robolectric: prints the texts of the launcher's screen (or of the activity
# whose class name is given) and writes its screenshot to target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
args=(-q -B test -Dtest=StartAppTest -Dsurefire.failIfNoSpecifiedTests=false)
[ $# -gt 0 ] && args+=("-Dactivity=$1")
mvn "${args[@]}"
