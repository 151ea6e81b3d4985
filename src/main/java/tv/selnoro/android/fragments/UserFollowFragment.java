/*
 * Shows a pull-to-refresh list of the signed-in user's followers or of the users they follow,
 * switching between the two with a pair of tab buttons. onCreateView reads the token and user id
 * from the SelnoroManager user into static fields, then onActivityCreated opens the follower tab
 * and wires the click handlers. Each tab switch builds a fresh adapter over its own list and
 * requests a first page with cursor "0"; the shared response handlers append rows, store the next
 * cursor and set the pull mode. Pulling from the end requests the next page for the tab that
 * isFollower marks, while follow and unfollow taps update or remove a row once the server answers.
 */
package tv.selnoro.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.R;
import tv.selnoro.android.ViewProfileActivity;
import tv.selnoro.android.adapter.AdapterUserFollower;
import tv.selnoro.android.adapter.AdapterUserFollower.UserFollowerListener;
import tv.selnoro.android.adapter.AdapterUserFollowing;
import tv.selnoro.android.adapter.AdapterUserFollowing.UserFollowingListener;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseFragment;

public class UserFollowFragment extends BaseFragment {
	public static String TAG = "UserFollowFragment";
	/**
	 * True only between onResume and the next onPause, onStop or onDestroy; the follower tab's
	 * connectivity check shows its dialog only while this is true.
	 */
	private boolean visible = false;
	/**
	 * Paging cursors from the last non-empty response of each list; the next cursor is sent with
	 * the following page request when the user pulls from the end.
	 */
	String nextCursorFollower;
	String currentCursorFollower;
	String nextCursorFollowing;
	String currentCursorFollowing;
	/**
	 * button untuk show list follower
	 * 
	 * */
	private Button btnFollower;

	/**
	 * button untuk show list following
	 * 
	 * */
	private Button btnFollowing;

	/**
	 * Pull To Refresh ListView
	 * 
	 * */
	private PullToRefreshListView listUsers;

	/**
	 * User Follower ListView adapter
	 * 
	 * */
	private AdapterUserFollower adapterFollower;

	/**
	 * User Following ListView adapter
	 * 
	 * */
	private AdapterUserFollowing adapterFollowing;

	/**
	 * List of user following
	 * 
	 * */
	private ArrayList<JSONObject> followings;

	/**
	 * List of user followers
	 * 
	 * */
	private ArrayList<JSONObject> followers;

	/**
	 * Progressing bar indicaor untuk selama request api ke server
	 * 
	 * */
	private ProgressBar indicator;

	/**
	 * User access token
	 * 
	 * */
	public static String token;

	/**
	 * User id
	 * 
	 * */
	public static String userID;

	/**
	 * Untuk mengecek apakah yang ditampilkan list follower atau following
	 * 
	 * */
	private boolean isFollower;

	/**
	 * Layout made visible when a response reports a total of zero for the shown list, and hidden
	 * again when a page with rows arrives.
	 */
	private LinearLayout followNoContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_follow, container,
				false);

		initializeViews(view);

		try {
			// The static token and userID are overwritten on every view creation; if getString
			// throws, whichever of them was not yet set keeps its previous value, or null on first
			// creation, and later requests use that value.
			token = SelnoroManager.getInstance().getUser().getString("token");
			userID = SelnoroManager.getInstance().getUser().getString("user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so the views, lists and credentials already exist when the
		// first follower page is requested and the listeners are attached.
		initializeProcess();
		initializeActions();
	}

	/**
	 * untuk mengatur inisiasi view / layout
	 * 
	 * @see #initializeActions()
	 * */
	@Override
	public void initializeViews(View view) {
		super.initializeViews(view);

		setHasOptionsMenu(true);

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		// These two lists are handed to the adapters built in the show methods, and the response
		// handlers add rows here before notifying the adapter.
		followers = new ArrayList<JSONObject>();
		followings = new ArrayList<JSONObject>();

		indicator = (ProgressBar) view.findViewById(R.id.pb_indicator_follow);

		btnFollower = (Button) view.findViewById(R.id.btn_user_follow_follower);

		btnFollowing = (Button) view
				.findViewById(R.id.btn_user_follow_following);
		followNoContent = (LinearLayout)view.findViewById(R.id.follow_no_content);

		listUsers = (PullToRefreshListView) view.findViewById(R.id.lv_users);
		listUsers.setOnRefreshListener(pullToRefreshListener);
		// Pulling starts disabled; the load handlers switch to PULL_FROM_END only after a page
		// with rows, and back to manual on an empty result or an error.
		listUsers.setMode(Mode.MANUAL_REFRESH_ONLY);

	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();

		showFollowerList();
	}

	/**
	 * Untuk mengatur actions pada component yang cuman bisa di tap, lebih
	 * cenderung ke onclick
	 * */
	@Override
	public void initializeActions() {
		super.initializeActions();

		btnFollower.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				indicator.setVisibility(View.VISIBLE);

				// The list is emptied before reloading because the response handler only appends,
				// so without this the first page would be added after the old rows.
				int followerLength = followers.size();
				if (followerLength > 0)
					followers.clear();

				showFollowerList();
			}
		});

		btnFollowing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				indicator.setVisibility(View.VISIBLE);

				int followingLength = followings.size();
				if (followingLength > 0)
					followings.clear();

				showFollowingList();
			}
		});

		listUsers.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				try {
					// The clicked row's JSONObject is sent to the profile screen as a string under
					// the "user" extra; any failure, including a failed cast, is only printed.
					JSONObject user = (JSONObject) adapterView
							.getItemAtPosition(i);

					Intent userProfile = new Intent(getActivity(),
							ViewProfileActivity.class);

					userProfile.putExtra("user", user.toString());

					startActivity(userProfile);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Untuk menampilkan list follower
	 * 
	 * @see #showFollowingList()
	 * */
	private void showFollowerList() {
		Log.i("Button Follower", "tapped");
		// The worker keeps this activity: getActivity() is null once the user has left.
		final Activity activity = getActivity();
		// The connectivity check runs on a separate thread and posts its dialog back with
		// runOnUiThread; the tab switch below carries on without waiting for it.
		new Thread(new Runnable() {

			@Override
			public void run() {
					if (visible && !Selnoro.hasInternetAccess(activity)) {
						activity.runOnUiThread(new Runnable() {
			
							@Override
							public void run() {
								SelnoroManager.getInstance().showDialog(
										activity,
										"Selnoro is required internet connection",
										null);
							}
						});
	
					}
	
			}
		}).start();
		// Disabling the active tab's button stops a second tap from reloading the list that is
		// already shown.
		btnFollower.setBackgroundResource(R.drawable.tab_on_category);
		btnFollower.setEnabled(false);

		btnFollowing.setBackgroundResource(R.drawable.tab_off_category);
		btnFollowing.setEnabled(true);

		if (!isFollower) {
			isFollower = true;
		}

		// for notified the adapter is already exist
		try {
			// adapterFollowing is null until the following tab has been shown once, so the
			// resulting exception is caught and only logged.
			adapterFollowing.notifyDataSetChanged();
		} catch (Exception e) {
			Log.i("ADAPTER", "NOT SET YET");
		}

		/**
		 * Mengenerate user follower list dapat dilihat pada
		 * {@link #followersFirstHandler}
		 * */
		Selnoro.loadFollowers(userID, token, "0", followersFirstHandler);

		// init adapter
		adapterFollower = new AdapterUserFollower(getActivity(), 0, followers,
				new UserFollowerListener() {

					@Override
					public void onFollowClick(int position,
							final JSONObject user, View v, ViewGroup parent) {

						Button button = (Button) v;

						indicator.setVisibility(View.VISIBLE);

						// optInt gives 0 when is_following is missing or not numeric, so such rows
						// take the follow branch; the success handlers store "1" or "0" as
						// strings, which optInt reads back as 1 or 0, so the next tap on the same
						// row takes the opposite branch.
						if (user.optInt("is_following") == 0) {

							Log.i("follower", user.toString());
							// The button image changes at once, before the server answers; onError
							// only hides the indicator and leaves the image and the row data as
							// they are.
							button.setBackgroundResource(R.drawable.following_button);

							String newUserID = user.optString("user_id");

							Selnoro.followUser(token, newUserID,
									new SelnoroResponseHandler() {

										@Override
										public void onError(String message) {

											indicator.setVisibility(View.GONE);

											Log.i("Error Follow", message);
										}

										@Override
										public void onSuccess(
												JSONObject jsonResult) {
											indicator.setVisibility(View.GONE);

											Log.i("success Follow",
													jsonResult.toString());

											try {
												// Writing into the row object itself updates the
												// entry the adapter shows; optString puts "" for any
												// count missing from the response.
												user.put("is_following", "1");
												user.put("sum_following",
														jsonResult
																.optString("sum_following"));
												user.put("sum_follower",
														jsonResult
																.optString("sum_follower"));
												user.put("sum_moment",
														jsonResult
																.optString("sum_moment"));
												
												adapterFollower.notifyDataSetChanged();
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									});

						} else {

							Log.i("follower", "request unfollow");
							button.setBackgroundResource(R.drawable.follow_button);
							String newUserID = user.optString("user_id");

							Selnoro.unFollowUser(token, newUserID,
									new SelnoroResponseHandler() {

										@Override
										public void onError(String message) {

											indicator.setVisibility(View.GONE);

											Log.i("Error Unfollow", message);
										}

										@Override
										public void onSuccess(
												JSONObject jsonResult) {
											indicator.setVisibility(View.GONE);

											Log.i("success Unfollow",
													jsonResult.toString());

											try {
												user.put("is_following", "0");
												user.put("sum_following",
														jsonResult
																.optString("sum_following"));
												user.put("sum_follower",
														jsonResult
																.optString("sum_follower"));
												user.put("sum_moment",
														jsonResult
																.optString("sum_moment"));
												
												adapterFollower.notifyDataSetChanged();
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									});

						}

					}
				});

		// A new adapter replaces the previous one on every switch to this tab; its listener closes
		// over each row's JSONObject, so server replies change that exact entry.
		listUsers.setAdapter(adapterFollower);

	}

	/**
	 * Untuk menampilkan list following
	 * 
	 * @see #showFollowerList()
	 * */
	private void showFollowingList() {
		Log.i("Button Following", "tapped");
		// The worker keeps this activity: getActivity() is null once the user has left.
		final Activity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
					// Unlike the follower tab, this check shows its dialog whatever the value of
					// visible.
					if (!Selnoro.hasInternetAccess(activity)) {
						activity.runOnUiThread(new Runnable() {
			
							@Override
							public void run() {
								SelnoroManager.getInstance().showDialog(
										activity,
										"Selnoro is required internet connection",
										null);
							}
						});
	
					}
	
			}
		}).start();
		btnFollowing.setBackgroundResource(R.drawable.tab_on_category);
		btnFollowing.setEnabled(false);

		btnFollower.setBackgroundResource(R.drawable.tab_off_category);
		btnFollower.setEnabled(true);

		// isFollower tells the pull-to-refresh listener to page through followings rather than
		// followers.
		if (isFollower) {
			isFollower = false;
		}

		// for notified the adapter is already exist
		try {
			adapterFollower.notifyDataSetChanged();
		} catch (Exception e) {
			Log.i("ADAPTER", "NOT SET YET");
		}

		// Generate User followed list
		Selnoro.loadFollowings(userID, token, "0",
				followingsHandler);

		adapterFollowing = new AdapterUserFollowing(getActivity(), 0,
				followings, new UserFollowingListener() {

					@Override
					public void onFollowClick(int position,
							final JSONObject user, View v, ViewGroup parent) {

						// Every tap in this list is an unfollow; on success the row is removed
						// through the adapter and the list redrawn, while on error only the
						// indicator is hidden.
						indicator.setVisibility(View.VISIBLE);
						String userIDNew = user.optString("user_id");

						Selnoro.unFollowUser(token, userIDNew,
								new SelnoroResponseHandler() {

									@Override
									public void onError(String message) {

										indicator.setVisibility(View.GONE);

										Log.i("Error Unfollow", message);
									}

									@Override
									public void onSuccess(JSONObject jsonResult) {
										indicator.setVisibility(View.GONE);

										Log.i("success", "Unfollow");

										adapterFollowing.remove(user);
										adapterFollowing.notifyDataSetChanged();
									}
								});

					}
				});

		listUsers.setAdapter(adapterFollowing);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		visible = false;
		Log.e(TAG, "onDestroy");
		// Asks Selnoro to cancel its requests so that pending loads are dropped when the fragment
		// goes away.
		Selnoro.cancelRequest();
	
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
		// Set after super.onResume, so the follower tab's connectivity dialog is allowed only once
		// the fragment has resumed.
		visible = true;
	}

	@Override
	public void onStop() {
		Log.e(TAG, "onStop");
		visible = false;
		super.onStop();
	}

	@Override
	public void onPause() {
		Log.e(TAG, "onPause");
		visible = false;
		super.onPause();
	}

	/**
	 * Untuk generete user follower list
	 * 
	 * */
	private SelnoroResponseHandler followersFirstHandler = new SelnoroResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonResult) {

			indicator.setVisibility(View.GONE);

			int total = 0;
			JSONObject allFollowers;
			allFollowers = jsonResult.optJSONObject("data");
			// A sum_follower of 0, or a value optInt cannot read as a number, is treated as an
			// empty result: the no-content layout is shown and pulling for more pages is turned
			// off.
			if(allFollowers.optInt("sum_follower") == 0) {
				Log.e("Follower", "null");
				try {
					adapterFollowing.clear();
				} catch (Exception e) {
					Log.e("ADAPTER", "NOT SET YET");
				}
				followNoContent.setVisibility(View.VISIBLE);
				listUsers.setMode(Mode.MANUAL_REFRESH_ONLY);
				listUsers.onRefreshComplete();
			}else{
				// A page with rows is appended and its cursors stored; for example, a first page
				// of 20 users with cursor_next "c2" leaves 20 rows, and the next pull sends "c2"
				// and appends the page it returns after those 20.
				JSONArray followersTemp = allFollowers.optJSONArray("output");
				total = followersTemp.length();
				currentCursorFollower = allFollowers.optString("cursor_current");
				nextCursorFollower = allFollowers.optString("cursor_next");
				followNoContent.setVisibility(View.GONE);
				listUsers.setMode(Mode.PULL_FROM_END);
				
				for (int i = 0; i < total; i++) {
					followers.add(followersTemp.optJSONObject(i));
				}
				
				// Notifies whichever follower adapter is current; the refresh spinner is finished
				// only after the rows are added.
				adapterFollower.notifyDataSetChanged();
				
				listUsers.onRefreshComplete();
			}
			

		}

		@Override
		public void onError(String message) {
			Log.e("Error", message);

			// The message is compared ignoring case; whatever it says, the indicator is hidden,
			// pulling is turned off and any running refresh is finished.
			if (message.equalsIgnoreCase("No Content")) {
				try {
					adapterFollowing.clear();
				} catch (Exception e) {
					Log.i("ADAPTER", "NOT SET YET");
				}
			}
			indicator.setVisibility(View.GONE);
			
			listUsers.setMode(Mode.MANUAL_REFRESH_ONLY);
			listUsers.onRefreshComplete();
		}
	};
	
	/**
	 * Untuk generete user following list
	 * 
	 * */
	private SelnoroResponseHandler followingsHandler = new SelnoroResponseHandler() {

		@Override
		public void onSuccess(JSONObject jsonResult) {

			indicator.setVisibility(View.GONE);

			int total = 0;
			JSONObject allFollowings;
			allFollowings = jsonResult.optJSONObject("data");
			// Same rule as the follower handler, using sum_following: zero shows the no-content
			// layout and stops paging.
			if(allFollowings.optInt("sum_following") == 0) {
				Log.e("Follower", "null");
				try {
					adapterFollowing.clear();
				} catch (Exception e) {
					Log.e("ADAPTER", "NOT SET YET");
				}
				
				followNoContent.setVisibility(View.VISIBLE);
				listUsers.setMode(Mode.MANUAL_REFRESH_ONLY);
				listUsers.onRefreshComplete();
			}else{
				// Appends the page to followings and stores its cursors, so each pull extends the
				// list rather than replacing it.
				JSONArray followingsTemp = allFollowings.optJSONArray("output");
				total = followingsTemp.length();
				currentCursorFollowing = allFollowings.optString("cursor_current");
				nextCursorFollowing = allFollowings.optString("cursor_next");
				followNoContent.setVisibility(View.GONE);
				listUsers.setMode(Mode.PULL_FROM_END);
				
				for (int i = 0; i < total; i++) {
					followings.add(followingsTemp.optJSONObject(i));
				}
				
				adapterFollowing.notifyDataSetChanged();
				
				listUsers.onRefreshComplete();
			}
			

		}

		@Override
		public void onError(String message) {
			Log.e("Error", message);

			// Like the follower handler, only a "No Content" message (any case) clears a list, and
			// every error ends the refresh and turns pulling off.
			if (message.equalsIgnoreCase("No Content")) {
				try {
					adapterFollower.clear();
				} catch (Exception e) {
					Log.i("ADAPTER", "NOT SET YET");
				}
			}
			indicator.setVisibility(View.GONE);

			listUsers.setMode(Mode.MANUAL_REFRESH_ONLY);
			listUsers.onRefreshComplete();
		}
	};

	private PullToRefreshBase.OnRefreshListener pullToRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			// Pulling is enabled only after a page with rows arrives, and that page also stored
			// the next cursor read here; isFollower picks both the cursor and the handler, and
			// both handlers append to the shown list.
			if (isFollower) {
				Selnoro.loadFollowers(userID, token, nextCursorFollower,
						followersFirstHandler);
				Log.e("Follower", "SCROLLED");
			} else {
				Selnoro.loadFollowings(userID, token, nextCursorFollowing,
						followingsHandler);
				Log.e("Following", "SCROLLED");

			}
		}
	};

}
