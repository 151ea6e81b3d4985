/*
 * Feeds push payloads to the app's broadcast receiver the way its push services do, then checks
 * what shows up: system notifications and where tapping them leads, the badge in an open
 * MainActivityNew, and the list SelnoroNotifcationManager keeps for the signed-in user. push
 * builds a payload, deliver sends it and runs the main looper, and tap returns the intent behind a
 * notification found by its text. setUp signs a user in and keeps the NotificationManager whose
 * shadow the tests count. One test goes through GcmIntentService and another reads notifications
 * the backend makes for a real follow.
 */
package tv.selnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import tv.selnoro.android.api.Selnoro;

/** Push notifications: in the background, in the open app, and the notification list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    JSONObject me;
    /**
     * The system NotificationManager; the tests read its shadow for what was posted and how many.
     */
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        me = Servers.signedIn("tia");
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds a JSON string whose data object has the given type and user_id plus fixed names,
     * title, video_id "5" and message; callers vary it by text replacement or by parsing it again.
     */
    static String push(String type, String userId) throws Exception {
        return new JSONObject().put("data", new JSONObject().put("type", type).put("user_id", userId)
                .put("firstname", "Una").put("fullname", "Una Other").put("title", "a title").put("video_id", "5")
                .put("message", "Hello all")).toString();
    }

    /** Delivers a push as PushService and GcmIntentService hand it on, after the receiver's quiet half second. */
    static void deliver(String message) throws InterruptedException {
        // At 600 ms the pause outlasts that half second, so two deliveries in a row each get their
        // chance to be shown.
        Thread.sleep(600);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(PushService.BROADCAST).putExtra("message", message), null);
        // Running the main looper makes the ordered broadcast reach the receiver before deliver
        // returns, so assertions right after see its effect.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** What tapping the notification with this text opens. */
    Intent tap(String text) {
        for (Notification n : Shadows.shadowOf(notifications).getAllNotifications()) {
            // Compares the notification's text extra exactly; String.valueOf turns a missing text
            // into "null" instead of throwing, and the saved intent of the contentIntent is what a
            // tap would start.
            if (text.equals(String.valueOf(n.extras.getCharSequence("android.text")))) return Shadows.shadowOf(n.contentIntent).getSavedIntent();
        }
        throw new AssertionError("no notification " + text);
    }

    @Test
    public void backgroundPushesFollowTheSettingsAndOpenTheirTarget() throws Exception {
        deliver(push("following_live", "77"));
        // The second push is the first with the name and video id changed by text replacement, so
        // two live notifications exist side by side and each tap must carry its own video.
        deliver(push("following_live", "76").replace("Una", "Ivo").replace("\"video_id\":\"5\"", "\"video_id\":\"6\""));
        assertEquals(VideoDetailActivity.class.getName(), tap("Una is live now!").getComponent().getClassName());
        assertEquals("5", new JSONObject(tap("Una is live now!").getStringExtra("video")).getString("video_id"));
        assertEquals("6", new JSONObject(tap("Ivo is live now!").getStringExtra("video")).getString("video_id"));

        deliver(push("user_follow", "77"));
        assertEquals(ViewProfileActivity.class.getName(), tap("Someone follow you").getComponent().getClassName());

        deliver(push("broadcast", "77"));
        assertEquals(SplashscreenActivity.class.getName(), tap("Hello all").getComponent().getClassName());
        // The count after the three kinds shown lets the next checks prove the following
        // deliveries post nothing new.
        int shown = Shadows.shadowOf(notifications).size();

        SelnoroManager.getInstance().saveSetting(RuntimeEnvironment.getApplication(), "following_broadcast", false);
        deliver(push("following_live", "78"));
        deliver(push("welcome", "78"));
        // A follow whose user_id is the signed-in user's own is delivered too; it is neither shown
        // nor listed.
        deliver(push("user_follow", me.getString("user_id")));
        assertEquals(shown, Shadows.shadowOf(notifications).size());
        java.util.List<JSONObject> listed = SelnoroNotifcationManager.getInstance(RuntimeEnvironment.getApplication()).getNotifications();
        assertEquals("welcome", listed.get(0).getString("type"));
        assertEquals("following_live", listed.get(1).getString("type"));
        // Seven pushes were delivered and six are listed, newest first: the welcome is at index 0
        // and following_live 78 at index 1, so the later self-follow is not in the list at all.
        assertEquals(6, listed.size());

        // an avatar whose host doesn't answer holds the receiver for seconds at most
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            JSONObject slow = new JSONObject(push("user_love_others", "81"));
            slow.getJSONObject("data").put("avatar", "http://" + tv.selnoro.backend.BackendServer.API_HOST + ":" + silent.getLocalPort() + "/a.png");
            long start = System.currentTimeMillis();
            deliver(slow.toString());
            assertTrue(System.currentTimeMillis() - start < 8000);
        }

        // the next user who signs in on this phone has a list of their own
        Servers.signedIn("uma");
        deliver(push("welcome", "82"));
        // After another user signs in, a single welcome is all their list holds; none of the
        // earlier user's six entries show up.
        assertEquals(1, SelnoroNotifcationManager.getInstance(RuntimeEnvironment.getApplication()).getNotifications().size());
    }

    @Test
    public void gcmPushIsHandedOnToTheReceiver() throws Exception {
        // A GCM receive intent with push_type "push" must make the receiver start
        // GcmIntentService; Robolectric only records started services, so the test builds and runs
        // it itself.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("push_type", "push")
                .putExtra("message", push("user_follow", "79"));
        Thread.sleep(600); // the receiver shows at most one notification each half second
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(gcm, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Exactly one notification is expected, with the user_follow text.
        Servers.waitFor(() -> Shadows.shadowOf(notifications).size() == 1);
        assertEquals("Someone follow you", Shadows.shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
    }

    @Test
    public void openAppBumpsTheBadgeInsteadOfNotifying() throws Exception {
        // With MainActivityNew open, a push must set the badge txtCount to "1" and post no system
        // notification.
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        deliver(push("user_love", "80"));
        TextView badge = (TextView) main.findViewById(R.id.txtCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals(0, Shadows.shadowOf(notifications).size());
    }

    @Test
    public void notificationTabListsAndMarksRead() throws Exception {
        // A real follow makes the backend create a notification for this user, so opening the tab
        // has something to list.
        JSONObject fan = Servers.signUp("val" + System.nanoTime());
        Servers.Result follow = new Servers.Result();
        Selnoro.followUser(fan.getString("token"), me.getString("user_id"), follow);
        follow.await();
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        main.onNotificationClick(main.findViewById(R.id.imageButtonNotification));
        // The list must reach exactly two rows, with the follow first.
        Servers.waitFor(() -> {
            ListView list = (ListView) main.findViewById(R.id.lv_notification);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView list = (ListView) main.findViewById(R.id.lv_notification);
        assertEquals("user_follow", ((JSONObject) list.getAdapter().getItem(0)).getString("type"));
        // Opening the tab must mark every backend notification of this user as read, except the
        // live_ready ones.
        Servers.waitFor(() -> Servers.backend().notifications.stream()
                .filter(n -> n.optInt("recipient_id") == me.optInt("user_id") && !n.optString("type").equals("live_ready"))
                .allMatch(n -> n.optString("read").equals("1")));
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
