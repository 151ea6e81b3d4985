/*
 * Shows suggested friends to follow, loaded from the server with the stored Twitter OAuth token
 * pair when the Twitter-logged-in preference is set, and with the active Facebook session's token
 * otherwise. onCreate starts a background connectivity check, then finds the views, creates the
 * user list and sends the request. A success turns the response's data array into Users rows with
 * follow buttons, while an empty or No Content answer sends the user on to the invite screen. The
 * isFromMain flag, taken from the application object in onCreateOptionsMenu, selects the menu, the
 * back-key behaviour, row tapping and error handling.
 */
package tv.selnoro.android;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;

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

public class ConnectFriendsActivity extends BaseActivity{
	
	/**
	 * Becomes true only in onCreateOptionsMenu, when the application's from-main flag was set; the
	 * request callbacks, the back key and row clicks read it at the moment they run.
	 */
	private boolean isFromMain = false;
	
	private ListView lvFriends;
	private ProgressBar indicator;
	private TextView txtConnectTitle;
	private LinearLayout noContent;
	
	private AdapterFollowFriends adapter;
	
	/**
	 * Backing list handed to the adapter; prepareSuggestFriends only appends to it, and follow
	 * results change its Users in place.
	 */
	private LinkedList<Users> listUser;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_friends);
        
        getActionBar().setTitle(R.string.manu_connect_friends);
        
        try {
			// The connectivity check runs on a worker thread so it does not hold up onCreate. The
			// dialog is shown on the UI thread, and the worker ends.
			Thread chk_selnoro_connectivity = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The result only decides whether the dialog appears; the rest of onCreate
					// carries on either way.
					if (!Selnoro.hasInternetAccess(ConnectFriendsActivity.this)) {
						Log.i("Network","problem");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SelnoroManager.getInstance().showDialog(ConnectFriendsActivity.this, "Selnoro is required internet connection", null);
							}
						});
					}
				}
			});
			chk_selnoro_connectivity.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
        
        initializeViews();
        initializeLibs();
        initializeProcess();
        initializeActions();
    }
    
    @Override
    public void initializeViews() {
    	super.initializeViews();
    	
    	lvFriends = (ListView) findViewById(R.id.lvConnectedFriends);
    	indicator = (ProgressBar) findViewById(R.id.pbIndicator);
    	txtConnectTitle = (TextView) findViewById(R.id.txtConnectedFriendsTitle);
    	noContent = (LinearLayout) findViewById(R.id.friends_no_content);
    }
    
    @Override
    public void initializeLibs() {
    	super.initializeLibs();
    	
    	listUser = new LinkedList<Users>();
    }
    
    @Override
    public void initializeProcess() {
    	super.initializeProcess();
    	
    	// The indicator is hidden again only when rows are built, or on an error in main-screen
    	// mode.
    	indicator.setVisibility(View.VISIBLE);
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The Twitter branch is taken whenever this preference is true; otherwise the Facebook
		// branch reads the active session's access token.
		if (!prefs.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false)) {
			try {
				// A missing token key throws JSONException, which is caught below, so no request
				// is sent.
				String token = SelnoroManager.getInstance().getUser()
						.getString("token");
				String tokenFB = Session.getActiveSession().getAccessToken();
				
				Selnoro.loadSuggestFriendsTwo(token, tokenFB,	new SelnoroResponseHandler() {
					
					@Override
					public void onSuccess(JSONObject result) {
						Log.i("Load Friends",result.toString());
						// length() counts the keys of the response object, so only an empty
						// object, {}, is treated as no suggestions.
						if (result.length() > 0) {
							prepareSuggestFriends(result.optJSONArray("data"));
						} else {
							// Outside main-screen mode an empty answer goes straight to the invite
							// screen and closes this one; in main-screen mode nothing further
							// happens.
							if (!isFromMain) {
								InviteFriendsActivity.toInviteFriendsActivity(ConnectFriendsActivity.this);
								finish();
							}
						}
					}
					
					@Override
					public void onError(String message) {
						try {
							Log.i("Error Connect Friend FB", message);
							// In main-screen mode any error hides the spinner and shows the
							// empty-state layout; otherwise only the message No Content, in any
							// letter case, moves on to invites, and other errors leave the screen
							// unchanged.
							if (isFromMain) {
								indicator.setVisibility(View.GONE);
								noContent.setVisibility(View.VISIBLE);
								
							} else {
								if (message.equalsIgnoreCase("No Content")) {
									InviteFriendsActivity.toInviteFriendsActivity(ConnectFriendsActivity.this);
									finish();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		} else {
			try {
				// Signed in to twitter
				String accessTokenString = prefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN, "");
				String accessTokenSecret = prefs.getString(ConstantValues.PREFERENCE_TWITTER_OAUTH_TOKEN_SECRET, "");
				
				String myToken = SelnoroManager.getInstance().getUser().getString("token");
				
				// Same success and error handling as the Facebook branch, but with the Twitter
				// token and secret sent alongside the user's own token.
				Selnoro.loadSuggestTwitterFriendsTwo(myToken,
						accessTokenString, accessTokenSecret,
						new SelnoroResponseHandler() {

							@Override
							public void onSuccess(JSONObject result) {
								Log.i("Result Status", result.toString());
								
								if (result.length() > 0) {
									prepareSuggestFriends(result.optJSONArray("data"));
								} else {
									if (!isFromMain) {
										InviteFriendsActivity.toInviteFriendsActivity(ConnectFriendsActivity.this);
										finish();
									}
								}

							}

							@Override
							public void onError(String message) {
								try {
	
									Log.i("Error Twitter API", message);
									if (isFromMain) {
										indicator.setVisibility(View.GONE);
										noContent.setVisibility(View.VISIBLE);
										
									} else {
										// Unlike the Facebook branch, this comparison is
										// case-sensitive.
										if (message.equals("No Content")) {
											InviteFriendsActivity.toInviteFriendsActivity(ConnectFriendsActivity.this);
											finish();
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
	
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    	
    }

	/**
	 * Reads and then clears the application-wide from-main flag, so only the first menu creation
	 * after the flag is set inflates the full main menu; a later rebuild inflates the single
	 * next-button menu even though isFromMain stays true.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		 
		SelnoroApp appCtx = (SelnoroApp)getApplicationContext();
		if (appCtx.isFromMain()) {
			// Check if intent is from main activity
	    	// This menu is intended for action bar menu
	        getMenuInflater().inflate(R.menu.main_activity_new, menu);
	        appCtx.setFromMain(false);
	        isFromMain = true;
	        
	        // Menu item icons for API levels above 18
	        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
	        	MenuItem uploadItem = menu.findItem(R.id.action_upload);
				ImageSpan isUploadItem = new ImageSpan(this, R.drawable.ic_menu_upload);
				SpannableString ssUploadTitle = new SpannableString("    "+this.getBaseContext().getString(R.string.menu_upload));
				ssUploadTitle.setSpan(isUploadItem, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssUploadTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssUploadTitle.length(), 0);
				uploadItem.setTitle(ssUploadTitle);
				
				MenuItem followItem = menu.findItem(R.id.action_following);
				ImageSpan isFollowItem = new ImageSpan(this, R.drawable.ic_menu_follow);
				SpannableString ssFollowTitle = new SpannableString("    "+this.getBaseContext().getString(R.string.menu_followers));
				ssFollowTitle.setSpan(isFollowItem, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssFollowTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssFollowTitle.length(), 0);
				followItem.setTitle(ssFollowTitle);
				
				MenuItem inviteItem = menu.findItem(R.id.action_invites);
				ImageSpan isInviteItem = new ImageSpan(this, R.drawable.ic_menu_invite);
				SpannableString ssInviteTitle = new SpannableString("    "+this.getBaseContext().getString(R.string.menu_invite));
				ssInviteTitle.setSpan(isInviteItem, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssInviteTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssInviteTitle.length(), 0);
				inviteItem.setTitle(ssInviteTitle);
				
				MenuItem settingItem = menu.findItem(R.id.action_settings);
				ImageSpan isSettingItem = new ImageSpan(this, R.drawable.ic_menu_setting);
				// The settings title has five leading spaces where the others have four.
				SpannableString ssSettingTitle = new SpannableString("     "+this.getBaseContext().getString(R.string.menu_setting));
				ssSettingTitle.setSpan(isSettingItem, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssSettingTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssSettingTitle.length(), 0);
				settingItem.setTitle(ssSettingTitle);
				
				MenuItem popularItem = menu.findItem(R.id.action_popular);
				ImageSpan isPopularItem = new ImageSpan(this, R.drawable.ic_menu_popular);
				SpannableString ssPopularTitle = new SpannableString("    "+this.getBaseContext().getString(R.string.menu_popular));
				ssPopularTitle.setSpan(isPopularItem, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssPopularTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssPopularTitle.length(), 0);
				popularItem.setTitle(ssPopularTitle);
				
				MenuItem connectItem = menu.findItem(R.id.action_connect);
				ImageSpan isConnectItem = new ImageSpan(this, R.drawable.ic_menu_connect);
				SpannableString ssConnectTitle = new SpannableString("    "+this.getBaseContext().getString(R.string.manu_connect_friends));
				ssConnectTitle.setSpan(isConnectItem, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssConnectTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, ssConnectTitle.length(), 0);
				connectItem.setTitle(ssConnectTitle);
	        }
	        
	        // Search items from the shared main menu are hidden on this screen.
	        menu.findItem(R.id.action_search).setVisible(false);
	        menu.findItem(R.id.action_search_trigger).setVisible(false);
	        
	        final ActionBar bar = getActionBar();
			if (bar != null) {
				bar.setDisplayHomeAsUpEnabled(true); // show back button
			}
			
		} else {
			// This menu is intended for action bar navigation
	        getMenuInflater().inflate(R.menu.menu_single_next, menu);
		}
    	
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * In main-screen mode every item is also passed to the base class after the switch, and its
     * result is returned; invites and popular set the application's from-main flag before opening
     * their screens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	SelnoroApp appCtx = (SelnoroApp)getApplicationContext();
    	
    	if (isFromMain) {
    		// Handle item selection, then let the base class handle it as well
            switch (item.getItemId()) {
            case android.R.id.home:  // handle back button
            	onBackPressed();
                break;
            case R.id.action_settings:
                SettingActivity.toSettingActivity(this);
                break;
            case R.id.action_invites:
            	appCtx.setFromMain(true);
                InviteFriendsActivity.toInviteFriendsActivity(this);
                break;
            case R.id.action_following:
                UserFollowActivity.toUserFollowActivity(this);
                break;
            case R.id.action_popular:
                appCtx.setFromMain(true);
                PopularUserActivity.toPopularActivity(this);
                break;
            case R.id.action_upload:
                UploadActivity.toUploadActivity(this);
                break;
            default:
                break;
            }
            return super.onOptionsItemSelected(item);
    	} else {
    		// Handle navigation selection
        	switch (item.getItemId()) {
            // Next opens the invite screen and consumes the click without finishing this activity.
            case R.id.action_next:
            	InviteFriendsActivity.toInviteFriendsActivity(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        	}
		}
    }
    
    /**
     * Starts this screen with a plain intent; whether it runs in main-screen mode depends on the
     * application's flag when its menu is created.
     */
    public static void toConnectFriendsActivity(Activity activity) {
		Intent intent = new Intent(activity, ConnectFriendsActivity.class);
		activity.startActivity(intent);
	}
    
	/**
	 * Turns each object in the array into a Users entry, builds a new adapter over listUser,
	 * attaches it, then hides the indicator. Missing keys fall back to optString's empty string
	 * and optInt's 0, so an entry with only firstname Ann gets the name "Ann " and zero counts.
	 * Every suggestion starts as not followed.
	 */
	private void prepareSuggestFriends(JSONArray listSuggest) {
		int total = listSuggest.length();
		Log.e("List Users", listSuggest.toString());
		for (int i = 0; i < total; i++) {
			Users user = new Users();
			user.setId(listSuggest.optJSONObject(i).optString("id"));
			user.setName(listSuggest.optJSONObject(i).optString("firstname") +" "+ 
					listSuggest.optJSONObject(i).optString("lastname"));
			user.setTotalMomments(listSuggest.optJSONObject(i).optInt("sum_moment"));
			user.setTotalFollowing(listSuggest.optJSONObject(i).optInt("sum_following"));
			user.setTotalFollowers(listSuggest.optJSONObject(i).optInt("sum_follower"));
			user.setFollowing(false);
			
			user.setAvatar(listSuggest.optJSONObject(i).optString("avatar"));
			
			listUser.add(user);
		}
		Log.e("Facebook user add", listUser.toString());
		adapter = new AdapterFollowFriends(this, listUser, new tv.selnoro.android.adapter.AdapterFollowFriends.FollowFriendsListener() {
			
			@Override
			public void onFollowClick(int position, final Users user, View v, ViewGroup parent) {
				Button btnTemp = (Button) v;
				// The button shows the following state before the server answers; on error only
				// the list is refreshed, and the user's following flag stays false.
				btnTemp.setBackgroundResource(R.drawable.following_button);
				
				Selnoro.followUser(SelnoroManager.getInstance().getUser().optString("token"),
						user.getId(), new SelnoroResponseHandler() {
							
							@Override
							public void onSuccess(JSONObject result) {
								// The response's counts replace the user's own; any missing key
								// gives 0.
								user.setFollowing(true);
								user.setTotalFollowers(result.optInt("sum_follower"));
								user.setTotalFollowing(result.optInt("sum_following"));
								user.setTotalMomments(result.optInt("sum_moment"));
								
								adapter.notifyDataSetChanged();
							}
							
							@Override
							public void onError(String message) {
								Log.i("API", "follow fail: "+message);
								adapter.notifyDataSetChanged();
							}
						});
			}
		});
		
		lvFriends.setAdapter(adapter);
		// Row taps open a profile only in main-screen mode.
		if (isFromMain) {
			lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Users mUser = (Users) parent.getItemAtPosition(position);
					// Builds a JSON object holding only user_id from the raw id text, so id 42
					// gives {"user_id": 42}, which is passed on as a string extra.
					String strUser = "{\n\"user_id\": "+mUser.getId()+"}";
					try {
						JSONObject user = new JSONObject(strUser);
						Intent i = new Intent(ConnectFriendsActivity.this,ViewProfileActivity.class);
						i.putExtra("user", user.toString());
						startActivity(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
		}
		
		indicator.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside main-screen mode the back key only shows the invite dialog and is consumed, so
		// it does not leave this screen; in main-screen mode the activity finishes and false is
		// returned.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (!isFromMain) {
				showInviteAlert();
				return true;
			} else {
				finish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Dialog without a title bar whose button only dismisses it; the activity stays open.
	 */
	private void showInviteAlert() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_invite_friends);
		
		Button btnOk = (Button) dialog.findViewById(R.id.btn_dialog_invite_);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
}
