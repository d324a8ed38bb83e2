// Stand-in for the two servers the app talks to that cannot be reached here: the spreadsheet
// feed that lists the preloaded wallpapers (built from the image files of a local folder, which
// are served too) and the feedback form endpoint (it records the posted form bodies).
// Run: java stubs/server/StandInServer.java <image-folder> [port]   (default port 8089)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StandInServer {

    private final File imageFolder;
    private final int requestedPort;
    private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    public StandInServer(File imageFolder, int port) {
        this.imageFolder = imageFolder;
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java StandInServer.java <image-folder> [port]");
            System.exit(2);
        }
        StandInServer s = new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        s.start();
        System.out.println("StandInServer listening on " + s.baseUrl());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The recorded form bodies, oldest first. */
    public List<String> posts() {
        synchronized (posts) {
            return new ArrayList<String>(posts);
        }
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String[] parts = path.split("/", -1); // "" , "feeds", "list", id, "od6", "public", "values"
        // The list-feed path matches whatever query string follows, so JSON comes back even
        // without the alt=json parameter that the public Google Sheets feed needed to answer in
        // JSON rather than Atom; each entry holds only the gsx$ cells built in feedJson, none of
        // the feed's other entry fields.
        if ("GET".equals(method) && parts.length == 7 && parts[1].equals("feeds") && parts[2].equals("list")
                && !parts[3].isEmpty() && parts[4].equals("od6") && parts[5].equals("public") && parts[6].equals("values")) {
            send(ex, 200, "application/json; charset=utf-8", feedJson().getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) && path.startsWith("/images/")) {
            serveImage(ex, path.substring("/images/".length()));
        } else if ("POST".equals(method) && parts.length == 5 && parts[1].equals("forms") && parts[2].equals("d")
                && !parts[3].isEmpty() && parts[4].equals("formResponse")) {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            posts.add(body);
            System.out.println("form post: " + body);
            send(ex, 200, "text/html; charset=utf-8", "<html><body>Response recorded</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<File> images() {
        File[] files = imageFolder.listFiles();
        List<File> images = new ArrayList<File>();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
            for (File f : files) {
                if (f.isFile() && contentType(f.getName()) != null) {
                    images.add(f);
                }
            }
        }
        return images;
    }

    private String feedJson() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        StringBuilder json = new StringBuilder("{\"feed\":{\"entry\":[");
        List<File> images = images();
        for (int i = 0; i < images.size(); i++) {
            File f = images.get(i);
            String name = f.getName();
            String url = imageUrl(name);
            json.append(i == 0 ? "" : ",").append('{')
                    .append(cell("name", name.substring(0, name.lastIndexOf('.')))).append(',')
                    .append(cell("url", url)).append(',')
                    .append(cell("blurrurl", url)).append(',')
                    .append(cell("thumb", url)).append(',')
                    .append(cell("date", day.format(new Date(f.lastModified()))))
                    .append('}');
        }
        return json.append("]}}").toString();
    }

    private String imageUrl(String fileName) {
        try {
            return new URI("http", null, "127.0.0.1", getPort(), "/images/" + fileName, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String cell(String column, String value) {
        return "\"gsx$" + column + "\":{\"$t\":\"" + escape(value) + "\"}";
    }

    private static String escape(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        File file = new File(imageFolder, name);
        String type = contentType(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")
                || type == null || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return lower.endsWith(".png") ? "image/png" : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }
}
