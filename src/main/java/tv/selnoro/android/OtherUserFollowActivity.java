/*
 * Shows the follow list of another user, whose id and display name arrive as the "user_ID" and
 * "name" extras. onCreate hands the id to an OtherUserFollowFragment through its arguments and
 * uses the name as the action bar title. The options menu reuses the main menu with icon-prefixed
 * titles and hidden search items. Selecting invites, popular or connect sets the app-wide fromMain
 * flag before launching, so the next screen, PopularUserActivity here, builds the main menu too.
 * toOtherUserFollowActivity is the launcher that writes the extras onCreate reads.
 */
package tv.selnoro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;

import tv.selnoro.android.base.BaseActivity;
import tv.selnoro.android.fragments.OtherUserFollowFragment;

public class OtherUserFollowActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_other_follow);

        // These keys must match the ones toOtherUserFollowActivity writes; a missing extra gives
        // null.
        String sUserID = getIntent().getStringExtra("user_ID");
        String sName = getIntent().getStringExtra("name");

        Bundle bundle = new Bundle();
        // The fragment reads the user under the same "user_ID" key, so the key is kept unchanged.
        bundle.putString("user_ID", sUserID);
        Fragment followOtherUserFragment = new OtherUserFollowFragment();
        followOtherUserFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, followOtherUserFragment).commit();

        ActionBar actionBar = this.getActionBar();
        // getActionBar is only available once setContentView has built the window decor.
        actionBar.setTitle(sName);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_new, menu);

        // Only from API 19 upward (above JELLY_BEAN_MR2) are titles rewritten; older devices keep
        // the plain titles from the menu resource.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            MenuItem menuUpload = menu.findItem(R.id.action_upload);
            ImageSpan iconUpload = new ImageSpan(this, R.drawable.ic_menu_upload);
            // Leading spaces leave room for the icon: the span over index 0–1 replaces the first
            // space with the drawable and the rest pad it from the text.
            SpannableString titleUpload = new SpannableString("    " + getBaseContext().getString(R.string.menu_upload));
            titleUpload.setSpan(iconUpload, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Flag 0 suffices for the colour span because the title string is never edited after
            // this.
            titleUpload.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, titleUpload.length(), 0);
            menuUpload.setTitle(titleUpload);

            MenuItem menuFollow = menu.findItem(R.id.action_following);
            ImageSpan iconFollow = new ImageSpan(this, R.drawable.ic_menu_follow);
            SpannableString titleFollow = new SpannableString("    " + getBaseContext().getString(R.string.menu_followers));
            titleFollow.setSpan(iconFollow, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleFollow.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, titleFollow.length(), 0);
            menuFollow.setTitle(titleFollow);

            MenuItem menuInvite = menu.findItem(R.id.action_invites);
            ImageSpan iconInvite = new ImageSpan(this, R.drawable.ic_menu_invite);
            SpannableString titleInvite = new SpannableString("    " + getBaseContext().getString(R.string.menu_invite));
            titleInvite.setSpan(iconInvite, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleInvite.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, titleInvite.length(), 0);
            menuInvite.setTitle(titleInvite);

            MenuItem menuSetting = menu.findItem(R.id.action_settings);
            ImageSpan iconSetting = new ImageSpan(this, R.drawable.ic_menu_setting);
            // This title has five leading spaces rather than four, one more gap between icon and
            // text.
            SpannableString titleSetting = new SpannableString("     " + getBaseContext().getString(R.string.menu_setting));
            titleSetting.setSpan(iconSetting, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSetting.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, titleSetting.length(), 0);
            menuSetting.setTitle(titleSetting);

            MenuItem menuPopular = menu.findItem(R.id.action_popular);
            ImageSpan iconPopular = new ImageSpan(this, R.drawable.ic_menu_popular);
            SpannableString titlePopular = new SpannableString("    " + getBaseContext().getString(R.string.menu_popular));
            titlePopular.setSpan(iconPopular, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titlePopular.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, titlePopular.length(), 0);
            menuPopular.setTitle(titlePopular);

            MenuItem menuConnect = menu.findItem(R.id.action_connect);
            ImageSpan iconConnect = new ImageSpan(this, R.drawable.ic_menu_connect);
            SpannableString titleConnects = new SpannableString("    " + getBaseContext().getString(R.string.manu_connect_friends));
            titleConnects.setSpan(iconConnect, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleConnects.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, titleConnects.length(), 0);
            menuConnect.setTitle(titleConnects);

        }

        // The search items come from the shared main menu and are hidden because they do not apply
        // on this screen.
        MenuItem menuItemSearch = menu.findItem(R.id.action_search);
        menuItemSearch.setVisible(false);
        MenuItem menuItemSearchTri = menu.findItem(R.id.action_search_trigger);
        menuItemSearchTri.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();
        int id = item.getItemId();

        // The home/up button behaves like Back, returning to whichever screen opened this one.
        if(id == android.R.id.home){
            this.onBackPressed();

        }else if (id == R.id.action_settings) {
            SettingActivity.toSettingActivity(this);


        }else if (id == R.id.action_invites) {
            // Setting fromMain before each of these launches makes the target screen read it when
            // building its menu; PopularUserActivity, for one, clears it again there.
            selnoroApp.setFromMain(true);
            InviteFriendsActivity.toInviteFriendsActivity(this);

        } else if (id == R.id.action_popular) {
            selnoroApp.setFromMain(true);
            PopularUserActivity.toPopularActivity(this);


        } else if (id == R.id.action_connect) {
            selnoroApp.setFromMain(true);
            SuggestFriendActivity.toSuggestFriendsActivity(this);

        } else if (id== R.id.action_upload) {
            UploadActivity.toUploadActivity(this);
        }
        // The superclass still receives each item after the branch above has acted on it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The sole place in this file that sets both extras; callers pass the target user's id and the
     * name shown as title.
     */
    public static void toOtherUserFollowActivity(Activity activity, String userID, String name){
        activity.startActivity(new Intent(activity,OtherUserFollowActivity.class).putExtra("user_ID", userID).putExtra("name", name));
    }
}
