/*
 * Shows the settings layout under the shared overflow menu, and its click handlers open web pages
 * or an email app. The menu is inflated from the same resource as the search screen and restyled
 * with icons on newer releases. Both search items are hidden and up navigation is enabled on the
 * action bar. Selecting a menu item starts the matching activity, several of them after setting
 * the app's from-main flag. The home button goes back.
 */
package tv.selnoro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import tv.selnoro.android.base.BaseActivity;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        getActionBar().setTitle(R.string.setting);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.main_activity_new, menu);

        // Same API 19+ styling as the search screen: an ImageSpan turns the first space into the
        // icon, the other spaces pad it, and a grey colour span covers the whole title.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //Set Upload Menu Icon
            MenuItem upload = menu.findItem(R.id.action_upload);
            ImageSpan imageSpanUpload = new ImageSpan(this, R.drawable.ic_menu_upload);
            SpannableString spannableStringUpload = new SpannableString("    " + getBaseContext().getString(R.string.menu_upload));
            spannableStringUpload.setSpan(imageSpanUpload, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringUpload.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringUpload.length(), 0);
            upload.setTitle(spannableStringUpload);

            //Set Follow Menu Icon
            MenuItem follow = menu.findItem(R.id.action_following);
            ImageSpan imageSpanFollow = new ImageSpan(this, R.drawable.ic_menu_follow);
            SpannableString spannableStringFollow = new SpannableString("    " + getBaseContext().getString(R.string.menu_followers));
            spannableStringFollow.setSpan(imageSpanFollow, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringFollow.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringFollow.length(), 0);
            follow.setTitle(spannableStringFollow);

            //Set Invite Menu Icon
            MenuItem invite = menu.findItem(R.id.action_invites);
            ImageSpan imageSpanInvite = new ImageSpan(this, R.drawable.ic_menu_invite);
            SpannableString spannableStringInvite = new SpannableString("    " + getBaseContext().getString(R.string.menu_invite));
            spannableStringInvite.setSpan(imageSpanInvite, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringInvite.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringInvite.length(), 0);
            invite.setTitle(spannableStringInvite);

            //Set Setting Menu Icon
            MenuItem setting = menu.findItem(R.id.action_settings);
            ImageSpan imageSpanSetting = new ImageSpan(this, R.drawable.ic_menu_setting);
            // Five spaces here, one more than the other titles.
            SpannableString spannableStringSetting = new SpannableString("     " + getBaseContext().getString(R.string.menu_setting));
            spannableStringSetting.setSpan(imageSpanSetting, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringSetting.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringSetting.length(), 0);
            setting.setTitle(spannableStringSetting);

            //Set Popular Menu Icon
            MenuItem popular = menu.findItem(R.id.action_popular);
            ImageSpan imageSpanPopular = new ImageSpan(this, R.drawable.ic_menu_popular);
            SpannableString spannableStringPopular = new SpannableString("    " + getBaseContext().getString(R.string.menu_popular));
            spannableStringPopular.setSpan(imageSpanPopular, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringPopular.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringPopular.length(), 0);
            popular.setTitle(spannableStringPopular);

            //Set Connect Friend Menu Icon
            MenuItem connectFriend = menu.findItem(R.id.action_connect);
            ImageSpan imageSpanConnect = new ImageSpan(this, R.drawable.ic_menu_connect);
            SpannableString spannableStringConnect = new SpannableString("    " + getBaseContext().getString(R.string.manu_connect_friends));
            spannableStringConnect.setSpan(imageSpanConnect, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringConnect.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringConnect.length(), 0);
            connectFriend.setTitle(spannableStringConnect);
        }

        // The search field and its trigger are both hidden, so no search can start from this
        // screen.
        final MenuItem searchTrigger = menu.findItem(R.id.action_search);
        searchTrigger.setVisible(false);

        MenuItem triggerSearch = menu.findItem(R.id.action_search_trigger);
        triggerSearch.setVisible(false);

        // Up navigation
        ActionBar actionBar = getActionBar();
        // getActionBar() can return null, for instance under a theme without an action bar, so the
        // up arrow is enabled only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();

        // Handle item selection
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreateOptionsMenu, and here it acts as
        // Back. The settings item has no branch, so picking it on this screen only reaches the
        // superclass.
        if(id==android.R.id.home) {
            onBackPressed();
        }else if(id==R.id.action_invites){
            selnoroApp.setFromMain(true);
            InviteFriendsActivity.toInviteFriendsActivity(this);
        }else if(id==R.id.action_following){
            UserFollowActivity.toUserFollowActivity(this);
        }else if(id==R.id.action_popular){
            selnoroApp.setFromMain(true);
            PopularUserActivity.toPopularActivity(this);
        }else if(id==R.id.action_connect){
            selnoroApp.setFromMain(true);
            SuggestFriendActivity.toSuggestFriendsActivity(this);
        }else if(id==R.id.action_upload){
            UploadActivity.toUploadActivity(this);
        }
        // Every branch ends here, so the superclass result is returned even for items handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    public static void toSettingActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    /**
     * These handlers take a View so a layout can bind them. Each one opens a fixed page with
     * ACTION_VIEW and leaves the choice of browser to the system.
     */
    public void onPrivacyClick(View v){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.clipora.example/index.php/privacy"));
        startActivity(browserIntent);
    }
    public void onTOSClick(View v){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.clipora.example/index.php/term_of_service"));
        startActivity(browserIntent);
    }
    public void onContactClick(View view){
        String emailAddress = "support@clipora.example";
        // ACTION_SEND with the message/rfc822 type narrows the chooser to apps that handle email.
        // EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Ask about Clipora Android");
        emailIntent.setType("message/rfc822");
        // createChooser shows the picker every time instead of going straight to a default app.
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }
    public void onAboutClick(View v){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.clipora.example/index.php/about"));
        startActivity(browserIntent);
    }
}
