/*
 * Shows and edits the user's settings: Facebook and Twitter auto-share switches plus eight
 * notification toggles, each change written at once through SelnoroManager.saveSetting under a
 * string key. initializeViews reads the stored setting JSON into the autoShareFB/autoShareTwitter
 * flags and binds the views. initializeActions then wires the listeners and sets the toggles'
 * starting states, and initAutoShareStatus redraws both share rows after any flag change. Turning
 * Facebook sharing on can take several steps (open session, then ask for publish permission), with
 * results arriving through the session callback and onActivityResult. Turning Twitter sharing on
 * without stored tokens leaves for the Twitter sign-in and finishes the host activity, marking the
 * trip with a flag on the application object.
 */
package tv.selnoro.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.hintdesk.core.util.StringUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.LoginActivity;
import tv.selnoro.android.SelnoroApp;
import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.PushService;
import tv.selnoro.android.R;
import tv.selnoro.android.TwitterOauth;
import tv.selnoro.android.base.BaseFragment;
import tv.selnoro.android.twitter.connect.ConstantValues;

/**
 * Settings screen: Facebook and Twitter auto-share switches, notification toggles persisted
 * through SelnoroManager.saveSetting, and logout.
 */
public class SettingFragment extends BaseFragment{

	public static String FRAGMENT_TAG = SettingFragment.class.getSimpleName();
	private TextView txtFbUsername,txtTwitterUsername;
	private Button btnLogout;
	private Button fbLogin,twitterLogin;

	/**
	 * Bridges the Facebook SDK to this fragment's lifecycle; each lifecycle override below passes
	 * its call through so session state survives pause and restore.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * In-memory copy of the "auto_share_fb" setting; every change to it is also saved and followed
	 * by initAutoShareStatus so the button text matches.
	 */
	private boolean autoShareFB = false;

	/**
	 * Set when checkAllowFacebookShare had to open the session first; the session callback clears
	 * it and re-runs the check once, so the publish-permission step follows on its own.
	 */
	private boolean pendingReAuth = false;
	/**
	 * Request code for the publish-permission prompt; its result comes back through
	 * onActivityResult and is forwarded to the session there.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private static final String PERMISSION = "publish_actions";

	private Dialog dialog;
	
	private JSONObject setting;
	
	/**
	 * Routes session state changes, both from uiHelper and from the explicit open in
	 * checkAllowFacebookShare, to onSessionStateChange.
	 */
	private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session,state,exception);
		}
	};

	/**
	 * Eight notification toggles, each bound to one setting key in initializeActions.
	 */
	private ToggleButton toggleButtonSomeoneFollow,toggleButtonSomeoneComment,toggleButtonPopularBroadcast,
	                     toggleButtonUserBroadcast,toggleButtonUserUpload,toggleButtonPopularUpload, toggleButtonOtherComment, toggleButtonRelomob;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate because every later lifecycle forward (resume, pause, save, destroy,
		// activity result) dereferences it.
		uiHelper = new UiLifecycleHelper(getActivity(), sessionCallback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}



	/**
	 * In-memory copy of "auto_share_twitter", loaded in initializeViews and kept in step with each
	 * save.
	 */
	private boolean autoShareTwitter = false;
	/**
	 * With both an OAuth token and secret stored (neither null nor whitespace), sharing is
	 * switched on and saved directly. Otherwise the application's fromSetting flag is set,
	 * TwitterOauth is launched and the host activity finished; when this fragment's view is next
	 * built, initializeViews sees the flag, clears it and switches sharing on.
	 */
	public void checkAllowTwitterShare(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String token = pref.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN,"");
		String secret = pref.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET,"");

		if(!StringUtil.isNullOrWhitespace(token) && !StringUtil.isNullOrWhitespace(secret)){
			autoShareTwitter = true;
			SelnoroManager.getInstance().saveSetting(getActivity(), "auto_share_twitter", autoShareTwitter);

			this.initAutoShareStatus();
		}else{
			SelnoroApp app = (SelnoroApp)getActivity().getApplicationContext();

			app.setFromSetting(true);

			Intent intent = new Intent(getActivity(), TwitterOauth.class);
			// NO_HISTORY keeps the sign-in activity off the back stack once the user leaves it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);	

			this.getActivity().finish();

		}
	}
	/**
	 * Three cases: a closed session sets pendingReAuth and opens it with read permissions; an open
	 * session lacking "publish_actions" asks for it; an open session holding it saves sharing as
	 * on. A first tap on a closed session therefore runs open, callback, this method again,
	 * permission prompt, then OPENED_TOKEN_UPDATED in the callback.
	 */
	public void checkAllowFacebookShare(){
		Session session = Session.getActiveSession();

		if(session.isOpened()==false){			
			Log.i("Facebook","Session not open check session");

			pendingReAuth = true;
			Session.openActiveSession(getActivity(), this, true, Arrays.asList("email","public_profile","user_friends"), sessionCallback);

		}else if(session.getPermissions().contains(PERMISSION) == false){			
			requestPublishPermissions(session);
		}else{
			autoShareFB = true;
			SelnoroManager.getInstance().saveSetting(getActivity(), "auto_share_fb", autoShareFB);
		
			this.initAutoShareStatus();
		}
	}
	/**
	 * Null or closed sessions are ignored. OPENED_TOKEN_UPDATED, reported after new permissions
	 * are granted, switches Facebook sharing on; any other open state only resumes a pending
	 * check, clearing the flag first so the retry runs once and cannot loop.
	 */
	private void onSessionStateChange(Session session, SessionState state,Exception exception) {	
		if (session != null && session.isOpened()) {
			if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {		
				autoShareFB = true;
				SelnoroManager.getInstance().saveSetting(getActivity(), "auto_share_fb", autoShareFB);
	
				this.initAutoShareStatus();
				
			}else{
				Log.i("Facebook","token ready to request");

				if(pendingReAuth == true){
					pendingReAuth = false;			
					checkAllowFacebookShare();
				}
			}

		}
	}
	/**
	 * Asks for "publish_actions" with friends as default audience, tagged with
	 * REAUTH_ACTIVITY_CODE; a null session makes this a no-op.
	 */
	private void requestPublishPermissions(Session session) {
		if (session != null) {
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSION)
			.setDefaultAudience(SessionDefaultAudience.FRIENDS)
			.setRequestCode(REAUTH_ACTIVITY_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	/**
	 * Every result is first forwarded to both uiHelper and the active Facebook session so their
	 * login and permission flows can complete.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent dat) {
		super.onActivityResult(requestCode, resultCode, dat);
		uiHelper.onActivityResult(requestCode, resultCode, dat);

		Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, dat);

		// Only the Twitter sign-in (TwitterOauth.KEY) with RESULT_OK is handled here.
		if(requestCode == TwitterOauth.KEY && resultCode == Activity.RESULT_OK){
			Log.i("Result","oauth success");
			try {

				Bundle b = dat.getExtras();		
				// The parsed object is not kept: a malformed "user" extra throws JSONException and
				// leaves Twitter sharing unchanged.
				new JSONObject(b.getString("user"));
				
				autoShareTwitter = true;
				SelnoroManager.getInstance().saveSetting(getActivity(), "auto_share_twitter", autoShareTwitter);

				this.initAutoShareStatus();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	public SettingFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container,false);
		// One dialog per view; showLogoutDialog refills and reuses it each time logout is pressed.
		dialog = new Dialog(getActivity());
		// Android requires requestWindowFeature before setContentView, so it is requested once here.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.initializeViews(view);
		
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views and the setting object that initializeActions uses
		// are already bound.
		this.initializeActions();
	}
	@Override
	public void initializeViews(View view) {
		super.initializeViews(view);

		// Read once per view; initializeActions uses it only for the toggles' starting states.
		setting = SelnoroManager.getInstance().getSetting(getActivity());
		
		txtFbUsername = (TextView)view.findViewById(R.id.txt_setting_facebook_username);
		txtTwitterUsername = (TextView)view.findViewById(R.id.txt_setting_twitter_username);
		fbLogin = (Button)view.findViewById(R.id.facebook_id);
		twitterLogin = (Button)view.findViewById(R.id.twitter_id);
		btnLogout = (Button)view.findViewById(R.id.btn_setting_logout);
		
		toggleButtonSomeoneFollow = (ToggleButton) view.findViewById(R.id.togglebuttonSomeoneFollow);
		toggleButtonSomeoneComment = (ToggleButton) view.findViewById(R.id.togglebuttonSomeoneComment);
		toggleButtonUserBroadcast = (ToggleButton) view.findViewById(R.id.togglebuttonSomeoneBroadcast);
		toggleButtonUserUpload = (ToggleButton) view.findViewById(R.id.togglebuttonSomeoneUpload);
		toggleButtonOtherComment = (ToggleButton) view.findViewById(R.id.togglebuttonOtherComment);
		toggleButtonPopularBroadcast = (ToggleButton) view.findViewById(R.id.togglebuttonPopularBroadcast);
		toggleButtonPopularUpload = (ToggleButton) view.findViewById(R.id.togglebuttonPopularUpload);
		toggleButtonRelomob = (ToggleButton) view.findViewById(R.id.togglebuttonPeopleRelomob);
	
		// optBoolean yields false for a missing key, so with no saved value both shares start off.
		autoShareFB = setting.optBoolean("auto_share_fb");
		autoShareTwitter = setting.optBoolean("auto_share_twitter");
		
		SelnoroApp app = (SelnoroApp)getActivity().getApplicationContext();

		// Set by checkAllowTwitterShare just before leaving for the Twitter sign-in; seeing it
		// here turns sharing on and saves it, and clearing it makes this apply only once.
		if(app.isFromSetting()){
			app.setFromSetting(false);
			autoShareTwitter = true;
			SelnoroManager.getInstance().saveSetting(getActivity(), "auto_share_twitter", autoShareTwitter);
		}
		this.initAutoShareStatus();
	}
	
	/**
	 * Draws each row from its flag: when on, the user's name and "X" on the button (a tap turns it
	 * off); when off, the service name and "Connect". The Twitter name is the stored screen name,
	 * falling back to the user's "fullname". A NullPointerException is caught and only printed,
	 * leaving the rows as far as they got.
	 */
	private void initAutoShareStatus(){
	
		try {
			if(autoShareFB){
				txtFbUsername.setText(SelnoroManager.getInstance().getUser().optString("fullname"));
				fbLogin.setText("X");
			}else{
				fbLogin.setText("Connect");
				txtFbUsername.setText("Facebook");
			}
			
			if(autoShareTwitter){
				SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(getActivity());
				
				txtTwitterUsername.setText(pre.getString(ConstantValues.TWITTER_SCREEN_NAME, SelnoroManager.getInstance().getUser().optString("fullname")));					
				twitterLogin.setText("X");
			}else{
				twitterLogin.setText("Connect");
				txtTwitterUsername.setText("Twitter");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initializeActions() {
		super.initializeActions();

		// When off, a tap starts the permission flow and the flag is set only once it succeeds;
		// when on, a tap turns sharing off and saves it at once.
		fbLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("Share","click");
				if(autoShareFB == false){
					Log.i("Facebook","request to fb share");
					checkAllowFacebookShare();
				}else{
					Log.i("Facebook","request to off fb share");
					
					autoShareFB = false;
					SelnoroManager.getInstance().saveSetting(getActivity(), "auto_share_fb", autoShareFB);

					initAutoShareStatus();
					
				}
			}
		});
		
		// Same pattern for Twitter: off starts the token check or sign-in, on switches off and
		// saves immediately.
		twitterLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("Share","click");
				if(autoShareTwitter == false){
					checkAllowTwitterShare();
				}else{
					autoShareTwitter = false;
					SelnoroManager.getInstance().saveSetting(getActivity(), "auto_share_twitter", autoShareTwitter);

					initAutoShareStatus();
				}				
			}
		});

		btnLogout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The flag lives in the default preferences, beside the Twitter tokens.
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

				// The default of true means a missing flag is treated as logged in and written as
				// false.
				if(pref.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true)){
					SharedPreferences.Editor e = pref.edit();
					e.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
					e.commit();				
				}
				SelnoroManager.getInstance().setLoginAs(getActivity(), "");
				showLogoutDialog();
			}
		});
		
		// Each notification listener saves its toggle under its own key as soon as the state
		// changes.
		toggleButtonSomeoneFollow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SelnoroManager.getInstance().saveSetting(getActivity(), "user_follow", isChecked);
			}
		});
		
		toggleButtonSomeoneComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SelnoroManager.getInstance().saveSetting(getActivity(), "user_comment", isChecked);
			}
		});
		
		toggleButtonUserBroadcast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SelnoroManager.getInstance().saveSetting(getActivity(), "following_broadcast", isChecked);
			}
		});
		
		toggleButtonUserUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SelnoroManager.getInstance().saveSetting(getActivity(), "folowoing_upload", isChecked);
			}
		});
		
		toggleButtonOtherComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SelnoroManager.getInstance().saveSetting(getActivity(), "other_comment", isChecked);
			}
		});
		toggleButtonPopularBroadcast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SelnoroManager.getInstance().saveSetting(getActivity(), "popular_broadcast", isChecked);
			}
		});
		toggleButtonPopularUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SelnoroManager.getInstance().saveSetting(getActivity(), "popular_upload", isChecked);
			}
		});
		toggleButtonRelomob.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SelnoroManager.getInstance().saveSetting(getActivity(), "people_relomob", isChecked);
			}
		});
		
		/*load settings*/
		toggleButtonSomeoneFollow.setChecked(setting.optBoolean("user_follow"));
		toggleButtonSomeoneComment.setChecked(setting.optBoolean("user_comment"));
		toggleButtonUserBroadcast.setChecked(setting.optBoolean("following_broadcast"));
		toggleButtonUserUpload.setChecked(setting.optBoolean("folowoing_upload"));
		toggleButtonOtherComment.setChecked(setting.optBoolean("other_comment"));
		toggleButtonPopularBroadcast.setChecked(setting.optBoolean("popular_broadcast"));
		toggleButtonPopularUpload.setChecked(setting.optBoolean("popular_upload"));
		toggleButtonRelomob.setChecked(setting.optBoolean("people_relomob"));
	}
	

	/**
	 * Sets the content view on every call and binds the confirm button afresh to the shared logout
	 * listener.
	 */
	private void showLogoutDialog(){
		dialog.setContentView(R.layout.dialog_logout);		
		Button btnLogout = (Button)dialog.findViewById(R.id.btn_dialog_logout_);		
		btnLogout.setOnClickListener(onLogoutClickListener);	
		dialog.show();
	}


	/**
	 * Dismisses the dialog first, then logs out, stops push delivery and restarts at
	 * LoginActivity.
	 */
	private View.OnClickListener onLogoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissDialog();
			SelnoroManager.getInstance().logout(getActivity());
		
			getActivity().stopService(new Intent(getActivity(),PushService.class));
			
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			intent.putExtra("finish", true);
			// CLEAR_TASK with NEW_TASK removes every activity in the task, so Back cannot return
			// to the signed-in screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);	       
			startActivity(intent);
			getActivity().finish();
		}	
	};

	private void dismissDialog(){
		dialog.dismiss();
	}
}
