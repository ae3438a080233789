#!/usr/bin/env bash
# Stand-in for the app's SQL Server: an H2 server in MODE=MSSQLServer on this machine, holding u_xunlian.
# Usage: bash stubs/sqlserver/start.sh <port> <data-folder>   (runs in the foreground; the app reaches it by
# -Dmydata.dbURL="jdbc:h2:tcp://localhost:<port>/hengtai;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE")
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
port=${1:-19092}
data=${2:-$here/../../target/sqlserver}
h2=$HOME/.m2/repository/com/h2database/h2/2.2.224/h2-2.2.224.jar
[ -f "$h2" ] || mvn -B -q dependency:get -Dartifact=com.h2database:h2:2.2.224
mkdir -p "$data"
java -cp "$h2" org.h2.tools.RunScript -url "jdbc:h2:$data/hengtai;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE" \
  -user sa -script "$here/u_xunlian.sql"
exec java -cp "$h2" org.h2.tools.Server -tcp -tcpPort "$port" -baseDir "$data" -ifExists
