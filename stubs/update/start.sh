#!/bin/sh
# Starts the stand-in update server on port 443 (needs root), serving version.txt = $1.
#   stubs/update/start.sh 1.0.17
# Then start the editor with:
#   -Djdk.net.hosts.file=stubs/update/gen/hosts
#   -Djavax.net.ssl.trustStore=stubs/update/gen/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -e
cd "$(dirname "$0")"
./gen.sh
exec java ../rs2/editor/update/UpdateServer.java "${1:?usage: start.sh <version>}" gen/server.p12 changeit
