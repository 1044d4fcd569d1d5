/*
 * A stand-in for the classbook API server (http://api.classbook.example) and its image host
 * (http://img.classbook.example), which can't be had. It is no part of the app: tests and the start
 * example run it in-process, and the app reaches it through the JVM's proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=its port), so it takes absolute request targets and tells
 * the two hosts apart by the request's Host. It answers from data.json beside it, checks each
 * request's signature with the salt the app's requests use, and serves the placeholder PNGs.
 */
package classbook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ClassbookServer {

    static final String SALT = "SIGN_SALT_PLACEHOLDER";
    static final File DIR = new File("stubs/classbook");

    private final JSONObject data;
    /** uid to the sid of its latest login */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ClassbookServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a free port and points the JVM's proxy setting at it.
     */
    public static ClassbookServer startAsProxy() throws IOException, JSONException {
        ClassbookServer server = new ClassbookServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ClassbookServer server = new ClassbookServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("classbook stand-in listening on 127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if ("img.classbook.example".equals(host)) {
                File png = image(path);
                if (png != null) {
                    send(exchange, 200, "image/png", Files.readAllBytes(png.toPath()));
                    return;
                }
            } else if ("api.classbook.example".equals(host)) {
                JSONObject reply = api(path, query(exchange.getRequestURI().getRawQuery()));
                if (reply != null) {
                    send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "text/plain", new byte[0]);
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String path, Map<String, String> q) throws JSONException {
        String time = q.get("time");
        switch (path) {
            case "/user/Login": {
                if (!signed(q, q.get("username") + q.get("passwd") + time)) {
                    return reply(403, "签名错误");
                }
                JSONObject user = find(data.getJSONArray("users"), "username", q.get("username"));
                if (user == null || !user.getString("password").equals(q.get("passwd"))) {
                    return reply(401, "用户名或密码错误");
                }
                String sid = UUID.randomUUID().toString();
                sessions.put(user.getString("uid"), sid);
                return reply(200, "").put("uid", user.getString("uid")).put("sid", sid)
                        .put("username", user.getString("username")).put("realname", user.getString("realname"))
                        .put("nickname", user.getString("nickname"));
            }
            case "/book/GetBookListByUser": {
                String uid = q.get("uid");
                if (!signed(q, q.get("editionID") + uid + time)) {
                    return reply(403, "签名错误");
                }
                if (q.get("sid") == null || !q.get("sid").equals(sessions.get(uid))) {
                    return reply(401, "请重新登录");
                }
                JSONArray bookList = new JSONArray();
                JSONArray bids = find(data.getJSONArray("users"), "uid", uid).getJSONArray("books");
                for (int i = 0; i < bids.length(); i++) {
                    JSONObject book = new JSONObject(find(data.getJSONArray("books"), "bid", bids.getString(i)).toString());
                    book.remove("chapters");
                    bookList.put(book.put("bcover_url", "http://img.classbook.example/cover/" + book.getString("bid") + ".png"));
                }
                return reply(200, "").put("bookList", bookList);
            }
            case "/video/GetVideoByBookid": {
                if (!signed(q, q.get("bookid") + time)) {
                    return reply(403, "签名错误");
                }
                JSONObject book = find(data.getJSONArray("books"), "bid", q.get("bookid"));
                if (book == null) {
                    return reply(404, "没有这本书");
                }
                JSONArray productList = new JSONArray();
                JSONArray chapters = book.getJSONArray("chapters");
                for (int i = 0; i < chapters.length(); i++) {
                    JSONObject chapter = chapters.getJSONObject(i);
                    JSONArray sections = chapter.getJSONArray("sections");
                    for (int j = 0; j < sections.length(); j++) {
                        productList.put(new JSONObject(sections.getJSONObject(j).toString())
                                .put("chapter_id", chapter.getString("chapter_id"))
                                .put("chapter_name", chapter.getString("chapter_name")));
                    }
                }
                return reply(200, "").put("productList", productList);
            }
            case "/file/getvideo": {
                String bookid = q.get("bookid");
                if (!signed(q, bookid + q.get("userid") + time)) {
                    return reply(403, "签名错误");
                }
                JSONObject user = find(data.getJSONArray("users"), "uid", q.get("userid"));
                if (user == null || !owns(user, bookid)) {
                    return reply(403, "没有购买这本书");
                }
                JSONObject chapter = find(find(data.getJSONArray("books"), "bid", bookid).getJSONArray("chapters"),
                        "chapter_id", q.get("chapterid"));
                JSONObject section = chapter == null ? null : find(chapter.getJSONArray("sections"), "section_id", q.get("sectionid"));
                if (section == null) {
                    return reply(404, "没有这一节");
                }
                JSONArray video = new JSONArray().put(new JSONObject().put("video_url", section.getString("video_url")));
                return reply(200, "").put("video", video);
            }
            default:
                return null;
        }
    }

    /**
     * /face/NAME.png for a user with an avatar, /cover/BID.png for a book of the data; else null.
     */
    private File image(String path) throws JSONException {
        String[] parts = path.split("/");
        if (parts.length != 3 || !parts[2].endsWith(".png")) {
            return null;
        }
        String name = parts[2].substring(0, parts[2].length() - 4);
        if (parts[1].equals("face")) {
            JSONObject user = find(data.getJSONArray("users"), "username", name);
            return user != null && user.getBoolean("avatar") ? new File(DIR, "face.png") : null;
        }
        if (parts[1].equals("cover")) {
            return find(data.getJSONArray("books"), "bid", name) != null ? new File(DIR, "cover.png") : null;
        }
        return null;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean owns(JSONObject user, String bid) throws JSONException {
        JSONArray books = user.getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            if (books.getString(i).equals(bid)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject reply(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static boolean signed(Map<String, String> q, String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + SALT).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).equals(q.get("pkey"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
