/*
 * Shows the all-video screen under a fixed title and builds its options menu. On newer API levels
 * each menu item gets a leading icon and grey text, the search items are hidden, and the action
 * bar's up arrow is turned on. Each menu choice opens another screen through that screen's static
 * launcher, and the popular and connect choices first set a flag on the application object.
 * Leaving by the back button or the up arrow ends with a fade transition.
 */
package tv.selnoro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;

import tv.selnoro.android.base.BaseActivity;

public class AllVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_video);
        getActionBar().setTitle(R.string.title_all_video);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_new, menu);

        //Apply icon and color for Menu Item on API > 18
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {

            // JELLY_BEAN_MR2 is API 18, so this block runs on API 19 and above. Each looked-up id
            // must exist in main_activity_new, because the result is used without a null check.
            MenuItem itemUpload = menu.findItem(R.id.action_upload);
            //Set small space to put image on beginning of Menu Item.
            ImageSpan imageSpan = new ImageSpan(this, R.drawable.ic_menu_upload);
            // The ImageSpan over index 0 to 1 replaces the first of the four spaces with the icon.
            // The other three spaces stay as a gap before the label text.
            SpannableString ss = new SpannableString("    " + getBaseContext().getString(R.string.menu_upload));
            ss.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Flag 0 is passed here, and the grey span covers the whole string, from 0 to its
            // length, icon included.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ss.length(), 0);
            itemUpload.setTitle(ss);

            MenuItem itemFollowing = menu.findItem(R.id.action_following);
            ImageSpan iconFollow = new ImageSpan(this, R.drawable.ic_menu_follow);
            SpannableString ssFollow = new SpannableString("    " + getBaseContext().getString(R.string.menu_followers));
            ssFollow.setSpan(iconFollow, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssFollow.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssFollow.length(), 0);
            itemFollowing.setTitle(ssFollow);

            MenuItem itemInvite = menu.findItem(R.id.action_invites);
            ImageSpan iconInvite = new ImageSpan(this, R.drawable.ic_menu_invite);
            SpannableString ssInvite = new SpannableString("    " + getBaseContext().getString(R.string.menu_invite));
            ssInvite.setSpan(iconInvite, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssInvite.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssInvite.length(), 0);
            itemInvite.setTitle(ssInvite);

            MenuItem itemSetting = menu.findItem(R.id.action_settings);
            ImageSpan iconSetting = new ImageSpan(this, R.drawable.ic_menu_setting);
            // Unlike the other items, this title starts with five spaces, so four blanks remain
            // between the icon and the label.
            SpannableString ssSetting = new SpannableString("     " + getBaseContext().getString(R.string.menu_setting));
            ssSetting.setSpan(iconSetting, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssSetting.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssSetting.length(), 0);
            itemSetting.setTitle(ssSetting);

            MenuItem itemPopular = menu.findItem(R.id.action_popular);
            ImageSpan iconPopular = new ImageSpan(this, R.drawable.ic_menu_popular);
            SpannableString ssPopular = new SpannableString("    " + getBaseContext().getString(R.string.menu_popular));
            ssPopular.setSpan(iconPopular, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssPopular.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssPopular.length(), 0);
            itemPopular.setTitle(ssPopular);

            MenuItem itemConnect = menu.findItem(R.id.action_connect);
            ImageSpan iconConnect = new ImageSpan(this, R.drawable.ic_menu_connect);
            // The resource name manu_connect_friends must match the string resource exactly as
            // written.
            SpannableString ssConnect = new SpannableString("    " + getBaseContext().getString(R.string.manu_connect_friends));
            ssConnect.setSpan(iconConnect, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssConnect.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssConnect.length(), 0);
            itemConnect.setTitle(ssConnect);

        }

        //Hide search bar
        menu.findItem(R.id.action_search).setVisible(false);
        // Both search entries are hidden on every API level, because this step sits outside the
        // version check.
        menu.findItem(R.id.action_search_trigger).setVisible(false);

        //Enable back arrow button on Action Bar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The return value of super decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast requires the application class to be SelnoroApp, otherwise it throws
        // ClassCastException.
        final SelnoroApp app = (SelnoroApp) getApplicationContext();
        int id = item.getItemId();

        //Back to home activity
        if (id == android.R.id.home) {
            // The home id is the up arrow enabled in onCreateOptionsMenu. It goes through
            // onBackPressed so that it gets the same fade as the back button.
            onBackPressed();
        }
        else if (id == R.id.action_settings) {
            SettingActivity.toSettingActivity(this);
        }
        else if (id == R.id.action_invites) {
            InviteFriendsActivity.toInviteFriendsActivity(this);
        }
        else if (id == R.id.action_following) {
            UserFollowActivity.toUserFollowActivity(this);
        }
        else if (id == R.id.action_popular) {
            // Only the popular and connect branches set this flag, and they set it before
            // launching the next screen. The other branches leave it unchanged.
            app.setFromMain(true);
            PopularUserActivity.toPopularActivity(this);
        }
        else if (id == R.id.action_connect) {
            app.setFromMain(true);
            SuggestFriendActivity.toSuggestFriendsActivity(this);
        } else if (id == R.id.action_upload) {
            UploadActivity.toUploadActivity(this);
        }

        // Every branch, and any id not matched above, reaches this call, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts this screen from the given activity with a plain explicit intent that carries no
     * extras or flags.
     */
    public static void toAllVideoActivity(Activity activity) {
        Intent intent = new Intent(activity, AllVideoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This call comes after super.onBackPressed, so the fade animations replace the default
        // exit transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
