/*
 * Stand-in for the app's servers, which can't be had here (see README). It is the JVM's HTTP proxy
 * (http.proxyHost and http.proxyPort point at it), so one process answers for every host that the app
 * calls, at the addresses as the app writes them:
 *   info/getExQuotations.action, info/getQuotationList.action  quotes from quotes.tsv, read on each request
 *   sys/getSystemInfoByName.action                             values from a settings file
 *   sys/addUserFeedback.action                                 keeps and prints each feedback; refuses blank content
 *   web/app-html/service.html, private.html                    the two terms pages
 * On its own: java stubs/StubServer.java [port [settings file]]  (from the project's root; port 18080)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class StubServer implements HttpHandler {

    public static final File DIR = new File("stubs");
    private static final String MISSING = "—";
    // The columns of quotes.tsv; riseValue and riseScope are computed from currentPrice and yesterClPrice.
    private static final String[] COLUMNS = {"exId", "sbcId", "sbcCode", "sbcName", "dealVolume", "dealValue",
            "marketValue", "openingPrice", "yesterClPrice", "currentPrice", "averagePrice", "highestPrice", "lowestPrice"};

    private final HttpServer server;
    private final File quotes;
    private final File settings;
    private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public StubServer(int port, File quotes, File settings) throws IOException {
        this.quotes = quotes;
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File settings = args.length > 1 ? new File(args[1]) : new File(DIR, "settings.properties");
        new StubServer(port, new File(DIR, "quotes.tsv"), settings);
        System.out.println("Stand-in for the app's servers: HTTP proxy on localhost:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The feedbacks received so far, each as the form that the app sent. */
    public List<Map<String, String>> getFeedbacks() {
        return feedbacks;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // A proxy gets the whole address; the path tells what is asked for, whichever host it names.
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = readForm(exchange.getRequestBody());
        String type = "application/json";
        String body;
        int status = 200;
        if (path.equals("/info/getExQuotations.action")) {
            body = quotations(null);
        } else if (path.equals("/info/getQuotationList.action")) {
            body = quotations(form.get("exId"));
        } else if (path.equals("/sys/getSystemInfoByName.action")) {
            body = systemInfo(form.get("name"));
        } else if (path.equals("/sys/addUserFeedback.action")) {
            body = feedback(form);
        } else if (path.equals("/web/app-html/service.html") || path.equals("/web/app-html/private.html")) {
            type = "text/html";
            body = new String(Files.readAllBytes(new File(DIR, path.substring("/web/app-html/".length())).toPath()),
                    StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = "Not found: " + exchange.getRequestURI();
            type = "text/plain";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // Volley sends the parameters as a UTF-8 form: name=value pairs, each followed by '&'.
    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    // Every row of quotes.tsv, or the rows of one exchange.
    private String quotations(String exId) throws IOException {
        StringBuilder list = new StringBuilder();
        for (String line : Files.readAllLines(quotes.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t");
            if (exId != null && !exId.equals(cells[0])) {
                continue;
            }
            Map<String, String> row = new HashMap<String, String>();
            StringBuilder object = new StringBuilder("{");
            for (int i = 0; i < COLUMNS.length; i++) {
                row.put(COLUMNS[i], cells[i].trim());
                object.append(quote(COLUMNS[i])).append(':').append(quote(cells[i].trim())).append(',');
            }
            String riseValue = MISSING;
            String riseScope = MISSING;
            if (!row.get("currentPrice").equals(MISSING) && !row.get("yesterClPrice").equals(MISSING)) {
                double yesterday = Double.parseDouble(row.get("yesterClPrice"));
                double change = Double.parseDouble(row.get("currentPrice")) - yesterday;
                riseValue = String.format(Locale.ROOT, "%.2f", change);
                riseScope = String.format(Locale.ROOT, "%.2f", change / yesterday * 100);
            }
            object.append("\"riseValue\":").append(quote(riseValue)).append(",\"riseScope\":").append(quote(riseScope));
            list.append(list.length() == 0 ? "" : ",").append(object).append('}');
        }
        return "{\"ret\":\"1\",\"data\":{\"list\":[" + list + "]}}";
    }

    private String systemInfo(String name) throws IOException {
        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(settings.toPath(), StandardCharsets.UTF_8)) {
            values.load(reader);
        }
        String value = name == null ? null : values.getProperty(name);
        if (value == null) {
            return "{\"ret\":\"0\"}";
        }
        return "{\"ret\":\"1\",\"data\":{\"value\":" + quote(value) + "}}";
    }

    private String feedback(Map<String, String> form) {
        String content = form.get("content");
        if (content == null || content.trim().length() == 0) {
            return "{\"ret\":\"0\"}";
        }
        feedbacks.add(form);
        System.out.println("Feedback from user " + form.get("userId") + ": " + content
                + " (contact: " + form.get("contact") + ")");
        return "{\"ret\":\"1\"}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
