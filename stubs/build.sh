#!/usr/bin/env bash
# Build step for the stand-ins: unpacks the AARs' classes, builds the native stand-ins with gcc and
# makes the HTTPS stand-in's certificate, trust store and hosts file. Args: target dir, java.home.
set -e
target=$1; jh=$2; here=$(cd "$(dirname "$0")" && pwd)
unpack() { # AARs in $1 -> classes in $2
  mkdir -p "$2"; tmp=$(mktemp -d)
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    rm -rf "$tmp"/*; unzip -o -q "$a" 'classes.jar' 'libs/*' -d "$tmp" 2>/dev/null || true
    for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -o -q "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi # 11: nothing but META-INF
    done
  done; rm -rf "$tmp"
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"
mkdir -p "$target/native"
for lib in fmod fmodstudio game; do
  gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o "$target/native/lib$lib.so" "$here/c/$lib.c"
done
tls=$target/tls; mkdir -p "$tls"
hosts="validation.example validation-copy.example in-app-validator.example subscribe.welberex.example"
echo "127.0.0.1 localhost $hosts" > "$tls/hosts"
if [ ! -f "$tls/trust.p12" ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=${san}dns:localhost" >/dev/null 2>&1
  keytool -exportcert -keystore "$tls/server.p12" -storepass changeit -alias server -file "$tls/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$tls/trust.p12" -storetype PKCS12 -storepass changeit \
    -alias server -file "$tls/server.crt" >/dev/null 2>&1
fi
