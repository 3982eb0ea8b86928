#!/usr/bin/env bash
# Builds the app and runs all its tests: installs what the build and the tests need, starts the
# local stand-ins the tests talk to (scripts/start-servers.sh), then runs Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/start-servers.sh
mvn -B test
