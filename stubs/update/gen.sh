#!/bin/sh
# Generates, into stubs/update/gen/ (not committed), what the editor needs to reach the
# stand-in update server: a self-signed certificate for interface-editor.example
# (server.p12), a trust store holding only that certificate (trust.p12) and a hosts file
# mapping the name to 127.0.0.1. Store password: changeit. Runs once; delete gen/ to redo.
set -e
cd "$(dirname "$0")"
[ -f gen/trust.p12 ] && exit 0
mkdir -p gen
keytool -genkeypair -alias update -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=interface-editor.example -ext SAN=dns:interface-editor.example \
    -storetype PKCS12 -keystore gen/server.p12 -storepass changeit
keytool -exportcert -alias update -keystore gen/server.p12 -storepass changeit -file gen/update.crt
keytool -importcert -noprompt -alias update -file gen/update.crt \
    -storetype PKCS12 -keystore gen/trust.p12 -storepass changeit
echo "127.0.0.1 interface-editor.example" > gen/hosts
