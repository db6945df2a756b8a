#!/bin/bash
# Starts the XMPP server of the app's stand-in setup (Debian's prosody with stubs/prosody.cfg.lua) in
# the background and waits until it listens on 127.0.0.1:5222. Accounts, pid and log: target/prosody/.
# Stop it with: kill "$(cat target/prosody/prosody.pid)"
cd "$(dirname "$0")/.." || exit 1
command -v prosody >/dev/null || { echo "prosody missing: apt-get install -y prosody" >&2; exit 1; }
mkdir -p target/prosody
prosody --config stubs/prosody.cfg.lua -D || exit 1
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0; sleep 0.2; done
echo "prosody did not start, see target/prosody/prosody.log" >&2; exit 1
