package stubserver;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Part of the chat server stand-in: the media files of the accounts, kept in files.txt
 * (id|label|size|sender|type|duration|date|key|recipient[|read]; recipient is the account the file
 * belongs to, a tenth field "read" marks it read). Every change is saved back to files.txt.
 *
 * Wire format: an iq from the signed-in user U whose payload is <query xmlns='urn:media-files'>.
 *   list (get):   <query xmlns='urn:media-files' type='T'/> (T image, audio, video, voicemessage or all)
 *       -> result <query xmlns='urn:media-files'><file id='' label='' size='' sender='' type=''
 *          duration='' date='' key=''/>...</query>, U's files of type T in file order (an empty
 *          sender is left out)
 *   mark read (set): <query ..><read id='I'/></query> -> row marked read;
 *       result <query ..><saved>KEY</saved></query>, KEY the file's key
 *   delete (set):    <query ..><delete id='I'/></query> -> row removed; result <query ..><rejected id='I'/></query>
 *   forward (set):   <query ..><forward id='I'><to>JID</to>...</forward></query> -> a copy of the row
 *       for each recipient (new id, sender U, today's date, unread), a <message> telling the
 *       recipient when connected; result <query ..><forwarded id='I'/></query>
 *   errors: I not among U's files -> code 1 (item-not-found); a recipient that is not an account
 *       of this server (a jid of another network) -> 403 (forbidden), nothing forwarded.
 */
final class FilesHandler implements ChatServer.Handler {
    static final String NS = "urn:media-files";
    private static final String FILE = "files.txt";
    private final ChatServer server;

    FilesHandler(ChatServer server) {
        this.server = server;
    }

    public void handle(Client c, Stanza iq) throws IOException {
        synchronized (server) {
            Stanza q = iq.child("query");
            List<String[]> rows = server.rows(FILE);
            if (q.children.isEmpty()) {
                list(c, iq, q.attr("type"), rows);
                return;
            }
            Stanza op = q.children.get(0);
            String[] row = null;
            for (String[] r : rows) {
                row = r[0].equals(op.attr("id")) && r[8].equals(c.user) ? r : row;
            }
            if (row == null) {
                c.error(iq, 1, "item-not-found", null);
                return;
            }
            String answer;
            if (op.name.equals("read")) {
                String[] read = Arrays.copyOf(row, 10);
                read[9] = "read";
                rows.set(rows.indexOf(row), read);
                answer = "<saved>" + Stanza.escape(row[7]) + "</saved>";
            } else if (op.name.equals("delete")) {
                rows.remove(row);
                answer = "<rejected id='" + Stanza.escape(row[0]) + "'/>";
            } else {
                List<String> to = new ArrayList<>();
                for (Stanza t : op.children) {
                    to.add(server.id(t.text.toString(), c.domain));
                }
                if (to.stream().anyMatch(id -> id.indexOf('@') >= 0)) {
                    c.error(iq, 403, "forbidden", "Files go only to accounts of this server");
                    return;
                }
                for (String id : to) {
                    forward(c, row, id, rows);
                }
                answer = "<forwarded id='" + Stanza.escape(row[0]) + "'/>";
            }
            server.saveRows(FILE, rows);
            server.log("files: " + op.name + " " + row[0] + " by " + c.user);
            c.result(iq, "<query xmlns='" + NS + "'>" + answer + "</query>");
        }
    }

    private void list(Client c, Stanza iq, String type, List<String[]> rows) throws IOException {
        StringBuilder b = new StringBuilder("<query xmlns='" + NS + "'>");
        for (String[] r : rows) {
            if (r[8].equals(c.user) && ("all".equals(type) || r[4].equals(type))) {
                b.append("<file id='").append(Stanza.escape(r[0])).append("' label='").append(Stanza.escape(r[1]))
                    .append("' size='").append(r[2]).append(r[3].isEmpty() ? "" : "' sender='" + Stanza.escape(r[3]))
                    .append("' type='").append(r[4]).append("' duration='").append(r[5]).append("' date='")
                    .append(Stanza.escape(r[6])).append("' key='").append(Stanza.escape(r[7])).append("'/>");
            }
        }
        c.result(iq, b.append("</query>").toString());
    }

    /** Adds the recipient's copy of the row and tells the recipient when connected. */
    private void forward(Client c, String[] row, String recipient, List<String[]> rows) throws IOException {
        String[] copy = Arrays.copyOf(row, 9);
        int n = rows.size();
        do {
            copy[0] = "f" + ++n;
        } while (rows.stream().anyMatch(r -> r[0].equals(copy[0])));
        copy[3] = c.user;
        copy[6] = LocalDate.now().toString();
        copy[8] = recipient;
        rows.add(copy);
        Client to = server.client(recipient);
        if (to != null) {
            to.send("<message from='" + Stanza.escape(c.jid()) + "' to='" + Stanza.escape(to.jid()) + "'><body>"
                + Stanza.escape(copy[1] + " (" + copy[0] + ")") + "</body></message>");
        }
    }
}
