#!/bin/bash
# Starts the app by hand: builds, then runs MainActivity in Robolectric against the backend
# stand-in on this machine, reading commands from standard input or from a file:
#   ./start.sh            (type commands; "show" lists them)
#   ./start.sh cmds.txt   (one command a line)
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile </dev/null
mvn -q dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test </dev/null >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx2g \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    com.telralor.game.host.Launch "$@"
