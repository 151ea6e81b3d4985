/*
 * Drives the live-broadcast screen, BroadcastLive, under Robolectric and checks the video record
 * that the backend behind Servers keeps for the signed-in user. setUp signs a user in, reports a
 * connected Wi-Fi network and registers a back camera, so every test starts with a session, a
 * network and a camera to open. findPlace switches geolocation on and feeds a GPS fix, and myVideo
 * looks up the user's video in the backend; the tests combine both with screen clicks. The long
 * streaming test checks the title, streams, chats over XMPP and stops with the back key, and it
 * ends early, with other checks, where the JavaCV recorder cannot load.
 */
package tv.selnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.twitter.connect.ConstantValues;

/** Broadcast and upload jobs from their own screens against the backend and the servers of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {
    /**
     * The signed-in user as JSON, set anew by setUp before each test; myVideo and the follow calls
     * match on its user_id.
     */
    JSONObject me;

    @Before
    public void setUp() throws Exception {
        me = Servers.signedIn("wes");
        // Makes the shadow ConnectivityManager report an active, connected Wi-Fi network to
        // anything in the app that asks for one.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Camera 0 is registered as back-facing so the shadow camera has a device to open;
        // theFrontCameraStaysThroughPauseAndResume adds camera 1 as a front one on top of this.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
    }

    static JSONObject myVideo(JSONObject user) throws Exception {
        // Returns the first backend video whose user_id equals the user's, or null if there is
        // none; the streaming test reads null as "no video made yet". With several matches, which
        // one wins depends on the iteration order of the videos map.
        return Servers.backend().videos.values().stream().filter(v -> v.optInt("user_id") == user.optInt("user_id")).findFirst().orElse(null);
    }

    /** The geolocation button turned on, and the place of the phone's fix found. */
    static void findPlace(BroadcastLive live) throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the click and the fix is simulated only after it, so a location
        // listener the click registers is in place to receive the fix.
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        live.findViewById(R.id.btn_geolocation).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2180);
        fix.setLongitude(106.8030);
        Shadows.shadowOf(locations).simulateLocation(fix);
        // The wait ends only when the label holds exactly this text, so the test depends on the
        // address the backend's stubs give back for this fix.
        Servers.waitFor(() -> ((TextView) live.findViewById(R.id.textViewLocation)).getText().toString().equals("Jl. Pintu Satu Senayan, Jakarta"));
    }

    @Test
    public void goLiveChecksTheTitleTestsTheSpeedStreamsAndStops() throws Exception {
        // With the push service running, the follow below reaches this user as a broadcast; the
        // wait for two broadcast intents counts the welcome that startPushService already waited
        // for plus the follow's push.
        PushTest.startPushService();
        JSONObject fan = Servers.signUp("xia" + System.nanoTime());
        Servers.Result follow = new Servers.Result();
        Selnoro.followUser(fan.getString("token"), me.getString("user_id"), follow);
        follow.await();
        Servers.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() == 2);
        Servers.settle();
        ActivityController<BroadcastLive> controller = Robolectric.buildActivity(BroadcastLive.class).setup();
        BroadcastLive live = controller.get();

        // No title is typed yet, so the start is refused with the dialog checked below, and no
        // video may exist in the backend afterwards.
        live.onStartStreamingClick(null);
        assertEquals("Oooopppsss!\nYou must insert video title! :(\n", Servers.dialogText(R.id.txt_dialog_logout_desc));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(null, myVideo(me));

        // a place found, then switched off again, stays out of the stream
        findPlace(live);
        // This second click on the same geolocation button turns it off again, which is why both
        // outcomes below expect an empty address.
        live.findViewById(R.id.btn_geolocation).performClick();

        ((TextView) live.findViewById(R.id.editTextVideoTitle)).setText("going live");
        live.onStartStreamingClick(null);
        // The platform string chooses which outcome the test accepts: natives means JavaCV's
        // recorder can load, so the stream must actually go live.
        boolean natives = org.bytedeco.javacpp.Loader.getPlatform().equals("linux-x86_64");
        try {
            // On success the video's state reaches live; a LinkageError while waiting sends the
            // test to the catch, which accepts it only off linux-x86_64, with the video left in
            // requested, and ends the test there.
            Servers.waitFor(() -> myVideo(me) != null && myVideo(me).getString("state").equals("live"));
        } catch (LinkageError noRecorder) {
            // JavaCV's natives exist for linux-x86_64 only: elsewhere the recorder can't be made.
            assertTrue(!natives && myVideo(me).getString("state").equals("requested"));
            assertEquals("", myVideo(me).getString("address"));
            return;
        }
        assertTrue(natives);
        assertEquals("", myVideo(me).getString("address"));
        // The file under the user's ftp folder in the backend's data dir must pass 300000 bytes,
        // which shows the recorder really sent stream data.
        assertTrue(new java.io.File(Servers.backend().getDataDir(), "ftp/" + me.getString("user_id") + "/tigatigabelas.txt").length() > 300000);

        // the broadcaster's live_ready push ends the wait and starts the timer
        Servers.waitFor(() -> ((TextView) live.findViewById(R.id.textViewTimer)).length() > 0);

        // live chat: a viewer joins the broadcaster's room, and they talk both ways
        JSONObject account = Servers.xmppAccount(fan);
        // The viewer logs in with the fan's XMPP account; the room name is the video's video_id
        // joined by "@" to the account's host_group.
        org.jivesoftware.smack.XMPPConnection viewer = Servers.connect(account);
        org.jivesoftware.smackx.muc.MultiUserChat room = new org.jivesoftware.smackx.muc.MultiUserChat(viewer,
                myVideo(me).getString("video_id") + "@" + account.getString("host_group"));
        java.util.concurrent.BlockingQueue<org.jivesoftware.smack.packet.Packet> heard = new java.util.concurrent.LinkedBlockingQueue<>();
        // Any exception from join returns false, so a join that fails because the room isn't ready
        // yet keeps the wait going instead of failing the test.
        Servers.waitFor(() -> {
            try {
                room.join(account.getString("username"));
                return true;
            } catch (Exception notYet) {
                return false;
            }
        });
        // Every message the room delivers to the viewer from here on goes into heard, which the
        // loop after addComment drains.
        room.addMessageListener(heard::add);
        org.jivesoftware.smack.packet.Message hello = room.createMessage();
        hello.setBody("hi from the crowd");
        // Sender details go in with addSubject, whose first argument Smack treats as a language:
        // the field name goes there and its value is the subject text.
        for (String[] subject : new String[][] {{"user_id", fan.getString("user_id")}, {"nickname", "Xia"}, {"avatar", ""},
                {"created", String.valueOf(System.currentTimeMillis())}}) {
            hello.addSubject(subject[0], subject[1]);
        }
        room.sendMessage(hello);
        android.widget.ListView comments = (android.widget.ListView) live.findViewById(R.id.lv_comments);
        Servers.waitFor(() -> {
            // Each adapter item is a JSONObject; the wait ends when any row's comment field equals
            // the viewer's message.
            for (int i = 0; i < comments.getAdapter().getCount(); i++) {
                if ("hi from the crowd".equals(((JSONObject) comments.getAdapter().getItem(i)).optString("comment"))) return true;
            }
            return false;
        });
        ((TextView) live.findViewById(R.id.edt_comment_text)).setText("thanks for watching");
        live.addComment(null);
        org.jivesoftware.smack.packet.Packet answer;
        // Each poll waits up to ten seconds; messages with another body, such as the viewer's own
        // hello coming back, are skipped until the broadcaster's reply arrives.
        do answer = heard.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        while (!"thanks for watching".equals(((org.jivesoftware.smack.packet.Message) answer).getBody()));
        viewer.disconnect();

        Servers.Result following = new Servers.Result();
        // The fan follows this user, so the first entry of page 0 of their following-live list,
        // newest first, must be this stream.
        Selnoro.getFollowingLive(fan.getString("token"), 0, tv.selnoro.android.model.PostTime.NEW, following);
        assertEquals("going live", following.await().success.getJSONArray("data").getJSONObject(0).getString("title"));

        // The back key must both finish the activity and, through the backend, bring the video's
        // state to ended.
        live.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(live.isFinishing());
        Servers.waitFor(() -> myVideo(me).getString("state").equals("ended"));
    }

    @Test
    public void locationAndAutoShareBeforeGoingLive() throws Exception {
        BroadcastLive live = Robolectric.buildActivity(BroadcastLive.class).setup().get();
        findPlace(live);

        live.findViewById(R.id.btn_share_twitter).performClick();
        assertEquals("Please connect your Twitter on Setting menu", Servers.dialogText(R.id.txt_dialog_logout_desc));
        ShadowDialog.getLatestDialog().dismiss();
        // a Twitter account connected as TwitterOauth leaves it
        String[] twitter = Servers.backend().twitter.signIn(Servers.backend().twitter.addAccount("wes" + System.nanoTime(), "Wes"));
        PreferenceManager.getDefaultSharedPreferences(live).edit().putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, twitter[0])
                .putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, twitter[1]).commit();
        live.findViewById(R.id.btn_share_twitter).performClick();
        assertTrue(SelnoroManager.getInstance().getSetting(live).getBoolean("auto_share_twitter"));

        // Facebook: the Facebook app signs in, then grants the publish permission
        String fbId = String.valueOf(System.nanoTime());
        String token = Servers.backend().facebook.addAccount(fbId, "Wes", "Live", "wes@mail.test", "male", "01/02/1990");
        live.findViewById(R.id.btn_share_fb).performClick();
        Servers.facebookAppSignsIn(live, token, "email");
        Servers.facebookAppSignsIn(live, token, "email", "publish_actions");
        Servers.settle();

        // what going live shares, once the stream runs
        live.shareToSocial();
        String moment = "http://video.example/index.php/video/index/";
        Servers.waitFor(() -> Servers.backend().twitter.statuses.stream().anyMatch(t -> t.optString("text").startsWith("Hi, watch my precious live moment at " + moment)));
        Servers.waitFor(() -> Servers.backend().facebook.posts.stream().anyMatch(p -> p.optString("from").equals(fbId)
                && p.optString("action").equals("selnoro_id:share") && p.optString("moment").startsWith(moment)));
    }

    @Test
    public void theFrontCameraStaysThroughPauseAndResume() throws Exception {
        // Camera 1 is added as front-facing and the front-camera feature is switched on; the "key"
        // extra of "isFront" asks the screen for that camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FRONT, true);
        ActivityController<BroadcastLive> controller = Robolectric.buildActivity(BroadcastLive.class,
                new android.content.Intent().putExtra("key", "isFront")).setup();
        // Camera 1 must be the last one opened both at start and after the pause and resume, so
        // resuming reopens the front camera and not camera 0.
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        controller.pause().resume();
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        // the surface made again on return reaches the screen, which gives the camera its preview display
        android.view.SurfaceView surface = (android.view.SurfaceView) controller.get().findViewById(R.id.surface);
        // After resume the activity must be registered again as a callback on the surface's
        // holder.
        assertTrue(Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks().contains(controller.get()));
        // The activity is run through pause, stop and destroy so it does not stay open with the
        // camera after the test.
        controller.pause().stop().destroy();
    }
}
