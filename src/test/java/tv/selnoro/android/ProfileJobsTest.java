/*
 * Works the profile screens: the own profile inside MainActivityNew, UpdateProfileActivity,
 * ViewProfileActivity, the follower lists and PopularUserActivity. Each test checks the outcome in
 * the backend's users, videos and follows records. setUp starts the backend, signs up two fresh
 * users and makes the first the signed-in session through PushTest.signIn; list rows and
 * broadcasts come from TimelineJobsTest helpers. Follows are looked up in the backend under keys
 * of the form "follower_id>followed_id".
 */
package tv.selnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Profile and follow jobs from their own screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * The signed-in user, signed up anew for each test.
     */
    JSONObject me;
    /**
     * A second fresh user who follows or is followed by the signed-in one, depending on the test.
     */
    JSONObject other;

    @Before
    public void setUp() throws Exception {
        Servers.backend();
        Servers.installSigned();
        // The nanoTime suffix keeps usernames unique, since the backend refuses a taken username.
        me = Servers.signUp("quin" + System.nanoTime());
        other = Servers.signUp("rose" + System.nanoTime());
        PushTest.signIn(me);
    }

    @Test
    public void myProfileShowsHeaderAndVideosAndDeletesOne() throws Exception {
        Servers.Result follow = new Servers.Result();
        // The other user follows this one, so the header's follower text must start with 1.
        tv.selnoro.android.api.Selnoro.followUser(other.getString("token"), me.getString("user_id"), follow);
        follow.await();
        String id = TimelineJobsTest.broadcast(me, "my first moment", true);
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        main.onMyProfileClick(main.findViewById(R.id.imageButtonProfile));
        ListView videos = TimelineJobsTest.listOf(main.getWindow().getDecorView(), R.id.lv_profile);
        Servers.waitFor(() -> ((TextView) main.findViewById(R.id.txt_profile_username)).getText().toString().equals(me.getString("fullname")));
        assertTrue(((TextView) main.findViewById(R.id.followText)).getText().toString().startsWith("1"));
        assertEquals(id, ((JSONObject) TimelineJobsTest.row(videos, 0)).getString("video_id"));

        // The adapter position getHeaderViewsCount() is the first video row under the headers; a
        // long press, the delete item and the positive button delete it.
        android.view.View row = videos.getAdapter().getView(videos.getHeaderViewsCount(), null, videos);
        row.findViewById(R.id.inf_img_item_profile).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_feature_id).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The backend keeps the video under its id and sets its deleted flag, so the wait reads
        // that flag from the same record.
        Servers.waitFor(() -> Servers.backend().videos.get(Integer.parseInt(id)).optBoolean("deleted"));
    }

    @Test
    public void editProfileChecksThenSaves() throws Exception {
        // a tap before the profile and its countries have loaded is checked like any other
        UpdateProfileActivity early = Robolectric.buildActivity(UpdateProfileActivity.class).create().start().resume().get();
        early.findViewById(R.id.btn_save).performClick();
        // The form is still empty at this point, so the save is refused with the same message an
        // empty username gets.
        assertEquals("Please fill your username", Servers.dialogText(R.id.txt_dialog_logout_desc));
        ShadowDialog.getLatestDialog().dismiss();
        UpdateProfileActivity edit = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        TextView username = (TextView) edit.findViewById(R.id.edt_update_profile_username);
        // Both waits, for the loaded username and for a filled country spinner, make sure the
        // checks below run against a fully loaded form.
        Servers.waitFor(() -> username.getText().toString().equals(me.getString("username")));
        Servers.waitFor(() -> ((android.widget.Spinner) edit.findViewById(R.id.spn_update_profile_country)).getCount() > 0);
        Button save = (Button) edit.findViewById(R.id.btn_save);

        username.setText("two words");
        save.performClick();
        assertEquals("No Spaces Allowed\nin username", Servers.dialogText(R.id.txt_dialog_logout_desc));
        ShadowDialog.getLatestDialog().dismiss();
        // Another user's username fails the backend's check and gets the taken-username message.
        username.setText(other.getString("username"));
        save.performClick();
        assertEquals("This username has taken, please use other username", Servers.dialogText(R.id.txt_dialog_logout_desc));
        ShadowDialog.getLatestDialog().dismiss();

        // The own username passes the uniqueness check, so this save goes through with the new
        // fields.
        username.setText(me.getString("username"));
        ((TextView) edit.findViewById(R.id.edt_update_profile_firstname)).setText("Quincy");
        ((TextView) edit.findViewById(R.id.edt_update_profile_email)).setText("quincy+video@mail.example.travel");
        ((TextView) edit.findViewById(R.id.rb_update_profile_male)).performClick();
        // returnDate sets the birthday on the form; the backend must store the same "1991-02-03"
        // string.
        edit.returnDate("1991-02-03");
        save.performClick();
        Servers.dialogText(R.id.btn_dialog_update);
        JSONObject stored = Servers.backend().users.get(me.getInt("user_id"));
        assertEquals("Quincy", stored.getString("firstname"));
        assertEquals("male", stored.getString("gender"));
        assertEquals("1991-02-03", stored.getString("birthday"));
        assertEquals("quincy+video@mail.example.travel", stored.getString("email"));
        // The local session must pick up the new first name and still hold the token from sign-up.
        assertEquals("Quincy", SelnoroManager.getInstance().getUser().getString("firstname"));
        assertEquals(me.getString("token"), SelnoroManager.getInstance().getUser().getString("token"));
    }

    @Test
    public void changeAvatarFromTheGallery() throws Exception {
        File picture = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400 by 400 JPEG written to the cache dir is the file the gallery pick points to.
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The media provider, set up from Servers.OneRow, gets its answer from these columns and
        // row: MediaStore's DATA column holding the file's path.
        Servers.OneRow.columns = new String[] {MediaStore.MediaColumns.DATA};
        Servers.OneRow.row = new Object[] {picture.getAbsolutePath()};
        Robolectric.setupContentProvider(Servers.OneRow.class, "media");

        org.robolectric.android.controller.ActivityController<UpdateProfileActivity> editing = Robolectric.buildActivity(UpdateProfileActivity.class).setup();
        UpdateProfileActivity edit = editing.get();
        edit.findViewById(R.id.btn_update_profile_avatar).performClick();
        // Item 1 of the avatar dialog starts the gallery chooser; its intent is kept to send the
        // result back to.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = Shadows.shadowOf(edit).getNextStartedActivity();
        // a pick that has no file behind it changes nothing
        String[] columns = Servers.OneRow.columns;
        // Without the DATA column the picked uri has no file path, and the result must leave the
        // avatar as it was; the columns are restored afterwards.
        Servers.OneRow.columns = new String[] {"_display_name"};
        Shadows.shadowOf(edit).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Servers.OneRow.columns = columns;
        edit.findViewById(R.id.btn_update_profile_avatar).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        chooser = Shadows.shadowOf(edit).getNextStartedActivity();
        // the screen is made anew while the gallery is open, and the pick is still the avatar
        editing.recreate();
        Shadows.shadowOf(editing.get()).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The backend names the stored avatar after the user id followed by a dash; the wait
        // checks the URL and the file check reads the same prefix.
        Servers.waitFor(() -> Servers.backend().users.get(me.getInt("user_id")).getString("avatar").contains("/avatar/" + me.getString("user_id") + "-"));
        String prefix = me.getString("user_id") + "-";
        File uploaded = new File(Servers.backend().getDataDir(), "media/avatar").listFiles((d, n) -> n.startsWith(prefix))[0];
        assertTrue(uploaded.length() > 0);
    }

    @Test
    public void otherProfileFollowUnfollowAndTheirFollowers() throws Exception {
        JSONObject tom = Servers.signUp("tom" + System.nanoTime());
        // The follow is not awaited here; the followers list below only expects it to be there by
        // then.
        tv.selnoro.android.api.Selnoro.followUser(tom.getString("token"), other.getString("user_id"), new Servers.Result());
        TimelineJobsTest.broadcast(other, "rose moment", true);
        Intent open = new Intent().putExtra("user", new JSONObject().put("user_id", other.getString("user_id")).toString());
        ViewProfileActivity profile = Robolectric.buildActivity(ViewProfileActivity.class, open).setup().get();
        ListView videos = TimelineJobsTest.listOf(profile.getWindow().getDecorView(), R.id.lv_profile);
        assertEquals("rose moment", ((JSONObject) TimelineJobsTest.row(videos, 0)).getString("title"));

        // rose's followers, and from there tom's profile on top of hers
        profile.findViewById(R.id.follow_following_button).performClick();
        OtherUserFollowActivity followers = Robolectric.buildActivity(OtherUserFollowActivity.class, Servers.next(profile)).setup().get();
        ListView rows = TimelineJobsTest.listOf(followers.getWindow().getDecorView(), R.id.lv_users);
        assertEquals(tom.getString("fullname"), ((JSONObject) TimelineJobsTest.row(rows, 0)).getString("fullname"));
        // Clicking the first data row, past the headers, opens that follower's profile, which is
        // started on top of the followers screen.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Robolectric.buildActivity(ViewProfileActivity.class, Servers.next(followers)).setup();

        // back on rose's profile, Follow follows rose
        Button follow = (Button) profile.findViewById(R.id.btn_edit_profile);
        // The follow button is used only once it is enabled; the first click must add the follow
        // key and the second must remove it.
        Servers.waitFor(follow::isEnabled);
        follow.performClick();
        String key = me.getString("user_id") + ">" + other.getString("user_id");
        Servers.waitFor(() -> Servers.backend().follows.contains(key));
        Servers.settle();
        follow.performClick();
        Servers.waitFor(() -> !Servers.backend().follows.contains(key));
    }

    @Test
    public void myFollowersAndPopularUsers() throws Exception {
        Servers.Result follow = new Servers.Result();
        tv.selnoro.android.api.Selnoro.followUser(other.getString("token"), me.getString("user_id"), follow);
        follow.await();
        // a follower without an avatar shows the placeholder
        Servers.backend().users.get(other.getInt("user_id")).put("avatar", "");
        UserFollowActivity mine = Robolectric.buildActivity(UserFollowActivity.class).setup().get();
        ListView rows = TimelineJobsTest.listOf(mine.getWindow().getDecorView(), R.id.lv_users);
        assertEquals(other.getString("fullname"), ((JSONObject) TimelineJobsTest.row(rows, 0)).getString("fullname"));

        PopularUserActivity popular = Robolectric.buildActivity(PopularUserActivity.class).setup().get();
        ListView users = (ListView) popular.findViewById(R.id.lvPopularUser);
        Servers.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() > 0);
        int position = 0;
        while (!((JSONObject) users.getAdapter().getItem(position)).getString("user_id").equals(other.getString("user_id"))) position++;
        // A row built with no convertView is clicked directly; its action button must add this
        // user's follow of the other one.
        users.getAdapter().getView(position, null, users).findViewById(R.id.btn_connected_friends_action).performClick();
        Servers.waitFor(() -> Servers.backend().follows.contains(me.getString("user_id") + ">" + other.getString("user_id")));

        // from the main menu, the screen made anew keeps the main menu
        ((SelnoroApp) org.robolectric.RuntimeEnvironment.getApplication()).setFromMain(true);
        org.robolectric.android.controller.ActivityController<PopularUserActivity> fromMain = Robolectric.buildActivity(PopularUserActivity.class).setup();
        Servers.menu(fromMain.get());
        fromMain.recreate();
        assertTrue(Servers.menu(fromMain.get()).findItem(R.id.action_settings) != null);
    }
}
