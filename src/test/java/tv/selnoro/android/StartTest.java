/*
 * Checks where SplashscreenActivity sends the app at start. With no stored session it goes to
 * LoginActivity. With a stored session it goes to MainActivityNew, with PushService started and
 * the stored user loaded into SelnoroManager. launch() builds the splash screen, requires that it
 * finish at once and returns the intent it started; StartApp uses it too. Another test seeds the
 * INSTALLATION preferences as an earlier version left them and checks that push registration is
 * renewed just once.
 */
package tv.selnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import tv.selnoro.android.fragments.HomeTimelineFragment;

/** The launcher, as the app starts it: with and without a stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The splash screen decides during setup and finishes, so its only output is the next started
     * intent; callers build that activity themselves.
     */
    static Intent launch() {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutStoredSessionTheLauncherOpensSignIn() {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.btn_login_selnoro));
    }

    @Test
    public void anUpdatedInstallationRegistersForPushOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Runs the main looper for 300 ms first, so work queued before the test has run before the
        // preferences are seeded.
        Servers.settle();
        // an installation of an earlier version, registered for push then
        app.getSharedPreferences("INSTALLATION", 0).edit().putString("installation_id", "earlier").putInt("version_code", 0)
                .putString("gcm_id", "gcm-earlier").commit();
        // The flag is static, so it is set here instead of relying on what an earlier test in the
        // JVM left.
        tv.selnoro.android.api.Installation.isNewInstallation = false;
        tv.selnoro.android.api.Installation.getInstallationID(app);
        // With version_code 0 stored, the first call registers again and replaces the earlier GCM
        // id.
        Servers.waitFor(() -> !tv.selnoro.android.api.Installation.getGCMID(app).equals("gcm-earlier"));
        String registered = tv.selnoro.android.api.Installation.getGCMID(app);
        // A second call, with nothing else changed, must keep the id just registered: registration
        // happens once per update.
        tv.selnoro.android.api.Installation.getInstallationID(app);
        Servers.settle();
        assertEquals(registered, tv.selnoro.android.api.Installation.getGCMID(app));
    }

    @Test
    public void storedSessionIsRestoredIntoMainWithItsTabsAndMenu() throws Exception {
        Servers.backend();
        Servers.installSigned();
        JSONObject user = Servers.signUp("cat" + System.nanoTime());
        Context app = RuntimeEnvironment.getApplication();
        // The session as the launcher reads it from the selnoro preferences: the user JSON under
        // user and the login kind under login_as.
        app.getSharedPreferences("selnoro", 0).edit().putString("user", user.toString()).putString("login_as", "selnoroID").commit();

        Intent next = launch();
        assertEquals(MainActivityNew.class.getName(), next.getComponent().getClassName());
        // Restoring the session starts PushService and puts the stored user into SelnoroManager,
        // checked by its token.
        assertEquals(PushService.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(user.getString("token"), SelnoroManager.getInstance().getUser().getString("token"));
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeTimelineFragment);
        assertNotNull(main.findViewById(R.id.imageButtonNotification));

        // items and screens are parallel arrays: the i-th menu item must start the i-th activity.
        int[] items = {R.id.action_settings, R.id.action_invites, R.id.action_following, R.id.action_popular, R.id.action_connect,
                R.id.action_upload, R.id.action_search_trigger};
        Class<?>[] screens = {SettingActivity.class, InviteFriendsActivity.class, UserFollowActivity.class, PopularUserActivity.class,
                SuggestFriendActivity.class, UploadActivity.class, SearchActivity.class};
        for (int i = 0; i < items.length; i++) {
            // select asserts that the item is visible before firing it, so a hidden item fails
            // here.
            Servers.select(main, items[i]);
            assertEquals(screens[i].getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
