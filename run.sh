#!/usr/bin/env bash
# ./run.sh test  - install what the build needs, start the stand-in servers, build and run the tests, stop the servers
# ./run.sh start - the same setup, then start the app under Robolectric (screens printed, screenshots in target/screens)
set -u
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null || exit 1
fi
(cd stubs/server && npm ci --silent --no-audit --no-fund) || exit 1
mkdir -p target
node stubs/server/server.js > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for port in 8383 3000 9966 9999; do
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
done
case "${1:-test}" in
  start) mvn -B -q -Pstart test ;;
  *) mvn -B test ;;
esac
