/*
 * Shows search results for one query string in a single list, either as users or as videos, under
 * a header that repeats the query. onCreate takes the query from the fragment arguments and
 * onCreateView builds the views. onActivityCreated then marks the active tab and runs the first
 * search. Which kind of search runs, and whether searching is allowed yet, is read from flags on
 * the SelnoroApp application object, which the tab buttons also write. Each successful search
 * replaces the list adapter with a new one built from the response's data array.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.selnoro.android.SelnoroApp;
import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.R;
import tv.selnoro.android.SearchActivity;
import tv.selnoro.android.VideoDetailActivity;
import tv.selnoro.android.ViewProfileActivity;
import tv.selnoro.android.adapter.AdapterAllLiveTimeline;
import tv.selnoro.android.adapter.AdapterUserSearch;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseFragment;

public class SearchFragment extends BaseFragment {

	/**
	 * Current results for each mode, kept so that a tab switch can empty the list of the other
	 * mode. Each stays null until its first successful search, and the tab handlers catch the
	 * resulting failure.
	 */
	private AdapterUserSearch adapterUser;
	
	private AdapterAllLiveTimeline adapterTitle;
	
	/**
	 * Header views, hidden while a search runs and shown again once results arrive.
	 */
	TextView queryStringTextView;
	
	Button smallSearch;
	
	/** TAG */
	public static String TAG = "SearchFragment";

	/** JSON List for videos */
	private JSONArray allTitle;

	/** JSON List for users */
	private JSONArray allUsers;

	/** Search ListView */
	ListView listSearch;

	/** Button for user */
	Button btnUser;

	/** Button for title */
	Button btnTitle;

	/** Query String */
	private String queryString;

	/**
	 * Visible from the moment a search request is sent until its success or error callback runs.
	 */
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// These reads throw when there are no arguments, and the query_string read throws when
		// that key is absent because length() is then called on null. The catch keeps whatever
		// queryString was set before the failure. Example: hashtag "news" with no query_string
		// leaves queryString as "#news", while a non-empty query_string replaces any hashtag
		// value.
		try {
			if (getArguments().getString("hashtag") != null) {

				String hashtagText = getArguments().getString("hashtag");
				String hashtag = "#" + hashtagText;
				Log.e(TAG, hashtag);
				queryString = hashtag;
			}
			if(getArguments().getString("query_string").length() > 0){
				queryString = getArguments().getString("query_string");
				Log.i("SEARCH VALUE", queryString);
			} 
		}catch (Exception e) {
           
			Log.i(TAG, "Error onCreate");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View view = inflater.inflate(R.layout.fragment_search, container, false);

		listSearch = (ListView) view.findViewById(R.id.search_user);
		SelnoroApp selnoroApp = (SelnoroApp) getActivity().getApplicationContext();
		// The divider follows the mode only when the search-trigger flag is off; otherwise the
		// list keeps its default divider.
		if (!selnoroApp.isSearchTrigger()) {
			if (selnoroApp.isUser()) {
				listSearch.setDivider(getResources().getDrawable(
						R.drawable.list_divider_short));
			} else {
				listSearch.setDivider(getResources().getDrawable(
						R.drawable.list_divider));
			}

		}
		listSearch.setDividerHeight(1);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_indicator);
		
		btnUser = (Button) view.findViewById(R.id.btn_search_user);
		btnTitle = (Button) view.findViewById(R.id.btn_search_title);


		progressBar.setVisibility(View.GONE);

		// Inflated with no parent and added before any adapter is set, which older ListView
		// versions require. The header takes list position 0, so the positions passed to item
		// click listeners count it too.
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.header_search_view, null, false);
		queryStringTextView = (TextView) header.findViewById(R.id.query_string);
		queryStringTextView.setText("Search For \"" + queryString + "\"");
		smallSearch = (Button) header.findViewById(R.id.btn_small_search);
		listSearch.addHeaderView(header);

		setHasOptionsMenu(true);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle b) {
		super.onActivityCreated(b);
		// Runs after onCreateView, so the buttons and list both steps use already exist. The tab
		// is marked and the first search started before the click handlers are attached.
		initializeProcess();
		initializeActions();

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void initializeActions() {
		super.initializeActions();

		// Disabling the tab just chosen stops a second tap from running the same search again, and
		// re-enabling the other tab lets the user switch back.
		btnUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				btnUser.setBackgroundResource(R.drawable.tab_on_category);
				btnUser.setEnabled(false);
				btnTitle.setBackgroundResource(R.drawable.tab_off_category);
				btnTitle.setEnabled(true);
				listSearch.setDivider(null);
				try {
					// Empties the video list before the user search replaces the adapter. Before
					// any title search has succeeded, adapterTitle is null and the exception is
					// caught.
					adapterTitle.clear();
					adapterTitle.notifyDataSetChanged();
				} catch (Exception e) {
					Log.i("ADAPTER", "NOT SET YET");
				}

				SelnoroApp selnoroApp = (SelnoroApp) getActivity()
						.getApplicationContext();
				selnoroApp.setIsUser(true);
				// Switching tabs clears the results, records the mode in SelnoroApp and runs the
				// shown query in the new mode.
				doQuery();

			}
		});

		btnTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnTitle.setBackgroundResource(R.drawable.tab_on_category);
				btnTitle.setEnabled(false);
				btnUser.setBackgroundResource(R.drawable.tab_off_category);
				btnUser.setEnabled(true);
				listSearch.setDivider(null);
				try {
					adapterUser.clear();
					adapterUser.notifyDataSetChanged();
				} catch (Exception e) {
					Log.i("ADAPTER", "NOT SET YET");
				}

				SelnoroApp selnoroApp = (SelnoroApp) getActivity()
						.getApplicationContext();
				selnoroApp.setIsUser(false);
				doQuery();

			}
		});

	}

	public void doQuery() {
		// Checks connectivity off the main thread and, when there is none, shows a dialog back on
		// the UI thread. It does not wait for or gate the search that follows.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!Selnoro.hasInternetAccess(getActivity())) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							SelnoroManager.getInstance().showDialog(
									getActivity(),
									"Selnoro is required internet connection",
									null);
						}
					});
				}
			}

		}).start();

		SelnoroApp selnoroApp = (SelnoroApp)getActivity().getApplicationContext();

		// With the search-trigger flag on, no request is sent and the list keeps its current
		// content.
		if (!selnoroApp.isSearchTrigger()) {
			queryStringTextView.setVisibility(View.GONE);
			smallSearch.setVisibility(View.GONE);
			
			if (selnoroApp.isUser()) {
				try {

					// A null queryString throws here and is caught, so no search runs; an empty
					// one is skipped.
					if (queryString.length() > 0) {
						initUserSearch();
					}

				} catch (Exception e) {
					Log.i("SEARCH USER doQuery", "ERROR");

				}
			} else {
				try {

					if (queryString.length() > 0) {

						initTitleSearch();
					}
				} catch (Exception e) {
					Log.i("SEARCH TITLE doQuery", "ERROR");

				}
			}
		}else{
			Log.i("FIRST MOVE", "WAIT A SECOND MAN!");
		}
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();

		SelnoroApp selnoroApp = (SelnoroApp) getActivity().getApplicationContext();
		// Only the tab for the mode stored in SelnoroApp is set active and disabled; the other tab
		// keeps its layout background.
		if (selnoroApp.isUser()) {
			btnUser.setBackgroundResource(R.drawable.tab_on_category);
			btnUser.setEnabled(false);
		} else {
			btnTitle.setBackgroundResource(R.drawable.tab_on_category);
			btnTitle.setEnabled(false);
		}

		doQuery();
	}

	private void initUserSearch() {
		progressBar.setVisibility(View.VISIBLE);
		String token = SelnoroManager.getInstance().getUser().optString("token");
		try {

			// User search uses queryString, which onCreate took from the query_string argument
			// or, without one, from the hashtag.
			if (queryString.length() > 0) {
				Log.i("SEARCH FRAGMENT", queryString);
				Selnoro.getAllUser(token, queryString, new SelnoroResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						((SearchActivity) getActivity()).searchView.clearFocus();
						progressBar.setVisibility(View.GONE);
						// Rows are copied from the data array into a list, one entry per index,
						// because the adapter takes a List. A row that is not an object becomes a
						// null entry through optJSONObject.
						allUsers = response.optJSONArray("data");
						Log.i("all user", allUsers.toString());
						int dataLength = allUsers.length();
						ArrayList<JSONObject> listData = new ArrayList<JSONObject>();
						for (int i = 0; i < dataLength; i++) {
							listData.add(allUsers.optJSONObject(i));
						}
						queryStringTextView.setVisibility(View.VISIBLE);
						smallSearch.setVisibility(View.VISIBLE);
						
						// A new adapter replaces the old one on every success, so results never
						// accumulate across searches.
						adapterUser = new AdapterUserSearch(getActivity(), 0,
								listData);

						listSearch.setAdapter(adapterUser);

						listSearch
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										try {
											// getItemAtPosition goes through the list's
											// header-aware adapter, so the header offset is
											// already handled and the row's JSON object comes
											// back. It reaches the profile screen as a string
											// extra named user.
											JSONObject user = (JSONObject) parent
													.getItemAtPosition(position);
											Intent intent = new Intent(
													getActivity(),
													ViewProfileActivity.class);
											intent.putExtra("user",
													user.toString());
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onError(String response) {
						progressBar.setVisibility(View.GONE);
						// Only a No Content error is shown to the user, naming the query; every
						// error is logged.
						if (response.equals("No Content")) {
							String message = "No content for " + queryString;
							SelnoroManager.getInstance().showDialog(
									getActivity(), message, null);
						}
						Log.e(TAG, response);
					}
				});

			} else {
				Log.e(TAG, "Search user empty");
			}
		} catch (Exception e) {
			Log.e(TAG, "initUserSearch()");
		}

	}

	private void initTitleSearch() {
		progressBar.setVisibility(View.VISIBLE);
		String token = SelnoroManager.getInstance().getUser().optString("token");
		try {
			if (queryString.length() > 0) {
				Selnoro.getAllTitle(token, queryString,
						new SelnoroResponseHandler() {

							@Override
							public void onSuccess(JSONObject response) {
								// A hashtag search can answer before the window has built the menu and its field.
								if (((SearchActivity) getActivity()).searchView != null) ((SearchActivity) getActivity()).searchView.clearFocus();
								progressBar.setVisibility(View.GONE);
								allTitle = response.optJSONArray("data");
								Log.i("all title", allTitle.toString());
								int dataLength = allTitle.length();
								ArrayList<JSONObject> listData = new ArrayList<JSONObject>();
								for (int i = 0; i < dataLength; i++) {
									listData.add(allTitle.optJSONObject(i));
								}
								queryStringTextView.setVisibility(View.VISIBLE);
								smallSearch.setVisibility(View.VISIBLE);
								// Video rows open through the adapter's own click callback rather
								// than a list item listener. The callback hands the row's JSON to
								// VideoDetailActivity.showVideo.
								adapterTitle = new AdapterAllLiveTimeline(
										getActivity(), 0, listData,
										new AdapterAllLiveTimeline.ItemVideoInterface() {

											@Override
											public void onItemVideoClick(
													int position,
													JSONObject video, View v,
													ViewGroup parent) {
												VideoDetailActivity
														.showVideo(
																getActivity(),
																video);
											}
										});

								listSearch.setAdapter(adapterTitle);

							}

							@Override
							public void onError(String response) {
								progressBar.setVisibility(View.GONE);
								if (response.equals("No Content")) {
									String message = "No content for "
											+ queryString;
									SelnoroManager.getInstance().showDialog(
											getActivity(), message, null);
								}
								Log.e(TAG, response);
							}

						});

			} else {
				Log.e(TAG, "Search empty");
			}
		} catch (Exception e) {
			Log.e(TAG, "initUserSearch()");
		}
	}
}
