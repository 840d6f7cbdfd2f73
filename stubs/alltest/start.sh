#!/usr/bin/env bash
# Starts the SyncBugAtService stand-in (SyncBugAtStandIn.java) in the background on
# http://localhost:8091 unless something already listens there; returns once it answers.
# Its output goes to target/alltest.log, the id of the process it starts to target/alltest.pid.
set -euo pipefail
cd "$(dirname "$0")/../.."
port=8091
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }
listening && exit 0
mkdir -p target
(setsid nohup java stubs/alltest/SyncBugAtStandIn.java "$port" >> target/alltest.log 2>&1 < /dev/null &
  echo $! > target/alltest.pid)
for _ in $(seq 60); do
  listening && exit 0
  sleep 0.5
done
echo "SyncBugAtService stand-in did not start, see target/alltest.log" >&2
exit 1
