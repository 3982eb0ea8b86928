#!/usr/bin/env bash
# Starts the local stand-ins the tests talk to, installing what is missing first (run by .ci/run
# before the tests; idempotent and quick when all is up already):
#  - the stand-in for the hosted Parse backend and mail service: stubs/parse-server/start.sh
#    (parse-server on PostgreSQL at http://127.0.0.1:1337/parse);
#  - the stand-in for the online carrier repository: Python's http.server serving stubs/repo at
#    http://127.0.0.1:8000/.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)

say() { echo "[start-servers] $*"; }
fail() { echo "[start-servers] ERROR: $*" >&2; exit 1; }

# --- Debian packages -------------------------------------------------------------------------
PACKAGES=(aapt android-framework-res unzip postgresql python3)
missing=()
for p in "${PACKAGES[@]}"; do
  dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p")
done
if [ ${#missing[@]} -gt 0 ]; then
  say "installing ${missing[*]}"
  SUDO=""
  [ "$(id -u)" -eq 0 ] || SUDO=sudo
  export DEBIAN_FRONTEND=noninteractive
  $SUDO apt-get update -q
  $SUDO apt-get install -y -q "${missing[@]}"
fi

# --- Parse backend stand-in ------------------------------------------------------------------
bash "$ROOT/stubs/parse-server/start.sh"

# --- online repository stand-in --------------------------------------------------------------
REPO_DIR=$ROOT/stubs/repo
REPO_PORT=8000
REPO_LOG=${TMPDIR:-/tmp}/ussd-repo-http-server.log
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$REPO_PORT") 2>/dev/null; }

if listening; then
  say "repository stand-in already listening on http://127.0.0.1:$REPO_PORT/"
else
  # Debian's python3 (the package installed above), whatever else is first on PATH.
  PY=/usr/bin/python3
  [ -x "$PY" ] || PY=$(command -v python3)
  mkdir -p "$REPO_DIR"
  say "starting repository stand-in on http://127.0.0.1:$REPO_PORT/ serving $REPO_DIR, log in $REPO_LOG"
  nohup setsid "$PY" -m http.server "$REPO_PORT" --bind 127.0.0.1 --directory "$REPO_DIR" \
    >>"$REPO_LOG" 2>&1 </dev/null &
  repo_pid=$!
  for _ in $(seq 1 30); do
    listening && break
    kill -0 "$repo_pid" 2>/dev/null || break
    sleep 0.5
  done
  if ! listening; then
    tail -n 20 "$REPO_LOG" >&2 || true
    fail "repository stand-in did not start on port $REPO_PORT"
  fi
  say "repository stand-in up (pid $repo_pid)"
fi
say "all servers up"
