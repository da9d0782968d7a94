#!/usr/bin/env bash
# Stand-in for the app's chat server: starts Prosody (Debian package "prosody") with prosody.cfg.lua beside
# this script, on 127.0.0.1:${XMPP_PORT:-5222}, data/pid/log under ${XMPP_DIR:-/tmp/galritra-xmpp}, and
# registers the seeded users of ../backend/seed.json (the XMPP account is the user's uid, its password the
# app password, as the app's XmppManager logs in). Does nothing when the port already answers.
# Stop it with:  kill "$(cat ${XMPP_DIR:-/tmp/galritra-xmpp}/prosody.pid)"
set -e
here=$(cd "$(dirname "$0")" && pwd)
export XMPP_DIR=${XMPP_DIR:-/tmp/galritra-xmpp}
export XMPP_PORT=${XMPP_PORT:-5222}
cfg=$here/prosody.cfg.lua

if (exec 3<>/dev/tcp/127.0.0.1/$XMPP_PORT) 2>/dev/null; then
	echo "[xmpp stand-in] something listens on 127.0.0.1:$XMPP_PORT already"
	exit 0
fi
# a fresh start begins with no accounts, rosters or offline messages left from an earlier run
rm -rf "$XMPP_DIR/data"
mkdir -p "$XMPP_DIR/data" "$XMPP_DIR/certs"
# the seeded users (uid and password as in ../backend/seed.json), and the account "notice" the backend
# stand-in sends its notices from (ChatRoutes)
for account in 501001:alice123 501002:bob123 501003:carol123 notice:notice123; do
	prosodyctl --config "$cfg" register "${account%%:*}" localhost "${account#*:}"
done
prosody --config "$cfg" -D
for i in $(seq 1 50); do
	if (exec 3<>/dev/tcp/127.0.0.1/$XMPP_PORT) 2>/dev/null; then
		echo "[xmpp stand-in] Prosody listens on 127.0.0.1:$XMPP_PORT (pid $(cat "$XMPP_DIR/prosody.pid" 2>/dev/null))"
		exit 0
	fi
	sleep 0.1
done
echo "[xmpp stand-in] Prosody did not start; see $XMPP_DIR/prosody.err" >&2
exit 1
