package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nimbuzz.Nimbuzz;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.junit.BeforeClass;
import org.junit.Test;
import webserver.PageServer;

/** The in-app browser: parser, table layout, fragment links, page loads through a local server. */
public class BrowserTest {
    private static PageServer server;
    private static AppContext app;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port. The proxy properties are set before
        // TestHost.start(), so they are in place before the program's first load.
        server = PageServer.start(0, new File("stubs/web"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        TestHost.start();
        app = AppContext.getInstance();
    }

    /** Records the parser's events as text. */
    private static String parse(String xml, boolean skipDeclarations) {
        // Each event becomes text: text in single quotes, onIdle as "!", an open tag with its
        // attribute Hashtable's toString, and a close as </name>. The flag goes straight to
        // parseXml as skipDeclarations.
        final StringBuffer out = new StringBuffer();
        new BrowserController(new XmlTagListener() {
            public void appendText(String text) { out.append("'").append(text).append("'"); }
            public void onIdle() { out.append("!"); }
            public void openTag(String name, Hashtable attributes) { out.append("<").append(name).append(attributes == null ? "" : attributes.toString()).append(">"); }
            public void popToTag(String name) { out.append("</").append(name).append(">"); }
        }).parseXml(new InputStreamReader(new ByteArrayInputStream(xml.getBytes())), skipDeclarations);
        return out.toString();
    }

    @Test
    public void parserReadsEntitiesCdataCommentsAttributesAndSelfClosingTags() {
        // Decimal references and named entities are decoded in text and attributes, so &#65;&#66;
        // gives AB, while &#x43; stays as written. The XML declaration and the comment give no
        // event, CDATA is its own text event, and both self-closing tags give an open followed by
        // a close.
        assertEquals("<a{href=x&y}>'1 < 2 & \"q\" AB &#x43;C'' <b> '</a><br></br><img{src=p}></img>",
                parse("<?xml version=\"1.0\"?><a href=\"x&amp;y\">1 &lt; 2 &amp; &quot;q&quot; &#65;&#66; &#x43;C"
                        + "<![CDATA[ <b> ]]><!-- <c> - d --></a><br/><img src='p' />", false));
        // &#x41; is kept as written while &#66; becomes B, so only decimal references are decoded.
        assertEquals("<p>'&#x41; B'</p>", parse("<p>&#x41; &#66;</p>", false));
        // A <!DOCTYPE ends the parse with onIdle unless skipDeclarations is true; then it is
        // skipped and the text after it is read. A stray ]]> outside CDATA also ends the parse
        // with onIdle.
        assertEquals("<p>!", parse("<p><!DOCTYPE html>", false));
        assertEquals("<p>'a'</p>", parse("<p><!DOCTYPE html>a</p>", true));
        assertEquals("<p>!", parse("<p>a]]>", false));
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 s, then waits 300 ms more. A timeout does not fail
     * here; the asserts that follow catch it.
     */
    private static void waitFor(String url) throws InterruptedException {
        BrowserController loader = app.getPageLoader();
        for (int i = 0; i < 50 && !(url.equals(loader.getApp().getCurrentUrl()) && root() != null && root().laidOut); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
    }

    /** Opens the browser as the About link does (a try begins at its action) and waits for the start page. */
    private static BrowserController openBrowser() throws InterruptedException {
        // pendingUrl is set before action 54 runs, and the wait then requires that same URL as the
        // current one.
        app.pendingUrl = "http://www.messenger.example";
        app.onLeftAction(54);
        waitFor("http://www.messenger.example");
        return app.getPageLoader();
    }

    private static ScrollableBox root() {
        return (ScrollableBox) BrowserController.getBareInstance().getRoot();
    }

    /**
     * Reads the children vector, so the cast fails on any component that is not a PageContainer.
     */
    private static UiComponent child(UiComponent container, int index) {
        return (UiComponent) ((PageContainer) container).children.elementAt(index);
    }

    private static void key(int action) {
        // TestHost.key takes raw key codes, so the game action is first mapped through the canvas.
        TestHost.key(AppContext.getCanvas().getKeyCode(action));
    }

    @Test
    public void browserLoadsLaysOutFollowsLinksAndReportsFailures() throws Exception {
        openBrowser();
        assertTrue(AppContext.getCanvas().getScreen() instanceof BrowserScreen);
        // The page is the root's first child and the body is the page's first child. The body's
        // child at index 3 is the table.
        PageContainer body = (PageContainer) child(root().getChild(0), 0);
        int width = root().getChild(0).width;
        UiComponent table = child(body, 3);
        // The table is 80% of the page width, rounded down. For a width of 240 it is 192, and the
        // two cells then get (int)(192*0.25f)=48 and 144, with the second starting at x 48.
        assertEquals(width * 80 / 100, table.width);
        UiComponent row = child(table, 0);
        assertEquals((int) (table.width * 0.25f), child(row, 0).width);
        assertEquals(child(row, 0).width, child(row, 1).x);
        assertEquals((int) (table.width * 0.75f), child(row, 1).width);
        assertTrue(child(child(row, 1), 1) instanceof PageImage);
        // In the body's third child the second element lies lower than the first.
        assertTrue(child(child(body, 2), 1).y > child(child(body, 2), 0).y);

        // pendingUrl is saved before any link is followed, so the back step can be shown to
        // restore it.
        String before = app.getPageLoader().getApp().pendingUrl;
        // DOWN and FIRE follow the first link to page2, which must open scrolled to the top.
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        waitFor("http://www.messenger.example/page2.html");
        assertEquals(0, root().getScrollY());
        // The next link is a fragment link to the anchor "end". After 800 ms the scroll offset
        // must equal the anchor's y, which lies beyond one screen height.
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        Thread.sleep(800);
        PageContainer page = (PageContainer) root().getChild(0);
        int[] end = PageContainer.getPosition(PageContainer.findAnchor("end", page), page);
        assertTrue(end[1] > root().height);
        assertEquals(end[1], root().getScrollY());

        // RIGHT_KEY goes back to the start page, and pendingUrl returns to its earlier value.
        AppContext.getCanvas().getScreen().keyPressed(BaseScreen.RIGHT_KEY);
        waitFor("http://www.messenger.example");
        assertEquals(before, app.getPageLoader().getApp().pendingUrl);

        // A PNG URL loaded as a page is shown as a single PageImage at the top.
        app.getPageLoader().sendRequest("http://www.messenger.example/pic.png", "GET", null, null);
        waitFor("http://www.messenger.example/pic.png");
        assertTrue(child(root().getChild(0), 0) instanceof PageImage);

        // Binding port 0 and closing the socket at once leaves a local port with nothing
        // listening, so the request fails to connect. The failure then shows an Alert titled [783]
        // whose text starts with [784] and a newline.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        app.getPageLoader().sendRequest("http://127.0.0.1:" + closed.getLocalPort() + "/page2.html", "GET", null, null);
        Thread.sleep(1000);
        Alert alert = (Alert) Display.getDisplay(Nimbuzz.getInstance()).getCurrent();
        assertEquals("[783]", alert.getTitle());
        assertTrue(alert.getString().startsWith("[784]\n"));
    }

    /**
     * One answer from a port of 127.0.0.1, which the proxy setting leaves alone: the head at once,
     * then the body a byte every pause ms. Its URL.
     */
    private static String answer(String head, String body, int pause) throws Exception {
        // Backlog 1 and a single accept: the socket serves one request, and the try-with-resources
        // closes both sockets after it.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (ServerSocket s = socket; Socket client = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Request lines are read up to the blank line that ends the headers.
                while (!in.readLine().isEmpty()) {
                    // the request is not used
                }
                OutputStream out = client.getOutputStream();
                // Content-Length counts chars, which matches the bytes sent because every body
                // used here is ASCII.
                out.write((head + "Content-Length: " + body.length() + "\r\n\r\n").getBytes());
                for (byte b : body.getBytes()) {
                    out.write(b);
                    out.flush();
                    Thread.sleep(pause);
                }
            } catch (Exception e) {
                // the client closed the connection
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/page";
    }

    /**
     * Reads the private leftKey field of the current screen by reflection. The cancel test expects
     * "[41]" while loading and null after the cancel.
     */
    private static Object leftKey() throws Exception {
        Field f = BaseScreen.class.getDeclaredField("leftKey");
        f.setAccessible(true);
        return f.get(AppContext.getCanvas().getScreen());
    }

    @Test
    public void cancelDuringTheBodyIsSilentAndKeepsThePageTheSoftKeysAndTheHistory() throws Exception {
        BrowserController loader = openBrowser();
        // page2 is loaded first, so there is a shown page and a history entry that the cancel must
        // keep.
        loader.sendRequest("http://www.messenger.example/page2.html", "GET", null, null);
        waitFor("http://www.messenger.example/page2.html");
        ScrollableBox shown = root();
        StringBuffer body = new StringBuffer("<html><body>");
        for (int i = 0; i < 200; i++) {
            body.append("<p>slow</p>");
        }
        Alerts.getInstance().dismiss();
        // The body is 12 + 200×11 = 2212 bytes, sent one byte every 10 ms, about 22 s. The load is
        // therefore still in its body when the left key is pressed.
        loader.sendRequest(answer("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n", body.toString(), 10), "GET", null, null);
        TestHost.waitFor(() -> "[41]".equals(leftKey()));
        Thread.sleep(300);
        TestHost.key(BaseScreen.LEFT_KEY);
        Thread.sleep(500);
        // After the cancel no Alert is shown, the root object is unchanged, the left key is
        // cleared and the URL is still page2. Back then reaches the start page, so the history was
        // kept.
        assertSame(AppContext.getCanvas(), Display.getDisplay(Nimbuzz.getInstance()).getCurrent());
        assertSame(shown, root());
        assertNull(leftKey());
        assertEquals("http://www.messenger.example/page2.html", loader.getApp().getCurrentUrl());
        TestHost.key(BaseScreen.RIGHT_KEY);
        waitFor("http://www.messenger.example");
        assertEquals("http://www.messenger.example", loader.getApp().getCurrentUrl());
    }

    @Test
    public void pageWithoutATypeIsParsedWithSpacesBetweenLinksAndALinkedImageIsALink() throws Exception {
        BrowserController loader = openBrowser();
        // No Content-Type is given, yet the body is parsed as HTML. The whitespace between the
        // paragraphs leaves exactly two body children.
        String page = answer("HTTP/1.0 200 OK\r\n", "<html><body>\n <p><a href='http://www.messenger.example/pic.png'>one</a> "
                + "<a href='#x'>two</a></p>\n <p><a href='http://www.messenger.example/page2.html'>\n<img src='http://www.messenger.example/pic.png'/>\n</a></p>\n</body></html>", 0);
        loader.sendRequest(page, "GET", null, null);
        waitFor(page);
        PageContainer body = (PageContainer) child(root().getChild(0), 0);
        assertEquals(2, body.children.size());
        UiComponent line = child(body, 0);
        UiComponent one = child(line, 0);
        // The line's child at index 2, after the space, is the second link. It is focusable and
        // starts right of where the first link ends.
        assertTrue(child(line, 2).isFocusable());
        assertTrue(child(line, 2).x > one.x + one.width);
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        // After three DOWN presses the focus is on the PageImage inside the second paragraph's
        // link, and FIRE opens that link's target, page2.
        assertTrue(BrowserController.getBareInstance().getFocusedComponent() instanceof PageImage);
        key(Canvas.FIRE);
        waitFor("http://www.messenger.example/page2.html");
    }

    @Test
    public void aStrayClosingTagIsSkippedAndACellsThirdLineStartsWhereItsSecondEnds() throws Exception {
        BrowserController loader = openBrowser();
        String img = "<img src='http://www.messenger.example/pic.png'/>";
        // The stray </p> must be skipped, leaving two body children: the paragraph and the table.
        // The 1% table width puts each image on its own line.
        String page = answer("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n", "<html><body><p>one</p></p>"
                + "<table width='1%'><tr><td>" + img + img + img + "</td></tr></table></body></html>", 0);
        loader.sendRequest(page, "GET", null, null);
        waitFor(page);
        PageContainer body = (PageContainer) child(root().getChild(0), 0);
        assertEquals(2, body.children.size());
        // Body child 1 is the table, its child 0 the row, and the row's child 0 the cell. The
        // third image's y must be twice the second's.
        UiComponent cell = child(child(child(body, 1), 0), 0);
        assertTrue(child(cell, 1).y > 0);
        assertEquals(2 * child(cell, 1).y, child(cell, 2).y);
    }

    @Test
    public void popupsGoAboveBelowOrBesideTheirAnchorOnScreen() {
        // Mode 2 is tested three ways. A popup three quarters of the screen tall, next to an
        // anchor at mid-screen, goes right of it at x 20 (the anchor's width) and stays on screen.
        // A 20-high popup with the anchor at y 40 goes above it, at 40-20=20. With the anchor at y
        // 5 it goes below, at 5+10=15.
        BrowserController layers = BrowserController.getBareInstance();
        int screenHeight = layers.getScreenHeight();
        PageContainer anchor = new PageContainer();
        anchor.setSize(20, 10);
        anchor.setLocation(0, screenHeight / 2);
        PageContainer popup = new PageContainer();
        popup.fixed = true;
        popup.setSize(50, screenHeight * 3 / 4);
        layers.positionComponent(popup, anchor, 2);
        assertEquals(20, popup.x);
        assertTrue(popup.y >= 0 && popup.y + popup.height <= screenHeight);
        popup.setSize(50, 20);
        anchor.setLocation(10, 40);
        layers.positionComponent(popup, anchor, 2);
        assertEquals(20, popup.y);
        anchor.setLocation(10, 5);
        layers.positionComponent(popup, anchor, 2);
        assertEquals(15, popup.y);
        // removeFromLayers returns true, so positionComponent left the popup in the layers.
        assertTrue(layers.removeFromLayers(popup));
    }
}
