/*
 * Hosts the signed-in main screen: a bottom bar of five buttons, four of which swap fragments into
 * a frame container through displayView, plus one that opens live broadcasting. onCreate either
 * sends the user to login when launched with the finish extra, or reads the stored token and user
 * id, registers the push receiver and builds the views. initViews then shows the timeline and the
 * unread badge. Push broadcasts land in onNotice, which filters them, raises the stored counter,
 * feeds the home timeline and refreshes the badge through checkNotification. The options menu
 * opens other screens and reports each choice to the analytics tracker.
 */
package tv.selnoro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.components.CropCircleTransformation;
import tv.selnoro.android.fragments.FriendsVideoFragment;
import tv.selnoro.android.fragments.HomeTimelineFragment;
import tv.selnoro.android.fragments.NotificationFragment;
import tv.selnoro.android.fragments.UserProfileFragment;
import tv.selnoro.android.utils.MusicManager;

public class MainActivityNew extends ActionBarActivity {
	public static String TAG = "MainActivityNew";
	ImageButton buttonProfile;
	/**
	 * Read from the stored user in onCreate and stay null if that JSON lacks either key; they are
	 * then passed as they are to the profile fetches and counter calls.
	 */
	private String token, userID;
	/**
	 * Order is fixed by initViews: 0 timeline, 1 notification, 2 start live, 3 friends, 4 profile;
	 * setSelected needs all five filled, and onNotice shakes index 1.
	 */
	private ImageButton[] buttons = new ImageButton[5];
	/**
	 * Last value read from the stored counter by checkNotification; it drives the badge.
	 */
	int totalNotification = 0;
	/**
	 * Set by the adapter's constructor so onNotice can push live videos straight into the
	 * timeline.
	 */
	private HomeTimelineFragment timelineFragment;
	private TextView notifCounter;
	SectionsPagerAdapter mSectionsPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// the framework action bar's options menu reaches this screen, not appcompat's wrapper
		getWindow().setCallback(this);
		// check for logout action.
		boolean finish = getIntent().getBooleanExtra("finish", false);
		// A launch carrying the finish extra set to true is a logout: it opens the login screen
		// and closes this one without building any views.
		if (finish) {
			startActivity(new Intent(SelnoroApp.getAppContext(),
					LoginActivity.class));
			finish();

		} else {
			setContentView(R.layout.activity_main_new);

			// Reflection clears the cached permanent-menu-key flag so the action bar shows its
			// overflow button even on devices with a hardware menu key; if the field is missing or
			// inaccessible, the exception is swallowed and the device default stays.
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				Field menuKeyField = ViewConfiguration.class
						.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception ex) {
				// Ignore
			}

			// token and userID must be set before initViews, whose profile fetch and counter read
			// use them.
			try {
				token = SelnoroManager.getInstance().getUser().getString("token");
				userID = SelnoroManager.getInstance().getUser()
						.getString("user_id");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Only broadcasts sent by holders of the app's C2D_MESSAGE permission reach this
			// receiver.
			IntentFilter filter = new IntentFilter(
					PushService.NOTIFICATION_BROADCAST);
			registerReceiver(onNotice, filter,
					Manifest.permission.C2D_MESSAGE, null);

			initViews();

			// Logs a base64 SHA digest of each signing certificate of the package.
			showHashKey(this);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Density is only logged and no layout choice depends on it; for example a 240 dpi
			// screen takes the DENSITY_HIGH branch.
			int density = metrics.densityDpi;

			if (density == DisplayMetrics.DENSITY_HIGH) {
				Log.e(TAG,
						"DENSITY_HIGH... Density is "
								+ String.valueOf(density));

			} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
				Log.e(TAG,
						"DENSITY_MEDIUM... Density is "
								+ String.valueOf(density));

			} else if (density == DisplayMetrics.DENSITY_LOW) {
				Log.e(TAG,
						"DENSITY_LOW... Density is " + String.valueOf(density));
			} else {
				Log.e(TAG,
						"Density is neither HIGH, MEDIUM OR LOW.  Density is "
								+ String.valueOf(density));
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();

		Log.i("onResume", "called");
		// When the app flags the profile as edited, the avatar is fetched again so the profile
		// button shows the new picture.
		if (selnoroApp.isEdited()) {
			Log.i("Clear", "cache");
			Selnoro.getUserProfile(userID, token, new SelnoroResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					String userAvatar = response.optString("avatar");
					// Picasso loads the image asynchronously and crops it to a circle before
					// setting it on the profile button.
					Picasso.with(MainActivityNew.this)
							.load(userAvatar)
							.placeholder(null)
							.transform(new CropCircleTransformation())
							.into(buttonProfile);

				}

				@Override
				public void onError(String message) {

					Log.d("error", message);
				}
			});
		}

		// Priority 2 makes this receiver run before lower-priority receivers of an ordered
		// broadcast, so onReceive can abort it; the same onNotice also serves the filter
		// registered in onCreate.
		IntentFilter filter = new IntentFilter(PushService.BROADCAST);
		filter.setPriority(2);
		registerReceiver(onNotice, filter, Manifest.permission.C2D_MESSAGE,
				null);

	}

	@Override
	protected void onStop() {
		super.onStop();

		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// catching it keeps onStop from failing on that.
		try {
			if (onNotice != null) {
				unregisterReceiver(onNotice);
			}
		} catch (IllegalArgumentException il) {
			il.printStackTrace();
		}

	}

	/**
	 * Binds the bar buttons and badge, starts the avatar load, fills buttons in fixed order,
	 * creates the adapter and opens the timeline tab; the adapter must exist before
	 * onViewTimelineClick, which reads item 0 from it.
	 */
	private void initViews() {
		ImageButton buttonTimeline = (ImageButton) findViewById(R.id.imageButtonTL);
		ImageButton buttonNotification = (ImageButton) findViewById(R.id.imageButtonNotification);
		ImageButton buttonStartLive = (ImageButton) findViewById(R.id.imageButtonStartLive);
		ImageButton buttonFriends = (ImageButton) findViewById(R.id.imageButtonFriendVideo);
		buttonProfile = (ImageButton) findViewById(R.id.imageButtonProfile);
		notifCounter = (TextView) findViewById(R.id.txtCount);

		// Initial avatar load, the same request onResume repeats after an edit.
		Selnoro.getUserProfile(userID, token, new SelnoroResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				String userAvatar = response.optString("avatar");
				Picasso.with(MainActivityNew.this)
						.load(userAvatar)
						.placeholder(null)
						.transform(new CropCircleTransformation())
						.into(buttonProfile);
			}

			@Override
			public void onError(String message) {
				Log.d("error", message);
			}
		});
		buttons[0] = buttonTimeline;
		buttons[1] = buttonNotification;
		buttons[2] = buttonStartLive;
		buttons[3] = buttonFriends;
		buttons[4] = buttonProfile;

		// Timeline on main activity

		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		// Index 0 is the timeline button, so it starts out disabled as the selected tab.
		onViewTimelineClick(buttons[0]);

		// check for unread notification
		checkNotification();

	}

	/**
	 * Reads the stored unread count for this user and shows it in the badge, hiding the badge when
	 * the count is zero or less; for example 3 shows "3" and 0 hides it.
	 */
	public void checkNotification() {
		totalNotification = SelnoroManager.getInstance().getNotifCounter(this,
				userID);
		if (totalNotification > 0) {
			notifCounter.setText(String.valueOf(totalNotification));
			notifCounter.setVisibility(View.VISIBLE);
		} else {
			notifCounter.setVisibility(View.GONE);
		}

	}

	/**
	 * Marks the tapped button as the current tab by re-enabling all five and then disabling it; a
	 * disabled button receives no clicks, so tapping the current tab again does nothing.
	 */
	private void setSelected(View v) {

		for (int i = 0; i < 5; i++) {
			buttons[i].setEnabled(true);
		}

		v.setEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_new, menu);
		// On API levels above 18 each overflow item's title is rebuilt: the leading spaces leave
		// room for an icon drawn by an ImageSpan over the first character, and a grey span covers
		// the whole text.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			MenuItem uploadItem = menu.findItem(R.id.action_upload);
			ImageSpan imageSpanUpload = new ImageSpan(this,
					R.drawable.ic_menu_upload);
			// Four spaces; the ImageSpan replaces only the first, so the other three form a gap
			// before the label.
			SpannableString uploadTitle = new SpannableString("    "
					+ getBaseContext().getString(R.string.menu_upload));
			uploadTitle.setSpan(imageSpanUpload, 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			uploadTitle.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					uploadTitle.length(), 0);
			uploadItem.setTitle(uploadTitle);

			MenuItem followerItem = menu.findItem(R.id.action_following);
			ImageSpan imageSpanFollow = new ImageSpan(this,
					R.drawable.ic_menu_follow);
			SpannableString followerTitle = new SpannableString("    "
					+ getBaseContext().getString(R.string.menu_followers));
			followerTitle.setSpan(imageSpanFollow, 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			followerTitle.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					followerTitle.length(), 0);
			followerItem.setTitle(followerTitle);

			MenuItem inviteItem = menu.findItem(R.id.action_invites);

			ImageSpan imageSpanInvite = new ImageSpan(this,
					R.drawable.ic_menu_invite);
			SpannableString inviteTitle = new SpannableString("    "
					+ getBaseContext().getString(R.string.menu_invite));
			inviteTitle.setSpan(imageSpanInvite, 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			inviteTitle.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					inviteTitle.length(), 0);
			inviteItem.setTitle(inviteTitle);

			MenuItem settingItem = menu.findItem(R.id.action_settings);
			ImageSpan imageSpanSetting = new ImageSpan(this,
					R.drawable.ic_menu_setting);
			// Five spaces here, so this label gets one more space of gap than the others.
			SpannableString settingTitle = new SpannableString("     "
					+ getBaseContext().getString(R.string.menu_setting));
			settingTitle.setSpan(imageSpanSetting, 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			settingTitle.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					settingTitle.length(), 0);
			settingItem.setTitle(settingTitle);

			MenuItem popularItem = menu.findItem(R.id.action_popular);
			ImageSpan imageSpanPopular = new ImageSpan(this,
					R.drawable.ic_menu_popular);
			SpannableString popularTitle = new SpannableString("    "
					+ getBaseContext().getString(R.string.menu_popular));
			popularTitle.setSpan(imageSpanPopular, 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			popularTitle.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					popularTitle.length(), 0);
			popularItem.setTitle(popularTitle);

			MenuItem suggestFriendItem = menu.findItem(R.id.action_connect);

			ImageSpan imageSpanConnect = new ImageSpan(this,
					R.drawable.ic_menu_connect);
			SpannableString connectTitle = new SpannableString("    "
					+ getBaseContext().getString(R.string.manu_connect_friends));
			connectTitle.setSpan(imageSpanConnect, 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			connectTitle.setSpan(
					new ForegroundColorSpan(Color.parseColor("#757575")), 0,
					connectTitle.length(), 0);
			suggestFriendItem.setTitle(connectTitle);

		}
		// Search stays hidden; the search trigger item handled in onOptionsItemSelected has its
		// own id.
		menu.findItem(R.id.action_search).setVisible(false);
		// getActionBar returns the framework action bar, which the window callback set in onCreate
		// ties to this screen.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection is first sent as a screen view named after the item's title, which for
		// the spanned titles includes the leading spaces, and is dispatched at once.
		SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();
		Tracker t = ((SelnoroApp) getApplication())
				.getTracker(SelnoroApp.TrackerName.APP_TRACKER);
		t.setScreenName(item.getTitle().toString());
		t.send(new HitBuilders.AppViewBuilder().build());
		GoogleAnalytics.getInstance(this.getBaseContext()).dispatchLocalHits();

		int id = item.getItemId();
		// Invites, popular and connect also set the app's fromMain flag before opening their
		// screens, while the others open theirs directly; ids with no match only reach super.
		if (id == R.id.action_settings) {

			SettingActivity.toSettingActivity(this);

		} else if (id == R.id.action_invites) {
			selnoroApp.setFromMain(true);
			InviteFriendsActivity.toInviteFriendsActivity(this);

		} else if (id == R.id.action_following) {
			UserFollowActivity.toUserFollowActivity(this);

		} else if (id == R.id.action_popular) {
			selnoroApp.setFromMain(true);
			PopularUserActivity.toPopularActivity(this);

		} else if (id == R.id.action_connect) {

			selnoroApp.setFromMain(true);
			SuggestFriendActivity.toSuggestFriendsActivity(this);
		} else if (id == R.id.action_upload) {
			UploadActivity.toUploadActivity(this);
		} else if (id == R.id.action_search_trigger) {
			SearchActivity.toSearchActivity(this);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reports the current action bar title as a screen view, then replaces whatever fragment is in
	 * frame_container with the given one. The title read here is the one present before the caller
	 * updates it, except in onMyProfileClick, which sets it first. Any exception, such as a failed
	 * commit, is printed and the fragment is not shown.
	 */
	private void displayView(Fragment fragment) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		try {
			Tracker t = ((SelnoroApp) getApplication())
					.getTracker(SelnoroApp.TrackerName.APP_TRACKER);
			t.setScreenName((String) getActionBar().getTitle());
			t.send(new HitBuilders.AppViewBuilder().build());
			GoogleAnalytics.getInstance(this.getBaseContext())
					.dispatchLocalHits();

			// commit is asynchronous; the fragments come from the adapter's list, so the same
			// instance is reused on every switch.
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/***
	 * Following's live
	 * 
	 * @param v
	 */
	public void onViewTimelineClick(View v) {

		setSelected(v);

		displayView(mSectionsPagerAdapter.getItem(0));
		getActionBar().setTitle("Following's live");

	}

	/***
	 * Notification
	 * 
	 * @param v
	 */
	public void onNotificationClick(View v) {

		setSelected(v);

		// Opening this tab resets the stored counter, then re-reads it through checkNotification
		// so the badge matches the reset value.
		displayView(mSectionsPagerAdapter.getItem(1));

		getActionBar().setTitle("Notification");

		SelnoroManager.getInstance().resetCounter(this, userID);
		checkNotification();

	}

	/**
	 * Unlike the other bar buttons, this one leaves the selection unchanged; it logs an analytics
	 * event and starts the broadcast screen.
	 */
	public void onStartLiveClick(View v) {
		Tracker t = ((SelnoroApp) getApplication())
				.getTracker(SelnoroApp.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Action")
				.setAction("Broadcast").setLabel("Broadcast button").build());

		BroadcastLive.toBroadcastActivity(this);
	}

	/***
	 * Friend's moments
	 * 
	 * @param v
	 */
	public void onViewFriendsTimelineClick(View v) {

		setSelected(v);

		displayView(mSectionsPagerAdapter.getItem(2));

		getActionBar().setTitle("Friend's moments");
	}

	/***
	 * Your profile
	 * 
	 * @param v
	 */
	public void onMyProfileClick(View v) {
		setSelected(v);
		getActionBar().setTitle("You");
		displayView(mSectionsPagerAdapter.getItem(3));
	}

	/**
	 * Holds the fragments shown by the bottom bar buttons.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Filled once per adapter with four fragments at fixed positions, 0 timeline, 1
		 * notifications, 2 friends' videos, 3 profile, matching the click handlers; getItem
		 * returns these same instances.
		 */
		private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			timelineFragment = new HomeTimelineFragment();
			fragments.add(timelineFragment);
			fragments.add(new NotificationFragment());
			fragments.add(new FriendsVideoFragment());
			fragments.add(new UserProfileFragment());
		}

		@Override
		public Fragment getItem(int position) {

			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * Only positions 0 to 2 have titles; position 3 returns null.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}

	}

	public static void toMainActivity(Activity activity) {
		Intent i = new Intent(activity, MainActivityNew.class);
		activity.startActivity(i);
	}

	/**
	 * Handles push broadcasts from both filters; abortBroadcast stops an ordered broadcast from
	 * reaching lower-priority receivers, even when the message is filtered out below.
	 */
	private BroadcastReceiver onNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

			String message = intent.getStringExtra("message");
			try {
				Log.i("PushService", "message recieved");
				// The message is parsed as a JSON object; a malformed one goes to the catch, and
				// its data object holds the type and sender user_id checked below.
				JSONObject push = new JSONObject(message);
				JSONObject notif = push.optJSONObject("data");
				// check notification type
				if (notif.optString("type").equalsIgnoreCase("relomob")) {
					// Notifications of type relomob are dropped when the user's people_relomob
					// setting is false or absent, before any counting.
					if (!SelnoroManager.getInstance().getSetting(
							MainActivityNew.this).optBoolean("people_relomob")) {
						return;

					}

				}

				SelnoroNotifcationManager notifManager = SelnoroNotifcationManager
						.getInstance(MainActivityNew.this);
				String userId = SelnoroManager.getInstance()
						.getUser(MainActivityNew.this).optString("user_id");
				// filter self notification
				if (notif.optString("user_id").equalsIgnoreCase(userId)) {
					return;
				}

				// Only notifications that pass both filters raise the stored counter and join the
				// notification manager's list.
				SelnoroManager.getInstance()
						.incrementCounter(MainActivityNew.this, userId);

				notifManager.addToList(notif);
				// A followed user going live shows at once in the home timeline.
				if (notif.optString("type").equalsIgnoreCase("following_live") && timelineFragment.isAdded()) {
					timelineFragment.addVideo(notif);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached after processing or a JSON error but not after the early returns, so
			// filtered notifications neither refresh the badge nor shake the button.
			checkNotification();
			// Vibration
			Animation shake = AnimationUtils.loadAnimation(
					MainActivityNew.this, R.anim.vibrate);
			MusicManager.start(MainActivityNew.this, MusicManager.SOUND_BEEP);
			// Index 1 is the notification button.
			buttons[1].startAnimation(shake);

		}
	};

	/**
	 * Looks up the signing certificates of the package by its fixed name and logs one base64 SHA
	 * digest per signature; lookup or algorithm failures are ignored.
	 */
	public static void showHashKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"tv.selnoro.android",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

		}
	}
}
