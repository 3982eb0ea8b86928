#!/usr/bin/env bash
# Starts the local stand-in for the hosted Parse backend (parse-server on Debian's PostgreSQL) at
# http://127.0.0.1:1337/parse and waits until its health check answers ok. Idempotent: a rerun
# with everything up returns at once. Needs root, Debian's postgresql package and Node.js >= 20.19.
set -euo pipefail
cd "$(dirname "$0")"
HERE=$(pwd)

PG_PORT=5432
DB_NAME=parse
DB_USER=parse
DB_PASSWORD=parse
HEALTH_URL=http://127.0.0.1:1337/parse/health
WAIT_SECONDS=${PARSE_STUB_WAIT_SECONDS:-60}
LOG=$HERE/parse-server.log
PID_FILE=$HERE/parse-server.pid

say() { echo "[parse-server stub] $*"; }
fail() { echo "[parse-server stub] ERROR: $*" >&2; exit 1; }

# Prints "ok" when the health URL answers {"status":"ok"}; uses Node's fetch, so curl is not needed.
health() {
  node -e '
    fetch(process.argv[1], { signal: AbortSignal.timeout(2000) })
      .then((r) => r.json())
      .then((j) => { if (j && j.status === "ok") console.log("ok"); })
      .catch(() => {});
  ' "$HEALTH_URL" 2>/dev/null || true
}

command -v node >/dev/null 2>&1 || fail "node is not installed (parse-server 9 needs Node.js >= 20.19)"
command -v npm >/dev/null 2>&1 || fail "npm is not installed"
node -e '
  const [a, b] = process.versions.node.split(".").map(Number);
  const ok = (a === 20 && b >= 19) || (a === 22 && b >= 13) || (a === 24 && b >= 11);
  process.exit(ok ? 0 : 1);
' || fail "Node.js $(node -v) is not supported by parse-server 9.10.0 (20.19+, 22.13+ or 24.11+)"

pg_up() { command -v pg_isready >/dev/null 2>&1 && pg_isready -q -h 127.0.0.1 -p "$PG_PORT"; }
if pg_up && [ "$(health)" = ok ]; then
  say "already running: $HEALTH_URL answers ok"
  exit 0
fi

# --- PostgreSQL ------------------------------------------------------------------------------
command -v pg_lsclusters >/dev/null 2>&1 || fail "PostgreSQL is not installed (apt-get install -y postgresql)"

# The Debian cluster that listens on $PG_PORT; if there is none, create one (postinst normally
# creates "main" already).
cluster=$(pg_lsclusters -h | awk -v p="$PG_PORT" '$3 == p { print $1 " " $2; exit }')
if [ -z "$cluster" ]; then
  ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
  [ -n "$ver" ] || fail "no PostgreSQL server version under /usr/lib/postgresql"
  say "creating PostgreSQL cluster $ver/main on port $PG_PORT"
  pg_createcluster --port "$PG_PORT" "$ver" main >/dev/null
  cluster="$ver main"
fi
read -r pg_ver pg_name <<<"$cluster"
if ! pg_lsclusters -h | awk -v v="$pg_ver" -v n="$pg_name" '$1 == v && $2 == n { print $4 }' | grep -q online; then
  say "starting PostgreSQL cluster $pg_ver/$pg_name"
  pg_ctlcluster "$pg_ver" "$pg_name" start || service postgresql start
fi
for _ in $(seq 1 30); do
  pg_isready -q -h 127.0.0.1 -p "$PG_PORT" && break
  sleep 1
done
pg_isready -q -h 127.0.0.1 -p "$PG_PORT" || fail "PostgreSQL does not answer on 127.0.0.1:$PG_PORT"

as_postgres() { runuser -u postgres -- psql -p "$PG_PORT" -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = '$DB_USER'")" != 1 ]; then
  say "creating role $DB_USER"
  as_postgres -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASSWORD'"
fi
if [ "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")" != 1 ]; then
  say "creating database $DB_NAME"
  as_postgres -c "CREATE DATABASE $DB_NAME OWNER $DB_USER"
fi

# --- Node packages ---------------------------------------------------------------------------
if [ ! -f node_modules/parse-server/package.json ] || [ ! -f node_modules/@parse/fs-files-adapter/package.json ]; then
  say "installing node packages (npm ci)"
  npm ci --no-audit --no-fund --loglevel=error
fi

# --- parse-server ----------------------------------------------------------------------------
if [ "$(health)" = ok ]; then
  say "parse-server already up: $HEALTH_URL answers ok"
  exit 0
fi
running_pid=""
if [ -f "$PID_FILE" ]; then
  pid=$(cat "$PID_FILE")
  if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && grep -q "index.js" "/proc/$pid/cmdline" 2>/dev/null; then
    running_pid=$pid
  fi
fi
if [ -n "$running_pid" ]; then
  say "parse-server already started (pid $running_pid), waiting for it"
else
  say "starting parse-server, log in $LOG"
  echo "=== $(date -u +%FT%TZ) start.sh starts parse-server" >>"$LOG"
  nohup setsid node "$HERE/index.js" >>"$LOG" 2>&1 </dev/null &
  echo $! >"$PID_FILE"
fi

pid=$(cat "$PID_FILE")
for _ in $(seq 1 "$WAIT_SECONDS"); do
  if [ "$(health)" = ok ]; then
    say "up: $HEALTH_URL answers ok (pid $pid)"
    exit 0
  fi
  kill -0 "$pid" 2>/dev/null || break
  sleep 1
done
echo "[parse-server stub] last lines of $LOG:" >&2
tail -n 40 "$LOG" >&2 || true
if kill -0 "$pid" 2>/dev/null; then
  fail "no ok from $HEALTH_URL within $WAIT_SECONDS s (pid $pid still running)"
fi
fail "parse-server exited before answering ok"
