/*
 * Follows a server event to the user as a push: the backend publishes through RabbitMQ,
 * PushService receives it and the notification receiver shows it. startPushService and signIn are
 * also used by the other test classes to get a running push service and a stored session. The
 * tests cover a follow becoming a notification, delivery after the broker drops all connections,
 * and the connectivity broadcast restarting PushService only when someone is signed in.
 */
package tv.selnoro.android;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import tv.selnoro.android.api.Selnoro;

/** A server event reaches the user as a push: RabbitMQ, PushService, NotificationReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The session's push service, once its first message, the sign-up's welcome, has come through:
     * Robolectric shares one receiver between queued ordered broadcasts, so each is let through in turn.
     */
    static PushService startPushService() throws Exception {
        // The service is created and sent one start command, then returned only after running() is
        // true and at least one broadcast intent exists.
        PushService service = Robolectric.buildService(PushService.class).create().startCommand(0, 1).get();
        Servers.waitFor(() -> service.running() && !Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Servers.settle();
        return service;
    }

    /** Stores the user as the signed-in session, as a login does. */
    static void signIn(JSONObject user) {
        Context app = RuntimeEnvironment.getApplication();
        // The "selnoro" preferences hold the user JSON and a login_as of "selnoroID"; getUser(app)
        // then loads them into SelnoroManager's session.
        app.getSharedPreferences("selnoro", 0).edit().putString("user", user.toString()).putString("login_as", "selnoroID").commit();
        SelnoroManager.getInstance().getUser(app);
    }

    @Test
    public void aFollowBecomesASystemNotification() throws Exception {
        Servers.backend();
        JSONObject me = Servers.signUp("dan" + System.nanoTime());
        JSONObject fan = Servers.signUp("eve" + System.nanoTime());
        signIn(me);
        PushService service = startPushService();
        Thread.sleep(600); // the receiver shows at most one notification each half second

        Servers.Result follow = new Servers.Result();
        Selnoro.followUser(fan.getString("token"), me.getString("user_id"), follow);
        // Both users are new, so after the one follow the backend must report exactly one
        // follower.
        assertEquals(1, follow.await().success.getInt("sum_follower"));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Servers.waitFor(() -> Shadows.shadowOf(nm).size() > 0);
        String text = Shadows.shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString();
        assertEquals("Someone follow you", text);
        // Besides the system notification, the first entry of the user's notification list must be
        // the follow.
        JSONObject listed = SelnoroNotifcationManager.getInstance(RuntimeEnvironment.getApplication()).getNotifications().get(0);
        assertEquals("user_follow", listed.getString("type"));
        service.onDestroy();
    }

    @Test
    public void deliveryResumesAfterTheBrokerDropsTheConnection() throws Exception {
        Servers.backend();
        JSONObject me = Servers.signUp("ida" + System.nanoTime());
        JSONObject fan = Servers.signUp("jon" + System.nanoTime());
        signIn(me);
        PushService service = startPushService();

        // rabbitmqctl must be on the path and exit with 0; it closes every broker connection, with
        // "test" as the reason.
        assertEquals(0, new ProcessBuilder("rabbitmqctl", "close_all_connections", "test").start().waitFor());
        // The two waits see first the drop and then the reconnect, so the follow sent afterwards
        // tests delivery over the new connection.
        Servers.waitFor(() -> !service.running());
        Servers.waitFor(service::running);
        Thread.sleep(600); // the receiver shows at most one notification each half second
        Selnoro.followUser(fan.getString("token"), me.getString("user_id"), new Servers.Result());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Servers.waitFor(() -> Shadows.shadowOf(nm).size() > 0);
        service.onDestroy();
    }

    @Test
    public void comingBackOnlineRestartsTheSignedInUsersPushService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no user signed in, a connectivity broadcast must start no service.
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // A minimal user with only user_id and token is enough for the next connectivity broadcast
        // to start PushService.
        signIn(new JSONObject().put("user_id", "1").put("token", "t"));
        app.sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(PushService.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
