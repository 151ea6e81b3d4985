-- Prosody for the app's live comments: one host for the users the backend replacement creates,
-- and its group-chat service. RUNTIME is replaced by stubs/servers.sh with its runtime folder.
pidfile = "RUNTIME/prosody/prosody.pid"
data_path = "RUNTIME/prosody/data"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
admins = { }
plugin_paths = { "RUNTIME/prosody/modules" }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "register"; "muc_status_last"; }
modules_disabled = { "s2s"; }
allow_registration = false
c2s_require_encryption = false
authentication = "internal_hashed"
certificates = "RUNTIME/tls"
log = { info = "RUNTIME/prosody/prosody.log"; }

VirtualHost "chat.livecast.example"
    ssl = { key = "RUNTIME/tls/chat.key"; certificate = "RUNTIME/tls/chat.crt"; }

Component "conference.chat.livecast.example" "muc"
    restrict_room_creation = false
    muc_room_locking = true
