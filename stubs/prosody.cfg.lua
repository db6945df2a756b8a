-- XMPP server config for the app's stand-in setup (Debian's prosody): local, plain (no TLS), with
-- in-band registration, so the backend stand-in (stubs/stub/BackendStub.java) can create accounts.
-- Run from the repo root: stubs/start-prosody.sh (or: mkdir -p target/prosody && prosody --config stubs/prosody.cfg.lua).
-- Accounts, pid and log go under target/prosody/ (relative paths are taken from the working directory).
data_path = "target/prosody"
pidfile = "prosody.pid"
log = { info = "target/prosody/prosody.log" }
run_as_root = true -- CI and this machine run as root
certificates = "target/prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "disco", "roster", "saslauth", "register", "offline", "ping", "posix" }
modules_disabled = { "tls", "s2s" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
VirtualHost "localhost"
