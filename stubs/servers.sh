#!/bin/bash
# Starts or stops the servers from Debian that the app's jobs reach, with the configs in stubs/:
# RabbitMQ (push), Prosody (XMPP group chat, TLS with a certificate made here) and nginx-rtmp (live
# streams). Runtime files go to /tmp/selnoro-servers, where Prosody's own user can reach them; the
# JVM trusts the certificates through /tmp/selnoro-servers/truststore.jks: Prosody's, and the one
# of the backend's API and the Twitter and Facebook stand-ins (social.p12), which run in the JVM.
set -e
cd "$(dirname "$0")/.."
RUNTIME=/tmp/selnoro-servers
case "$1" in
start)
  mkdir -p "$RUNTIME/tls" "$RUNTIME/prosody/data" "$RUNTIME/prosody/modules" "$RUNTIME/nginx/hls"
  cp stubs/prosody/mod_*.lua "$RUNTIME/prosody/modules/"
  if [ ! -f "$RUNTIME/truststore.jks" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=chat.livecast.example" \
      -addext "subjectAltName=DNS:chat.livecast.example,DNS:conference.chat.livecast.example" \
      -keyout "$RUNTIME/tls/chat.key" -out "$RUNTIME/tls/chat.crt" 2>/dev/null
    keytool -importcert -noprompt -alias chat -file "$RUNTIME/tls/chat.crt" \
      -keystore "$RUNTIME/truststore.jks" -storepass changeit >/dev/null
  fi
  if [ ! -f "$RUNTIME/social.p12" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=api.twitter.com" \
      -addext "subjectAltName=DNS:api.twitter.com,DNS:graph.facebook.com,DNS:api.livecast.example,DNS:chat.livecast.example" \
      -keyout "$RUNTIME/tls/social.key" -out "$RUNTIME/tls/social.crt" 2>/dev/null
    openssl pkcs12 -export -in "$RUNTIME/tls/social.crt" -inkey "$RUNTIME/tls/social.key" \
      -out "$RUNTIME/social.p12" -passout pass:changeit
    keytool -importcert -noprompt -alias social -file "$RUNTIME/tls/social.crt" \
      -keystore "$RUNTIME/truststore.jks" -storepass changeit >/dev/null
  fi
  sed "s|RUNTIME|$RUNTIME|g" stubs/prosody/prosody.cfg.lua > "$RUNTIME/prosody/prosody.cfg.lua"
  sed "s|RUNTIME|$RUNTIME|g" stubs/nginx/nginx.conf > "$RUNTIME/nginx/nginx.conf"
  chown -R prosody "$RUNTIME/prosody" "$RUNTIME/tls"
  chmod 755 "$RUNTIME" "$RUNTIME/tls"
  pgrep -f beam.*rabbit >/dev/null || rabbitmq-server -detached
  pgrep -f bin/prosody >/dev/null || (runuser -u prosody -- prosody --config "$RUNTIME/prosody/prosody.cfg.lua" >/dev/null 2>&1 &)
  [ -f "$RUNTIME/nginx/nginx.pid" ] && kill -0 "$(cat "$RUNTIME/nginx/nginx.pid")" 2>/dev/null \
    || nginx -c "$RUNTIME/nginx/nginx.conf" -p "$RUNTIME/nginx" -e "$RUNTIME/nginx/error.log"
  for port in 5672 5222 1935; do
    for i in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 1; done
  done
  ;;
stop)
  [ -f "$RUNTIME/nginx/nginx.pid" ] && kill "$(cat "$RUNTIME/nginx/nginx.pid")" 2>/dev/null || true
  pkill -f bin/prosody || true
  rabbitmqctl stop >/dev/null 2>&1 || true
  ;;
*)
  echo "usage: $0 start|stop" >&2; exit 2
  ;;
esac
