#!/usr/bin/env bash
# Installs MariaDB and PostgreSQL from Debian's packages where they are missing, starts both on
# localhost (3306, 5432) and creates the login and database that the tests use.
set -eu
LOGIN=dbret
DB=dbret_test

missing=""
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || missing="$missing mariadb-server"
ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1 || missing="$missing postgresql"
if [ -n "$missing" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y $missing
fi

# MariaDB
if ! mysqladmin ping >/dev/null 2>&1; then
  service mariadb start
fi
mysql <<SQL
CREATE USER IF NOT EXISTS '$LOGIN'@'localhost' IDENTIFIED BY '$LOGIN';
CREATE USER IF NOT EXISTS '$LOGIN'@'127.0.0.1' IDENTIFIED BY '$LOGIN';
CREATE DATABASE IF NOT EXISTS $DB;
GRANT ALL ON $DB.* TO '$LOGIN'@'localhost';
GRANT ALL ON $DB.* TO '$LOGIN'@'127.0.0.1';
SQL

# PostgreSQL
version=$(ls /usr/lib/postgresql | sort -n | tail -1)
if ! pg_lsclusters -h | grep -q "^$version main"; then
  pg_createcluster "$version" main
fi
pg_ctlcluster "$version" main status >/dev/null 2>&1 || pg_ctlcluster "$version" main start
su postgres -c psql <<SQL
DO \$\$ BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = '$LOGIN') THEN
    CREATE ROLE $LOGIN LOGIN PASSWORD '$LOGIN';
  END IF;
END \$\$;
SQL
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname = '$DB'\"" | grep -q 1 ||
  su postgres -c "createdb -O $LOGIN $DB"
