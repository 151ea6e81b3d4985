/*
 * Plain stand-in for Facebook's Graph API, a sign-in service that isn't rebuilt: at
 * graph.facebook.com (HTTPS), the calls that the Facebook SDK 3.23.1 makes for the app once a
 * session is open (GET me, POST me/{namespace}:{action}, kept), and the friends that the backend
 * replacement asks for. Accounts, their access tokens and friends are made by a run's or test's own
 * call; all is kept in memory. The Facebook app's own login is not here.
 */
package tv.selnoro.backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FacebookServer extends HttpsStandIn {
    public static final String HOST = "graph.facebook.com";

    private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    /** What the accounts posted: the poster's id, the action (me/{action}) and its parameters. */
    public final List<JSONObject> posts = new ArrayList<JSONObject>();

    /** A new account, as a user who already has one, signed in; its access token. */
    public synchronized String addAccount(String id, String firstName, String lastName, String email, String gender, String birthday)
            throws Exception {
        accounts.put(id, new JSONObject().put("id", id).put("first_name", firstName).put("last_name", lastName)
                .put("name", firstName + " " + lastName).put("email", email).put("gender", gender).put("birthday", birthday));
        friends.put(id, new LinkedHashSet<String>());
        String token = BackendServer.randomHex(20);
        tokens.put(token, id);
        return token;
    }

    public synchronized void befriend(String a, String b) {
        friends.get(a).add(b);
        friends.get(b).add(a);
    }

    /** The ids of the access token's account's friends; null for a token Facebook doesn't know. */
    public synchronized Set<String> friendsOf(String accessToken) {
        String me = tokens.get(accessToken);
        return me == null ? null : new LinkedHashSet<String>(friends.get(me));
    }

    @Override
    void answer(Call c) throws Exception {
        String me = tokens.get(c.param("access_token"));
        String path = c.path.replaceFirst("^/v\\d+\\.\\d+", "");
        if (me == null) {
            c.answer(400, "application/json", error(190, "OAuthException", "Invalid OAuth access token."));
        } else if (path.equals("/me") && c.method.equals("GET")) {
            c.body = accounts.get(me).toString();
        } else if (path.startsWith("/me/") && c.method.equals("POST")) {
            JSONObject post = new JSONObject(c.params).put("id", me + "_" + BackendServer.randomHex(6)).put("from", me).put("action", path.substring(4));
            post.remove("access_token");
            posts.add(post);
            c.body = new JSONObject().put("id", post.getString("id")).toString();
        } else {
            c.answer(400, "application/json", error(100, "GraphMethodException", "Unsupported request."));
        }
    }

    private static String error(int code, String type, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code)).toString();
    }
}
