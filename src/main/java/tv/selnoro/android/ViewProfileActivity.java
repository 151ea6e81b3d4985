/*
 * Shows another user's profile. ViewUserProfile puts the user's JSON into the "user" extra, and
 * onCreate parses it. It hands the user's "user_id" to an OtherUserProfileFragment as the
 * "user_ID" argument. It then asks the Selnoro API for that profile with the signed-in user's
 * token, so the reply's first name becomes the action-bar title. The options menu mirrors
 * UserFollowActivity's, with up navigation enabled and a route to that screen.
 */
package tv.selnoro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.fragments.OtherUserProfileFragment;

public class ViewProfileActivity extends FragmentActivity {

	/**
	 * The user object parsed from the intent; only its "user_id" is read here.
	 */
	private JSONObject iUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_profile);
		
		Intent intent = getIntent();
		String sUser = intent.getStringExtra("user");
		// Any failure lands in the catch below. If parsing fails, no fragment is added; if the
		// stored user has no "token", the fragment is already added but no title request is sent.
		try {
			iUser = new JSONObject(sUser);
			// optString gives an empty string when "user_id" is absent, and that empty id is what
			// both the fragment and the API request then receive.
			String userID = iUser.optString("user_id");
			Bundle data = new Bundle();
			data.putString("user_ID", userID);
			Fragment fragmentInfo = new OtherUserProfileFragment();
			fragmentInfo.setArguments(data);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragmentInfo).commit();
			Selnoro.getUserProfile(
					userID,
					SelnoroManager.getInstance().getUser().getString("token"),
					new SelnoroResponseHandler() {
						// Runs when the profile request succeeds; a reply without "firstname" sets
						// an empty title.
						@Override
						public void onSuccess(JSONObject response) {
							ActionBar actionBar = getActionBar();
							actionBar.setTitle(response.optString("firstname"));
						}

						// On error the title stays as the activity's default.
						@Override
						public void onError(String string) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates fragment_view_profile with attachToRoot false, leaving the container to attach the
	 * view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_view_profile,
					container, false);
			return rootView;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_new, menu);
		// Same styling as UserFollowActivity: on API 19 and up, each title's first space becomes
		// an icon and its text turns gray.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			MenuItem upload = menu.findItem(R.id.action_upload);
			ImageSpan iconUpload = new ImageSpan(this,
					R.drawable.ic_menu_upload);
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
		
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_search_trigger).setVisible(false);
		
		// Enabling up makes the action-bar icon send android.R.id.home, which
		// onOptionsItemSelected treats as a back press.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		SelnoroApp selnoro = (SelnoroApp) getApplicationContext();
		
		int id = item.getItemId();
		if (id == android.R.id.home)
			this.onBackPressed();
		else if (id == R.id.action_invites){
			selnoro.setFromMain(true);
			InviteFriendsActivity.toInviteFriendsActivity(this);
		}else if (id == R.id.action_following) {
			UserFollowActivity.toUserFollowActivity(this);
		} else if (id == R.id.action_popular){
			selnoro.setFromMain(true);
			PopularUserActivity.toPopularActivity(this);
		}else if (id == R.id.action_connect){
			selnoro.setFromMain(true);
			SuggestFriendActivity.toSuggestFriendsActivity(this);
		} else if (id == R.id.action_upload) {
			UploadActivity.toUploadActivity(this);
		}else if (id == R.id.action_settings){
			SettingActivity.toSettingActivity(this);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Serialises the whole user object into a string extra; onCreate parses it back and reads only
	 * its "user_id".
	 */
	public static void ViewUserProfile(Activity activity, JSONObject user) {
		Intent intent = new Intent(activity, ViewProfileActivity.class);
		intent.putExtra("user", user.toString());
		activity.startActivity(intent);
	}
}
