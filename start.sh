#!/usr/bin/env bash
# Starts the program here: the stubs' server (backend + novel site) on port 18080, then the start example,
# in which Robolectric hosts the app from its launcher activity. Stops the server when done.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/server
javac -d target/server stubs/server/*.java
java -cp target/server BackendServer &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null && break; sleep 0.2; done
mvn -q -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
