package tv.selnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import tv.selnoro.android.twitter.connect.ConstantValues;

/** Search, social and settings jobs from their own screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * The user signed in on the phone for the current test; setUp replaces it before each test, so
     * no test sees another's session.
     */
    JSONObject me;

    @Before
    public void setUp() throws Exception {
        // signedIn also resets the installation through installSigned and appends nanoTime to the
        // name, so the username stays unique on the shared backend.
        me = Servers.signedIn("sam");
    }

    /**
     * Waits until the list holds a row past its header views, so callers can read the first result
     * at getHeaderViewsCount(). An empty answer never ends this wait, so queries with no results
     * are checked through the dialog instead.
     */
    static ListView results(SearchActivity search) throws Exception {
        Servers.waitFor(() -> {
            ListView list = (ListView) search.findViewById(R.id.search_user);
            // Header views count in the adapter: with one header and no results the count is 1,
            // and the wait goes on.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
        });
        return (ListView) search.findViewById(R.id.search_user);
    }

    @Test
    public void searchUsersAndTitlesAndFollowAHashtag() throws Exception {
        // A tag unique to this run, so the hashtag search below can only find the video broadcast
        // here.
        String tag = "tag" + System.nanoTime();
        // stop is true, so the video ends as a recorded moment whose title carries the hashtag.
        TimelineJobsTest.broadcast(me, "morning #" + tag, true);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The screen opens with its search action view already expanded, so the query field works
        // without tapping the menu item.
        assertTrue(Servers.menu(search).findItem(R.id.action_search).isActionViewExpanded());
        android.support.v7.widget.SearchView field = search.searchView;
        field.setQuery("", true);
        field.setQuery(me.getString("username"), true);
        ListView users = results(search);
        // Searching by the user's own username lists that user first after the header; adapter
        // items are JSONObjects.
        assertEquals(me.getString("user_id"), ((JSONObject) users.getAdapter().getItem(users.getHeaderViewsCount())).getString("user_id"));

        field.setQuery("nobody-" + tag, true);
        // A user query that matches no one shows the no-content dialog, whose text repeats the
        // query, instead of filling the list.
        assertEquals("No content for nobody-" + tag, Servers.dialogText(R.id.txt_dialog_logout_desc));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // a query shown in one mode runs in the other when its tab is tapped
        field.setQuery("morning", true);
        // No user is named after a title word, so user mode shows the dialog.
        assertEquals("No content for morning", Servers.dialogText(R.id.txt_dialog_logout_desc));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        search.findViewById(R.id.btn_search_title).performClick();
        ListView titles = results(search);
        assertEquals("morning #" + tag, ((JSONObject) titles.getAdapter().getItem(titles.getHeaderViewsCount())).getString("title"));

        // a tap on the listed title's hashtag lists the tagged videos
        android.widget.TextView title = (android.widget.TextView) titles.getAdapter()
                .getView(titles.getHeaderViewsCount(), null, titles).findViewById(R.id.all_video_title);
        ((android.text.Spanned) title.getText()).getSpans(0, title.length(), tv.selnoro.android.utils.Hashtag.class)[0].onClick(title);
        // The hashtag span only starts an activity, so the intent is taken from the shadow and a
        // second SearchActivity is built from it.
        SearchActivity hashtag = Robolectric.buildActivity(SearchActivity.class, Shadows.shadowOf(search).getNextStartedActivity()).setup().get();
        ListView tagged = results(hashtag);
        assertEquals("morning #" + tag, ((JSONObject) tagged.getAdapter().getItem(tagged.getHeaderViewsCount())).getString("title"));
        hashtag.findViewById(R.id.btn_search_user).performClick();
        // Switching the hashtag screen to users reruns the query with its # kept, and no user
        // matches it.
        assertEquals("No content for #" + tag, Servers.dialogText(R.id.txt_dialog_logout_desc));
    }

    @Test
    public void findFacebookFriendsOnTheAppAndFollowOne() throws Exception {
        String fbId = String.valueOf(System.nanoTime());
        // addAccount returns the Facebook token that facebookAppSignsIn hands back to the SDK
        // below.
        String token = Servers.backend().facebook.addAccount(fbId, "Sam", "Me", "sam" + fbId + "@mail.test", "male", "01/02/1990");
        java.util.List<String> onTheApp = new java.util.ArrayList<String>();
        // All three friends join the app, but only the first two are made Facebook friends, so the
        // third shows that being on the app alone does not get a user suggested.
        for (String n : new String[] {"1", "2", "3"}) {
            onTheApp.add(Servers.facebookUserOnTheApp(fbId + n, "Ulla", "Friend" + n));
            if (!n.equals("3")) Servers.backend().facebook.befriend(fbId, fbId + n);
        }
        SuggestFriendActivity suggest = Robolectric.buildActivity(SuggestFriendActivity.class).setup().get();
        suggest.findViewById(R.id.btnSuggestFB).performClick();
        // The button starts the SDK's LoginActivity; this answers it with the email and
        // user_friends permissions, as the Facebook app would.
        Servers.facebookAppSignsIn(suggest, token, "email", "user_friends");
        ListView list = (ListView) suggest.findViewById(R.id.lvSuggestFriends);
        Servers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The first wait only proves that some row arrived; settle lets later answers land, so any
        // duplicate rows are in the adapter before it is read.
        Servers.settle();
        // the two Facebook friends on the app, each once; not the user who isn't a friend
        java.util.List<String> listed = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) listed.add(((tv.selnoro.android.model.Users) list.getAdapter().getItem(i)).getId());
        // Exactly the first two friends, in the order they were added, each once.
        assertEquals(onTheApp.subList(0, 2), listed);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_connected_friends_action).performClick();
        // The backend stores each follow as follower id, '>', followed id, so this checks that the
        // signed-in user now follows the first friend.
        Servers.waitFor(() -> Servers.backend().follows.contains(me.getString("user_id") + ">" + onTheApp.get(0)));
    }

    @Test
    public void inviteTwitterFollowersWithAnAtMention() throws Exception {
        String name = "sam" + System.nanoTime();
        long account = Servers.backend().twitter.addAccount(name, "Sam");
        // The fan's account id is passed first and the user's second; addAccount returns the
        // numeric id that follow takes.
        Servers.backend().twitter.follow(Servers.backend().twitter.addAccount("fan" + name, "Fan"), account);
        InviteFriendsActivity start = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        start.findViewById(R.id.btnInviteFromTwitter).performClick();
        // twitterSignIn takes the intent the first screen started and gives back the one the
        // second InviteFriendsActivity is built with.
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class,
                AccountJobsTest.twitterSignIn(Servers.next(start), name)).setup().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) invite.findViewById(R.id.lvInviteFriends)).getRefreshableView();
        // The pull-to-refresh list has header and footer views, so the wait is for a row beyond
        // both.
        Servers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertFalse(invite.findViewById(R.id.btnInviteFromTwitter).isEnabled());
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.inf_btn_invite_friends_action).performClick();
        Servers.waitFor(() -> !Servers.backend().twitter.statuses.isEmpty()
                && Servers.backend().twitter.statuses.get(Servers.backend().twitter.statuses.size() - 1).getString("text").startsWith("@fan" + name + " "));
    }

    @Test
    public void inviteAPhoneContactBySms() throws Exception {
        Servers.OneRow.columns = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID};
        Servers.OneRow.row = new Object[] {"+62 812 3456", "Vera", 0};
        // OneRow answers every query with its one static row, whatever the URI or projection, so
        // the screen sees exactly one contact.
        Robolectric.setupContentProvider(Servers.OneRow.class, ContactsContract.AUTHORITY);
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        invite.findViewById(R.id.btnInviteFromContact).performClick();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) invite.findViewById(R.id.lvInviteFriends)).getRefreshableView();
        Servers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // to Twitter and back to the contacts: each contact is listed once
        invite.findViewById(R.id.btnInviteFromTwitter).performClick();
        // Waits for the Twitter switch to finish before the contact button is tapped again.
        Servers.waitFor(() -> invite.findViewById(R.id.btnInviteFromContact).isEnabled());
        invite.findViewById(R.id.btnInviteFromContact).performClick();
        // 1, because OneRow yields one row; a second visit must not append it again.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.inf_btn_invite_contact_action).performClick();
        Intent sms;
        // The tap may start other activities first, so started intents are drained until the one
        // with the SMS MIME type.
        do sms = Shadows.shadowOf(invite).getNextStartedActivity(); while (!"vnd.android-dir/mms-sms".equals(sms.getType()));
        // The row's number arrives reformatted: spaces dropped and the leading +62 given as 0.
        assertEquals("08123456", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains("http://app.example/download"));
    }

    @Test
    public void settingsSaveTogglesAndTwitterShareAndOpenPages() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton follow = (ToggleButton) settings.findViewById(R.id.togglebuttonSomeoneFollow);
        assertTrue(follow.isChecked());
        follow.performClick();
        // One click saves the toggle at once into SelnoroManager's settings under user_follow,
        // with no separate save step.
        assertFalse(SelnoroManager.getInstance().getSetting(settings).getBoolean("user_follow"));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "tt").putString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "ts")
                .putString(ConstantValues.TWITTER_SCREEN_NAME, "sammy").commit();
        // With a token, secret and screen name already stored, one tap on the Twitter row turns
        // auto_share_twitter on.
        settings.findViewById(R.id.twitter_id).performClick();
        assertTrue(SelnoroManager.getInstance().getSetting(settings).getBoolean("auto_share_twitter"));

        // Facebook sharing: the Facebook app signs in, then grants the publish permission
        String token = Servers.backend().facebook.addAccount(String.valueOf(System.nanoTime()), "Sam", "Me", "me@mail.test", "male", "01/02/1990");
        settings.findViewById(R.id.facebook_id).performClick();
        Servers.facebookAppSignsIn(settings, token, "email");
        Servers.facebookAppSignsIn(settings, token, "email", "publish_actions");
        // optBoolean reads a missing key as false, so the wait holds until the publish grant has
        // been stored.
        Servers.waitFor(() -> SelnoroManager.getInstance().getSetting(settings).optBoolean("auto_share_fb"));

        // The handlers are given a null view, so they do not use their argument.
        settings.onPrivacyClick(null);
        Intent page = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals("http://www.clipora.example/index.php/privacy", page.getDataString());
        settings.onContactClick(null);
        // The contact handler wraps its mail intent in a chooser, so the mail intent is read from
        // EXTRA_INTENT.
        Intent mail = Shadows.shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@clipora.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
