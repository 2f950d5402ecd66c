package fbstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for Facebook's login, Graph API, REST API, web dialogs and picture service, on loopback
 * HTTP, for the Facebook SDK stand-in (which sends every request to the system property
 * "facebook.stub.url") and, as graph.facebook.com (http on port 80, https on 443), for the pictures.
 * Parameters come in the query or a form body; the token in access_token.
 * <ul>
 * <li>/login: {"access_token":..,"expires_in":"86400"} of the data's login account.</li>
 * <li>/me (Graph GET): the profile of the token's account.</li>
 * <li>/me/feed (Graph POST): stores the post, answers {"id":..}.</li>
 * <li>/restserver.php, method=fql.query: a bare JSON array for "SELECT cols FROM user WHERE uid IN
 * (friends of me)" (online_presence from the chat server) or "SELECT perms FROM permissions WHERE
 * uid = me()" (1 or 0 each); method=auth.expireSession: expires the token, answers true.</li>
 * <li>/dialog/apprequests ("to" ids, or filters=app_non_users): {"request":..,"to[0]":..,..}, or {}
 * with no recipient; /dialog/feed: stores the post, answers {"post_id":..}.</li>
 * <li>/&lt;id or username&gt;/picture (no token): a PNG of the account's picture_color, 50 px square,
 * 200 px with type=large; 404 for an unknown account.</li>
 * </ul>
 * A bad or expired token gets {"error":{"message":..,"type":"OAuthException"}} (REST:
 * {"error_code":190,"error_msg":..}).
 */
public class FacebookServer implements HttpHandler {

    private static final List<String> HIDDEN = Arrays.asList("friends", "permissions", "is_app_user", "token",
            "birthday_date", "picture_color");
    private static final Pattern PICTURE = Pattern.compile("/([^/]+)/picture");
    private static final Pattern FQL = Pattern.compile("SELECT (.+?) FROM (\\w+)", Pattern.CASE_INSENSITIVE);

    private final FacebookData data;
    private final ChatServer chat;
    private final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    private HttpServer server;
    private int nextId = 1;

    public FacebookServer(FacebookData data, ChatServer chat) {
        this.data = data;
        this.chat = chat;
    }

    /** Listens on 127.0.0.1:port (0 = any free port); returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    /** Also serves on loopback as graph.facebook.com: http on port 80, https on 443 with the keystore's key. */
    public void startGraphHost(File keystore, char[] password) throws IOException, GeneralSecurityException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        http.createContext("/", this);
        http.start();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this);
        https.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The posts made through me/feed and the feed dialog, oldest first. */
    public List<JSONObject> posts() {
        synchronized (posts) {
            return new ArrayList<JSONObject>(posts);
        }
    }

    /** The answers of the apprequests dialog, oldest first. */
    public List<JSONObject> requests() {
        synchronized (requests) {
            return new ArrayList<JSONObject>(requests);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        String path = exchange.getRequestURI().getPath();
        JSONObject me = data.accountForToken(params.get("access_token"));
        Matcher picture = PICTURE.matcher(path);
        try {
            if (picture.matches()) {
                picture(exchange, data.accountByIdOrUsername(picture.group(1)), "large".equals(params.get("type")));
            } else if (path.equals("/login")) {
                send(exchange, 200, new JSONObject().put("access_token", data.login()).put("expires_in", "86400"));
            } else if (path.equals("/restserver.php")) {
                if (me == null) {
                    send(exchange, 200, new JSONObject().put("error_code", 190)
                            .put("error_msg", "Invalid OAuth 2.0 Access Token"));
                } else if ("auth.expireSession".equals(params.get("method"))) {
                    data.expire(params.get("access_token"));
                    send(exchange, 200, true);
                } else {
                    send(exchange, 200, fql(me, params.get("query")));
                }
            } else if (me == null) {
                send(exchange, 400, new JSONObject().put("error", new JSONObject().put("type", "OAuthException")
                        .put("message", "Error validating access token: Session has expired or is invalid.")));
            } else if (path.equals("/me")) {
                JSONObject profile = new JSONObject();
                for (Iterator<String> keys = me.keys(); keys.hasNext();) {
                    String key = keys.next();
                    if (!HIDDEN.contains(key) && !me.isNull(key)) {
                        profile.put(key, me.get(key));
                    }
                }
                send(exchange, 200, profile);
            } else if (path.equals("/me/feed") && exchange.getRequestMethod().equals("POST")) {
                send(exchange, 200, new JSONObject().put("id", post(me, params)));
            } else if (path.equals("/dialog/feed")) {
                send(exchange, 200, new JSONObject().put("post_id", post(me, params)));
            } else if (path.equals("/dialog/apprequests")) {
                send(exchange, 200, apprequests(me, params));
            } else {
                send(exchange, 404, new JSONObject().put("error", new JSONObject()
                        .put("type", "GraphMethodException").put("message", "Unknown path " + path)));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The account's picture: one solid colour, its picture_color. */
    private static void picture(HttpExchange exchange, JSONObject account, boolean large)
            throws IOException, JSONException {
        if (account == null) {
            send(exchange, 404, new JSONObject().put("error", new JSONObject()
                    .put("type", "GraphMethodException").put("message", "Unknown account")));
            return;
        }
        int size = large ? 200 : 50;
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, Integer.parseInt(account.getString("picture_color").substring(1), 16));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        exchange.getResponseBody().write(png.toByteArray());
        exchange.close();
    }

    /** One row per friend of me (or one row of permissions of me) with the selected columns. */
    private JSONArray fql(JSONObject me, String query) throws JSONException {
        Matcher m = FQL.matcher(query);
        m.find();
        String[] columns = m.group(1).split(",");
        JSONArray rows = new JSONArray();
        if (m.group(2).equals("permissions")) {
            JSONObject row = new JSONObject();
            for (String column : columns) {
                row.put(column.trim(), me.getJSONObject("permissions").optInt(column.trim(), 0));
            }
            rows.put(row);
            return rows;
        }
        for (String id : data.friendIds(me.getString("id"))) {
            JSONObject friend = data.account(id);
            JSONObject row = new JSONObject();
            for (String column : columns) {
                column = column.trim();
                if (column.equals("uid")) {
                    row.put(column, Long.parseLong(id));
                } else if (column.equals("online_presence")) {
                    row.put(column, chat != null && chat.isAvailable(id) ? "active" : "offline");
                } else {
                    row.put(column, friend.has(column) ? friend.get(column) : JSONObject.NULL);
                }
            }
            rows.put(row);
        }
        return rows;
    }

    /** Stores the parameters as a post of me; returns its id. */
    private String post(JSONObject me, Map<String, String> params) throws JSONException {
        JSONObject post = new JSONObject(params);
        post.remove("access_token");
        post.remove("format");
        String id = me.getString("id") + "_" + nextId++;
        posts.add(post.put("id", id).put("from", me.getString("id")));
        return id;
    }

    private JSONObject apprequests(JSONObject me, Map<String, String> params) throws JSONException {
        List<String> to = new ArrayList<String>();
        if (params.containsKey("to")) {
            to.addAll(Arrays.asList(params.get("to").split(",")));
        } else {
            for (String id : data.friendIds(me.getString("id"))) {
                if (!"app_non_users".equals(params.get("filters")) || !data.account(id).optBoolean("is_app_user")) {
                    to.add(id);
                }
            }
        }
        JSONObject answer = new JSONObject();
        if (!to.isEmpty()) {
            answer.put("request", String.valueOf(nextId++));
        }
        for (int i = 0; i < to.size(); i++) {
            answer.put("to[" + i + "]", to.get(i));
        }
        requests.add(answer);
        return answer;
    }

    /** The query's and, for a POST, the form body's parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String text : new String[] { query, body.toString("UTF-8") }) {
            for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
