#!/usr/bin/env bash
# Stand-in for the program's Oracle database: installs Debian's PostgreSQL when absent, starts it
# on 127.0.0.1:5432, creates the role and database saext afresh and loads schema.sql into them.
# Run as root.
set -euo pipefail
cd "$(dirname "$0")"

if ! compgen -G "/usr/lib/postgresql/*/bin/postgres" >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
version=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$version main " || pg_createcluster "$version" main
pg_ctlcluster "$version" main status >/dev/null || pg_ctlcluster "$version" main start

export PGOPTIONS="-c client_min_messages=warning"
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
DROP DATABASE IF EXISTS saext WITH (FORCE);
DROP ROLE IF EXISTS saext;
CREATE ROLE saext LOGIN PASSWORD 'saext';
CREATE DATABASE saext OWNER saext;
SQL
PGPASSWORD=saext psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -p 5432 -U saext -d saext -f schema.sql
