#!/usr/bin/env bash
# The start: the stub server (stubs/server) on PORT, and the app under Robolectric (Launcher).
# Usage: ./start.sh [-Dstart="store.StoreHomeActivity --el storeId 3"] [-Dtap=guide_start,...]
# Screens land in target/screens/.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8765}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt < /dev/null
rm -rf target/screens
# A server already on PORT is used as it is, so its state outlives one run of the app.
if ! (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; then
  python3 stubs/server/server.py "$PORT" &
  SERVER=$!
  trap 'kill $SERVER' EXIT
  sleep 1
fi
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Drobolectric.usePreinstrumentedJars=false \
  --add-opens=java.base/java.io=ALL-UNNAMED -Dfile.encoding=UTF-8 "$@" com.galravia.decoratehouse.Launcher
