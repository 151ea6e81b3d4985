/*
 * Shows every video from Selnoro.getAllVideo in a pull-to-refresh list, paged by each item's
 * "date" value. onCreate reads the user token and creates the list. onCreateView binds the views
 * with pulling turned off. onActivityCreated clears the list, requests the first page at time 0
 * and sets an adapter over the same list that the handlers fill. The first successful load turns
 * on pulling at both ends: pull down asks for NEW items after the first item's date and inserts
 * them at the front, and pull up asks for OLD items before the last one and appends them.
 */
package tv.selnoro.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.R;
import tv.selnoro.android.VideoDetailActivity;
import tv.selnoro.android.adapter.ItemProfileAdapter;
import tv.selnoro.android.adapter.ItemProfileAdapter.ItemProfileInterface;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseFragment;
import tv.selnoro.android.model.PostTime;

public class AllVideoFragment extends BaseFragment{

	/**
	 * Log tag for the lifecycle callbacks.
	 */
	public static String TAG = "AllVideoFragment";

	private PullToRefreshListView listVideo;
	private ItemProfileAdapter adapter;
	private ArrayList<JSONObject> videos;
	private ProgressBar progressBar;
	/**
	 * Static, so it is shared by all instances and outlives this fragment; onCreate sets it, and
	 * both initTimeline and the pull handlers send it.
	 */
	public static String token;
	/**
	 * Both pull handlers set this to true and nothing here resets it, so after the first pull
	 * onError no longer drops the list back to manual-only mode, except on "noInet".
	 */
	private boolean isPullUp = false;
	/**
	 * True from onResume until onPause, onStop or onDestroy; the connectivity thread reads it to
	 * decide whether to show a dialog.
	 */
	private boolean visible = false; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If the user JSON has no "token", the exception is only printed and token keeps its
			// earlier value.
			token = SelnoroManager.getInstance().getUser().getString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The list must exist before onActivityCreated, because initTimeline clears it and hands
		// it to the adapter.
		initializeLibs();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_allvideo, container, false);
		initializeViews(view);
		return view;


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeProcess();
	}

	@Override
	public void initializeLibs() {
		super.initializeLibs();
		videos = new ArrayList<JSONObject>();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void initializeViews(View view) {
		super.initializeViews(view);
		listVideo = (PullToRefreshListView)view.findViewById(R.id.listAllVideo);
		listVideo.setOnRefreshListener(pullToRefreshListener);
		// MANUAL_REFRESH_ONLY blocks pull gestures until a successful response switches the list
		// to Mode.BOTH.
		listVideo.setMode(Mode.MANUAL_REFRESH_ONLY);
		progressBar = (ProgressBar) view.findViewById(R.id.allVideoIndicator);
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();
		initTimeline();
	}

	private void initTimeline(){
		try {

			// Warn about missing internet access while the fragment is visible
			new Thread(new Runnable() {
				public void run() {
					// The network check runs off the main thread, and the progress bar and dialog
					// are changed through runOnUiThread.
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

			// There is no reference video yet, so time 0 is sent; the pull handlers also fall back
			// to 0 on an empty list.
			// A view made again loads the first page afresh.
			int time = 0;
			videos.clear();
			Selnoro.getAllVideo(token,time, PostTime.NEW, firstHandler);

			// The adapter holds the same videos list that the handlers change, so
			// notifyDataSetChanged alone shows new rows.
			adapter = new ItemProfileAdapter(getActivity(), 0, videos, new ItemProfileInterface() {

				@Override
				public void onItemProfileClick(int position, JSONObject videos, View v, ViewGroup viewGroup) {
					VideoDetailActivity.showVideo(getActivity(), videos);
				}
			});

			listVideo.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Serves the first load and every pull up: items are appended in the order the server sends
	 * them.
	 */
	private SelnoroResponseHandler firstHandler = new SelnoroResponseHandler() {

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

			adapter.notifyDataSetChanged();

			// Ends the pull indicator; it runs on the error path as well, so the header never
			// stays open.
			listVideo.onRefreshComplete();

			Log.i("Video List Main API", videos.toString());
		}

		@Override
		public void onError(String error) {
			Log.i("Handler Error", error);
			progressBar.setVisibility(View.GONE);

			// Before any pull, an error returns the list to manual-only mode; after a pull, the
			// current mode is kept.
			if(!isPullUp){
				listVideo.setMode(Mode.MANUAL_REFRESH_ONLY);
			}

			if(error.equalsIgnoreCase("noInet")){
				try{
					Log.i("Handler Error", "No internet connecection");
					SelnoroManager.getInstance().showDialog(getActivity(), "Selnoro is required internet connection", null);
					listVideo.setMode(Mode.MANUAL_REFRESH_ONLY);

				}catch (NullPointerException ex) {
					ex.printStackTrace();
				}
			}
			listVideo.onRefreshComplete();

		}
	};

	/**
	 * Like firstHandler, but each item goes to index 0, so a response [A, B] on a list [C] gives
	 * [B, A, C].
	 */
	private SelnoroResponseHandler firstHandlerDown = new SelnoroResponseHandler() {

		@Override
		public void onSuccess(JSONObject result) {
			progressBar.setVisibility(View.GONE);
			listVideo.setMode(Mode.BOTH);
			JSONArray friendsVideos = result.optJSONArray("data");
			int total = friendsVideos.length();

			for(int i=0; i<total; i++ ){
				JSONObject vid = friendsVideos.optJSONObject(i);
				videos.add(0, vid);

			}

			adapter.notifyDataSetChanged();

			listVideo.onRefreshComplete();

			Log.i("Video List Main API", videos.toString());
		}

		@Override
		public void onError(String error) {
			Log.i("Handler Error", error);
			progressBar.setVisibility(View.GONE);

			if(!isPullUp){
				listVideo.setMode(Mode.MANUAL_REFRESH_ONLY);
			}

			if(error.equalsIgnoreCase("noInet")){
				try{
					Log.i("Handler Error", "No internet connecection");
					SelnoroManager.getInstance().showDialog(getActivity(), "Selnoro is required internet connection", null);
					listVideo.setMode(Mode.MANUAL_REFRESH_ONLY);

				}catch (NullPointerException ex) {
					ex.printStackTrace();
				}
			}
			listVideo.onRefreshComplete();

		}
	};

	/**
	 * Pull down loads videos newer than the first one, pull up loads videos
	 * older than the last one.
	 */

	private OnRefreshListener2<ListView> pullToRefreshListener = new OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			isPullUp = true;
			int length = videos.size();
			int firsTime = 0;
			if(length > 0){
				// optInt gives 0 when "date" is missing or not numeric, so such an item pages like
				// an empty list.
				firsTime = videos.get(0).optInt("date");
				Log.i("First Time", String.valueOf(firsTime));

			}

			try {
				Selnoro.getAllVideo(token,firsTime, PostTime.NEW, firstHandlerDown);
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			isPullUp = true;
			int length = videos.size();
			int lastTime = 0;
			if(length > 0){
				// With dates [300, 200, 100], pull up sends 100 with OLD, and pull down sends 300
				// with NEW.
				lastTime = videos.get(length-1).optInt("date");
				Log.i("Last Time", String.valueOf(lastTime));

			}
			try {
				Selnoro.getAllVideo(token,lastTime, PostTime.OLD, firstHandler);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
		Selnoro.cancelRequest();
		// Cleared here as well as in onPause, so a connectivity check that finishes late shows no
		// dialog.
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
