/*
 * Shows videos from followed users through Selnoro.getFollowingVideo in a pull-to-refresh list,
 * paged by each item's "date" field. onCreate reads token and user_id. The view starts with
 * pulling off, and onActivityCreated clears the list, requests time 0 through firstHandler and
 * sets an adapter over the shared list. firstHandler appends items and turns on both pulls. On
 * error it may show the no-content view, a connection dialog, or a relogin dialog whose button
 * calls logout. Pull down uses handlerRefreshDown, which inserts at the front; pull up uses
 * handlerRefresh, which appends. Errors on either only end the indicator.
 */
package tv.selnoro.android.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.LoginActivity;
import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.PushService;
import tv.selnoro.android.R;
import tv.selnoro.android.VideoDetailActivity;
import tv.selnoro.android.adapter.ItemProfileAdapter;
import tv.selnoro.android.adapter.ItemProfileAdapter.ItemProfileInterface;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseFragment;
import tv.selnoro.android.model.PostTime;
import tv.selnoro.android.twitter.connect.ConstantValues;

public class FriendsVideoFragment extends BaseFragment{

	public static String TAG = "FriendsVideoFragment";
	private PullToRefreshListView listVideo;
	private ItemProfileAdapter itemProfileAdapter;
	private ArrayList<JSONObject> videos;
	/**
	 * Static like token. token is read first, so if that read throws, userID is not read at all.
	 */
	public static String userID;
	public static String token;
	/**
	 * Made visible only when the first load fails with "No Content"; nothing here hides it again.
	 */
	private LinearLayout noContent;
	private ProgressBar progressBar;
	/**
	 * True between onResume and onPause, onStop or onDestroy; it gates both connection dialogs.
	 */
	private boolean visible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			token = SelnoroManager.getInstance().getUser().getString("token");
			userID = SelnoroManager.getInstance().getUser().getString("user_id");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		initializeLibs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friends_video, container, false);
		initializeViews(view);
		return view;
	}

	@Override
	public void initializeLibs() {
		super.initializeLibs();
		videos = new ArrayList<JSONObject>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeProcess();
	}

	@Override
	public void initializeViews(View view) {
		super.initializeViews(view);
		listVideo = (PullToRefreshListView)view.findViewById(R.id.friendsListVideo);
		listVideo.setOnRefreshListener(pullToRefreshListener);
		// Pulling stays off until firstHandler succeeds and sets Mode.BOTH.
		listVideo.setMode(Mode.MANUAL_REFRESH_ONLY);
		noContent = (LinearLayout)view.findViewById(R.id.friends_no_content);
		progressBar = (ProgressBar) view.findViewById(R.id.friendVideoIndicator);
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();
		initFriendsVideo();
	}

	private void initFriendsVideo(){

		// Warn about missing internet access while the fragment is visible
		new Thread(new Runnable() {
			public void run() {
				// The connectivity check runs on a background thread, and its UI changes are
				// posted through runOnUiThread.
				if(visible && !Selnoro.hasInternetAccess(getActivity())){
					getActivity().runOnUiThread(new Runnable(){
						public void run(){
							progressBar.setVisibility(View.GONE);
							SelnoroManager.getInstance().showDialog(getActivity(), "Selnoro is required internet connection", null);

						}
					});

				}
			}
		}).start();
		// A view made again loads the first page afresh.
		int time = 0;
		// Emptying the list means a view made again starts from the first page rather than adding
		// a second copy.
		videos.clear();
		Selnoro.getFollowingVideo(token,time, PostTime.NEW, firstHandler);

		// The adapter wraps the same videos list that all three handlers change.
		itemProfileAdapter = new ItemProfileAdapter(getActivity(), 0, videos, new ItemProfileInterface(){

			@Override
			public void onItemProfileClick(int position, JSONObject videos, View v, ViewGroup viewGroup) {
				VideoDetailActivity.showVideo(getActivity(), videos);
			}

		});
		listVideo.setAdapter(itemProfileAdapter);
	}

	/**
	 * Handles only the first load at time 0; pull results go to handlerRefresh and
	 * handlerRefreshDown.
	 */
	private SelnoroResponseHandler firstHandler = new SelnoroResponseHandler(){

		@Override
		public void onSuccess(JSONObject result) {
			progressBar.setVisibility(View.GONE);
			listVideo.setMode(Mode.BOTH);
			JSONArray friendsVideos = result.optJSONArray("data");
			int total = friendsVideos.length();

			for(int i=0; i<total; i++ ){
				JSONObject vid = friendsVideos.optJSONObject(i);
				videos.add(vid);
			}
			itemProfileAdapter.notifyDataSetChanged();
			listVideo.onRefreshComplete();

			Log.i("Video List Main API", videos.toString());
		}

		@Override
		public void onError(String error) {
			Log.i("Handler Error", error);
			progressBar.setVisibility(View.GONE);
			// Each error string is compared ignoring case, and the three checks are independent;
			// since the strings differ, at most one branch runs.
			if(error.equalsIgnoreCase("No Content")){
				noContent.setVisibility(View.VISIBLE);
			}
			if(error.equalsIgnoreCase("noInet")){
				try{
					Log.i("Handler Error", "No internet connecection");
					// The connection dialog appears only while the fragment is resumed.
					if(visible)
						SelnoroManager.getInstance().showDialog(getActivity(), "Selnoro is required internet connection", null);

				}catch (NullPointerException ex) {
					ex.printStackTrace();
				}
			}

			if(error.equalsIgnoreCase("Unauthorized")){
				// The dialog's button runs logout, which closes this dialog before it clears the
				// session.
				SelnoroManager.getInstance().showDialog(getActivity(), "Something wrong happened, please relogin your account", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						logout();
					}
				});
			}

			// Every first-load error turns pulling off, so the list can only be refreshed again
			// through a new first load.
			listVideo.setMode(Mode.MANUAL_REFRESH_ONLY);
			listVideo.onRefreshComplete();

		}
	}; 

	private OnRefreshListener2<ListView> pullToRefreshListener = new OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {

			int lenght = videos.size();
			int firsTime = 0;
			if(lenght > 0){
				// optInt yields 0 for a missing or non-numeric "date", the same value that is sent
				// when the list is empty.
				firsTime = videos.get(0).optInt("date");
				Log.i("First Time", String.valueOf(firsTime));

			}

			try {
				Selnoro.getFollowingVideo(token,firsTime, PostTime.NEW, handlerRefreshDown);
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			int lenght = videos.size();
			int lastTime = 0;
			if(lenght > 0){
				// With dates [300, 200, 100], pull up sends 100 with OLD, and pull down sends 300
				// with NEW.
				lastTime = videos.get(lenght-1).optInt("date");
				Log.i("Last Time", String.valueOf(lastTime));

			}
			try {
				Selnoro.getFollowingVideo(token,lastTime, PostTime.OLD, handlerRefresh);

			} catch (Exception ex) {
				ex.printStackTrace();
			}


		}

	};

	/**
	 * Appends older items at the end. An empty "data" array leaves the adapter unnotified, but the
	 * indicator is still closed.
	 */
	private SelnoroResponseHandler handlerRefresh = new SelnoroResponseHandler() {

		@Override
		public void onSuccess(JSONObject result) {
			progressBar.setVisibility(View.GONE);
			Log.e("Load more", result.toString());
			JSONArray videoArrayList = result.optJSONArray("data");
			int total = videoArrayList.length();

			if(total > 0){
				for(int i=0; i<total; i++){
					JSONObject vid = videoArrayList.optJSONObject(i);
					videos.add(vid);
				}
				itemProfileAdapter.notifyDataSetChanged();
			}

			listVideo.onRefreshComplete();
			Log.i("Video List Main API", videos.toString());

		}

		@Override
		public void onError(String error) {
			Log.i("Handler Error", error);
			// Only "No Content" hides the progress bar; other errors only end the pull indicator.
			if(error.equalsIgnoreCase("No Content")){
				progressBar.setVisibility(View.GONE);
			}

			listVideo.onRefreshComplete();
		}
	};


	/**
	 * Each item is inserted at index 0, so a response [A, B] on a list [C] becomes [B, A, C].
	 */
	private SelnoroResponseHandler handlerRefreshDown = new SelnoroResponseHandler() {

		@Override
		public void onSuccess(JSONObject result) {
			progressBar.setVisibility(View.GONE);
			Log.e("Load more", result.toString());
			JSONArray videoArrayList = result.optJSONArray("data");
			int total = videoArrayList.length();

			if(total > 0){
				for(int i=0; i<total; i++){
					JSONObject vid = videoArrayList.optJSONObject(i);
					videos.add(0,vid);
				}
				itemProfileAdapter.notifyDataSetChanged();
			}

			listVideo.onRefreshComplete();
			Log.i("Video List Main API", videos.toString());

		}

		@Override
		public void onError(String error) {
			Log.i("Handler Error", error);
			if(error.equalsIgnoreCase("No Content")){
				progressBar.setVisibility(View.GONE);
			}

			listVideo.onRefreshComplete();
		}
	};
	
	/**
	 * Sign-out: closes the dialog, clears the Twitter flag and login, stops PushService, then
	 * restarts at LoginActivity.
	 */
	private void logout() {
		// Closes the relogin dialog that called this method.
		SelnoroManager.getInstance().dismissDialog();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// The default is true, so a missing flag is also written as false; either way the flag is
		// false afterwards.
		if (sharedPreferences.getBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, true)) {

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(ConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN, false);
			editor.commit();

		}

		SelnoroManager.getInstance().setLoginAs(getActivity(), "");

		// PushService is stopped before the activity moves to LoginActivity.
		getActivity().stopService(new Intent(getActivity(), PushService.class));
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("finish", true);
		// NEW_TASK together with CLEAR_TASK removes the current task's activities, so Back cannot
		// return to this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().finish();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		// Pending Selnoro requests are cancelled when the fragment is destroyed, so no handler
		// runs against the torn-down views afterwards.
		Selnoro.cancelRequest();
		visible = false;
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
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

}
