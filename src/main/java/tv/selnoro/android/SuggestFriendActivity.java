/*
 * Shows people the user can follow, fetched from the Selnoro backend with either the Twitter OAuth
 * token pair kept in default shared preferences or the active Facebook session token. onCreate
 * reads the Selnoro session token, starts a background connectivity check and wires the views and
 * buttons. If it is returning from the Twitter login screen, which SelnoroApp flags signal, it
 * resumes the Twitter load. Both load paths end in prepareSuggestFriends, which appends parsed
 * users to listUser, installs a new adapter and lets each row follow that user. isFromMain is set
 * only in onCreateOptionsMenu and decides the menu, the item handling, the back behaviour and
 * whether a row tap opens a profile.
 */
package tv.selnoro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.adapter.AdapterFollowFriends;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseActivity;
import tv.selnoro.android.model.Users;
import tv.selnoro.android.twitter.connect.ConstantValues;

public class SuggestFriendActivity extends BaseActivity {

	// Properties
	
	// Views
	private ListView lvSuggestFriends;
	/**
	 * In the click handlers, the source being loaded has its button shown "on" and disabled, while
	 * the other stays enabled so the user can switch sources.
	 */
	private ImageButton suggestTwitter;
	private ImageButton suggestFB;
	private ProgressBar indicator;
	
	// Libs
	private LinkedList<Users> listUser;
	/**
	 * Stays null until the first prepareSuggestFriends call. This is why prepareLoadFB wraps
	 * notifyDataSetChanged in a try/catch.
	 */
	private AdapterFollowFriends adapter;
	/**
	 * Selnoro session token taken from the user JSON in SelnoroManager. Both suggestion requests
	 * send it.
	 */
	private String token;
	/**
	 * Facebook access token. It is taken from the active session in onCreate and replaced by
	 * sessionCallback whenever a session opens.
	 */
	private String tokenFB;
	/**
	 * Set to true by sessionCallback. It is read only in onCreate, where a new instance still has
	 * it false.
	 */
	private boolean isNewFBToken = false;
	/**
	 * Becomes true only when onCreateOptionsMenu finds the app-wide fromMain flag set. A fresh
	 * instance therefore starts false until its menu is built.
	 */
	private boolean isFromMain = false;
	/**
	 * Receives the activity lifecycle calls below. Those overrides call it without a null check,
	 * so it must stay created in onCreate.
	 */
	private UiLifecycleHelper uiHelper;
	
	// Overriding
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest_friends);
		getActionBar().setTitle(R.string.manu_connect_friends);
		
		try {
			// getString throws if the user JSON has no "token". Because both reads share one try,
			// the Facebook token is then skipped too.
			token = SelnoroManager.getInstance().getUser().getString("token");
			if(!isNewFBToken && Session.getActiveSession() != null)
				tokenFB = Session.getActiveSession().getAccessToken();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		// Internet Connection check
		try {
			// The check runs on its own thread, and setup below continues without waiting for its
			// result.
			Thread threadCheckConnection = new Thread(new Runnable() {
				
				@Override
				public void run() {
					if (!Selnoro.hasInternetAccess(SuggestFriendActivity.this)) {
						Log.i("Network", "problem");
						// The dialog is shown on the UI thread, and the worker ends.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SelnoroManager.getInstance().showDialog(SuggestFriendActivity.this, "Selnoro is required internet connection", null);
							}
						});
					}
				}
			});
			threadCheckConnection.start();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Order matters: the listeners set in initializeActions use listUser, which is created in
		// initializeLibs.
		initializeViews();
		initializeLibs();
		initializeProcess();
		initializeActions();
		
		// sessionCallback is a field initialised when the instance is built, so it is already
		// non-null when passed here.
		uiHelper = new UiLifecycleHelper(this, sessionCallback);
		uiHelper.onCreate(savedInstanceState);
		
		// Coming back from the Twitter login started by this screen
		SelnoroApp selnoro = (SelnoroApp) getApplicationContext();
		// The Twitter click handler sets this flag just before finishing this screen. Clearing it
		// here stops a later recreation from loading again.
		if(selnoro.isFromSuggest()) {
			selnoro.setFromSuggest(false);
			indicator.setVisibility(View.VISIBLE);
			suggestTwitter.setBackgroundResource(R.drawable.ic_invite_twitter_on);
			suggestTwitter.setEnabled(false);
			suggestFB.setBackgroundResource(R.drawable.fb_button_off_suggest);
			suggestFB.setEnabled(true);
			
			// Carries isFromMain across the login trip. It is turned back into the fromMain flag,
			// which onCreateOptionsMenu on this new instance reads.
			if(selnoro.isSuggestFromMain()) {
				selnoro.setSuggestFromMain(false);
				selnoro.setFromMain(true);
			}
			
			loadFriendsTwitter();
		}
	}
	
	// Publics
	
	public static void toSuggestFriendsActivity(Activity ctx) {
		// No extras are passed. The new screen gets its state only from the SelnoroApp flags.
		Intent intent = new Intent(ctx, SuggestFriendActivity.class);
		ctx.startActivity(intent);
	}
	
	// Overrided
	
	@Override
	public void initializeViews() {
		lvSuggestFriends = (ListView)findViewById(R.id.lvSuggestFriends);  
		indicator = (ProgressBar) findViewById(R.id.suggest_indicator);
		suggestTwitter = (ImageButton) findViewById(R.id.btnSuggestTwitter);
		suggestFB = (ImageButton) findViewById(R.id.btnSuggestFB);
	}
	
	@Override
	public void initializeActions() {
		suggestTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.e("Button Twitter", "tapped");
				// Internet Connection check
				Thread threadCheckConnection = new Thread(new Runnable() {
					
					@Override
					public void run() {
						if (!Selnoro.hasInternetAccess(SuggestFriendActivity.this)) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Log.i("Network", "problem");
									SelnoroManager.getInstance().showDialog(SuggestFriendActivity.this, "Selnoro is required internet connection", null);
								}
							});
						}
					}
				});
				threadCheckConnection.start();
				
				// prepareSuggestFriends appends rather than replaces, so the old results must be
				// cleared before loading another source.
				if(listUser.size() > 0) {
					listUser.clear();
					adapter.notifyDataSetChanged();
				}
				suggestTwitter.setBackgroundResource(R.drawable.ic_invite_twitter_on);
				suggestTwitter.setEnabled(false);
				suggestFB.setBackgroundResource(R.drawable.fb_button_off_suggest);
				suggestFB.setEnabled(true);
				
				final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Access Token
				String access_token = pref.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				// The empty default means no token is stored, which sends the user to the login
				// branch.
				if (!access_token.equals("")) {
					indicator.setVisibility(View.VISIBLE);
					loadFriendsTwitter();
				} else {
					// No Twitter token yet: log in first, then come back here
					SelnoroApp selnoro = (SelnoroApp) getApplicationContext();
					// This instance is about to finish, so the return trip is recorded on the
					// application object that outlives it.
					selnoro.setFromSuggest(true);
					if(isFromMain)
						selnoro.setSuggestFromMain(true);
					
					Intent intent = new Intent(SuggestFriendActivity.this, TwitterOauth.class);
					// The login screen is kept out of history and recents, and this screen
					// finishes. State for the return trip goes through the SelnoroApp flags, not
					// through this instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
					finish();
				}
			}
		});
		
		suggestFB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.e("Button Facebook", "tapped");
				// Internet Connection check
				Thread threadCheckConnection = new Thread(new Runnable() {
					
					@Override
					public void run() {
						if (!Selnoro.hasInternetAccess(SuggestFriendActivity.this)) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Log.i("Network", "problem");
									SelnoroManager.getInstance().showDialog(SuggestFriendActivity.this, "Selnoro is required internet connection", null);
									
								}
							});
						}
					}
				});
				threadCheckConnection.start();
				// With no open session, openActiveSession asks the user to log in with these
				// permissions. Once the session opens, sessionCallback loads the list through
				// prepareLoadFB.
				if (!isSessionValid()) {
			        Session.openActiveSession(SuggestFriendActivity.this, true, Arrays.asList("email", "public_profile", "user_friends"), sessionCallback);
			    } else {
			    	indicator.setVisibility(View.VISIBLE);
			        if(listUser.size() > 0) {
			        	listUser.clear();
			        	adapter.notifyDataSetChanged();
			        }
					suggestFB.setBackgroundResource(R.drawable.fb_button_on_suggest);
					suggestFB.setEnabled(false);
					suggestTwitter.setBackgroundResource(R.drawable.ic_invite_twitter_off);
					suggestTwitter.setEnabled(true);
					loadFriendsFb();
			    }
			}
		});
	}
	
	/**
	 * Facebook load started from sessionCallback. It runs the same steps as the click handler's
	 * open-session branch, except that the adapter may not exist yet.
	 */
	public void prepareLoadFB() {
		indicator.setVisibility(View.VISIBLE);
		if(listUser.size() > 0)
			listUser.clear();
		
		try {
			// Before the first load the adapter is null. The resulting exception is caught and
			// only logged.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.i("ADAPTER", "NOT SET YET");
		}
		
		suggestFB.setBackgroundResource(R.drawable.fb_button_on_suggest);
		suggestFB.setEnabled(false);
		suggestTwitter.setBackgroundResource(R.drawable.ic_invite_twitter_on);
		suggestTwitter.setEnabled(true);
		loadFriendsFb();
	}
	
	@Override
	public void initializeLibs() {
		// listUser is created here so that clear and size calls in the handlers never meet null.
		super.initializeLibs();
		listUser = new LinkedList<Users>();
	}
	
	@Override
	protected void onPause() {
	  super.onPause();
	  uiHelper.onPause();
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  uiHelper.onResume();
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	}
	
	@Override
	protected void onStop() {
	  super.onStop();
	  uiHelper.onStop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Forwarding the result lets the Facebook login outcome reach the session, which in turn
	  // fires sessionCallback.
	  uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	// Privates
	
	private Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
	    	if (session != null && session.isOpened()) {
	    		isNewFBToken = true;
	    		tokenFB = session.getAccessToken();
				prepareLoadFB();
	    	}
		}
	};
	
	/**
	 * False when there is no active session or it is not open. The Facebook click handler uses
	 * this to choose between logging in and loading.
	 */
	private boolean isSessionValid() {
		Session session = Session.getActiveSession();

	    if ((session == null) || !session.isOpened()) {
	        return false;
	    }
	    return true;
	}
	
	public void loadFriendsFb() {
		
		Log.e("FB Friends", "loading suggested friends");
		// Sends the Selnoro token together with the Facebook token, which may be null if no
		// session was active when onCreate ran.
		Selnoro.loadSuggestFriendsTwo(token, tokenFB, new SelnoroResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject jsonResponse) {
				Log.i("Load Friends", jsonResponse.toString());
				// length counts top-level keys. A non-empty object is expected to carry the list
				// under "data", while {} counts as no friends.
				if(jsonResponse.length() > 0) {
					prepareSuggestFriends(jsonResponse.optJSONArray("data"));
				} else {
					indicator.setVisibility(View.GONE);
					SelnoroManager.getInstance().showDialog(SuggestFriendActivity.this, "No friends found", null);
				}
			}
			
			@Override
			public void onError(String response) {
				Log.e("Error Connect Friend FB", response);
				// A "No Content" response is reported as an empty result. Both branches re-enable
				// the Facebook button so the user can retry.
				if(response.equalsIgnoreCase("No Content")) {
					SelnoroManager.getInstance().showDialog(SuggestFriendActivity.this, "No friends found", null);
					suggestFB.setBackgroundResource(R.drawable.fb_button_off_suggest);
					suggestFB.setEnabled(true);
					indicator.setVisibility(View.GONE);
				} else {
					SelnoroManager.getInstance().showDialog(SuggestFriendActivity.this, "Something wrong, please try again later", null);
					suggestFB.setBackgroundResource(R.drawable.fb_button_off_suggest);
					suggestFB.setEnabled(true);
					indicator.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Appends one Users per array entry and then replaces the adapter. Missing fields come back as
	 * "" or 0 from the opt calls. For example, firstname "Ana" and lastname "Lee" give the name
	 * "Ana Lee", and every user starts as not followed.
	 */
	private void prepareSuggestFriends(JSONArray dataFriends) {
		for (int i = 0, len = dataFriends.length(); i < len; i++) {
			Users user = new Users();
			user.setId(dataFriends.optJSONObject(i).optString("id"));
			user.setName(dataFriends.optJSONObject(i).optString("firstname") + " " + dataFriends.optJSONObject(i).optString("lastname"));
			user.setTotalMomments(dataFriends.optJSONObject(i).optInt("sum_moment"));
			user.setTotalFollowing(dataFriends.optJSONObject(i).optInt("sum_following"));
			user.setTotalFollowers(dataFriends.optJSONObject(i).optInt("sum_follower"));
			user.setFollowing(false);
			user.setAvatar(dataFriends.optJSONObject(i).optString("avatar"));

			listUser.add(user);
		}
		
			Log.e("Facebook user add", listUser.toString());
			// A new adapter is built on each call. The follow callbacks use the adapter field, so
			// they refresh whichever adapter is current when the response arrives.
			adapter = new AdapterFollowFriends(this, listUser, new AdapterFollowFriends.FollowFriendsListener() {

				@Override
				public void onFollowClick(int position, final Users user, View view, ViewGroup parent) {
					// The session token is read again from SelnoroManager here rather than from the
					// token field. optString yields "" if it is missing.
					Selnoro.followUser(SelnoroManager.getInstance().getUser().optString("token"), 
							user.getId(), new SelnoroResponseHandler() {
								
								@Override
								public void onSuccess(JSONObject jsonResponse) {
									// The counts shown in the row are replaced with those returned
									// by the follow request.
									user.setFollowing(true);
									user.setTotalFollowers(jsonResponse.optInt("sum_follower"));
									user.setTotalFollowing(jsonResponse.optInt("sum_following"));
									user.setTotalMomments(jsonResponse.optInt("sum_moment"));
									adapter.notifyDataSetChanged();
								}
								
								@Override
								public void onError(String response) {
									Log.i("API", "follow fail: " + response);
									// On failure the user is left unchanged, and the list is just
									// redrawn.
									adapter.notifyDataSetChanged();
								}
							});
				}

			});
			
			lvSuggestFriends.setAdapter(adapter);
			
			// Row taps open a profile only in the main-menu flow. Otherwise no item listener is
			// set.
			if(isFromMain) {
				lvSuggestFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> listener, View view, int position, long id) {
						Users user = (Users) listener.getItemAtPosition(position);
						
						// The id is concatenated unquoted, so "42" gives {"user_id": 42}. If the
						// id does not parse as a JSON value, the JSONException is caught and
						// printed and no profile opens.
						final String userJson = "{\n" + "\"user_id\": "
								+ user.getId() + "}";
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(userJson);
							Intent intent = new Intent(SuggestFriendActivity.this, ViewProfileActivity.class);
							intent.putExtra("user", jsonObj.toString());
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});	
			}
		
		// The indicator is hidden only after the list is filled, even when the array was empty.
		indicator.setVisibility(View.GONE);
	}
	
	public void loadFriendsTwitter() {
		// Both values fall back to "" when missing. This method is also called from onCreate on
		// the return from login, without checking that a token was stored.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Access Token
		String access_token = prefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
		// Access Token Secret
		String access_token_secret = prefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
		
		Selnoro.loadSuggestTwitterFriendsTwo(token, access_token, access_token_secret, new SelnoroResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject jsonResponse) {
				Log.i("Result Status", jsonResponse.toString());
				if(jsonResponse.length() > 0) {
					prepareSuggestFriends(jsonResponse.optJSONArray("data"));
				} else {
					indicator.setVisibility(View.GONE);
					SelnoroManager.getInstance().showDialog(SuggestFriendActivity.this, "No friends found", null);
				}
			}
			
			@Override
			public void onError(String response) {
				// The indicator is hidden for any error, but only the two responses below show a
				// dialog and re-enable the Twitter button.
				indicator.setVisibility(View.GONE);
				Log.e("Error Twitter API", response);
				if(response.equalsIgnoreCase("No Content")) {
					SelnoroManager.getInstance().showDialog(SuggestFriendActivity.this, "No friends found", null);
					suggestTwitter.setBackgroundResource(R.drawable.ic_invite_twitter_off);
					suggestTwitter.setEnabled(true);
				}
				if(response.equalsIgnoreCase("Unauthorized")) {
					SelnoroManager.getInstance().showDialog(SuggestFriendActivity.this, "Something wrong with Twitter API" +
							"\nPlease try again later", null);
					suggestTwitter.setBackgroundResource(R.drawable.ic_invite_twitter_off);
					suggestTwitter.setEnabled(true);
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SelnoroApp selnoro = (SelnoroApp) getApplicationContext();
		// The app-wide flag is consumed here and copied into isFromMain, which later drives item
		// selection, row taps and back handling.
		if(selnoro.isFromMain()) {
			getMenuInflater().inflate(R.menu.main_activity_new, menu);
			selnoro.setFromMain(false);
			isFromMain = true;
			
			// Menu titles with leading icons
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
				MenuItem upload = menu.findItem(R.id.action_upload);
				ImageSpan iUpload = new ImageSpan(this, R.drawable.ic_menu_upload);
				SpannableString sbUpload = new SpannableString("    " + getBaseContext().getString(R.string.menu_upload));
				sbUpload.setSpan(iUpload, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sbUpload.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, sbUpload.length(), 0);
				upload.setTitle(sbUpload);
				
				MenuItem follow = menu.findItem(R.id.action_following);
				ImageSpan iFollow = new ImageSpan(this, R.drawable.ic_menu_follow);
				SpannableString sbFollow = new SpannableString("    " + getBaseContext().getString(R.string.menu_followers));
				sbFollow.setSpan(iFollow, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sbFollow.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, sbFollow.length(), 0);
				follow.setTitle(sbFollow);
				
				MenuItem invite = menu.findItem(R.id.action_invites);
				ImageSpan iInvite = new ImageSpan(this, R.drawable.ic_menu_invite);
				SpannableString sbInvite = new SpannableString("    " + getBaseContext().getString(R.string.menu_invite));
				sbInvite.setSpan(iInvite, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sbInvite.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, sbInvite.length(), 0);
				invite.setTitle(sbInvite);
				
				MenuItem setting = menu.findItem(R.id.action_settings);
				ImageSpan iSetting = new ImageSpan(this, R.drawable.ic_menu_setting);
				SpannableString sbSetting = new SpannableString("     " + getBaseContext().getString(R.string.menu_setting));
				sbSetting.setSpan(iSetting, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sbSetting.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, sbSetting.length(), 0);
				setting.setTitle(sbSetting);
				
				MenuItem popular = menu.findItem(R.id.action_popular);
				ImageSpan iPopular = new ImageSpan(this, R.drawable.ic_menu_popular);
				SpannableString sbPopular = new SpannableString("    " + getBaseContext().getString(R.string.menu_popular));
				sbPopular.setSpan(iPopular, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sbPopular.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, sbPopular.length(), 0);
				popular.setTitle(sbPopular);
				
				MenuItem connectFriend = menu.findItem(R.id.action_connect);
				ImageSpan iConnect = new ImageSpan(this, R.drawable.ic_menu_connect);
				SpannableString sbConnect = new SpannableString("    " + getBaseContext().getString(R.string.manu_connect_friends));
				sbConnect.setSpan(iConnect, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sbConnect.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, sbConnect.length(), 0);
				connectFriend.setTitle(sbConnect);
			}
			
			// The two search items in the main menu are hidden on this screen.
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_search_trigger).setVisible(false);
			
			ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
		} else {
			getMenuInflater().inflate(R.menu.menu_single_next, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		SelnoroApp selnoro = (SelnoroApp) getApplicationContext();
		int id = item.getItemId();
		
		// In the main-menu flow the items navigate to other screens. Otherwise only the single
		// "next" item is handled, and it goes on to invites.
		if(isFromMain) {
			if(id == android.R.id.home) {
		    	onBackPressed();
		    }
			else if( id == R.id.action_settings) {
	            SettingActivity.toSettingActivity(this); 
	        } else if(id == R.id.action_invites) {
        		// The app-wide flag is set before starting these two screens, as it is before this
        		// one, since menu code reads it there.
        		selnoro.setFromMain(true);
	            InviteFriendsActivity.toInviteFriendsActivity(this);
	        } else if( id == R.id.action_following) {
	            UserFollowActivity.toUserFollowActivity(this); 
	        } else if(id == R.id.action_popular) {
	        	selnoro.setFromMain(true);
	        	PopularUserActivity.toPopularActivity(this);
	        } else if(id == R.id.action_upload) {
	        	UploadActivity.toUploadActivity(this);
	        }
		} else {
			switch (id) {
			case R.id.action_next:
				InviteFriendsActivity.toInviteFriendsActivity(this);
				
				// Returning true consumes the event. Every other path falls through to the
				// superclass.
				return true;

			default:
				break;
			}
		}
		
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When the screen was opened from the main flow, finish is also called after the default
		// back handling.
		if(isFromMain) {
			finish();
		}
	}
}
