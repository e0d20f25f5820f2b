package webserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stand-in web server for the in-app browser: serves the files of a folder over HTTP on
 * 127.0.0.1, one request at a time. It takes absolute-URI (proxy) requests too, so the app's own
 * URLs reach it when the JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. An
 * empty path gives index.html, a missing file a 404 with a small HTML page.
 * Usage: PageServer [port (8080)] [folder (stubs/web)].
 */
public final class PageServer implements Runnable {
    private final ServerSocket socket;
    private final File dir;

    private PageServer(int port, File dir) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.dir = dir;
    }

    public static PageServer start(int port, File dir) throws IOException {
        PageServer server = new PageServer(port, dir);
        Thread thread = new Thread(server, "PageServer");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                // the client went away, or stop() closed the socket
            }
        }
    }

    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
        String[] request = in.readLine().split(" ");
        for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
            // headers are not used
        }
        System.out.println(request[0] + " " + request[1]);
        String path = URI.create(request[1]).getPath();
        File file = new File(dir, (path == null || path.length() <= 1) ? "index.html" : path.substring(1));
        OutputStream out = client.getOutputStream();
        boolean found = file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "<html><body><h1>404 Not Found</h1></body></html>".getBytes("UTF-8");
        String name = found ? file.getName() : "404.html";
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "text/html; charset=UTF-8";
        out.write(("HTTP/1.0 " + (found ? "200 OK" : "404 Not Found") + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(body);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs/web"));
        Thread.currentThread().join();
    }
}
