#!/usr/bin/env bash
# Starts the sign-in stand-in (stubs/sso/SignInStandIn.java) in the background on the port of
# sso.login.url (8092), unless something already listens there. Log: target/sso-stand-in.log.
set -euo pipefail
cd "$(dirname "$0")/../.."
port=$(sed -n 's#^sso\.login\.url=http://[^:/]*:\([0-9]*\)/.*#\1#p' src/main/resources/sso.properties)
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }
if listening; then exit 0; fi
mkdir -p target
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
(nohup java -cp "$(cat target/classpath.txt)" stubs/sso/SignInStandIn.java > target/sso-stand-in.log 2>&1 < /dev/null &)
for _ in $(seq 60); do listening && exit 0; sleep 0.5; done
echo "the sign-in stand-in did not start, see target/sso-stand-in.log" >&2
exit 1
