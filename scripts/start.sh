#!/usr/bin/env bash
# Starts the program with everything it needs: MariaDB with the database tce, the local SMTP
# server, each stand-in of stubs/ (stubs/*/start.sh), then Jetty on http://localhost:8080/.
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/db.sh tce
mkdir -p target
if ! (exec 3<>/dev/tcp/127.0.0.1/2525) 2>/dev/null; then
  (/usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:2525 > target/smtp.log 2>&1 &)
fi
for s in stubs/*/start.sh; do [ -x "$s" ] && "$s"; done
exec mvn -B jetty:run
