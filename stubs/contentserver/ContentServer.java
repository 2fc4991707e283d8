/*
 * Stand-in for the content server that the app reaches at its Content-Server-URL + "/ics/...". It
 * builds the channel page from channels.txt (id|title|link, one channel a line), draws each
 * channel's icon and counts the statistics hits; every request is logged with its query.
 * Start: java stubs/contentserver/ContentServer.java [port] (8080 when none is given)
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.imageio.ImageIO;

public class ContentServer implements HttpHandler {
    /** How long a channel page may be kept, in milliseconds. */
    static final long TIME_TO_LIVE = 60 * 60 * 1000L;

    private final File channels;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private int statisticsHits;
    private HttpServer server;

    ContentServer(File channels) {
        this.channels = channels;
    }

    /** Starts a server on the port (0 for a free one) that serves the channels file. */
    public static ContentServer start(int port, File channels) throws IOException {
        ContentServer handler = new ContentServer(channels);
        handler.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handler.server.createContext("/", handler);
        handler.server.start();
        return handler;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new File("stubs/contentserver/channels.txt"));
        System.out.println("Content server on http://127.0.0.1:" + port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Each request's path and query, oldest first. */
    public List<String> getLog() {
        return log;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String request = query == null ? path : path + "?" + query;
        log.add(request);
        System.out.println(exchange.getRequestMethod() + " " + request);

        Map<String, String> params = parseQuery(query);
        String title = path.equals("/ics/icon") ? title(params.get("id")) : null;
        if (path.equals("/ics/app") && "livestream/livestream".equals(params.get("page"))) {
            send(exchange, 200, "text/html; charset=utf-8", channelPage(params).getBytes(StandardCharsets.UTF_8));
        } else if (title != null) {
            send(exchange, 200, "image/png", icon(title, params));
        } else if (path.equals("/ics/stats")) {
            synchronized (this) {
                statisticsHits++;
                System.out.println("statistics hits: " + statisticsHits);
            }
            send(exchange, 200, "text/plain", new byte[0]);
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String channelPage(Map<String, String> params) throws IOException {
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        String size = "&amp;width=" + escape(params.get("width")) + "&amp;height=" + escape(params.get("height"));

        StringBuilder page = new StringBuilder("<html><head>\n");
        page.append("<meta http-equiv=\"expires\" content=\"")
                .append(httpDate.format(new Date(System.currentTimeMillis() + TIME_TO_LIVE))).append("\"></meta>\n");
        page.append("<meta name=\"statistics\" content=\"/ics/stats?page=livestream\"></meta>\n");
        page.append("</head><body><ul>\n");
        for (String[] channel : readChannels()) {
            page.append("<li><a href=\"").append(escape(channel[2])).append("\" id=\"").append(channel[0])
                    .append("\"><img src=\"/ics/icon?id=").append(channel[0]).append(size).append("\">")
                    .append(escape(channel[1])).append("</a></li>\n");
        }
        return page.append("</ul></body></html>\n").toString();
    }

    /** A plain PNG with the title on it, three quarters of the screen wide and half as high. */
    private static byte[] icon(String title, Map<String, String> params) throws IOException {
        int width = Math.max(48, number(params.get("width")) * 3 / 4);
        int height = Math.max(32, number(params.get("height")) / 2);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((title.hashCode() & 0xFF) / 255f, 0.5f, 0.6f)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        FontMetrics metrics = g.getFontMetrics();
        g.drawString(title, (width - metrics.stringWidth(title)) / 2, (height + metrics.getAscent()) / 2);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private String title(String id) throws IOException {
        for (String[] channel : readChannels()) {
            if (channel[0].equals(id)) {
                return channel[1];
            }
        }
        return null;
    }

    private List<String[]> readChannels() throws IOException {
        List<String[]> result = new ArrayList<String[]>();
        for (String line : Files.readAllLines(channels.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() > 0) {
                result.add(line.split("\\|", 3));
            }
        }
        return result;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
