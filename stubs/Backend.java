/*
 * Stand-in for the app's backend, which can't be had here: the six PHP scripts that ApiService
 * names, answering from the posts, comments and notifications of stubs/data.txt and serving the
 * placeholder images beside it. It also stands in for the image host of the site's uploads, whose
 * two GK book posters are stubs/w1.png and stubs/w2.png: set as the JVM's HTTP proxy (http.proxyHost
 * and http.proxyPort), it answers those hosts' requests. Sms below stands in for the SMS gateway
 * that sends the one-time login codes: it prints each code on this program's output.
 *
 * Run it by itself with `java stubs/Backend.java [port]` from the project's root (port 8080 by
 * default, the app's default base URL); the tests start it on a port of their own.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final int PAGE_SIZE = 10;

    public final Sms sms = new Sms();
    private final HttpServer server;
    private final Path folder;
    /** id, term_taxonomy_id, title, author, image file or "-", content */
    private final List<String[]> posts = new ArrayList<>();
    /** post id, name, date, comment */
    private final List<String[]> comments = new ArrayList<>();
    /** title, text, created_at */
    private final List<String[]> notifications = new ArrayList<>();
    private final Set<String> knownNumbers = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    public Backend(Path folder, int port) throws IOException {
        this.folder = folder;
        for (String line : Files.readAllLines(folder.resolve("data.txt"), UTF_8)) {
            String[] fields = line.split("\t");
            List<String[]> table = line.startsWith("post\t") ? posts
                    : line.startsWith("comment\t") ? comments
                    : line.startsWith("notification\t") ? notifications : null;
            if (table != null) {
                table.add(Arrays.copyOfRange(fields, 1, fields.length));
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Path.of("stubs"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://localhost:" + backend.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        String path = exchange.getRequestURI().getPath();
        String site = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";

        Path image = folder.resolve(path.substring(path.lastIndexOf('/') + 1));
        if (path.matches("/(images|newsportal\\.example/wp-content/uploads/2016/03)/[\\w-]+\\.png") && Files.exists(image)) {
            send(exchange, 200, "image/png", Files.readAllBytes(image));
            return;
        }
        Object reply;
        switch (path) {
            case "/get_home_wordpress_posts.php":
                reply = page(posts, params.get("page"), site);
                break;
            case "/get_wordpress_posts.php":
                reply = page(posts.stream().filter(post -> post[1].equals(params.get("term_taxonomy_id")))
                        .collect(Collectors.toList()), params.get("page"), site);
                break;
            case "/register.php":
                reply = register(params.getOrDefault("number", ""));
                break;
            case "/verify.php":
                reply = verify(params.get("number"), params.get("otp"));
                break;
            case "/comments_posts_get.php":
                reply = comments(params);
                break;
            case "/get_notifications.php":
                reply = object("error", false, "result", notifications.stream()
                        .sorted(Comparator.comparing((String[] n) -> n[2]).reversed())
                        .map(n -> object("title", n[0], "notification", n[1], "created_at", n[2]))
                        .collect(Collectors.toList()));
                break;
            default:
                send(exchange, 404, "text/plain", "Not found".getBytes(UTF_8));
                return;
        }
        send(exchange, 200, "application/json", json(reply).getBytes(UTF_8));
    }

    /** One page of the given posts, newest (highest id) first. */
    private Object page(List<String[]> list, String page, String site) {
        int totalPages = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int number = page == null ? 1 : Integer.parseInt(page);
        if (number < 1 || number > totalPages) {
            return error("No posts found");
        }
        List<Object> result = list.stream()
                .sorted(Comparator.comparing((String[] post) -> Integer.parseInt(post[0])).reversed())
                .skip((long) (number - 1) * PAGE_SIZE).limit(PAGE_SIZE)
                .map(post -> object("post_id", post[0], "title", post[2], "post_content", post[5],
                        "author", post[3],
                        "post_image_link", post[4].equals("-") ? "" : site + "images/" + post[4],
                        "comment_count", comments.stream().filter(c -> c[0].equals(post[0])).count(),
                        "post_link", site + "?p=" + post[0]))
                .collect(Collectors.toList());
        return object("error", false, "total_pages", totalPages, "total_results", list.size(), "result", result);
    }

    private Object register(String number) {
        if (!number.matches("\\d{10}")) {
            return error("Enter a valid 10 digit mobile number");
        }
        if (knownNumbers.contains(number)) {
            return object("error", false, "error_code", 1);
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(number, code);
        sms.send(number, code);
        return object("error", false, "error_code", 0);
    }

    private Object verify(String number, String otp) {
        String code = codes.get(number);
        if (code == null || !code.equals(otp)) {
            return error("The code is not valid");
        }
        codes.remove(number);
        knownNumbers.add(number);
        return object("error", false);
    }

    /** Lists a post's comments, or stores one when comment, name and email come with the id. */
    private Object comments(Map<String, String> params) {
        String postId = params.get("post_id");
        if (posts.stream().noneMatch(post -> post[0].equals(postId))) {
            return error("No such post");
        }
        if (params.containsKey("comment") || params.containsKey("name") || params.containsKey("email")) {
            String comment = params.getOrDefault("comment", "").trim();
            String name = params.getOrDefault("name", "").trim();
            String email = params.getOrDefault("email", "").trim();
            if (comment.isEmpty() || name.isEmpty() || email.isEmpty()) {
                return error("Fill in every field");
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            comments.add(new String[]{postId, name, now, comment});
            return object("error", false);
        }
        List<Object> result = comments.stream().filter(c -> c[0].equals(postId))
                .sorted(Comparator.comparing((String[] c) -> c[2]))
                .map(c -> object("name", c[1], "date", c[2], "comment", c[3]))
                .collect(Collectors.toList());
        return result.isEmpty() ? error("No comments yet") : object("error", false, "result", result);
    }

    private static Map<String, Object> error(String message) {
        return object("error", true, "error_msg", message);
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static String json(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream()
                    .map(entry -> json(entry.getKey()) + ":" + json(entry.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(Backend::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof String) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Stand-in for the SMS gateway: prints each code it is given and keeps the last one a number got. */
    public static class Sms {
        private final Map<String, String> lastCodes = new ConcurrentHashMap<>();

        void send(String number, String code) {
            lastCodes.put(number, code);
            System.out.println("SMS to " + number + ": your login code is " + code);
        }

        public String lastCode(String number) {
            return lastCodes.get(number);
        }
    }
}
