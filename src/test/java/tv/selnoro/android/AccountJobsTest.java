/*
 * Drives the account screens end to end under Robolectric. Each test builds an activity, clicks
 * its views, and takes the intent it starts with Servers.next to build the next screen. Results
 * are checked on screen, in shared preferences and through Servers.backend(). Covered are
 * user-name log-in, forgot password, Facebook and Twitter sign-up followed by log-in, and log-out.
 * Helpers type into fields, read the stored user JSON, and walk the Twitter OAuth round trip.
 */
package tv.selnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import tv.selnoro.android.api.Selnoro;

/** Account jobs from their own screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test. Account names below append System.nanoTime() so that users made
        // by earlier tests don't clash with new ones.
        Servers.backend();
        Servers.installSigned();
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String storedUser(String key) throws Exception {
        // The user lives as JSON under "user" in the "selnoro" preferences. The "{}" default makes
        // optString give "" for any key once the user is removed.
        return new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("selnoro", 0).getString("user", "{}")).optString(key);
    }

    /**
     * TwitterOauth from its start to the screen it hands back to: the request token, Twitter's page in the
     * browser where the account signs in, its redirect as the manifest routes it, the access token.
     */
    static Intent twitterSignIn(Intent start, String screenName) throws Exception {
        // setup() takes the activity through create, start and resume. The first intent it starts
        // must be a VIEW of Twitter's page.
        TwitterOauth oauth = Robolectric.buildActivity(TwitterOauth.class, start).setup().get();
        Intent browser = Servers.next(oauth);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // screen_name picks the account that signs in on the page. Redirects are not followed, so
        // the Location header can be read as the callback URL.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(browser.getDataString() + "&screen_name=" + screenName).openConnection();
        page.setInstanceFollowRedirects(false);
        Intent redirect = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(page.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the VIEW intent in the BROWSABLE category through the package manager checks
        // that the manifest routes the callback to an activity. That activity is then started with
        // the redirect.
        android.content.pm.ActivityInfo routed = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0).activityInfo;
        TwitterOauth back = Robolectric.buildActivity(TwitterOauth.class, redirect.setClassName(routed.packageName, routed.name)).setup().get();
        // Returns the intent that TwitterOauth starts once it has handled the callback.
        return Servers.next(back);
    }

    @Test
    public void logInWithUserNameAndPassword() throws Exception {
        String name = "lia" + System.nanoTime();
        JSONObject user = Servers.signUp(name);
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.btn_login_selnoro).performClick();
        SelnoroLoginActivity login = Robolectric.buildActivity(SelnoroLoginActivity.class, Servers.next(start)).setup().get();

        // A click with both fields empty must already show the invalid-login dialog.
        login.findViewById(R.id.btn_selnoro_login).performClick();
        assertEquals("Your id or password is invalid please try again or tap forgot password", Servers.dialogText(R.id.txt_dialog_login_desc));
        ShadowDialog.getLatestDialog().dismiss();

        type(login, R.id.edt_selnoro_login_username, name);
        type(login, R.id.edt_selnoro_login_password, "wrong");
        // A wrong password gives the same message as empty fields.
        login.findViewById(R.id.btn_selnoro_login).performClick();
        assertEquals("Your id or password is invalid please try again or tap forgot password", Servers.dialogText(R.id.txt_dialog_login_desc));
        ShadowDialog.getLatestDialog().dismiss();

        type(login, R.id.edt_selnoro_login_password, "secret");
        login.findViewById(R.id.btn_selnoro_login).performClick();
        // The right password must start MainActivityNew, store the user's id and record
        // "selnoroID" as the log-in type.
        assertEquals(MainActivityNew.class.getName(), Servers.next(login).getComponent().getClassName());
        assertEquals(user.getString("user_id"), storedUser("user_id"));
        assertEquals("selnoroID", SelnoroManager.getInstance().getLoginAs(login));
        // the device is registered for push and linked to the user
        Servers.waitFor(() -> Servers.backend().devices.values().stream().anyMatch(d -> user.optInt("user_id") == d.optInt("user_id", -1)));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        String name = "mia" + System.nanoTime();
        Servers.signUp(name);
        SelnoroLoginActivity login = Robolectric.buildActivity(SelnoroLoginActivity.class).setup().get();
        login.findViewById(R.id.txt_selnoro_login).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, Servers.next(login)).setup().get();
        type(forgot, R.id.edt_forgot_username, name);
        forgot.findViewById(R.id.btn_forgot_send).performClick();
        // The dialog text must end with the account's mail address, and exactly one password reset
        // must be recorded.
        assertTrue(Servers.dialogText(R.id.txt_dialog_logout_desc).endsWith(name + "@mail.test"));
        assertEquals(1, Servers.backend().passwordResets.size());
    }

    @Test
    public void facebookSignUpGoesThroughTermsAndOnboardingThenFacebookLogIn() throws Exception {
        String fbId = String.valueOf(System.nanoTime());
        String email = "fb" + fbId + "@mail.test";
        // The birthday uses MM/dd/yyyy; the stored user is later expected to hold 1990-04-21.
        String token = Servers.backend().facebook.addAccount(fbId, "Fiona", "Book", email, "female", "04/21/1990");
        // a Facebook friend who is on the app already
        Servers.facebookUserOnTheApp(fbId + "1", "Fred", "Friend");
        Servers.backend().facebook.befriend(fbId, fbId + "1");

        // The controller is kept so that the register screen can be destroyed before the later
        // Facebook log-in.
        org.robolectric.android.controller.ActivityController<RegisterActivity> registering = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = registering.get();
        register.findViewById(R.id.btn_register_fb).performClick();
        Servers.facebookAppSignsIn(register, token, "email");
        TOSActivity tos = Robolectric.buildActivity(TOSActivity.class, Servers.next(register)).setup().get();
        tos.findViewById(R.id.btn_tos_agree).performClick();
        // the screen is made anew (the phone turned) before the sign-up
        org.robolectric.android.controller.ActivityController<SignupActivity> signingUp = Robolectric.buildActivity(SignupActivity.class, Servers.next(tos)).setup();
        // recreate() rebuilds the screen. The email taken from Facebook must still fill the field
        // afterwards.
        signingUp.recreate();
        SignupActivity signup = signingUp.get();
        assertEquals(email, ((EditText) signup.findViewById(R.id.edt_signup_email)).getText().toString());
        type(signup, R.id.edt_signup_password, "secret");
        signup.findViewById(R.id.btn_signup).performClick();

        ConnectFriendsActivity friends = Robolectric.buildActivity(ConnectFriendsActivity.class, Servers.next(signup)).setup().get();
        assertEquals("facebook", SelnoroManager.getInstance().getLoginAs(signup));
        assertEquals("1990-04-21", Servers.backend().findUser("email", email).getString("birthday"));
        // the user's Facebook friends on the app are listed, then Next
        android.widget.ListView found = (android.widget.ListView) friends.findViewById(R.id.lvConnectedFriends);
        // The friend list fills in later, so the test waits for a non-empty adapter. It must then
        // hold just the one friend added above.
        Servers.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        assertEquals(1, found.getAdapter().getCount());
        // Next on each onboarding screen leads to the following one, and the last leads to
        // MainActivityNew.
        Servers.select(friends, R.id.action_next);
        InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class, Servers.next(friends)).setup().get();
        Servers.select(invite, R.id.action_next);
        PopularUserActivity popular = Robolectric.buildActivity(PopularUserActivity.class, Servers.next(invite)).setup().get();
        Servers.select(popular, R.id.action_next);
        assertEquals(MainActivityNew.class.getName(), Servers.next(popular).getComponent().getClassName());

        // the new account logs in with Facebook, on a phone where Facebook was signed out; the main screen's
        // new task has ended the sign-up screens
        registering.pause().stop().destroy();
        // With Facebook signed out, the log-in must go through the Facebook sign-in again with the
        // account's token.
        Servers.facebookSignedOut();
        org.robolectric.android.controller.ActivityController<LoginActivity> loggingIn = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loggingIn.get();
        login.findViewById(R.id.btn_login_fb).performClick();
        Servers.facebookAppSignsIn(login, token, "email");
        assertEquals(MainActivityNew.class.getName(), Servers.next(login).getComponent().getClassName());
        // The log-in must store the Facebook id of the new account.
        assertEquals(fbId, storedUser("facebook_id"));
        loggingIn.pause().stop().destroy();
    }

    @Test
    public void twitterSignUpThenTwitterLogIn() throws Exception {
        String name = "tom" + System.nanoTime();
        // The returned Twitter id is later expected on the stored user as a string.
        long twitterId = Servers.backend().twitter.addAccount(name, "Tom Bird");
        RegisterActivity start = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        start.findViewById(R.id.btn_register_twitter).performClick();
        // the sign-up screen opened the usual way while the Twitter trip is still open
        Robolectric.buildActivity(RegisterActivity.class).setup();
        // After the OAuth trip, the intent TwitterOauth starts reopens RegisterActivity, which
        // must then lead to the terms screen.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, twitterSignIn(Servers.next(start), name)).setup().get();
        TOSActivity tos = Robolectric.buildActivity(TOSActivity.class, Servers.next(register)).setup().get();
        tos.findViewById(R.id.btn_tos_agree).performClick();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, Servers.next(tos)).setup().get();
        // A malformed email must be refused with a dialog before any account is made.
        type(signup, R.id.edt_signup_email, "not-an-email");
        type(signup, R.id.edt_signup_password, "secret");
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals("Wrong email, please try again", Servers.dialogText(R.id.txt_dialog_logout_desc));
        ShadowDialog.getLatestDialog().dismiss();
        type(signup, R.id.edt_signup_email, "tw" + twitterId + "@mail.test");
        signup.findViewById(R.id.btn_signup).performClick();
        assertEquals(ConnectFriendsActivity.class.getName(), Servers.next(signup).getComponent().getClassName());
        // The account is found by its email, and its twitter_id must match the Twitter account
        // that signed in.
        assertEquals(String.valueOf(twitterId), Servers.backend().findUser("email", "tw" + twitterId + "@mail.test").getString("twitter_id"));

        // the second sign-in of this process starts with a new request token
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // TwitterUtil keeps one instance per process. Its getRequestToken returns the cached token
        // until reset() sets it back to null.
        first.findViewById(R.id.btn_login_twitter).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, twitterSignIn(Servers.next(first), name)).setup().get();
        assertEquals(MainActivityNew.class.getName(), Servers.next(login).getComponent().getClassName());
        assertEquals("twitter", SelnoroManager.getInstance().getLoginAs(login));
        // A Twitter log-in must leave the screen name in the default shared preferences.
        assertEquals(name, android.preference.PreferenceManager.getDefaultSharedPreferences(login).getString(
                tv.selnoro.android.twitter.connect.ConstantValues.TWITTER_SCREEN_NAME, ""));
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToSignIn() throws Exception {
        JSONObject user = Servers.signUp("ned" + System.nanoTime());
        PushTest.signIn(user);
        android.content.SharedPreferences twitter = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The flag is set first, so the log-out can be seen clearing it.
        twitter.edit().putBoolean(tv.selnoro.android.twitter.connect.ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true).commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_setting_logout).performClick();
        Servers.dialogText(R.id.txt_dialog_logout_desc);
        // Back closes the dialog without logging out. The second click and its confirm button then
        // do the log-out.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        settings.findViewById(R.id.btn_setting_logout).performClick();
        Servers.dialogText(R.id.txt_dialog_logout_desc);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_logout_).performClick();
        assertEquals(LoginActivity.class.getName(), Servers.next(settings).getComponent().getClassName());
        // Logging out must stop PushService and return to LoginActivity.
        assertEquals(PushService.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The session and the stored user go away later, so both checks wait.
        Servers.waitFor(() -> !Servers.backend().sessions.containsKey(user.getString("token")));
        Servers.waitFor(() -> storedUser("user_id").isEmpty());
        assertTrue(!twitter.getBoolean(tv.selnoro.android.twitter.connect.ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true));
        Servers.Result refused = new Servers.Result();
        // The old token must now be refused as Unauthorized, with no success result.
        Selnoro.getVideoCount(user.getString("token"), refused);
        assertEquals("Unauthorized", refused.await().error);
        assertNull(refused.success);
    }
}
