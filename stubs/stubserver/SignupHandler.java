package stubserver;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/*
 * Stand-in for the notification sign-up service of the chat server (the SMS gateway cannot be had):
 * it issues a code per account, prints it to the server log as the SMS would carry it
 * ("signup code for USER: CODE"), and verifies the account with it.
 *
 * Wire format: <iq type='set' id='I'><query xmlns='jabber:iq:signup'>X</query></iq>, X one of
 *   <request/>               a new code (wrong tries start again)  -> result <query xmlns='jabber:iq:signup'><retry/></query>
 *   <code>C</code>           verify: the right code               -> result ...<confirm/>...; the account is verified
 *                            no code issued                        -> error <error code='400'><bad-request/></error>
 *                            wrong code, tries remain              -> error <error code='400' delay='30'><not-acceptable/></error>
 *                            wrong code, the last try (3)          -> error <error code='403' max='3'><forbidden/></error>, code dropped
 *                            code older than 10 minutes            -> error <error code='410'><gone/></error>, code dropped
 *   <notify>on|off</notify>  notification switch, saved            -> result ...<confirm/>...; "on" for an account not
 *                            verified                              -> error <error code='401'><not-authorized/></error>
 * Data: signup.txt in the data folder, one line an account: user|verified 0/1|notify 0/1|code|issued (ms)|wrong tries
 */
final class SignupHandler implements ChatServer.Handler {
    static final String NS = "jabber:iq:signup";
    private static final int TRIES = 3;
    private static final int DELAY = 30;
    private static final long LIFETIME = 600000;
    private final ChatServer server;
    private final Random random = new Random();

    SignupHandler(ChatServer server) {
        this.server = server;
    }

    public void handle(Client c, Stanza iq) throws IOException {
        Stanza q = iq.child("query");
        synchronized (server) {
            List<String[]> rows = server.rows("signup.txt");
            String[] r = ChatServer.row(rows, c.user);
            if (r == null) {
                r = new String[] {c.user, "0", "0", "", "0", "0"};
                rows.add(r);
            }
            String[] error = null;
            String answer = "confirm";
            String code = q.childText("code");
            if (q.child("request") != null) {
                r[3] = String.format("%04d", random.nextInt(10000));
                r[4] = String.valueOf(System.currentTimeMillis());
                r[5] = "0";
                server.log("signup code for " + c.user + ": " + r[3]);
                answer = "retry";
            } else if (q.child("notify") != null) {
                boolean on = "on".equals(q.childText("notify"));
                error = on && r[1].equals("0") ? new String[] {"code='401'", "not-authorized"} : null;
                r[2] = error == null ? (on ? "1" : "0") : r[2];
            } else if (r[3].isEmpty()) {
                error = new String[] {"code='400'", "bad-request"};
            } else if (System.currentTimeMillis() - Long.parseLong(r[4]) > LIFETIME) {
                error = new String[] {"code='410'", "gone"};
            } else if (r[3].equals(code)) {
                r[1] = "1";
            } else {
                r[5] = String.valueOf(Integer.parseInt(r[5]) + 1);
                error = Integer.parseInt(r[5]) < TRIES ? new String[] {"code='400' delay='" + DELAY + "'", "not-acceptable"}
                    : new String[] {"code='403' max='" + TRIES + "'", "forbidden"};
            }
            if (code != null && (error == null || !error[0].startsWith("code='400'"))) {
                r[3] = "";
            }
            server.saveRows("signup.txt", rows);
            if (error == null) {
                c.result(iq, "<query xmlns='" + NS + "'><" + answer + "/></query>");
            } else {
                c.error(iq, error[0], error[1], null);
            }
        }
    }
}
