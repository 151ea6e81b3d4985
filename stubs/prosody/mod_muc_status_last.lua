-- The app's Smack 4.0 keeps only the last <status/> of a MUC presence, and waits for 201 ("room
-- created") when a broadcaster creates a room. This moves status 201 behind the other codes in
-- the presences delivered to this host's users.
local function reorder(event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if not x then return; end
	local created;
	x:maptags(function (tag)
		if tag.name == "status" and tag.attr.code == "201" then created = tag; return nil; end
		return tag;
	end);
	if created then x:add_child(created); end
end

module:hook("presence/full", reorder, 1000);
