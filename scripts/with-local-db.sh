#!/usr/bin/env bash
# Usage: scripts/with-local-db.sh CMD...
# Starts a throwaway PostgreSQL on localhost (port PGPORT, default 55432), creates the database
# pegeldaten, loads src/main/resources/schema.sql, exports PEGELDATEN_DB_URL, PEGELDATEN_DB_USER
# and PEGELDATEN_DB_PASSWORD for it and runs CMD. The server and its files are removed when CMD
# ends, also on failure or Ctrl-C.
set -euo pipefail

root=$(cd "$(dirname "$0")/.." && pwd)
port=${PGPORT:-55432}

find_bin() {
    local initdb
    initdb=$(ls -d /usr/lib/postgresql/*/bin/initdb 2>/dev/null | sort -V | tail -n 1)
    [ -n "$initdb" ] || initdb=$(command -v initdb || true)
    [ -n "$initdb" ] && dirname "$initdb"
}

bin=$(find_bin) || {
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
    bin=$(find_bin)
}

dir=$(mktemp -d)
# initdb refuses to run as root, so the server then runs as the postgres user.
as_server_user() {
    if [ "$(id -u)" = 0 ]; then
        (cd "$dir" && runuser -u postgres -- "$@")
    else
        "$@"
    fi
}
[ "$(id -u)" = 0 ] && chown postgres "$dir"

cleanup() {
    as_server_user "$bin/pg_ctl" -D "$dir/data" -m fast -w stop >/dev/null 2>&1 || true
    rm -rf "$dir"
}
trap cleanup EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

as_server_user "$bin/initdb" -D "$dir/data" -U pegeldaten --auth=trust --encoding=UTF8 >/dev/null
as_server_user "$bin/pg_ctl" -D "$dir/data" -l "$dir/server.log" -w \
    -o "-p $port -k $dir -c listen_addresses=localhost" start >/dev/null
"$bin/createdb" -h localhost -p "$port" -U pegeldaten pegeldaten
"$bin/psql" -q -v ON_ERROR_STOP=1 -h localhost -p "$port" -U pegeldaten -d pegeldaten \
    -f "$root/src/main/resources/schema.sql"

export PEGELDATEN_DB_URL="jdbc:postgresql://localhost:$port/pegeldaten"
export PEGELDATEN_DB_USER=pegeldaten
export PEGELDATEN_DB_PASSWORD=pegeldaten
"$@"
