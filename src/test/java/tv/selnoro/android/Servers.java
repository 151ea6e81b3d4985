package tv.selnoro.android;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Shadows;

import java.io.File;
import java.util.concurrent.Callable;

import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.backend.BackendServer;
import tv.selnoro.backend.LocalServers;

/** Test helpers: the backend replacement, one per test JVM, and waiting for the app's async calls. */
public final class Servers {
    private static BackendServer backend;

    private Servers() {
    }

    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            try {
                // the phone's HttpURLConnection is OkHttp's; the JVM's refuses the chunked GETs of the Facebook SDK
                java.net.URL.setURLStreamHandlerFactory(new okhttp3.OkUrlFactory(new okhttp3.OkHttpClient()));
            } catch (Error alreadySet) {
                // one factory for the whole JVM
            }
            backend = new BackendServer(443, 21, new File("target/test-backend-" + System.nanoTime()));
            backend.setEvents(new LocalServers(new File(LocalServers.PROSODY_CONFIG)));
            backend.start();
        }
        return backend;
    }

    public static synchronized void stopAll() {
        if (backend != null) backend.stop();
        backend = null;
    }

    /** A new user of the backend, made through the app's own sign-up call. */
    public static JSONObject signUp(String name) throws Exception {
        JSONObject user = new JSONObject().put("username", name).put("email", name + "@mail.test")
                .put("password", "secret").put("firstname", name).put("lastname", "Tester");
        Result r = new Result();
        tv.selnoro.android.api.Selnoro.selnoroSignup(user, r);
        return r.await().success;
    }

    /** A user of the app who signed up with a Facebook account that the Facebook stand-in holds; the user's id. */
    public static String facebookUserOnTheApp(String fbId, String firstName, String lastName) throws Exception {
        String email = firstName.toLowerCase() + fbId + "@mail.test";
        backend().facebook.addAccount(fbId, firstName, lastName, email, "female", "03/04/1991");
        Result r = new Result();
        tv.selnoro.android.api.Selnoro.linkFacebook(new JSONObject().put("facebook_id", fbId).put("firstname", firstName)
                .put("lastname", lastName).put("username", email).put("password", "p").put("token_fb", "t"), r);
        return r.await().success.getString("user_id");
    }

    /** The user's XMPP account, as api/user/xmpp hands it out. */
    public static JSONObject xmppAccount(JSONObject user) throws Exception {
        Result r = new Result();
        tv.selnoro.android.api.Selnoro.getXMPPHost(user.getString("token"), r);
        return r.await().success;
    }

    /** A chat client of its own, signed in to the XMPP server with the given account. */
    public static org.jivesoftware.smack.XMPPConnection connect(JSONObject account) throws Exception {
        org.jivesoftware.smack.ConnectionConfiguration config = new org.jivesoftware.smack.ConnectionConfiguration(account.getString("host"), account.getInt("port"));
        config.setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.required);
        org.jivesoftware.smack.XMPPConnection connection = new org.jivesoftware.smack.tcp.XMPPTCPConnection(config);
        connection.connect();
        connection.login(account.getString("username"), account.getString("password"));
        return connection;
    }

    /** A new user of the backend, signed in on this phone as a login leaves it. */
    public static org.json.JSONObject signedIn(String name) throws Exception {
        backend();
        installSigned();
        org.json.JSONObject user = signUp(name + System.nanoTime());
        PushTest.signIn(user);
        return user;
    }

    /** A phone where no one is signed in to Facebook: the SDK's session and the token it keeps are gone. */
    public static void facebookSignedOut() {
        new com.facebook.Session(org.robolectric.RuntimeEnvironment.getApplication()).closeAndClearTokenInformation();
        com.facebook.Session.setActiveSession(null);
    }

    /** The Facebook app's part of a login: its answer to the SDK's LoginActivity, signed in with the given token. */
    public static void facebookAppSignsIn(android.app.Activity activity, String token, String... permissions) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult login = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(login.intent.filterEquals(Shadows.shadowOf(activity).getNextStartedActivity()));
        Object request = login.intent.getSerializableExtra("request");
        java.lang.reflect.Method result = Class.forName("com.facebook.AuthorizationClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), com.facebook.AccessToken.class);
        result.setAccessible(true);
        com.facebook.AccessToken granted = com.facebook.AccessToken.createFromExistingAccessToken(token,
                new java.util.Date(System.currentTimeMillis() + 3600000), null, com.facebook.AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                java.util.Arrays.asList(permissions));
        Shadows.shadowOf(activity).receiveResult(login.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("com.facebook.LoginActivity:Result", (java.io.Serializable) result.invoke(null, request, granted)));
    }

    /**
     * The host's part of an installed app, in a new process: the package is signed, as on a phone, no one is signed in
     * to Facebook yet, and the support library's LocalBroadcastManager holds no receivers of earlier tests' screens.
     */
    public static void installSigned() throws Exception {
        java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        facebookSignedOut();
        android.content.pm.PackageInfo info = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("tv.selnoro.android");
        info.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature("0102030405")};
    }

    /** Runs the main looper, its clock going on as the real one does, until the condition holds (the app's HTTP answers arrive there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Lets the answers already on their way reach the app. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The activity that the given one starts next, waiting for the app's answers to arrive. */
    public static android.content.Intent next(android.app.Activity from) throws Exception {
        final android.content.Intent[] next = new android.content.Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The options menu that the window itself built for the screen. */
    public static android.view.Menu menu(android.app.Activity activity) throws Exception {
        waitFor(() -> Shadows.shadowOf(activity).getOptionsMenu() != null);
        return Shadows.shadowOf(activity).getOptionsMenu();
    }

    /** A tap on a shown item of the screen's own options menu. */
    public static void select(android.app.Activity activity, int id) throws Exception {
        android.view.MenuItem item = menu(activity).findItem(id);
        assertTrue(item.isVisible());
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** The text of a view in the dialog on screen, once one is shown. */
    public static String dialogText(int id) throws Exception {
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** A content provider (the gallery, the contacts) that answers one row with the given columns. */
    public static class OneRow extends android.content.ContentProvider {
        public static String[] columns;
        public static Object[] row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A handler that keeps what it is told. */
    public static class Result implements SelnoroResponseHandler {
        public JSONObject success;
        public String error;

        @Override
        public void onSuccess(JSONObject response) {
            success = response;
        }

        @Override
        public void onError(String message) {
            error = message;
        }

        public Result await() throws Exception {
            waitFor(() -> success != null || error != null);
            return this;
        }
    }
}
