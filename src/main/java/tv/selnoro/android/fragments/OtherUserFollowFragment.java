/*
 * Shows another user's followers or followings in one pull-to-refresh list, switched by two tab
 * buttons, and lets the viewer follow or unfollow each listed user. The lifecycle callbacks read
 * the token and target user ID, bind the views, load the follower tab first and then attach the
 * click listeners. Each tab request goes through a shared response handler that appends the
 * returned page to that tab's list and stores the paging cursors. Pulling at the list end asks for
 * the next page with the stored cursor. The isFollower and isFirstLoad flags are shared between
 * the tabs, the handlers and the refresh listener.
 */
package tv.selnoro.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.R;
import tv.selnoro.android.ViewProfileActivity;
import tv.selnoro.android.adapter.AdapterUserFollower;
import tv.selnoro.android.adapter.AdapterUserFollowing;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseFragment;

public class OtherUserFollowFragment extends BaseFragment {
	private Button btnFollower,btnFollowing;
	private PullToRefreshListView listUsers;
	/**
	 * token comes from the signed-in user held by SelnoroManager, and userID is the profile being
	 * viewed; both are set in onCreateView before any request is sent.
	 */
	String token,userID;
	/**
	 * Tells the refresh listener which endpoint and cursor to use; showFollowerList sets it and
	 * showFollowingList clears it.
	 */
	private boolean isFollower;
	/**
	 * Paging cursors copied from each response's "cursor_current" and "cursor_next"; only the next
	 * cursor is sent back, on a pull from the end.
	 */
	String nextCursorFollowing,currentCursorFollowing;
	String nextCursorFollower,currentCursorFollower;
	/**
	 * Backing lists shared with the adapters, which are rebuilt on every tab switch around these
	 * same list objects.
	 */
	private ArrayList<JSONObject> followers,followings;
	private AdapterUserFollower adapterFollower;
	private AdapterUserFollowing adapterFollowing;
	private ProgressBar indicator;
	/**
	 * True after a tab is (re)selected and false after a pull-to-refresh, so the empty-state view
	 * appears only when the first page of a tab is empty.
	 */
	private boolean isFirstLoad;
	private LinearLayout followNoContent;

	/**
	 * Appends one page of followings: it reads data.output as the rows and data.cursor_* as the
	 * cursors, so a response without "data" or "output" would throw here.
	 */
	private SelnoroResponseHandler followingsHandler = new SelnoroResponseHandler() {

		@Override
		public void onSuccess(JSONObject result) {
			indicator.setVisibility(View.GONE);
			JSONObject allFollowings = result.optJSONObject("data");
			JSONArray followingsTemp = allFollowings.optJSONArray("output");
			int total = followingsTemp.length();
			currentCursorFollowing = allFollowings.optString("cursor_current");
			nextCursorFollowing = allFollowings.optString("cursor_next");

			// A page arrived, so the empty-state view is hidden and pulling from the list end is
			// enabled so the next page can be loaded.
			followNoContent.setVisibility(View.GONE);
			
			//unable pull down to refresh
			listUsers.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

			for(int i = 0; i < total;i++){
				followings.add(followingsTemp.optJSONObject(i));
			}
			adapterFollowing.notifyDataSetChanged();
			listUsers.onRefreshComplete();
		}

		@Override
		public void onError(String message) {
			Log.e("Error", message);
			// "No Content" is matched ignoring case; any other error message only hides the
			// spinner and ends the refresh.
			if(message.equalsIgnoreCase("No Content")){
				// The clear is wrapped because an adapter field stays null until its tab has been
				// shown once, and calling it then throws.
				try{
					adapterFollower.clear();
				}catch(Exception e){
					Log.i("ADAPTER", "NOT SET YET");
				}
				if(isFirstLoad){
					followNoContent.setVisibility(View.VISIBLE);
				}
			}
			indicator.setVisibility(View.GONE);
			// Turning pull gestures off after an error stops further pulls, for example once the
			// server has no page left.
			listUsers.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			listUsers.onRefreshComplete();
		}
	};

	/**
	 * Handles both the first follower page and later pages, in the same way as the followings
	 * handler: rows are appended, never replaced, so the caller clears the list before a fresh
	 * first load.
	 */
	private SelnoroResponseHandler followersFirstHandler = new SelnoroResponseHandler() {
		@Override
		public void onSuccess(JSONObject result) {
			indicator.setVisibility(View.GONE);
			JSONObject allFollowers = result.optJSONObject("data");
			JSONArray followersTemp = allFollowers.optJSONArray("output");
			int total = followersTemp.length();
			currentCursorFollower = allFollowers.optString("cursor_current");
			nextCursorFollower = allFollowers.optString("cursor_next");
			
			followNoContent.setVisibility(View.GONE);
			
			//unable pull down to refresh
			listUsers.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

			for(int i = 0; i < total;i++){
				followers.add(followersTemp.optJSONObject(i));
			}
			adapterFollower.notifyDataSetChanged();
			listUsers.onRefreshComplete();
		}

		@Override
		public void onError(String message) {
			Log.e("Error", message);
			if(message.equalsIgnoreCase("No Content")){
				try{
					adapterFollowing.clear();
				}catch(Exception e){
					Log.i("ADAPTER", "NOT SET YET");
				}
				if(isFirstLoad){
					followNoContent.setVisibility(View.VISIBLE);
				}
			}
			indicator.setVisibility(View.GONE);
			listUsers.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			listUsers.onRefreshComplete();
		}
	};
	
	//Pull To Refresh Listener
	private PullToRefreshBase.OnRefreshListener pullToRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		
		// Loads the next page for whichever tab is active; clearing isFirstLoad means an empty
		// later page does not show the empty-state view over rows already shown.
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			if(isFollower){
				isFirstLoad = false;
				Selnoro.loadFollowers(userID, token, nextCursorFollower, followersFirstHandler);
				Log.e("Follower", "SCROLLED");
			}else{
				isFirstLoad = false;
				Selnoro.loadFollowings(userID, token, nextCursorFollowing, followingsHandler);
				Log.e("Following", "SCROLLED");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeLibs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment needs the "user_ID" argument; without arguments getArguments() returns null
		// and this line throws.
		token = SelnoroManager.getInstance().getUser().optString("token");
		userID = this.getArguments().getString("user_ID");
		View view = inflater.inflate(R.layout.fragment_user_follow, container, false);
		initializeViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initializeProcess must run after initializeViews, because showFollowerList uses the
		// buttons, list and progress bar bound there.
		initializeProcess();
		initializeActions();
	}

	@Override
	public void initializeViews(View view) {
		super.initializeViews(view);
		setHasOptionsMenu(true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		// Both lists are created here, before either tab loads, so the handlers can always append
		// to them.
		followers = new ArrayList<JSONObject>();
		followings = new ArrayList<JSONObject>();
		indicator = (ProgressBar)view.findViewById(R.id.pb_indicator_follow);
		btnFollower = (Button)view.findViewById(R.id.btn_user_follow_follower);
		btnFollowing = (Button)view.findViewById(R.id.btn_user_follow_following);
		followNoContent = (LinearLayout)view.findViewById(R.id.follow_no_content);
		listUsers = (PullToRefreshListView)view.findViewById(R.id.lv_users);
		listUsers.setOnRefreshListener(pullToRefreshListener);
		// Pulling stays off until a first page succeeds and the handler switches the mode to
		// PULL_FROM_END.
		listUsers.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();
		showFollowerList();
	}

	@Override
	public void initializeActions() {
		super.initializeActions();
		btnFollower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				indicator.setVisibility(View.VISIBLE);
				// The list is cleared before reloading because the handlers only append; without
				// this, tapping a tab again would duplicate its rows.
				int followerLength = followers.size();
				if(followerLength > 0){
					followers.clear();
				}
				showFollowerList();
			}
		});
		
		btnFollowing.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				indicator.setVisibility(View.VISIBLE);
				int followingLength = followings.size();
				if(followingLength > 0){
					followings.clear();
				}
				showFollowingList();
			}
		});
		listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					// Rows are the JSONObjects held by the adapter; the user is passed to
					// ViewProfileActivity as a JSON string under "user".
					JSONObject user = (JSONObject)parent.getItemAtPosition(position);
					Intent userProfile = new Intent(getActivity(),ViewProfileActivity.class);
					userProfile.putExtra("user", user.toString());
					startActivity(userProfile);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});
	}

	private void showFollowerList(){
		Log.i("Button Follower","tapped");
		//if no internet
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The connectivity check runs on a worker thread, and the dialog is posted back to
				// the UI thread; the load below is sent whether or not the check fails.
				if(!Selnoro.hasInternetAccess(getActivity())){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SelnoroManager.getInstance().showDialog(getActivity(), "Selnoro is required internet connection", null);
						}
					});
				}
			}
		}).start();

		// The active tab is highlighted and disabled, so only the other tab can be tapped.
		btnFollower.setBackgroundResource(R.drawable.tab_on_category);
		btnFollower.setEnabled(false);
		btnFollowing.setBackgroundResource(R.drawable.tab_off_category);
		btnFollowing.setEnabled(true);
		if(!isFollower){
			isFollower = true;
		}
		
		// On the very first load adapterFollowing is still null, so this call throws and the catch
		// only logs.
		try{
			adapterFollowing.notifyDataSetChanged();
		}catch(Exception e){
			Log.i("ADAPTER", "NOT SET YET");
		}

		if(!isFirstLoad){
			isFirstLoad = true;
		}

		// Cursor "0" requests the first page; later pages use nextCursorFollower from the refresh
		// listener.
		Selnoro.loadFollowers(userID, token, "0", followersFirstHandler);
		// A new adapter wraps the same followers list each time, so rows added by the handler
		// appear through it.
		adapterFollower = new AdapterUserFollower(getActivity(), 0, followers, new AdapterUserFollower.UserFollowerListener() {

			@Override
			public void onFollowClick(int position, final JSONObject user, View v, ViewGroup parent) {
				final Button button = (Button)v;
				indicator.setVisibility(View.VISIBLE);
				// optInt also reads the string "1" that the success handler stores, so after a
				// follow the next tap on the same row takes the unfollow branch.
				if(user.optInt("is_following") == 0){
					Log.i("follower", user.toString());
					// The button image changes before the request returns, and onError does not
					// change it back.
					button.setBackgroundResource(R.drawable.following_button);
					String userID = user.optString("user_id");
					Selnoro.followUser(token, userID, new SelnoroResponseHandler() {

						@Override
						public void onSuccess(JSONObject result) {
							indicator.setVisibility(View.GONE);
							Log.i("success Follow", result.toString());
							try {
								// The response's sum_following, sum_follower and sum_moment are
								// copied into the row so the redrawn row shows the server's
								// counts.
								user.put("is_following", "1");
								user.put("sum_following", result.optString("sum_following"));
								user.put("sum_follower", result.optString("sum_follower"));
								user.put("sum_moment", result.optString("sum_moment"));
								adapterFollower.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String message) {
							indicator.setVisibility(View.GONE);
							Log.i("Error Follow", message);
						}
					});
				}else{
					//unfollow
					Log.i("follower", "request unfollow");
					// The unfollow branch mirrors the follow branch: the button flips now, and the
					// row's JSON and counts are updated only on success.
					button.setBackgroundResource(R.drawable.follow_button);
					String userID = user.optString("user_id");
					Selnoro.unFollowUser(token, userID, new SelnoroResponseHandler() {
						@Override
						public void onSuccess(JSONObject result) {
							//Unfollow Success
							indicator.setVisibility(View.GONE);
							Log.i("success Unfollow", result.toString());
							try {
								user.put("is_following", "0");
								user.put("sum_following", result.optString("sum_following"));
								user.put("sum_follower", result.optString("sum_follower"));
								user.put("sum_moment", result.optString("sum_moment"));
								adapterFollower.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onError(String message) {
							//Unfollow Failed
							indicator.setVisibility(View.GONE);
							Log.i("Error Unfollow", message);
						}
					});
				}
			}
		});
		// Setting the adapter swaps the list's contents to this tab; the other tab's list keeps
		// its rows until that tab is tapped again.
		listUsers.setAdapter(adapterFollower);
	}

	/**
	 * Mirror of showFollowerList for the followings tab, using followingsHandler,
	 * nextCursorFollowing and adapterFollowing.
	 */
	private void showFollowingList(){
		Log.i("Button Following","tapped");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!Selnoro.hasInternetAccess(getActivity())){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SelnoroManager.getInstance().showDialog(getActivity(), "Selnoro is required internet connection", null);
						}
					});
				}
			}
		}).start();

		btnFollowing.setBackgroundResource(R.drawable.tab_on_category);
		btnFollowing.setEnabled(false);
		btnFollower.setBackgroundResource(R.drawable.tab_off_category);
		btnFollower.setEnabled(true);
		if(isFollower){
			isFollower = false;
		}
		
		//NOTIFY ADAPTER
		try{
			// adapterFollower is already set by the first follower load, so this normally
			// succeeds; the catch covers the case where it is still null.
			adapterFollower.notifyDataSetChanged();
		}catch(Exception e){
			Log.i("ADAPTER", "NOT SET YET");
		}

		if(!isFirstLoad){
			isFirstLoad = true;
		}
		
		Selnoro.loadFollowings(userID, token,"0",followingsHandler);

		// Same follow and unfollow logic as the follower adapter, applied to the followings list.
		adapterFollowing = new AdapterUserFollowing(getActivity(), 0, followings, new AdapterUserFollowing.UserFollowingListener() {

			@Override
			public void onFollowClick(int position, final JSONObject user, View v,
					ViewGroup parent) {
				indicator.setVisibility(View.VISIBLE);
				final Button button = (Button)v;
				// Example: a row with is_following "0" becomes "1" after followUser succeeds, and
				// the next tap sends unFollowUser.
				if(user.optInt("is_following") == 0){
					//follow now
					button.setBackgroundResource(R.drawable.following_button);
					String userID = user.optString("user_id");
					Selnoro.followUser(token, userID, new SelnoroResponseHandler() {

						@Override
						public void onSuccess(JSONObject result) {
							indicator.setVisibility(View.GONE);
							Log.i("success Follow", result.toString());
							try {
								user.put("is_following", "1");
								user.put("sum_following", result.optString("sum_following"));
								user.put("sum_follower", result.optString("sum_follower"));
								user.put("sum_moment", result.optString("sum_moment"));
								adapterFollowing.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String message) {
							indicator.setVisibility(View.GONE);
							Log.i("Error Follow", message);
						}
					});
				}else{
					String userID = user.optString("user_id");
					Selnoro.unFollowUser(token, userID, new SelnoroResponseHandler() {
						@Override
						public void onSuccess(JSONObject result) {
							indicator.setVisibility(View.GONE);
							Log.i("success","Unfollow");
							try {
								user.put("is_following", "0");
								user.put("sum_following", result.optString("sum_following"));
								user.put("sum_follower", result.optString("sum_follower"));
								user.put("sum_moment", result.optString("sum_moment"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Unlike the follow branch, the notify runs after the try, so the list
							// is redrawn even if a put fails.
							adapterFollowing.notifyDataSetChanged();
						}
						@Override
						public void onError(String message) {
							indicator.setVisibility(View.GONE);
							Log.i("Error Unfollow", message);
						}
					});
				}
			}
		});
		listUsers.setAdapter(adapterFollowing);
	}

}
