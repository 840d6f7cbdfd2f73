#!/usr/bin/env bash
# Starts MariaDB on localhost when it is not running, and creates a database with the schema and
# seed data of src/main/resources/sql (schema*.sql, then data*.sql). Usage: scripts/db.sh [database]   (default: tce)
# An existing database is kept; scripts/db.sh --reset NAME drops and loads it anew.
set -euo pipefail
cd "$(dirname "$0")/.."
reset=0
if [ "${1:-}" = "--reset" ]; then reset=1; shift; fi
db="${1:-tce}"
if ! mysqladmin ping --silent >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
  (mysqld_safe --user=mysql --bind-address=127.0.0.1 >/dev/null 2>&1 < /dev/null &)
  for _ in $(seq 60); do mysqladmin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<SQL
CREATE USER IF NOT EXISTS 'tce'@'localhost' IDENTIFIED BY 'tce';
CREATE USER IF NOT EXISTS 'tce'@'127.0.0.1' IDENTIFIED BY 'tce';
GRANT ALL ON \`tce%\`.* TO 'tce'@'localhost';
GRANT ALL ON \`tce%\`.* TO 'tce'@'127.0.0.1';
SQL
if [ "$reset" = 1 ]; then mysql -uroot -e "DROP DATABASE IF EXISTS \`$db\`"; fi
if [ -z "$(mysql -uroot -N -e "SHOW DATABASES LIKE '$db'")" ]; then
  mysql -uroot -e "CREATE DATABASE \`$db\` DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci"
  for f in src/main/resources/sql/schema*.sql src/main/resources/sql/data*.sql; do
    mysql -uroot --default-character-set=utf8mb4 "$db" < "$f"
  done
fi
