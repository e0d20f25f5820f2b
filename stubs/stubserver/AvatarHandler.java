package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/*
 * Part of the chat server stand-in: serves each account's avatar, the PNG avatars/USER.png of the
 * data folder, in base64 chunks.
 *
 * Wire format (client request -> answer):
 *   <iq type='get' id='I'><query xmlns='jabber:iq:avatar' jid='J'/></iq>
 *   -> one result per chunk, in order, each with the same id:
 *      <iq type='result' id='I'><query xmlns='jabber:iq:avatar' jid='J' hash='H' size='S' chunk='C'>B</query></iq>
 *      H: SHA-1 hex of the PNG, S: its size in bytes, C: the chunk size in bytes (48, so that even
 *      tiny avatars come in several chunks), B: the chunk's bytes in base64; ceil(S / C) chunks
 *   -> when J has no avatar, one result without hash: <query xmlns='jabber:iq:avatar' jid='J' size='0' chunk='0'/>
 */
final class AvatarHandler implements ChatServer.Handler {
    static final int CHUNK = 48;
    private final ChatServer server;

    AvatarHandler(ChatServer server) {
        this.server = server;
    }

    public void handle(Client c, Stanza iq) throws IOException {
        String jid = iq.child("query").attr("jid");
        String head = "<query xmlns='jabber:iq:avatar' jid='" + Stanza.escape(jid) + "'";
        File file = new File(server.dir, "avatars/" + server.id(jid, c.domain) + ".png");
        if (!file.exists()) {
            c.result(iq, head + " size='0' chunk='0'/>");
            server.log("no avatar for " + jid);
            return;
        }
        byte[] png = Files.readAllBytes(file.toPath());
        String hash = sha1(png);
        for (int at = 0; at < png.length; at += CHUNK) {
            c.result(iq, head + " hash='" + hash + "' size='" + png.length + "' chunk='" + CHUNK + "'>"
                + Base64.getEncoder().encodeToString(Arrays.copyOfRange(png, at, Math.min(png.length, at + CHUNK))) + "</query>");
        }
        server.log("avatar of " + jid + " sent: " + png.length + " bytes in " + ((png.length + CHUNK - 1) / CHUNK) + " chunks, hash " + hash);
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
