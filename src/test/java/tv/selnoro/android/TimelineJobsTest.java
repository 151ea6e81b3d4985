/*
 * Exercises the timeline and video screens against the backend replacement with two fresh users
 * per test; in setUp the viewer follows the owner, so the owner's videos reach the viewer's
 * timelines. broadcast drives a video through the same API calls a live stream uses and waits for
 * the backend's state to match. listOf, row and watching wait for lists and the video screen to
 * fill from HTTP answers. Tests sign in the viewer with PushTest.signIn before building a screen,
 * then check both the screen and the backend's videos, comments, loves and reports. The last test
 * joins the video's XMPP room with its own Smack client to check live comments in both directions.
 */
package tv.selnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.selnoro.android.api.Selnoro;

/** Timeline and video jobs from their own screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {
    /**
     * The user whose videos are broadcast.
     */
    JSONObject owner;
    /**
     * The user who follows the owner and watches the videos.
     */
    JSONObject viewer;

    @Before
    public void setUp() throws Exception {
        Servers.backend();
        Servers.installSigned();
        // nanoTime suffixes keep usernames unique on the one backend shared by all tests in the
        // JVM.
        owner = Servers.signUp("ola" + System.nanoTime());
        viewer = Servers.signUp("pat" + System.nanoTime());
        Servers.Result follow = new Servers.Result();
        Selnoro.followUser(viewer.getString("token"), owner.getString("user_id"), follow);
        // Blocks until followUser answers, so the follow exists before any test builds a screen.
        follow.await();
    }

    /** The owner goes live (and stops, leaving a recorded moment) as BroadcastLive reports it. */
    static String broadcast(JSONObject user, String title, boolean stop) throws Exception {
        Servers.Result live = new Servers.Result();
        // requestStreaming creates the video; its answer carries the video_id used below.
        Selnoro.requestStreaming(user.getString("token"), title, "", live);
        String id = live.await().success.getString("video_id");
        // Status reports take no handler, so the waits poll the backend's videos map, keyed by the
        // numeric id, until it shows live and then ended.
        Selnoro.sendReportStreamingStatus(user.getString("token"), Selnoro.STREAMING_START, id);
        Servers.waitFor(() -> Servers.backend().videos.get(Integer.parseInt(id)).getString("state").equals("live"));
        // With stop false the video stays live.
        if (stop) {
            Selnoro.sendReportStreamingStatus(user.getString("token"), Selnoro.STREAMING_STOP, id);
            Servers.waitFor(() -> Servers.backend().videos.get(Integer.parseInt(id)).getString("state").equals("ended"));
        }
        return id;
    }

    /** The rows of a pull-to-refresh list once it has some, without its header rows. */
    static ListView listOf(View root, int id) throws Exception {
        // The list view may not exist yet when the screen is built, so it is awaited before its
        // adapter.
        Servers.waitFor(() -> root.findViewById(id) != null);
        ListView list = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
        // Waits for a row beyond the header and footer views the pull-to-refresh list adds.
        Servers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    static Object row(ListView list, int i) {
        // i counts data rows only: 0 is the first row after the header views.
        return list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    static VideoDetailActivity watch(String videoId) throws Exception {
        return watching(videoId).get();
    }

    static ActivityController<VideoDetailActivity> watching(String videoId) throws Exception {
        // Only video_id is passed in the JSON string extra, so everything else the screen shows
        // has to come from the backend.
        Intent intent = new Intent().putExtra("video", new JSONObject().put("video_id", videoId).toString());
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        // The creator name is filled from the backend's answer, so a non-empty name means the
        // video details have loaded.
        Servers.waitFor(() -> ((TextView) controller.get().findViewById(R.id.textViewCreatorName)).length() > 0);
        // The controller is returned, not only the activity, so a caller can drive later lifecycle
        // steps, as the chat room test does.
        return controller;
    }

    @Test
    public void homeTimelineShowsFollowedLiveVideosAndOpensOne() throws Exception {
        // The video stays live, and the viewer signs in only after it exists, so the first load of
        // the home timeline includes it.
        String id = broadcast(owner, "sunset live", false);
        PushTest.signIn(viewer);
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        ListView grid = listOf(main.getWindow().getDecorView(), R.id.gridView);
        // Each adapter row is a ViewGroup with one cell per grid column; cell 0 holds the first
        // video.
        ViewGroup row = (ViewGroup) grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid);
        assertEquals("sunset live", ((TextView) row.getChildAt(0).findViewById(R.id.txtVideoTitle)).getText().toString());
        // The counter's text must start with a number of at least 1; anything may follow the
        // digits.
        Servers.waitFor(() -> ((TextView) main.findViewById(R.id.counter_button)).getText().toString().matches("[1-9][0-9]*.*"));
        // one video fills the first row with a padding cell, which opens nothing
        assertEquals(2, grid.getAdapter().getCount() - grid.getHeaderViewsCount() - grid.getFooterViewsCount());
        row.getChildAt(1).performClick();
        assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());
        row.getChildAt(0).performClick();
        Intent open = Servers.next(main);
        assertEquals(VideoDetailActivity.class.getName(), open.getComponent().getClassName());
        // The opened screen gets the id that broadcast returned, inside its JSON string extra.
        assertEquals(id, new JSONObject(open.getStringExtra("video")).getString("video_id"));
    }

    @Test
    public void followingNobodyShowsTheEmptyTimeline() throws Exception {
        PushTest.signIn(owner);
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The owner follows no one, so the home screen shows its no-content view.
        Servers.waitFor(() -> main.findViewById(R.id.home_no_content).getVisibility() == View.VISIBLE);

        // a followed user goes live: the grid shows the video in its two columns, and a tap opens it
        NotificationJobsTest.deliver(NotificationJobsTest.push("following_live", viewer.getString("user_id")));
        ListView grid = listOf(main.getWindow().getDecorView(), R.id.gridView);
        ViewGroup row = (ViewGroup) grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid);
        // Two cells: the video and the padding cell of a row holding one video.
        assertEquals(2, row.getChildCount());
        row.getChildAt(0).performClick();
        assertEquals(VideoDetailActivity.class.getName(), Servers.next(main).getComponent().getClassName());
    }

    @Test
    public void allLiveVideosAndFriendsMomentsList() throws Exception {
        broadcast(owner, "all of us live", false);
        // One video stays live and one ends as a recorded moment; the two lists order them
        // differently.
        broadcast(owner, "yesterday", true);
        PushTest.signIn(viewer);
        AllVideoActivity all = Robolectric.buildActivity(AllVideoActivity.class).setup().get();
        ListView live = listOf(all.getWindow().getDecorView(), R.id.listAllVideo);
        assertEquals("all of us live", ((JSONObject) row(live, 0)).getString("title"));

        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The click handler is called directly with its own button, switching the main screen to
        // the friends' video list.
        main.onViewFriendsTimelineClick(main.findViewById(R.id.imageButtonFriendVideo));
        ListView moments = listOf(main.getWindow().getDecorView(), R.id.friendsListVideo);
        assertEquals("yesterday", ((JSONObject) row(moments, 0)).getString("title"));
        // Friends' moments list the ended video before the live one.
        assertEquals("all of us live", ((JSONObject) row(moments, 1)).getString("title"));
    }

    @Test
    public void watchAVideoAndPlayPause() throws Exception {
        String id = broadcast(owner, "watch me", true);
        PushTest.signIn(viewer);
        VideoDetailActivity detail = watch(id);
        // The name shown is the fullname the backend returned at sign-up.
        assertEquals(owner.getString("fullname"), ((TextView) detail.findViewById(R.id.textViewCreatorName)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.butonRelomob).getVisibility());
        TextView state = (TextView) detail.findViewById(R.id.player_state_view);
        // The state view spells out playWhenReady and playbackState; the pause tap flips only
        // playWhenReady, and it does so at once.
        Servers.waitFor(() -> state.getText().toString().equals("playWhenReady=true, playbackState=ready"));
        detail.findViewById(R.id.potrait_pause).performClick();
        assertEquals("playWhenReady=false, playbackState=ready", state.getText().toString());
    }

    @Test
    public void aVideoThatCantBePlayedOffersRetry() throws Exception {
        String id = broadcast(owner, "broken", true);
        // An empty content_url gives the player nothing to load, which leads to the error dialog
        // and the retry button.
        Servers.backend().videos.get(Integer.parseInt(id)).put("content_url", "");
        PushTest.signIn(viewer);
        VideoDetailActivity detail = watch(id);
        assertEquals("Opps, there is something wrong \n Please try again", Servers.dialogText(R.id.txt_dialog_logout_desc));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.retry_button).getVisibility());
    }

    @Test
    public void missingVideoExtraShowsADialogThatCloses() throws Exception {
        PushTest.signIn(viewer);
        // No intent extra is given, so the screen has no video to load.
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class).setup().get();
        assertEquals("Video not found", Servers.dialogText(R.id.txt_dialog_logout_desc));
        // The dialog's only button here finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_logout_).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void commentLoveRelomobReportAndShare() throws Exception {
        String id = broadcast(owner, "my #beach day", true);
        PushTest.signIn(viewer);
        VideoDetailActivity detail = watch(id);
        int video = Integer.parseInt(id);

        ((TextView) detail.findViewById(R.id.edt_comment_text)).setText("nice one");
        // addComment is a click handler called directly with a null view; the wait then checks the
        // backend's comments by video id and text.
        detail.addComment(null);
        Servers.waitFor(() -> Servers.backend().comments.stream().anyMatch(c -> c.optInt("video_id") == video && c.optString("comment").equals("nice one")));
        // The list holds exactly the one comment just added.
        assertEquals(1, ((ListView) detail.findViewById(R.id.lv_comments)).getAdapter().getCount());

        detail.findViewById(R.id.btn_love).performClick();
        // loves maps a video id to the user ids that love it.
        Servers.waitFor(() -> Servers.backend().loves.get(video).contains(viewer.getInt("user_id")));
        // settle lets the first answer reach the screen, so the second tap counts as taking the
        // love back.
        Servers.settle();
        detail.findViewById(R.id.btn_love).performClick();
        Servers.waitFor(() -> Servers.backend().loves.get(video).isEmpty());

        detail.findViewById(R.id.butonRelomob).performClick();
        assertEquals("This moment has been Relomob", Servers.dialogText(R.id.txt_dialog_logout_desc));
        // After the first Relomob the button is disabled.
        assertFalse(detail.findViewById(R.id.butonRelomob).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();
        // reSelnoro is called directly, because the button no longer takes clicks; this reaches
        // the already-relomobed case and its other dialog text.
        detail.reSelnoro(detail.findViewById(R.id.butonRelomob));
        assertEquals("This moment has been Relomob by You", Servers.dialogText(R.id.txt_dialog_logout_desc));
        ShadowDialog.getLatestDialog().dismiss();

        detail.findViewById(R.id.btn_report).performClick();
        // Used only to wait until the report dialog shows its button; the text is discarded.
        Servers.dialogText(R.id.btn_dialog_report_);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_report_).performClick();
        // This button sends Pornography as the report reason for the video.
        Servers.waitFor(() -> Servers.backend().reports.stream().anyMatch(r -> r.optInt("video_id") == video && r.optString("report").equals("Pornography")));
        Servers.waitFor(() -> "Report sent".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, and the SEND intent sits inside it under EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the video's page link, whose last path segment is the video
        // id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://videos.example/index.php/video/index/" + id));
    }

    @Test
    public void liveCommentsTravelOverTheChatRoom() throws Exception {
        String id = broadcast(owner, "live talk", false);
        // the broadcaster's room, as BroadcastLive creates it
        JSONObject hostAccount = Servers.xmppAccount(owner);
        // The test plays the broadcaster with its own connection: the room is named by the video
        // id at the host_group domain.
        org.jivesoftware.smackx.muc.MultiUserChat room = new org.jivesoftware.smackx.muc.MultiUserChat(
                Servers.connect(hostAccount),
                id + "@" + hostAccount.getString("host_group"));
        room.create(hostAccount.getString("username"));
        // Under XMPP multi-user chat, a newly created room stays locked to others until its
        // configuration form is submitted.
        room.sendConfigurationForm(new org.jivesoftware.smackx.xdata.Form("submit"));
        java.util.concurrent.BlockingQueue<org.jivesoftware.smack.packet.Packet> heard = new java.util.concurrent.LinkedBlockingQueue<>();
        // Every packet the room delivers is queued, including those without a body.
        room.addMessageListener(heard::add);

        PushTest.signIn(viewer);
        ActivityController<VideoDetailActivity> watching = watching(id);
        VideoDetailActivity detail = watching.get();
        // Two occupants: the host's client and the video screen, once it has joined.
        Servers.waitFor(() -> room.getOccupantsCount() == 2);
        ((TextView) detail.findViewById(R.id.edt_comment_text)).setText("hello live");
        detail.addComment(null);
        org.jivesoftware.smack.packet.Message got;
        // Each poll waits up to 10 seconds; packets without a body are skipped until the comment
        // arrives.
        do got = (org.jivesoftware.smack.packet.Message) heard.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        while (got.getBody() == null);
        assertEquals("hello live", got.getBody());
        // The app carries its fields as message subjects keyed by field name; the reply below uses
        // the same keys.
        assertEquals(viewer.getString("user_id"), got.getSubject("user_id"));

        org.jivesoftware.smack.packet.Message reply = room.createMessage();
        reply.setBody("welcome!");
        for (String[] subject : new String[][] {{"user_id", owner.getString("user_id")}, {"nickname", "Ola"}, {"avatar", ""},
                {"created", String.valueOf(System.currentTimeMillis())}}) {
            reply.addSubject(subject[0], subject[1]);
        }
        room.sendMessage(reply);
        ListView comments = (ListView) detail.findViewById(R.id.lv_comments);
        // The reply shows up as a list row whose comment is the message body; every row is
        // scanned, since other rows may come before it.
        Servers.waitFor(() -> {
            for (int i = 0; i < comments.getAdapter().getCount(); i++) {
                if ("welcome!".equals(((JSONObject) comments.getAdapter().getItem(i)).optString("comment"))) return true;
            }
            return false;
        });

        // leaving the video leaves the room
        watching.pause().stop().destroy();
        Servers.waitFor(() -> room.getOccupantsCount() == 1);
    }
}
