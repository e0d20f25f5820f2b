package stubserver;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Group chat rooms of the chat server stand-in: iq namespace 'rooms' (registered in ChatServer's
 * constructor). Rooms are kept in memory while the server runs.
 *   <iq type='set'><query xmlns='rooms' room='R'><create owner='U'/></query></iq>
 *       -> result <query xmlns='rooms'><confirm/></query>; error 409 "Room exists" when R is taken
 *   <iq type='set'><query xmlns='rooms' room='R'><invite jid='J'/>...</query></iq>
 *       -> each J is sent <message from='U@D/RES' to='J'><invite xmlns='rooms' room='R'/></message>
 *          when connected, logged either way; result (error 404 for an unknown room)
 */
final class RoomsHandler implements ChatServer.Handler {
    private final ChatServer server;
    private final Set<String> rooms = ConcurrentHashMap.newKeySet();

    RoomsHandler(ChatServer server) {
        this.server = server;
    }

    public void handle(Client c, Stanza iq) throws IOException {
        Stanza query = iq.child("query");
        String room = query.attr("room");
        if (query.child("create") != null) {
            if (!rooms.add(room)) {
                c.error(iq, 409, "conflict", "Room exists");
                return;
            }
            server.log("room " + room + " created by " + query.child("create").attr("owner"));
            c.result(iq, "<query xmlns='rooms'><confirm/></query>");
            return;
        }
        if (!rooms.contains(room)) {
            c.error(iq, 404, "item-not-found", null);
            return;
        }
        for (Stanza invite : query.children) {
            String jid = invite.attr("jid");
            Client to = server.client(server.id(jid, c.domain));
            if (to != null) {
                to.send("<message from='" + Stanza.escape(c.jid()) + "' to='" + Stanza.escape(to.jid())
                    + "'><invite xmlns='rooms' room='" + Stanza.escape(room) + "'/></message>");
            }
            server.log("invitation to " + room + " for " + jid + (to == null ? " kept in the log: recipient not connected" : " delivered"));
        }
        c.result(iq, null);
    }
}
