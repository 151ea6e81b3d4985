/*
 * Screen that holds the activity_follow layout under the action-bar title "You", with the app's
 * shared overflow menu. onCreateOptionsMenu gives each menu title an icon and gray text on newer
 * devices and hides search. onOptionsItemSelected routes menu picks to the other screens, marking
 * SelnoroApp as coming from the main menu for invites, popular and connect.
 */
package tv.selnoro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;

import tv.selnoro.android.base.BaseActivity;

public class UserFollowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("You");
	}

	

	/**
	 * Static entry point: other screens open this one with a plain intent that carries no extras.
	 */
	public static void toUserFollowActivity(Activity activity) {
		Intent intent = new Intent(activity, UserFollowActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_new, menu);
		// Only API 19 and up (JELLY_BEAN_MR2 is 18) get the styled titles; older devices keep the
		// menu resource's plain text.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			MenuItem upload = menu.findItem(R.id.action_upload);
			ImageSpan iconUpload = new ImageSpan(this,
					R.drawable.ic_menu_upload);
			// The leading spaces make room for the icon, and the ImageSpan covers index 0 only.
			// For four spaces plus a six-letter label (length 10), one space becomes the icon and
			// three pad it from the label, while the color span covers all 10.
			SpannableString ss = new SpannableString("    "
					+ getBaseContext().getString(R.string.menu_upload));
			ss.setSpan(iconUpload, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					ss.length(), 0);
			upload.setTitle(ss);

			MenuItem follow = menu.findItem(R.id.action_following);
			ImageSpan iconFollow = new ImageSpan(this,
					R.drawable.ic_menu_follow);
			SpannableString ssf = new SpannableString("    "
					+ getBaseContext().getString(R.string.menu_followers));
			ssf.setSpan(iconFollow, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssf.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					ssf.length(), 0);
			follow.setTitle(ssf);
			
			MenuItem invites = menu.findItem(R.id.action_invites);
			ImageSpan iconInvite = new ImageSpan(this,
					R.drawable.ic_menu_invite);
			SpannableString ssi = new SpannableString("    "
					+ getBaseContext().getString(R.string.menu_invite));
			ssi.setSpan(iconInvite, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssi.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					ssi.length(), 0);
			invites.setTitle(ssi);

			MenuItem setting = menu.findItem(R.id.action_settings);
			ImageSpan iconSetting = new ImageSpan(this,
					R.drawable.ic_menu_setting);
			// Five spaces here instead of four, so the settings label gets one extra space of
			// padding after its icon.
			SpannableString sss = new SpannableString("     "
					+ getBaseContext().getString(R.string.menu_setting));
			sss.setSpan(iconSetting, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sss.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					sss.length(), 0);
			setting.setTitle(sss);

			MenuItem popular = menu.findItem(R.id.action_popular);
			ImageSpan iconPopular = new ImageSpan(this,
					R.drawable.ic_menu_popular);
			SpannableString ssp = new SpannableString("    "
					+ getBaseContext().getString(R.string.menu_popular));
			ssp.setSpan(iconPopular, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssp.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					ssp.length(), 0);
			popular.setTitle(ssp);

			MenuItem connect = menu.findItem(R.id.action_connect);
			ImageSpan iconConnect = new ImageSpan(this,
					R.drawable.ic_menu_connect);
			SpannableString ssc = new SpannableString("    "
					+ getBaseContext().getString(R.string.manu_connect_friends));
			ssc.setSpan(iconConnect, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssc.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					ssc.length(), 0);
			connect.setTitle(ssc);
		}
		
		// Search actions are hidden on this screen at every API level.
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_search_trigger).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SelnoroApp selnoro = (SelnoroApp) getApplicationContext();
		
		int id = item.getItemId();
		// action_following has no branch here, so picking it only reaches super.
		if (id == android.R.id.home)
			this.onBackPressed();
		else if (id == R.id.action_settings){
			SettingActivity.toSettingActivity(this);
		}else if (id == R.id.action_invites){
			// The fromMain flag on the shared SelnoroApp is set before navigating for invites,
			// popular and connect only; settings and upload leave it unchanged.
			selnoro.setFromMain(true);
			InviteFriendsActivity.toInviteFriendsActivity(this);
		}else if (id == R.id.action_popular){
			selnoro.setFromMain(true);
			PopularUserActivity.toPopularActivity(this);
		}else if (id == R.id.action_connect){
			selnoro.setFromMain(true);
			SuggestFriendActivity.toSuggestFriendsActivity(this);
		}else if (id == R.id.action_upload) {
			UploadActivity.toUploadActivity(this);
		}
		return super.onOptionsItemSelected(item);
	}
}
