-- Stand-in for the app's chat server (an Openfire server that cannot be had here): the configuration of
-- Prosody (Debian package "prosody"), the real XMPP server the app's XmppManager talks to in tests and in
-- the start command. Started by start.sh beside this file, which sets XMPP_DIR (data, pid and log) and
-- XMPP_PORT (client port, default 5222). Plain TCP on 127.0.0.1 only, no TLS, plain password login.
-- The domain is "localhost"; rooms are at "conference.localhost". The backend stand-in answers
-- Dinodirect/OpenFire/GetHost with "localhost:<XMPP_PORT>".

local dir = ENV_XMPP_DIR or "/tmp/galritra-xmpp"
local port = tonumber(ENV_XMPP_PORT or "5222")

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
certificates = dir .. "/certs"
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }

interfaces = { "127.0.0.1" }
c2s_ports = { port }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = {}
component_ports = {}
http_ports = {}
https_ports = {}
c2s_direct_tls_ports = {}

modules_enabled = {
	"roster"; "saslauth"; "disco"; "ping";
	"offline"; "private"; "register"; "posix";
}
modules_disabled = { "s2s"; "tls"; "http"; "bosh"; "websocket"; "pep"; "carbons" }

c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
-- the seeded users are made by start.sh; a test may add more through in-band registration
allow_registration = true
min_seconds_between_registrations = 0

VirtualHost "localhost"

Component ("conference.localhost") "muc"
	restrict_room_creation = false
	muc_room_default_persistent = true
	muc_room_default_public = true
	muc_room_default_members_only = false
	muc_room_locking = false
	max_history_messages = 50
