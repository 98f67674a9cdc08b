/* Stand-in for the GIF web API, which can't be reached here: a small HTTP server on loopback that
   answers featured, search, categories and search_suggestions (key, limit and pos in, results and
   next out) from the local catalogue (catalogue.tsv, gifs/) and serves the GIF files themselves. */
package gifapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class GifApiServer {
    private static final File DIR = new File(System.getProperty("user.dir"), "stubs/host/gifapi");
    private static String baseUrl;
    private static String mediaUrl;

    /** One catalogue line: id, width x height, tags, description. */
    private static class Gif {
        String id;
        int width;
        int height;
        List<String> tags;
        String description;

        boolean matches(String query) {
            String text = (String.join(" ", tags) + " " + description).toLowerCase(Locale.ROOT);
            for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                if (!text.contains(word)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final List<Gif> CATALOGUE = new ArrayList<>();

    /** Starts the server once and returns the API's base URL, for the "gif.api.url" setting. */
    public static synchronized String start() throws IOException {
        if (baseUrl != null) {
            return baseUrl;
        }
        for (String line : Files.readAllLines(new File(DIR, "catalogue.tsv").toPath())) {
            if (line.startsWith("#") || line.isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t");
            Gif gif = new Gif();
            gif.id = cells[0];
            gif.width = Integer.parseInt(cells[1].split("x")[0]);
            gif.height = Integer.parseInt(cells[1].split("x")[1]);
            gif.tags = Arrays.asList(cells[2].split(","));
            gif.description = cells[3];
            CATALOGUE.add(gif);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/v2/", GifApiServer::api);
        server.createContext("/media/", GifApiServer::media);
        server.start();
        String root = "http://127.0.0.1:" + server.getAddress().getPort();
        mediaUrl = root + "/media/";
        baseUrl = root + "/v2/";
        return baseUrl;
    }

    private static void api(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/v2/".length());
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        // Any non-empty key is accepted here; the real API checks that the key is valid.
        if (params.getOrDefault("key", "").isEmpty()) {
            send(exchange, 401, "application/json", error(401, "API key missing").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String q = params.getOrDefault("q", "");
        int limit = Math.min(50, Integer.parseInt(params.getOrDefault("limit", "20")));
        String body;
        switch (endpoint) {
            case "featured":
                body = page(CATALOGUE, params.get("pos"), limit);
                break;
            case "search":
                // Search here keeps only the catalogue entries whose tags and description contain
                // every query word as a substring, in catalogue order, and an empty query finds
                // nothing; the real service ranks its own results.
                body = page(matching(q), params.get("pos"), limit);
                break;
            case "categories":
                body = categories();
                break;
            case "search_suggestions":
                body = suggestions(q, limit);
                break;
            default:
                send(exchange, 404, "application/json", error(404, "No such endpoint").getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void media(HttpExchange exchange) throws IOException {
        File file = new File(new File(DIR, "gifs"), new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "image/gif", Files.readAllBytes(file.toPath()));
    }

    private static List<Gif> matching(String q) {
        List<Gif> found = new ArrayList<>();
        for (Gif gif : CATALOGUE) {
            if (!q.trim().isEmpty() && gif.matches(q)) {
                found.add(gif);
            }
        }
        return found;
    }

    /** pos is the index of the page's first GIF; next is that of the page after it. */
    private static String page(List<Gif> gifs, String pos, int limit) {
        int from = Math.min(gifs.size(), pos == null || pos.isEmpty() ? 0 : Integer.parseInt(pos));
        int to = Math.min(gifs.size(), from + limit);
        StringBuilder json = new StringBuilder("{\"results\":[");
        for (int i = from; i < to; i++) {
            Gif gif = gifs.get(i);
            String format = "{\"url\":" + quote(mediaUrl + gif.id + ".gif") + ",\"dims\":[" + gif.width + "," + gif.height + "]}";
            json.append(i > from ? "," : "").append("{\"id\":").append(quote(gif.id))
                    .append(",\"content_description\":").append(quote(gif.description))
                    .append(",\"tags\":").append(quoteAll(gif.tags))
                    .append(",\"media_formats\":{\"tinygif\":").append(format).append(",\"gif\":").append(format).append("}}");
        }
        // next here is just the index after the page: pos 20 and limit 20 over 30 GIFs give GIFs
        // 20 to 29 and next "30", and the empty page after that gives "30" again. The real API
        // treats next as an opaque token to pass back as pos.
        return json.append("],\"next\":").append(quote(String.valueOf(to))).append('}').toString();
    }

    /** Each tag once, in catalogue order, with the image of its first GIF. */
    private static String categories() {
        Map<String, Gif> first = new LinkedHashMap<>();
        for (Gif gif : CATALOGUE) {
            for (String tag : gif.tags) {
                first.putIfAbsent(tag, gif);
            }
        }
        StringBuilder json = new StringBuilder("{\"tags\":[");
        for (Map.Entry<String, Gif> entry : first.entrySet()) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"searchterm\":").append(quote(entry.getKey()))
                    .append(",\"name\":").append(quote("#" + entry.getKey()))
                    .append(",\"image\":").append(quote(mediaUrl + entry.getValue().id + ".gif")).append('}');
        }
        return json.append("]}").toString();
    }

    /** The other tags of the GIFs that match the query, most frequent first. */
    private static String suggestions(String q, int limit) {
        Map<String, Integer> counts = new HashMap<>();
        for (Gif gif : matching(q)) {
            for (String tag : gif.tags) {
                if (!q.toLowerCase(Locale.ROOT).contains(tag)) {
                    counts.merge(tag, 1, Integer::sum);
                }
            }
        }
        List<String> tags = new ArrayList<>(counts.keySet());
        tags.sort((a, b) -> counts.get(b) - counts.get(a) != 0 ? counts.get(b) - counts.get(a) : a.compareTo(b));
        return "{\"results\":" + quoteAll(tags.subList(0, Math.min(limit, tags.size()))) + "}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":" + quote(message) + "}}";
    }

    private static String quoteAll(List<String> values) {
        List<String> quoted = new ArrayList<>();
        for (String value : values) {
            quoted.add(quote(value));
        }
        return "[" + String.join(",", quoted) + "]";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
