// A stand-in for the app's API server (api.php), used by the tests and the start command.
// It keeps its data in memory, seeded from /seed.json on the classpath at every start(), and
// serves the pictures it names (solid-colour placeholders and uploads) under /images/.
package bestt.caption.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ApiStubServer {

    private static final int PAGE_SIZE = 10;
    private static final int HOME_SIZE = 10;
    private static final Pattern PICTURE = Pattern.compile("(q|cat)(\\d+)(_s)?\\.png");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;

    private JSONObject app;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Category> categories = new LinkedHashMap<>();
    private final List<Quote> quotes = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String[]> reports = new ArrayList<>();

    private static class Category {
        String cid, name, type;
    }

    private static class Quote {
        int id;
        String type, catId, text, userId = "";
        long views, baseLikes, downloads;
        boolean featured;
        final Set<String> likedBy = new HashSet<>();

        long likes() {
            return baseLikes + likedBy.size();
        }
    }

    private ApiStubServer() throws Exception {
        loadSeed();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/api.php", this::handleApi);
        server.createContext("/images/", this::handleImage);
        server.setExecutor(executor);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static ApiStubServer start() {
        System.setProperty("java.awt.headless", "true");
        try {
            ApiStubServer stub = new ApiStubServer();
            stub.server.start();
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException("API stand-in could not start", e);
        }
    }

    public String url() {
        return base + "/api.php";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- seed ----

    private void loadSeed() throws Exception {
        String text;
        try (InputStream in = ApiStubServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the classpath");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject seed = new JSONObject(text);
        app = seed.getJSONObject("app");
        JSONArray arr = seed.getJSONArray("users");
        for (int i = 0; i < arr.length(); i++) {
            users.put(arr.getJSONObject(i).getString("id"), arr.getJSONObject(i));
        }
        arr = seed.getJSONArray("categories");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Category c = new Category();
            c.cid = o.getString("cid");
            c.name = o.getString("category_name");
            c.type = o.getString("category_type");
            categories.put(c.cid, c);
        }
        arr = seed.getJSONArray("quotes");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Quote q = new Quote();
            q.id = o.getInt("id");
            q.type = o.getString("type");
            q.catId = o.getString("cat_id");
            q.text = o.optString("quote", "");
            q.views = o.optLong("views", 0);
            q.baseLikes = o.optLong("likes", 0);
            q.downloads = o.optLong("downloads", 0);
            q.featured = o.optBoolean("featured", false);
            JSONArray liked = o.optJSONArray("liked_by");
            for (int j = 0; liked != null && j < liked.length(); j++) {
                q.likedBy.add(liked.getString(j));
            }
            quotes.add(q);
        }
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        String json;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, Object> form = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) parseUrlEncoded(query, form);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, boundary(type), form);
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
            }
            synchronized (this) {
                json = dispatch(form).toString();
            }
        } catch (Exception e) {
            json = "{\"QUOTES_DIARY\":[{\"success\":\"0\",\"msg\":"
                    + JSONObject.quote("Server error: " + e) + "}]}";
        }
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void handleImage(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        byte[] png;
        synchronized (this) {
            png = picture(name);
        }
        if (png == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, mimeType(png), png);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(data);
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(contentType);
        if (!m.find()) return "";
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Fields go in as strings, file parts (a filename or a non-text type) as byte[]. */
    static void parseMultipart(byte[] body, String boundary, Map<String, Object> form) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd + 4 <= end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = headerParam(head, "name");
                String file = headerParam(head, "filename");
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                boolean binary = file != null
                        || (type.find() && !type.group(1).toLowerCase(Locale.ROOT).startsWith("text/"));
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
                if (name != null) {
                    form.put(name, binary ? content : new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void parseUrlEncoded(String text, Map<String, Object> form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---- API ----

    private JSONObject dispatch(Map<String, Object> form) throws Exception {
        String method = field(form, "method_name");
        String uid = field(form, "user_id");
        boolean list = method.equals("get_home") || method.equals("get_cat_list")
                || method.equals("get_category_users") || method.matches("(image|text)_quotes_.+");
        if (list && !uid.isEmpty() && !users.containsKey(uid)) {
            return reply(status("-1", "Unauthorized access"));
        }
        switch (method) {
            case "get_app_details": {
                JSONObject o = new JSONObject(app.toString());
                String logo = o.optString("app_logo", "");
                if (!logo.isEmpty() && !logo.startsWith("http")) o.put("app_logo", base + "/images/" + logo);
                return reply(new JSONArray().put(o));
            }
            case "user_login": {
                String email = field(form, "email");
                for (JSONObject u : users.values()) {
                    if (u.getString("email").equalsIgnoreCase(email)
                            && u.getString("password").equals(field(form, "password"))) {
                        JSONObject o = new JSONObject().put("success", "1")
                                .put("user_id", u.getString("id")).put("name", u.getString("name"));
                        return reply(new JSONArray().put(o));
                    }
                }
                return reply(status("0", "Email or password is wrong"));
            }
            case "user_profile": {
                JSONObject u = users.get(uid);
                if (u == null) return reply(status("0", "User not found"));
                JSONObject o = new JSONObject().put("success", "1").put("user_id", u.getString("id"))
                        .put("name", u.getString("name")).put("email", u.getString("email"))
                        .put("phone", u.getString("phone"));
                return reply(new JSONArray().put(o));
            }
            case "get_home": {
                JSONObject home = new JSONObject();
                List<Quote> images = ofType("image");
                home.put("featured_image_quotes", page(images.stream().filter(q -> q.featured)
                        .sorted(LATEST).collect(Collectors.toList()), 1, HOME_SIZE, uid));
                home.put("latest_image_quotes", page(sorted(images, LATEST), 1, HOME_SIZE, uid));
                home.put("popular_image_quotes", page(sorted(images, POPULAR), 1, HOME_SIZE, uid));
                home.put("top_liked_image_quotes", page(sorted(images, TOP_LIKES), 1, HOME_SIZE, uid));
                home.put("latest_text_quotes", page(sorted(ofType("text"), LATEST), 1, HOME_SIZE, uid));
                return reply(home);
            }
            case "get_cat_list": {
                JSONArray arr = new JSONArray();
                for (String type : new String[] {"image", "text"}) {
                    for (Category c : categories.values()) {
                        if (c.type.equals(type)) arr.put(categoryJson(c).put("category_type", c.type));
                    }
                }
                return reply(arr);
            }
            case "get_category_users": {
                JSONArray arr = new JSONArray();
                for (Category c : categories.values()) arr.put(categoryJson(c));
                return reply(arr);
            }
            case "get_image_like":
            case "get_text_like": {
                Quote q = findQuote(field(form, "quote_id"));
                if (q == null) return reply(status("0", "Quote not found"));
                if ("1".equals(field(form, "like"))) q.likedBy.add(uid);
                else q.likedBy.remove(uid);
                return q.likedBy.contains(uid) ? reply(status("1", "Liked")) : reply(status("0", "Unliked"));
            }
            case "image_quotes":
            case "text_quotes":
                return reply(upload(method.startsWith("image") ? "image" : "text", form));
            case "report":
                reports.add(new String[] {field(form, "quote_id"), uid, field(form, "report")});
                return reply(status("1", "Report sent"));
            default:
                if (list) return reply(quoteList(method, form, uid));
                return reply(status("0", "Unknown method"));
        }
    }

    private static final Comparator<Quote> LATEST = (a, b) -> Integer.compare(b.id, a.id);
    private static final Comparator<Quote> POPULAR =
            Comparator.comparingLong((Quote q) -> -q.views).thenComparing(LATEST);
    private static final Comparator<Quote> TOP_LIKES =
            Comparator.comparingLong((Quote q) -> -q.likes()).thenComparing(LATEST);

    private JSONArray quoteList(String method, Map<String, Object> form, String uid) throws Exception {
        String type = method.startsWith("image") ? "image" : "text";
        String kind = method.substring(type.length() + "_quotes_".length());
        int page;
        try {
            page = Math.max(1, Integer.parseInt(field(form, "page").trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<Quote> all = ofType(type);
        switch (kind) {
            case "latest":
                return page(sorted(all, LATEST), page, PAGE_SIZE, uid);
            case "popular":
                return page(sorted(all, POPULAR), page, PAGE_SIZE, uid);
            case "top_likes":
                return page(sorted(all, TOP_LIKES), page, PAGE_SIZE, uid);
            case "search": {
                String needle = field(form, "search_text").toLowerCase(Locale.ROOT);
                List<Quote> found = all.stream().filter(q -> q.text.toLowerCase(Locale.ROOT).contains(needle)
                        || categoryName(q).toLowerCase(Locale.ROOT).contains(needle)).collect(Collectors.toList());
                return page(sorted(found, LATEST), page, PAGE_SIZE, uid);
            }
            case "by_cat": {
                String cid = field(form, "cat_id");
                List<Quote> found = all.stream().filter(q -> q.catId.equals(cid)).collect(Collectors.toList());
                return page(sorted(found, LATEST), page, PAGE_SIZE, uid);
            }
            default:
                return status("0", "Unknown method");
        }
    }

    private JSONArray upload(String type, Map<String, Object> form) throws Exception {
        String owner = field(form, "quote_user_id");
        String cid = field(form, "cat_id");
        if (owner.isEmpty() || !users.containsKey(owner)) return status("0", "Please log in to upload");
        if (!categories.containsKey(cid)) return status("0", "Unknown category");
        Object picture = form.get("quote_image");
        String text = field(form, "quote").trim();
        if (type.equals("image") && !(picture instanceof byte[] && ((byte[]) picture).length > 0)) {
            return status("0", "No picture uploaded");
        }
        if (type.equals("text") && text.isEmpty()) return status("0", "The quote is empty");
        Quote q = new Quote();
        q.id = quotes.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        q.type = type;
        q.catId = cid;
        q.userId = owner;
        q.text = type.equals("text") ? text : "";
        if (type.equals("image")) {
            images.put("q" + q.id + ".png", (byte[]) picture);
            images.put("q" + q.id + "_s.png", (byte[]) picture);
        }
        quotes.add(q);
        return status("1", "Quote uploaded");
    }

    // ---- JSON helpers ----

    private static JSONObject reply(Object data) throws Exception {
        return new JSONObject().put("QUOTES_DIARY", data);
    }

    private static JSONArray status(String success, String msg) throws Exception {
        return new JSONArray().put(new JSONObject().put("success", success).put("msg", msg));
    }

    private static String field(Map<String, Object> form, String name) {
        Object v = form.get(name);
        return v instanceof String ? (String) v : "";
    }

    private List<Quote> ofType(String type) {
        return quotes.stream().filter(q -> q.type.equals(type)).collect(Collectors.toList());
    }

    private static List<Quote> sorted(List<Quote> list, Comparator<Quote> order) {
        List<Quote> copy = new ArrayList<>(list);
        copy.sort(order);
        return copy;
    }

    private JSONArray page(List<Quote> list, int page, int size, String uid) throws Exception {
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            arr.put(quoteJson(list.get(i), uid));
        }
        return arr;
    }

    private Quote findQuote(String id) {
        for (Quote q : quotes) {
            if (String.valueOf(q.id).equals(id.trim())) return q;
        }
        return null;
    }

    private String categoryName(Quote q) {
        Category c = categories.get(q.catId);
        return c == null ? "" : c.name;
    }

    private JSONObject quoteJson(Quote q, String uid) throws Exception {
        boolean image = q.type.equals("image");
        return new JSONObject()
                .put("id", String.valueOf(q.id))
                .put("cat_id", q.catId)
                .put("category_name", categoryName(q))
                .put("quote_image_b", image ? base + "/images/q" + q.id + ".png" : "")
                .put("quote_image_s", image ? base + "/images/q" + q.id + "_s.png" : "")
                .put("quote", image ? "" : q.text)
                .put("already_like", String.valueOf(q.likedBy.contains(uid)))
                .put("total_views", String.valueOf(q.views))
                .put("quotes_likes", String.valueOf(q.likes()))
                .put("total_download", String.valueOf(q.downloads));
    }

    private JSONObject categoryJson(Category c) throws Exception {
        return new JSONObject()
                .put("cid", c.cid)
                .put("category_name", c.name)
                .put("category_image", base + "/images/cat" + c.cid + ".png")
                .put("category_image_thumb", base + "/images/cat" + c.cid + "_s.png");
    }

    // ---- pictures ----

    /** A stored picture, or a placeholder made (and kept) for a seeded quote, category or the logo. */
    private byte[] picture(String name) throws IOException {
        byte[] png = images.get(name);
        if (png != null) return png;
        Matcher m = PICTURE.matcher(name);
        int colour;
        if (name.equals("logo.png")) {
            colour = 0;
        } else if (m.matches() && m.group(1).equals("q")) {
            Quote q = findQuote(m.group(2));
            if (q == null || !q.type.equals("image")) return null;
            colour = q.id;
        } else if (m.matches() && categories.containsKey(m.group(2))) {
            colour = 100 + Integer.parseInt(m.group(2));
        } else {
            return null;
        }
        boolean small = name.endsWith("_s.png");
        png = placeholder(small ? 120 : 480, small ? 90 : 360, colour);
        images.put(name, png);
        return png;
    }

    private static byte[] placeholder(int width, int height, int n) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((n * 0.618034f) % 1f, 0.55f, 0.85f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String mimeType(byte[] data) {
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "image/jpeg";
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') return "image/gif";
        return "image/png";
    }
}
