/*
 * Plain stand-in for Twitter, a sign-in service that isn't rebuilt: at api.twitter.com (HTTPS), the
 * calls that the app makes through twitter4j 4.0.7 (OAuth request token, the authentication page as
 * a browser reaches it, access token, users/show, statuses/update), and the followers that the
 * backend replacement asks for. Accounts and followers are made by a run's or test's own call; all
 * is kept in memory. OAuth signatures aren't checked.
 */
package tv.selnoro.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TwitterServer extends HttpsStandIn {
    public static final String HOST = "api.twitter.com";

    private final Map<Long, JSONObject> accounts = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, List<Long>> followers = new HashMap<Long, List<Long>>();
    /** Request tokens: their callback, and once an account signs in on the page, its verifier and id. */
    private final Map<String, JSONObject> requestTokens = new HashMap<String, JSONObject>();
    private final Map<String, Long> accessTokens = new HashMap<String, Long>();
    /** The tweets posted, newest last: id, text and the poster's user object. */
    public final List<JSONObject> statuses = new ArrayList<JSONObject>();
    private long nextId = 1000;

    /** A new account, as a user who already has one; its id. */
    public synchronized long addAccount(String screenName, String name) throws Exception {
        long id = nextId++;
        accounts.put(id, new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("screen_name", screenName).put("name", name)
                .put("profile_image_url", "https://" + HOST + "/profile_images/" + id + ".png").put("created_at", date()));
        followers.put(id, new ArrayList<Long>());
        return id;
    }

    public synchronized void follow(long follower, long account) {
        followers.get(account).add(follower);
    }

    /** An access token and its secret for the account, as a finished sign-in leaves them. */
    public synchronized String[] signIn(long account) {
        String token = account + "-" + BackendServer.randomHex(12);
        accessTokens.put(token, account);
        return new String[] {token, BackendServer.randomHex(16)};
    }

    /** The followers of the access token's account, oldest first; null for a token Twitter doesn't know. */
    public synchronized List<JSONObject> followersOf(String accessToken) {
        Long account = accessTokens.get(accessToken);
        if (account == null) return null;
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (long id : followers.get(account)) list.add(accounts.get(id));
        return list;
    }

    @Override
    void answer(Call c) throws Exception {
        if (c.path.equals("/oauth/request_token")) {
            String token = BackendServer.randomHex(12);
            requestTokens.put(token, new JSONObject().put("callback", c.param("oauth_callback")));
            c.answer(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + BackendServer.randomHex(16) + "&oauth_callback_confirmed=true");
            return;
        }
        if (c.path.equals("/oauth/authenticate")) {
            JSONObject request = requestTokens.get(c.param("oauth_token"));
            Long account = findAccount(c.param("screen_name"));
            if (request == null) {
                c.answer(401, "text/html", "<p>This page is no longer valid.</p>");
            } else if (account == null) {
                c.answer(200, "text/html", "<form action=\"/oauth/authenticate\"><input type=\"hidden\" name=\"oauth_token\" value=\""
                        + c.param("oauth_token") + "\"><input name=\"screen_name\"><button>Sign in</button></form>");
            } else {
                request.put("verifier", BackendServer.randomHex(8)).put("account", account);
                c.location = request.getString("callback") + "?oauth_token=" + c.param("oauth_token") + "&oauth_verifier=" + request.getString("verifier");
            }
            return;
        }
        if (c.path.equals("/oauth/access_token")) {
            JSONObject request = requestTokens.remove(c.param("oauth_token"));
            if (request == null || !c.param("oauth_verifier").equals(request.optString("verifier"))) {
                c.answer(401, "text/plain", "Invalid request token.");
                return;
            }
            long account = request.getLong("account");
            String[] access = signIn(account);
            c.answer(200, "text/plain", "oauth_token=" + access[0] + "&oauth_token_secret=" + access[1] + "&user_id=" + account
                    + "&screen_name=" + accounts.get(account).getString("screen_name"));
            return;
        }
        Long me = accessTokens.get(c.param("oauth_token"));
        if (me == null) {
            c.answer(401, "application/json", error(89, "Invalid or expired token."));
        } else if (c.path.equals("/1.1/users/show.json")) {
            Long id = c.params.containsKey("user_id") ? Long.valueOf(c.param("user_id")) : findAccount(c.param("screen_name"));
            if (accounts.containsKey(id)) c.body = accounts.get(id).toString();
            else c.answer(404, "application/json", error(50, "User not found."));
        } else if (c.path.equals("/1.1/statuses/update.json") && c.method.equals("POST")) {
            JSONObject status = new JSONObject().put("id", nextId++).put("text", c.param("status")).put("created_at", date())
                    .put("user", accounts.get(me));
            statuses.add(status);
            c.body = status.toString();
        } else {
            c.answer(404, "application/json", error(34, "Sorry, that page does not exist."));
        }
    }

    private Long findAccount(String screenName) {
        for (JSONObject a : accounts.values()) if (a.optString("screen_name").equalsIgnoreCase(screenName)) return a.optLong("id");
        return null;
    }

    private static String date() {
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
    }

    private static String error(int code, String message) throws Exception {
        return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message))).toString();
    }
}
