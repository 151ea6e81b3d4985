/*
 * Replacement for the app's backend, which can't be had: the REST API of api.livecast.example and
 * chat.livecast.example (HTTPS) as the app calls it. Routes are api/{resource}/{action}/{segments...} (an
 * optional index.php/ in front), with the session token in the path and POST data as a JSON "param"
 * form field or a multipart "file"; every answer is {"meta":{"code","message"},"data":...}, 204
 * "No Content" for an empty list, and time-paged lists take a date and lt/gt. It keeps users,
 * sessions, devices, follows, videos, loves, comments, reports, relomobs, views and notifications in
 * memory, and serves the FTP accounts it hands out into a folder of its own. Host names reach it
 * through stubs/hosts.
 */
package tv.selnoro.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BackendServer {
    public static final String API_HOST = "api.livecast.example";
    public static final String FTP_HOST = "ftp.livecast.example";
    public static final String RTMP_HOST = "localhost";
    public static final String XMPP_HOST = "chat.livecast.example";
    public static final String XMPP_GROUP = "conference.chat.livecast.example";
    static final int PAGE = 10;
    static final int LIVE_VIEWER_SECONDS = 30;

    private final int httpsPort;
    private final int ftpPort;
    private final File dataDir;
    private HttpsServer https;
    private FtpServer ftp;
    private UserManager ftpUsers;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The stand-ins for the sign-in services, whose followers and friends the backend asks for. */
    public final TwitterServer twitter = new TwitterServer();
    public final FacebookServer facebook = new FacebookServer();

    public final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    public final Map<String, Integer> sessions = new HashMap<String, Integer>();
    public final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
    public final Set<String> follows = new LinkedHashSet<String>();
    public final Map<Integer, JSONObject> videos = new LinkedHashMap<Integer, JSONObject>();
    public final Map<Integer, List<Integer>> loves = new HashMap<Integer, List<Integer>>();
    public final List<JSONObject> comments = new ArrayList<JSONObject>();
    public final Set<String> relomobs = new HashSet<String>();
    public final Map<Integer, Integer> views = new HashMap<Integer, Integer>();
    public final Map<Integer, Map<Integer, Long>> viewers = new HashMap<Integer, Map<Integer, Long>>();
    public final List<JSONObject> reports = new ArrayList<JSONObject>();
    public final List<JSONObject> notifications = new ArrayList<JSONObject>();
    public final List<JSONObject> passwordResets = new ArrayList<JSONObject>();
    public final List<JSONObject> venues = new ArrayList<JSONObject>();
    private int nextUserId = 1;
    private int nextVideoId = 1;
    private int nextNotificationId = 1;
    private long lastDate;
    private Events events = new Events() {
        @Override
        public void userCreated(JSONObject user) {
        }

        @Override
        public void notified(JSONObject notification) {
        }
    };

    static final String[] COUNTRIES = {"Australia", "Brazil", "Canada", "France", "Germany", "India", "Indonesia",
            "Japan", "Malaysia", "Netherlands", "Singapore", "Spain", "Thailand", "United Kingdom", "United States"};

    /** What the servers beside this one do when users and notifications appear. */
    public interface Events {
        void userCreated(JSONObject user);

        void notified(JSONObject notification);
    }

    public BackendServer(int httpsPort, int ftpPort, File dataDir) {
        this.httpsPort = httpsPort;
        this.ftpPort = ftpPort;
        this.dataDir = dataDir;
        addVenue("Monas", "Jl. Medan Merdeka, Jakarta", -6.1754, 106.8272);
        addVenue("Grand Indonesia", "Jl. M.H. Thamrin 1, Jakarta", -6.1951, 106.8209);
        addVenue("Gelora Bung Karno", "Jl. Pintu Satu Senayan, Jakarta", -6.2185, 106.8020);
        addVenue("Kota Tua", "Jl. Taman Fatahillah, Jakarta", -6.1352, 106.8133);
        addVenue("Trafalgar Square", "Charing Cross, London", 51.5080, -0.1281);
        addVenue("Times Square", "Manhattan, New York", 40.7580, -73.9855);
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public void start() throws Exception {
        twitter.start(TwitterServer.HOST);
        facebook.start(FacebookServer.HOST);
        new File(dataDir, "media").mkdirs();
        new File(dataDir, "ftp").mkdirs();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(HttpsStandIn.tls()));
        https.createContext("/", this::handle);
        https.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        https.start();

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassivePorts("30000-30100");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
        File userFile = new File(dataDir, "ftp-users.properties");
        userFile.delete();
        userFile.createNewFile();
        userFactory.setFile(userFile);
        userFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        ftpUsers = userFactory.createUserManager();
        factory.setUserManager(ftpUsers);
        ftp = factory.createServer();
        ftp.start();
    }

    public void stop() {
        if (https != null) https.stop(0);
        if (ftp != null) ftp.stop();
        twitter.stop();
        facebook.stop();
    }

    public File getDataDir() {
        return dataDir;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/media/")) {
                serveMedia(ex, path.substring("/media/".length()));
                return;
            }
            if (path.startsWith("/index.php/")) path = path.substring("/index.php/".length());
            else path = path.substring(1);
            String[] raw = path.split("/", -1);
            String[] s = new String[raw.length];
            for (int i = 0; i < raw.length; i++) s[i] = URLDecoder.decode(raw[i], "UTF-8");
            Request r = new Request(ex.getRequestMethod(), s, ex);
            synchronized (this) {
                reply = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e.getMessage()));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void serveMedia(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dataDir, "media"), URLDecoder.decode(name, "UTF-8")).getCanonicalFile();
        if (!file.getPath().startsWith(new File(dataDir, "media").getCanonicalPath()) || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        OutputStream out = ex.getResponseBody();
        Files.copy(file.toPath(), out);
        out.close();
    }

    /** One API call: its verb, path segments (api, resource, ...), and its form or file. */
    class Request {
        final String method;
        final String[] seg;
        final HttpExchange ex;
        private byte[] body;

        Request(String method, String[] seg, HttpExchange ex) {
            this.method = method;
            this.seg = seg;
            this.ex = ex;
        }

        String seg(int i) {
            return i < seg.length ? seg[i] : "";
        }

        String last() {
            return seg[seg.length - 1];
        }

        byte[] body() throws IOException {
            if (body == null) {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
                body = b.toByteArray();
            }
            return body;
        }

        JSONObject param() throws IOException, JSONException {
            for (String pair : new String(body(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("param")) {
                    return new JSONObject(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return new JSONObject();
        }

        /** The bytes of the multipart part named "file". */
        byte[] file() throws IOException {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            byte[] b = body();
            String text = new String(b, StandardCharsets.ISO_8859_1);
            int part = text.indexOf("name=\"file\"");
            if (part < 0) return null;
            int start = text.indexOf("\r\n\r\n", part) + 4;
            int end = text.indexOf("\r\n" + boundary, start);
            return Arrays.copyOfRange(b, start, end);
        }
    }

    JSONObject route(Request r) throws Exception {
        if (!r.seg(0).equals("api")) return error(404, "Not Found");
        String res = r.seg(1);
        String act = r.seg(2);
        boolean post = r.method.equals("POST");
        switch (res) {
            case "login":
                if (act.isEmpty() || act.equals("index")) return login(r.param());
                if (act.equals("is_registered")) return isRegistered(r.seg(3), r.seg(4));
                if (act.equals("facebook")) return socialLogin("facebook_id", r.param().optString("facebook_id"));
                if (act.equals("twitter")) return socialLogin("twitter_id", r.param().optString("twitter_id"));
                if (act.equals("forgot")) return forgot(r.param().optString("username"));
                if (act.equals("logout")) return logout(r.seg(3), r.seg(4));
                break;
            case "register":
                if (act.isEmpty() || act.equals("facebook") || act.equals("twitter")) return register(act, r.param());
                break;
            case "device":
                return registerDevice(r.param());
            case "country": {
                JSONArray list = new JSONArray();
                for (String c : COUNTRIES) list.put(new JSONObject().put("country", c));
                return ok(list);
            }
        }
        Integer me = sessions.get(tokenOf(r));
        if (me == null) return error(401, "Unauthorized");
        switch (res) {
            case "user":
                return userRoute(r, act, post, me);
            case "popular_user":
                return popularUsers(me);
            case "follow":
                return followRoute(act, r.param().optInt("user_follow_id"), me);
            case "video":
                return videoRoute(r, act, me);
            case "report": {
                JSONObject report = new JSONObject().put("report_id", reports.size() + 1).put("video_id", parseInt(r.seg(3)))
                        .put("user_id", me).put("report", r.param().optString("report")).put("created", now());
                reports.add(report);
                return ok(report);
            }
            case "view":
                if (act.equals("video_live")) return ok(new JSONObject().put("count", liveVideos(me).size()));
                if (act.equals("count_current")) return ok(new JSONObject().put("count", currentViewers(parseInt(r.seg(3)), me)));
                break;
            case "love":
                return loveRoute(r, act, me);
            case "comment":
                return commentRoute(r, act, post, me);
            case "notification":
                return notificationRoute(r, act, me);
            case "search":
                return search(act, r.param().optString("search"), me);
            case "geolocation":
                return geolocation(r, act);
            case "invite":
                return twitterFollowers(r.seg(3), r.seg(6));
        }
        return error(404, "Not Found");
    }

    /** The session token: the last path segment, or the one the route puts elsewhere. */
    private String tokenOf(Request r) {
        String res = r.seg(1), act = r.seg(2);
        if (res.equals("user") && (act.equals("following_limit") || act.equals("follower_limit"))) return r.seg(4);
        if (res.equals("user") && (act.equals("friendlist_fb") || act.equals("friendlist_twitter"))) return r.seg(3);
        if (res.equals("invite")) return r.seg(5);
        if (res.equals("geolocation") && act.equals("search")) return r.seg(4);
        return r.last();
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject login(JSONObject p) throws JSONException {
        JSONObject user = findUser("username", p.optString("username"));
        if (user == null) user = findUser("email", p.optString("username"));
        if (user == null || !user.optString("password").equals(p.optString("password"))) {
            return error(401, "Wrong user name or password");
        }
        return ok(session(user));
    }

    private JSONObject isRegistered(String kind, String value) throws JSONException {
        String key = kind.equals("facebook") ? "facebook_id" : kind.equals("twitter") ? "twitter_id" : "username";
        if (value.isEmpty() || findUser(key, value) == null) return error(404, "Not Found");
        return ok(new JSONObject());
    }

    private JSONObject socialLogin(String key, String id) throws JSONException {
        JSONObject user = id.isEmpty() ? null : findUser(key, id);
        if (user == null) return error(404, "You are not registered yet. Please sign up first.");
        return ok(session(user));
    }

    private JSONObject forgot(String username) throws JSONException {
        JSONObject user = findUser("username", username);
        if (user == null) user = findUser("email", username);
        if (user == null) return error(404, "No account is registered under " + username);
        passwordResets.add(new JSONObject().put("user_id", user.getInt("user_id")).put("created", now()));
        return ok(new JSONObject(), "We have sent the instructions to reset your password to " + user.optString("email"));
    }

    private JSONObject logout(String token, String deviceId) throws JSONException {
        sessions.remove(token);
        JSONObject device = devices.get(deviceId);
        if (device != null) device.remove("user_id");
        return ok(new JSONObject());
    }

    private JSONObject register(String kind, JSONObject p) throws JSONException {
        String username = p.optString("username").trim();
        String email = p.optString("email", username).trim();
        boolean social = kind.startsWith("facebook") || kind.startsWith("twitter");
        if (social) email = username;
        if (username.isEmpty() || username.contains(" ")) return conflictOr400(400, "error username");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            if (kind.startsWith("twitter")) return error(400, "Wrong email");
            return conflictOr400(400, "error email");
        }
        if (findUser("username", username) != null) return conflictOr400(409, "error username");
        if (findUser("email", email) != null) return conflictOr400(409, "error email");
        if (kind.startsWith("facebook") && findUser("facebook_id", p.optString("facebook_id")) != null) {
            return error(409, "This Facebook account is registered already");
        }
        if (kind.startsWith("twitter") && findUser("twitter_id", p.optString("twitter_id")) != null) {
            return error(409, "This Twitter account is registered already");
        }
        if (nextUserId == 69) nextUserId++;
        int id = nextUserId++;
        JSONObject user = new JSONObject();
        for (String k : new String[] {"firstname", "lastname", "gender", "handphone", "country", "avatar", "password",
                "facebook_id", "token_fb", "twitter_id", "token_twitter", "token_secret_twitter"}) {
            user.put(k, p.optString(k));
        }
        if (user.optString("avatar").isEmpty()) user.put("avatar", mediaUrl("avatar/default.jpg"));
        user.put("user_id", id).put("username", username).put("email", email)
                .put("birthday", p.optString("birthday", "0000-00-00")).put("background", mediaUrl("background/default.jpg")).put("is_verify", "0")
                .put("created", now()).put("ftp_password", randomHex(8)).put("xmpp_password", randomHex(8));
        if (user.optString("birthday").isEmpty()) user.put("birthday", "0000-00-00");
        users.put(id, user);
        events.userCreated(user);
        notify(id, id, "welcome", null, null);
        return ok(session(user));
    }

    private JSONObject conflictOr400(int code, String what) throws JSONException {
        return new JSONObject().put("meta", new JSONObject().put("code", code).put("message", code == 409 ? "Conflict" : "Bad Request"))
                .put("data", what);
    }

    private JSONObject session(JSONObject user) throws JSONException {
        String token = randomHex(24);
        sessions.put(token, user.getInt("user_id"));
        return profile(user, user.getInt("user_id")).put("token", token);
    }

    public JSONObject findUser(String key, String value) {
        for (JSONObject u : users.values()) {
            if (!value.isEmpty() && u.optString(key).equalsIgnoreCase(value)) return u;
        }
        return null;
    }

    JSONObject profile(JSONObject u, int viewer) throws JSONException {
        int id = u.getInt("user_id");
        JSONObject p = new JSONObject();
        for (String k : new String[] {"user_id", "username", "email", "firstname", "lastname", "avatar", "background",
                "birthday", "gender", "handphone", "country", "is_verify"}) {
            p.put(k, u.opt(k));
        }
        p.put("fullname", fullname(u))
                .put("join_date", "Joined " + new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date(u.getLong("created") * 1000)))
                .put("sum_moment", videosOf(id, viewer).size())
                .put("sum_follower", followers(id).size())
                .put("sum_following", followings(id).size())
                .put("is_following", follows.contains(viewer + ">" + id) ? 1 : 0);
        return p;
    }

    static String fullname(JSONObject u) {
        return (u.optString("firstname") + " " + u.optString("lastname")).trim();
    }

    private JSONObject userRow(int id, int viewer) throws JSONException {
        JSONObject p = profile(users.get(id), viewer);
        if (id == viewer) p.put("fullname", "You");
        return p;
    }

    // ---------------------------------------------------------------- users

    private JSONObject userRoute(Request r, String act, boolean post, int me) throws Exception {
        JSONObject user = users.get(me);
        switch (act) {
            case "index":
                if (post) return updateProfile(user, r.param());
                break;
            case "profile": {
                JSONObject other = users.get(parseInt(r.seg(3)));
                return other == null ? error(404, "User not found") : ok(profile(other, me));
            }
            case "upload_avatar":
            case "upload_background": {
                byte[] file = r.file();
                if (file == null || file.length == 0) return error(400, "No picture");
                String key = act.substring("upload_".length());
                String name = key + "/" + me + "-" + randomHex(4) + ".jpg";
                File target = new File(new File(dataDir, "media"), name);
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), file);
                user.put(key, mediaUrl(name));
                return ok(new JSONObject().put(key, user.getString(key)));
            }
            case "following_limit":
            case "follower_limit": {
                int id = parseInt(r.seg(3));
                if (!users.containsKey(id)) return error(404, "User not found");
                List<Integer> list = act.startsWith("following") ? followings(id) : followers(id);
                JSONObject data = new JSONObject().put("sum_follower", followers(id).size()).put("sum_following", followings(id).size());
                int cursor = parseInt(r.seg(5));
                int end = Math.min(list.size(), cursor + PAGE);
                if (cursor >= list.size() && cursor > 0) return noContent();
                JSONArray output = new JSONArray();
                for (int i = cursor; i < end; i++) output.put(userRow(list.get(i), me));
                return ok(data.put("output", output).put("cursor_current", String.valueOf(cursor)).put("cursor_next", String.valueOf(end)));
            }
            case "following_video":
                return page(visibleVideos(me, false), r.seg(3), r.seg(4), me);
            case "video":
                return page(videosOf(me, me), r.seg(3), r.seg(4), me);
            case "ftp":
                return ok(new JSONObject().put("host", FTP_HOST).put("port", ftpPort)
                        .put("username", ftpAccount(me)).put("password", user.getString("ftp_password")));
            case "xmpp":
                return ok(new JSONObject().put("host", XMPP_HOST).put("port", 5222).put("host_group", XMPP_GROUP)
                        .put("username", "u" + me).put("password", user.getString("xmpp_password")));
            case "device": {
                JSONObject device = devices.get(r.param().optString("device_id"));
                if (device == null) return error(404, "Device not found");
                device.put("user_id", me);
                return ok(device);
            }
            case "friendlist_fb":
            case "friendlist_twitter": {
                String key = act.equals("friendlist_fb") ? "facebook_id" : "twitter_id";
                Set<String> friends = new HashSet<String>();
                if (act.equals("friendlist_fb")) {
                    Set<String> fb = facebook.friendsOf(r.seg(4));
                    if (fb != null) friends.addAll(fb);
                } else {
                    List<JSONObject> fans = twitter.followersOf(r.seg(4));
                    if (fans != null) for (JSONObject f : fans) friends.add(f.getString("id_str"));
                }
                JSONArray rows = new JSONArray();
                for (JSONObject u : users.values()) {
                    int id = u.getInt("user_id");
                    if (id == me || !friends.contains(u.optString(key)) || follows.contains(me + ">" + id)) continue;
                    JSONObject p = profile(u, me);
                    rows.put(new JSONObject().put("id", id).put("firstname", u.optString("firstname")).put("lastname", u.optString("lastname"))
                            .put("avatar", u.optString("avatar")).put("sum_moment", p.get("sum_moment"))
                            .put("sum_following", p.get("sum_following")).put("sum_follower", p.get("sum_follower")));
                }
                return rows.length() == 0 ? noContent() : ok(rows);
            }
        }
        return error(404, "Not Found");
    }

    /** A page of the Twitter account's followers, from the cursor (-1: the first page) on, and the next cursor (0: no more). */
    private JSONObject twitterFollowers(String accessToken, String cursor) throws JSONException {
        List<JSONObject> fans = twitter.followersOf(accessToken);
        if (fans == null) return error(401, "Invalid or expired token.");
        int from = cursor.equals("-1") ? 0 : Math.max(0, parseInt(cursor));
        int end = Math.min(fans.size(), from + PAGE);
        JSONArray rows = new JSONArray();
        for (JSONObject f : fans.subList(Math.min(from, end), end)) {
            rows.put(new JSONObject().put("name", f.getString("name")).put("screen_name", f.getString("screen_name"))
                    .put("avatar", f.getString("profile_image_url")));
        }
        return ok(new JSONObject().put("user", rows).put("next_cursor", String.valueOf(end < fans.size() ? end : 0)));
    }

    private JSONObject updateProfile(JSONObject user, JSONObject p) throws JSONException {
        String username = p.optString("username");
        String email = p.optString("email");
        if (username.isEmpty() || username.contains(" ")) return conflictOr400(400, "error username");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return conflictOr400(400, "error email");
        JSONObject other = findUser("username", username);
        if (other != null && other != user) return conflictOr400(409, "error username");
        other = findUser("email", email);
        if (other != null && other != user) return conflictOr400(409, "error email");
        for (String k : new String[] {"firstname", "lastname", "username", "email", "gender", "birthday", "country", "handphone"}) {
            user.put(k, p.optString(k));
        }
        if (!p.optString("password").isEmpty()) user.put("password", p.optString("password"));
        return ok(profile(user, user.getInt("user_id")));
    }

    private JSONObject popularUsers(int me) throws JSONException {
        List<Integer> ids = new ArrayList<Integer>(users.keySet());
        ids.remove(Integer.valueOf(me));
        Collections.sort(ids, (a, b) -> followers(b).size() - followers(a).size());
        JSONArray rows = new JSONArray();
        for (int id : ids) rows.put(userRow(id, me));
        return rows.length() == 0 ? noContent() : ok(rows);
    }

    List<Integer> followers(int id) {
        List<Integer> list = new ArrayList<Integer>();
        for (String f : follows) if (f.endsWith(">" + id)) list.add(Integer.parseInt(f.substring(0, f.indexOf('>'))));
        return list;
    }

    List<Integer> followings(int id) {
        List<Integer> list = new ArrayList<Integer>();
        for (String f : follows) if (f.startsWith(id + ">")) list.add(Integer.parseInt(f.substring(f.indexOf('>') + 1)));
        return list;
    }

    private JSONObject followRoute(String act, int target, int me) throws JSONException {
        if (!users.containsKey(target) || target == me) return error(404, "User not found");
        String key = me + ">" + target;
        if (act.equals("check")) return ok(new JSONObject().put("following", follows.contains(key) ? 1 : 0));
        if (act.equals("index")) {
            if (follows.add(key)) notify(target, me, "user_follow", null, null);
        } else if (act.equals("unfollow")) {
            follows.remove(key);
        } else {
            return error(404, "Not Found");
        }
        JSONObject p = profile(users.get(target), me);
        return ok(new JSONObject().put("sum_following", p.get("sum_following")).put("sum_follower", p.get("sum_follower"))
                .put("sum_moment", p.get("sum_moment")));
    }

    // ---------------------------------------------------------------- videos

    private JSONObject videoRoute(Request r, String act, int me) throws Exception {
        switch (act) {
            case "following_live":
                return page(visibleVideos(me, true), r.seg(3), r.seg(4), me);
            case "all_live":
                return page(liveVideos(me), r.seg(3), r.seg(4), me);
            case "index": {
                int id = parseInt(r.seg(3));
                return page(videosOf(id, me), r.seg(4), r.seg(5), me);
            }
            case "count":
                return ok(new JSONObject().put("count", videosOf(parseInt(r.seg(3)), me).size()));
            case "detail": {
                JSONObject v = video(r.seg(3), me);
                if (v == null) return error(404, "Video not found");
                int id = v.getInt("video_id");
                views.put(id, views.getOrDefault(id, 0) + 1);
                return ok(detail(v, me));
            }
            case "delete": {
                JSONObject v = video(r.seg(3), me);
                if (v == null || v.getInt("user_id") != me) return error(404, "Video not found");
                v.put("deleted", true);
                return ok(new JSONObject().put("video_id", v.getInt("video_id")));
            }
            case "relomob": {
                JSONObject v = video(r.seg(3), me);
                if (v == null) return error(404, "Video not found");
                if (!relomobs.add(me + ":" + v.getInt("video_id"))) return error(409, "Conflict");
                notify(v.getInt("user_id"), me, "relomob", v, null);
                return ok(new JSONObject().put("video_id", v.getInt("video_id")));
            }
            case "profiling_vod": {
                JSONObject p = r.param();
                String file = new File(p.optString("file")).getName();
                File uploaded = new File(ftpHome(me), file);
                if (file.isEmpty() || !uploaded.isFile()) return error(404, "The video file was not uploaded");
                File media = new File(new File(dataDir, "media"), "vod/" + me + "/" + file);
                media.getParentFile().mkdirs();
                Files.move(uploaded.toPath(), media.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                JSONObject v = newVideo(me, "vod", p);
                v.put("state", "ready").put("file", file).put("content_url", mediaUrl("vod/" + me + "/" + file))
                        .put("restricted", p.optString("restricted", "public"));
                for (int follower : followers(me)) notify(follower, me, "following_vod", v, null);
                return ok(new JSONObject().put("video_id", String.valueOf(v.getInt("video_id"))));
            }
            case "profiling_live": {
                JSONObject v = newVideo(me, "live", r.param());
                String channel = "/live/" + v.getInt("video_id");
                v.put("state", "requested").put("restricted", "public").put("channel", channel)
                        .put("content_url", "http://" + RTMP_HOST + ":8080/hls/" + v.getInt("video_id") + ".m3u8");
                return ok(new JSONObject().put("video_id", String.valueOf(v.getInt("video_id"))).put("host", RTMP_HOST)
                        .put("port", 1935).put("channel", channel));
            }
            case "live_start_record":
            case "live_stop_record": {
                JSONObject v = video(r.seg(3), me);
                if (v == null || v.getInt("user_id") != me || !v.getString("type").equals("live")) return error(404, "Video not found");
                if (act.equals("live_start_record") && !v.getString("state").equals("live")) {
                    v.put("state", "live").put("date", now());
                    notify(me, me, "live_ready", v, null);
                    for (int follower : followers(me)) notify(follower, me, "following_live", v, null);
                } else if (act.equals("live_stop_record")) {
                    v.put("state", "ended");
                }
                return ok(new JSONObject().put("video_id", v.getInt("video_id")).put("state", v.getString("state")));
            }
        }
        return error(404, "Not Found");
    }

    private JSONObject newVideo(int me, String type, JSONObject p) throws JSONException {
        int id = nextVideoId++;
        JSONObject v = new JSONObject().put("video_id", id).put("user_id", me).put("type", type)
                .put("title", p.optString("title")).put("category", p.optString("category"))
                .put("thumbnail", mediaUrl("thumbnail/" + id + ".jpg"))
                .put("location_name", p.optString("location_name")).put("address", p.optString("address"))
                .put("latlong", p.optString("latlong")).put("date", now()).put("deleted", false);
        videos.put(id, v);
        if (!p.optString("latlong").isEmpty()) {
            String[] ll = p.optString("latlong").split(",");
            try {
                addVenue(p.optString("location_name", p.optString("address")), p.optString("address"),
                        Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
            } catch (RuntimeException ignored) {
                // a location that doesn't parse is kept on the video only
            }
        }
        return v;
    }

    private JSONObject video(String id, int viewer) {
        JSONObject v = videos.get(parseInt(id));
        return v != null && visible(v, viewer) ? v : null;
    }

    boolean visible(JSONObject v, int viewer) {
        if (v.optBoolean("deleted")) return false;
        int owner = v.optInt("user_id");
        if (v.optString("type").equals("live") && v.optString("state").equals("requested") && owner != viewer) return false;
        return owner == viewer || !v.optString("restricted").equals("follower") || follows.contains(viewer + ">" + owner);
    }

    List<JSONObject> videosOf(int user, int viewer) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject v : videos.values()) {
            if (v.optInt("user_id") == user && visible(v, viewer) && !v.optString("state").equals("requested")) list.add(v);
        }
        return list;
    }

    List<JSONObject> liveVideos(int viewer) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject v : videos.values()) if (v.optString("state").equals("live") && visible(v, viewer)) list.add(v);
        return list;
    }

    /** Videos of the users the viewer follows: live ones only, or every one (with their relomobs). */
    private List<JSONObject> visibleVideos(int viewer, boolean liveOnly) {
        List<Integer> followed = followings(viewer);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject v : videos.values()) {
            if (!visible(v, viewer) || v.optString("state").equals("requested")) continue;
            if (liveOnly && !v.optString("state").equals("live")) continue;
            boolean relomobed = false;
            for (int f : followed) relomobed |= relomobs.contains(f + ":" + v.optInt("video_id"));
            if (followed.contains(v.optInt("user_id")) || (!liveOnly && relomobed)) list.add(v);
        }
        return list;
    }

    /** Time paging on "date": newest first, or for T/gt the newer items oldest first. */
    private JSONObject page(List<JSONObject> list, String time, String flag, int viewer) throws JSONException {
        long t = parseLong(time);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject v : list) {
            long d = v.getLong("date");
            if (t == 0 || (flag.equals("gt") ? d > t : d < t)) out.add(v);
        }
        final boolean ascending = t > 0 && flag.equals("gt");
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return ascending ? Long.compare(a.optLong("date"), b.optLong("date")) : Long.compare(b.optLong("date"), a.optLong("date"));
            }
        });
        if (out.isEmpty()) return noContent();
        JSONArray data = new JSONArray();
        for (JSONObject v : out.subList(0, Math.min(PAGE, out.size()))) data.put(item(v, viewer));
        return ok(data);
    }

    private JSONObject item(JSONObject v, int viewer) throws JSONException {
        int id = v.getInt("video_id");
        JSONObject owner = users.get(v.getInt("user_id"));
        JSONObject it = new JSONObject();
        for (String k : new String[] {"video_id", "user_id", "title", "thumbnail", "date", "type", "location_name", "address", "latlong"}) {
            it.put(k, v.opt(k));
        }
        if (v.optString("state").equals("ended")) it.put("type", "vod");
        it.put("fullname", fullname(owner)).put("avatar", owner.optString("avatar")).put("count_viewer", views.getOrDefault(id, 0));
        List<Integer> lovers = loves.getOrDefault(id, Collections.<Integer>emptyList());
        JSONArray loveUsers = new JSONArray();
        for (int i = lovers.size() - 1; i >= 0 && loveUsers.length() < 4; i--) {
            loveUsers.put(new JSONObject().put("name", fullname(users.get(lovers.get(i)))).put("user_id", lovers.get(i)));
        }
        it.put("latest_love", new JSONObject().put("count", lovers.size()).put("user", loveUsers));
        JSONArray latest = new JSONArray();
        List<JSONObject> cs = commentsOf(id);
        if (!cs.isEmpty()) {
            JSONObject c = cs.get(cs.size() - 1);
            latest.put(new JSONObject().put("comment", c.getString("comment")).put("name", c.getString("nickname"))
                    .put("user_id", c.getInt("user_id")).put("count", cs.size()));
        }
        return it.put("latest_comment", latest);
    }

    private JSONObject detail(JSONObject v, int viewer) throws JSONException {
        int id = v.getInt("video_id");
        int owner = v.getInt("user_id");
        return item(v, viewer).put("sum_follower", followers(owner).size())
                .put("content", new JSONObject().put("file", v.optString("content_url")))
                .put("has_relomobed", relomobs.contains(viewer + ":" + id) ? 1 : 0)
                .put("count_current_viewer", currentViewers(id, viewer));
    }

    private void heartbeat(int video, int viewer) {
        JSONObject v = videos.get(video);
        if (v == null || v.optInt("user_id") == viewer) return;
        Map<Integer, Long> seen = viewers.get(video);
        if (seen == null) viewers.put(video, seen = new HashMap<Integer, Long>());
        seen.put(viewer, System.currentTimeMillis());
    }

    private int currentViewers(int video, int viewer) {
        heartbeat(video, viewer);
        int count = 0;
        for (long t : viewers.getOrDefault(video, Collections.<Integer, Long>emptyMap()).values()) {
            if (System.currentTimeMillis() - t < LIVE_VIEWER_SECONDS * 1000L) count++;
        }
        return count;
    }

    // ---------------------------------------------------------------- loves, comments, notifications

    private JSONObject loveRoute(Request r, String act, int me) throws Exception {
        JSONObject v = video(act.equals("count") ? r.seg(3) : r.param().optString("video_id"), me);
        if (v == null) return error(404, "Video not found");
        int id = v.getInt("video_id");
        List<Integer> lovers = loves.get(id);
        if (lovers == null) loves.put(id, lovers = new ArrayList<Integer>());
        switch (act) {
            case "index":
                if (!lovers.contains(me)) {
                    lovers.add(me);
                    notify(v.getInt("user_id"), me, "user_love", v, null);
                    for (int follower : followers(me)) {
                        if (follower != v.getInt("user_id")) notify(follower, me, "user_love_others", v, null);
                    }
                }
                break;
            case "unlove":
                lovers.remove(Integer.valueOf(me));
                break;
            case "check":
                return ok(new JSONObject().put("love", lovers.contains(me) ? 1 : 0));
            case "count":
                break;
            default:
                return error(404, "Not Found");
        }
        return ok(new JSONObject().put("count", lovers.size()));
    }

    private List<JSONObject> commentsOf(int video) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : comments) if (c.optInt("video_id") == video) list.add(c);
        return list;
    }

    private JSONObject commentRoute(Request r, String act, boolean post, int me) throws Exception {
        if (!act.equals("index")) return error(404, "Not Found");
        if (post) {
            JSONObject p = r.param();
            JSONObject v = video(p.optString("video_id"), me);
            if (v == null) return error(404, "Video not found");
            if (p.optString("comment").trim().isEmpty()) return error(400, "Empty comment");
            int id = v.getInt("video_id");
            Set<Integer> earlier = new LinkedHashSet<Integer>();
            for (JSONObject c : commentsOf(id)) earlier.add(c.getInt("user_id"));
            JSONObject me_ = users.get(me);
            comments.add(new JSONObject().put("comment_id", comments.size() + 1).put("video_id", id).put("user_id", me)
                    .put("comment", p.getString("comment")).put("nickname", fullname(me_)).put("avatar", me_.optString("avatar"))
                    .put("created", now()));
            int owner = v.getInt("user_id");
            if (owner != me) notify(owner, me, "user_comment_moment", v, null);
            for (int u : earlier) if (u != me && u != owner) notify(u, me, "user_comment_others_moment", v, null);
            return ok(new JSONObject(), "Comment added");
        }
        JSONObject v = video(r.seg(3), me);
        if (v == null) return error(404, "Video not found");
        long t = parseLong(r.seg(4));
        List<JSONObject> cs = new ArrayList<JSONObject>();
        for (JSONObject c : commentsOf(v.getInt("video_id"))) {
            if (t == 0 || (r.seg(5).equals("gt") ? c.getLong("created") > t : c.getLong("created") < t)) cs.add(c);
        }
        return cs.isEmpty() ? noContent() : ok(new JSONArray(cs));
    }

    /** Stores a notification for recipient about actor's action (on a video), and hands it on. */
    void notify(int recipient, int actor, String type, JSONObject video, String message) throws JSONException {
        JSONObject a = users.get(actor);
        JSONObject n = video == null ? new JSONObject() : item(video, recipient);
        n.put("notification_id", nextNotificationId++).put("recipient_id", recipient).put("type", type)
                .put("user_id", actor).put("firstname", a.optString("firstname")).put("fullname", fullname(a))
                .put("avatar", a.optString("avatar")).put("read", "0").put("created", now());
        if (video != null) {
            n.put("video_title", video.optString("title")).put("video_owner", fullname(users.get(video.getInt("user_id"))));
        }
        if (message != null) n.put("message", message);
        notifications.add(n);
        events.notified(n);
    }

    private JSONObject notificationRoute(Request r, String act, int me) throws JSONException {
        if (act.equals("read")) {
            for (JSONObject n : notifications) {
                if (n.optInt("recipient_id") == me && n.optString("notification_id").equals(r.seg(3))) {
                    n.put("read", "1");
                    return ok(n);
                }
            }
            return error(404, "Notification not found");
        }
        long t = parseLong(r.seg(3));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            JSONObject n = notifications.get(i);
            if (n.optInt("recipient_id") != me || n.optString("type").equals("live_ready")) continue;
            if (t == 0 || (r.seg(4).equals("gt") ? n.getLong("created") > t : n.getLong("created") < t)) out.add(n);
        }
        return out.isEmpty() ? noContent() : ok(new JSONArray(out.subList(0, Math.min(out.size(), 30))));
    }

    // ---------------------------------------------------------------- search, devices, places

    private JSONObject search(String act, String query, int me) throws JSONException {
        String q = query.trim().toLowerCase(Locale.ROOT);
        JSONArray rows = new JSONArray();
        if (q.isEmpty()) return noContent();
        if (act.equals("user")) {
            for (JSONObject u : users.values()) {
                if (fullname(u).toLowerCase(Locale.ROOT).contains(q) || u.optString("username").toLowerCase(Locale.ROOT).contains(q)) {
                    rows.put(userRow(u.getInt("user_id"), me));
                }
            }
        } else if (act.equals("title")) {
            for (JSONObject v : videos.values()) {
                if (visible(v, me) && !v.optString("state").equals("requested") && v.optString("title").toLowerCase(Locale.ROOT).contains(q)) {
                    rows.put(item(v, me));
                }
            }
        }
        return rows.length() == 0 ? noContent() : ok(rows);
    }

    private JSONObject registerDevice(JSONObject p) throws JSONException {
        String id = randomHex(8);
        JSONObject device = new JSONObject().put("device_id", id).put("device_name", p.optString("device_name"))
                .put("gcm_id", p.optString("gcm_id")).put("locale", p.optString("locale"))
                .put("version_code", p.optInt("version_code")).put("version_release", p.optString("version_release"))
                .put("created", now());
        devices.put(id, device);
        return ok(device);
    }

    private void addVenue(String name, String address, double lat, double lng) {
        try {
            venues.add(new JSONObject().put("location_name", name).put("address", address).put("latlong", lat + "," + lng));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double distance(JSONObject venue, double lat, double lng) {
        String[] ll = venue.optString("latlong").split(",");
        double dLat = Math.toRadians(Double.parseDouble(ll[0]) - lat);
        double dLng = Math.toRadians(Double.parseDouble(ll[1]) - lng) * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dLat * dLat + dLng * dLng) * 6371;
    }

    private JSONObject geolocation(Request r, String act) throws JSONException {
        String[] ll = r.seg(3).split(",");
        final double lat = Double.parseDouble(ll[0]);
        final double lng = Double.parseDouble(ll[1]);
        List<JSONObject> sorted = new ArrayList<JSONObject>(venues);
        Collections.sort(sorted, (a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        if (act.equals("index")) {
            JSONObject nearest = sorted.get(0);
            return ok(new JSONObject().put("address", nearest.getString("address")).put("latlong", lat + "," + lng));
        }
        String q = r.seg(5).trim().toLowerCase(Locale.ROOT);
        JSONArray rows = new JSONArray();
        for (JSONObject v : sorted) {
            if (distance(v, lat, lng) > 50) break;
            if (q.isEmpty() || v.optString("location_name").toLowerCase(Locale.ROOT).contains(q)
                    || v.optString("address").toLowerCase(Locale.ROOT).contains(q)) {
                rows.put(v);
            }
        }
        return rows.length() == 0 ? noContent() : ok(rows);
    }

    // ---------------------------------------------------------------- FTP

    /** The user's FTP account, made on first use, writing into the user's own folder. */
    private String ftpAccount(int me) throws FtpException, JSONException {
        String name = "u" + me;
        if (!ftpUsers.doesExist(name)) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword(users.get(me).getString("ftp_password"));
            user.setHomeDirectory(ftpHome(me).getAbsolutePath());
            List<Authority> authorities = new ArrayList<Authority>();
            authorities.add(new WritePermission());
            user.setAuthorities(authorities);
            ftpUsers.save(user);
        }
        return name;
    }

    File ftpHome(int me) {
        File home = new File(new File(dataDir, "ftp"), String.valueOf(me));
        home.mkdirs();
        return home;
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject ok(Object data) throws JSONException {
        return ok(data, "OK");
    }

    static JSONObject ok(Object data, String message) throws JSONException {
        return new JSONObject().put("meta", new JSONObject().put("code", 200).put("message", message)).put("data", data);
    }

    static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("meta", new JSONObject().put("code", code).put("message", message)).put("data", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject noContent() throws JSONException {
        return new JSONObject().put("meta", new JSONObject().put("code", 204).put("message", "No Content")).put("data", new JSONArray());
    }

    /** Epoch seconds, made unique so that time paging never skips an item. */
    long now() {
        lastDate = Math.max(System.currentTimeMillis() / 1000, lastDate + 1);
        return lastDate;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String mediaUrl(String name) {
        return "https://" + API_HOST + "/media/" + name;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
