#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator's window (a 320x240 touch phone), with the score
# server stand-in from stubs/ running on this machine and the game pointed at it. Arguments are
# passed to the Java VM (e.g. -Daccelerometer.tilt=3,3.5,9).
set -euo pipefail
cd "$(dirname "$0")"
port=${SCORE_PORT:-8099}
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
java -cp target/classes scoreserver.ScoreServer "$port" &
server=$!
trap 'kill $server' EXIT
java -Dscore.server="http://localhost:$port" "$@" -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main --resizableDevice 320 240 com.renderedideas.game.GameMIDlet
