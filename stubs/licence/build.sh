#!/usr/bin/env bash
# Compiles the refusing licence stand-in (JniServer.c) to the path JniServer loads under the web root.
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
out=src/main/webapp/WEB-INF/lisr/TCE.dll
mkdir -p "$(dirname "$out")"
if [ ! -f "$out" ] || [ stubs/licence/JniServer.c -nt "$out" ]; then
  gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$out" stubs/licence/JniServer.c
fi
