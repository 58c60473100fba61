#!/usr/bin/env bash
# Makes the back end stand-in's certificate (for the API host names) in target/backend: server.p12
# for the server and trust.p12, which the test and start JVMs trust (javax.net.ssl.trustStore).
set -euo pipefail
out=${1:-target/backend}
[ -e "$out/trust.p12" ] && exit 0
mkdir -p "$out"
keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass backend -keypass backend \
  -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.service.example" \
  -ext "SAN=dns:api.service.example,dns:client-api.service.example,dns:bandwidth.example" >/dev/null 2>&1
keytool -exportcert -keystore "$out/server.p12" -storepass backend -alias backend -file "$out/backend.crt" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$out/trust.p12" -storetype PKCS12 -storepass backend \
  -alias backend -file "$out/backend.crt" >/dev/null 2>&1
