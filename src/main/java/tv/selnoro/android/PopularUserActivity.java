/*
 * Lists popular users fetched from the server and lets the viewer follow them from the list.
 * onCreate restores the saved flag and then calls the initialize steps in order: views, the
 * backing list, the loading work and actions. Loading starts an internet check on a worker thread
 * and requests the users. On success it fills listUser and attaches an AdapterPopularUser whose
 * follow callback calls Selnoro.followUser and writes the new counts back into the row. The menu
 * depends on isFromMain, which comes from the app-wide fromMain flag or the saved state. With it
 * set, the screen shows the main menu and opens profiles on row tap. Otherwise it shows a single
 * "next" action that starts MainActivityNew in a fresh task.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.adapter.AdapterPopularUser;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseActivity;

public class PopularUserActivity extends BaseActivity {
	private static final String TAG = "PopularUserActivity";
	private ListView lvPopularUser;
	private ProgressBar indicator;
	/**
	 * Backing rows for the adapter, one JSON object per user, filled once by the load response.
	 */
	private ArrayList<JSONObject> listUser;
	private AdapterPopularUser adapterPopularUser;
	/**
	 * Copied from SelnoroApp.isFromMain in onCreateOptionsMenu, and kept across a recreation. It
	 * stays false until the menu is built.
	 */
	private boolean isFromMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popular_user);
		// Restores the flag a recreation saved in onSaveInstanceState; on a first start it stays
		// false until the menu is built.
		isFromMain = savedInstanceState != null && savedInstanceState.getBoolean("isFromMain");

		getActionBar().setTitle(R.string.menu_popular);
		// Views must exist before initializeProcess, which shows the indicator, and listUser must
		// exist before the load response adds to it, hence this order.
		initializeViews();
		initializeLibs();
		initializeProcess();
		initializeActions();
	}
	@Override
	public void initializeViews() {
		super.initializeViews();
		indicator = (ProgressBar) findViewById(R.id.pbIndicator);
		lvPopularUser = (ListView) findViewById(R.id.lvPopularUser);
	}

	@Override
	public void initializeLibs() {
		super.initializeLibs();
		listUser = new ArrayList<JSONObject>();

	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();
		indicator.setVisibility(View.VISIBLE);

		try {
			// The connectivity check runs on its own thread and only posts a dialog back to the UI
			// thread; it does not stop the request below, which is sent at once.
			Thread checkInternet = new Thread(new Runnable() {

				public void run() {
					if (!Selnoro.hasInternetAccess(PopularUserActivity.this)) {
						runOnUiThread(new Runnable() {

							public void run() {
								SelnoroManager.getInstance().showDialog(
										PopularUserActivity.this,
										"Selnoro is required internet connection",
										null);

							}
						});

					}

				}
			});

			checkInternet.start();
			String mAuth = SelnoroManager.getInstance().getUser()
					.optString("token");
			// Results arrive through the handler: onSuccess fills the list, and onError only hides
			// the indicator, leaving the list empty.
			Selnoro.loadPopularUsers(
					mAuth,
					new SelnoroResponseHandler() {

						@Override
						public void onSuccess(JSONObject jo) {
							try {

								indicator.setVisibility(View.GONE);
								// If the response has no "data" array, ja is null, the exception
								// is caught below, and the screen stays empty with the indicator
								// hidden.
								JSONArray ja = jo.optJSONArray("data");

								int cnt = ja.length();
								// An empty array attaches no adapter at all.
								if (cnt > 0) {
									for (int i = 0; i < cnt; i++) {
										listUser.add(ja.optJSONObject(i));
									}
									adapterPopularUser = new AdapterPopularUser(
											PopularUserActivity.this,
											0,
											listUser,
											new AdapterPopularUser.PopularUserListener() {

												public void onFollowClick(
														int whichRow,
														final JSONObject jObj,
														View button,
														ViewGroup parent) {
													indicator
															.setVisibility(View.VISIBLE);
													// The button switches to the following look and is
													// disabled before the request returns, so repeated
													// taps don't send a second follow.
													Button followButton = (Button) button;
													followButton.setBackgroundResource(R.drawable.following_button);
													followButton.setEnabled(false);

													String mAuth = SelnoroManager
															.getInstance()
															.getUser()
															.optString("token");
													String targetID = jObj
															.optString("user_id");
													Selnoro.followUser(
															mAuth,
															targetID,
															new SelnoroResponseHandler() {

																@Override
																public void onSuccess(
																		JSONObject jo) {
																	indicator
																			.setVisibility(View.GONE);
																	try {
																		// Storing is_following and the new counts in the
																		// same JSONObject the adapter holds lets
																		// notifyDataSetChanged redraw the row from it.
																		jObj.put(
																				"is_following",
																				"1");
																		jObj.put(
																				"sum_following",
																				jo.optString("sum_following"));
																		jObj.put(
																				"sum_follower",
																				jo.optString("sum_follower"));
																		jObj.put(
																				"sum_moment",
																				jo.optString("sum_moment"));

																		adapterPopularUser
																				.notifyDataSetChanged();
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}

																@Override
																public void onError(
																		String e) {
																	Log.i("API",
																			"follow fail: "
																					+ e);
																	indicator
																			.setVisibility(View.GONE);
																	// On failure the row data is left as it was and the
																	// rows are only redrawn.
																	adapterPopularUser
																			.notifyDataSetChanged();
																}
															});

												}
											});

									lvPopularUser.setAdapter(adapterPopularUser);
								
									// This is read when the response arrives, so row taps open
									// profiles only if onCreateOptionsMenu or the saved state has
									// already set the flag by then.
									if(isFromMain){
										lvPopularUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position, long id) {
												
												// getItemAtPosition returns the adapter's row, a
												// JSONObject from listUser; its text becomes the
												// "user" extra for the profile screen.
												JSONObject jObj = (JSONObject) parent.getItemAtPosition(position);
												Log.e(TAG, jObj.toString());
												
												Intent intent = new Intent(PopularUserActivity.this, ViewProfileActivity.class);
												intent.putExtra("user",jObj.toString());
												startActivity(intent);
											}
										});
									}
								}
								

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(String e) {
							indicator.setVisibility(View.GONE);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();

		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();

        // Either source selects the main menu: the app flag from the launching screen, or this
        // screen's own flag after a recreation or a menu rebuild.
        if (selnoroApp.isFromMain() || isFromMain) {
            getMenuInflater().inflate(R.menu.main_activity_new, menu);
            // Clearing the app flag consumes it so later screens don't inherit it; copying it into
            // isFromMain keeps this screen's menu stable when rebuilt.
            selnoroApp.setFromMain(false);
            isFromMain = true;

            // set icon and text colour of the main_activity_new items
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                MenuItem menuUpload = menu.findItem(R.id.action_upload);
                ImageSpan iconUpload = new ImageSpan(this, R.drawable.ic_menu_upload);
                // Four spaces, the first replaced by the icon span below and the rest padding it
                // from the text; settings uses five.
                SpannableString titleUpload = new SpannableString("    " + getBaseContext().getString(R.string.menu_upload));
                titleUpload.setSpan(iconUpload, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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

            MenuItem menuItemSearch = menu.findItem(R.id.action_search);
            menuItemSearch.setVisible(false);
            MenuItem menuItemSearchTri = menu.findItem(R.id.action_search_trigger);
            menuItemSearchTri.setVisible(false);

            ActionBar mActionBar = getActionBar();
            if(mActionBar != null){
                // Up navigation is turned on only in this mode; onOptionsItemSelected maps home to
                // Back.
                mActionBar.setDisplayHomeAsUpEnabled(true);

            }
        } else {
            // Without the flag this screen is a step in a sequence, and the single menu offers the
            // "next" action handled below.
            getMenuInflater().inflate(R.menu.menu_single_next, menu);

        }

		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the mode after a recreation, when the app flag has already
		// been cleared.
		outState.putBoolean("isFromMain", isFromMain);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();
				
		int id = item.getItemId();
		// Menu ids are handled only by the mode that inflated them; popular has no branch because
		// this is that screen.
		if (isFromMain) {
			if(id == android.R.id.home){
	            this.onBackPressed();

	        }else if (id == R.id.action_settings) {
	            SettingActivity.toSettingActivity(this);


	        }else if (id == R.id.action_invites) {
	            // As in the other screens, fromMain is set so the next screen shows the main menu
	            // too.
	            selnoroApp.setFromMain(true);
	            InviteFriendsActivity.toInviteFriendsActivity(this);

	        }else if (id == R.id.action_following) {
	            UserFollowActivity.toUserFollowActivity(this);

	        } else if (id == R.id.action_connect) {
	            selnoroApp.setFromMain(true);
	            SuggestFriendActivity.toSuggestFriendsActivity(this);

	        }else if (id== R.id.action_upload) {
	            UploadActivity.toUploadActivity(this);
	        }
		}
		else {
			switch (item.getItemId()) {

			case R.id.action_next:
				Intent intent = new Intent(PopularUserActivity.this, MainActivityNew.class);
				// NEW_TASK with CLEAR_TASK discards the whole back stack, so Back from
				// MainActivityNew does not return here; finish ends this instance at once.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        startActivity(intent);
		        PopularUserActivity.this.finish();
				// Returning true marks the item handled and skips the superclass.
				return true;
		
			}
			
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the screen with no extras; the caller chooses the menu mode by setting SelnoroApp's
	 * fromMain first.
	 */
	public static void toPopularActivity(Activity activity) {
		activity.startActivity(new Intent(activity, PopularUserActivity.class));
	}

}
