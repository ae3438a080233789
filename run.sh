#!/usr/bin/env bash
# Starts the stand-ins of stubs/ on this machine, then either runs the tests (`bash run.sh test`) or starts
# the app from its launcher intent under Robolectric and reports its first screen (`bash run.sh start`).
# The settings that point the app at the stand-ins are in pom.xml (surefire's argLine).
set -euo pipefail
cd "$(dirname "$0")"
data=$PWD/target/standins
rm -rf "$data" && mkdir -p "$data"
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
bash stubs/sqlserver/start.sh 19092 "$data/sql" > "$data/sql.log" 2>&1 & pids+=($!)
java stubs/webservice/WebService.java 18080 "$data/web" > "$data/web.log" 2>&1 & pids+=($!)
java stubs/wechat/WeChatStandIn.java 18443 "$data/wechat" > "$data/wechat.log" 2>&1 & pids+=($!)
for port in 19092 18080 18443; do
  for _ in $(seq 120); do (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.5; done
done
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: bash run.sh [test|start]"; exit 2 ;;
esac
