#!/bin/bash
# The README's start command: brings up the servers of stubs/, opens the app's launcher in
# Robolectric against them (StartApp), and stops the servers when it ends.
cd "$(dirname "$0")/.."
bash stubs/servers.sh start || exit 1
trap 'bash stubs/servers.sh stop' EXIT
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
