/*
 * Shows the notification list. On start it lists the notifications stored on the device, marks the
 * unread ones read in that store, and asks the server for the newest page. When the server answers
 * with a data array, that array replaces the stored entries in the same list the adapter shows,
 * and each entry whose read field is "0" is reported read to the server.
 */
package tv.selnoro.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import tv.selnoro.android.R;
import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.SelnoroNotifcationManager;
import tv.selnoro.android.adapter.NotificationAdapter;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.base.BaseFragment;
import tv.selnoro.android.model.PostTime;

/**
 * The notification tab: the pushes stored on this device until the server's list arrives, then
 * the server's list. Shown notifications are marked read, here and on the server.
 */
public class NotificationFragment extends BaseFragment {
	/**
	 * Shared with the adapter; it is cleared and refilled in place and never replaced, so the
	 * adapter keeps showing it.
	 */
	private final ArrayList<JSONObject> notifications = new ArrayList<JSONObject>();
	private NotificationAdapter adapter;
	private ListView listNotification;
	private ProgressBar progressBar;
	/**
	 * Taken from the current user on each initializeProcess and used for both the load and the
	 * read requests.
	 */
	private String token;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notification, container, false);
		initializeViews(view);
		return view;
	}

	@Override
	public void initializeViews(View view) {
		super.initializeViews(view);
		listNotification = (ListView) view.findViewById(R.id.lv_notification);
		// The empty view is shown in place of the list while it has no rows.
		listNotification.setEmptyView(view.findViewById(R.id.notification_no_content));
		progressBar = (ProgressBar) view.findViewById(R.id.notificationIndicator);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Processing starts here, after onCreateView has found the views it fills.
		initializeProcess();
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();
		token = SelnoroManager.getInstance().getUser().optString("token");
		SelnoroNotifcationManager stored = SelnoroNotifcationManager.getInstance(getActivity());
		// Cleared first, so a repeat call does not list the stored entries twice.
		notifications.clear();
		notifications.addAll(stored.getNotifications());
		adapter = new NotificationAdapter(getActivity(), notifications);
		listNotification.setAdapter(adapter);
		try {
			for (int i = 0; i < notifications.size(); i++) {
				// Marks by index i, so this relies on the list here being in the same order
				// getNotifications returned it from the store.
				if (!notifications.get(i).optBoolean("read")) stored.setReadStatus(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		progressBar.setVisibility(View.VISIBLE);
		// Asks for the first page of the newest notifications; loadHandler takes the answer.
		Selnoro.loadNotification(token, 0, PostTime.NEW, loadHandler);
	}

	private final SelnoroResponseHandler loadHandler = new SelnoroResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			progressBar.setVisibility(View.GONE);
			JSONArray data = response.optJSONArray("data");
			// A response without a data array leaves the stored entries on screen.
			if (data == null) return;
			notifications.clear();
			for (int i = 0; i < data.length(); i++) {
				JSONObject notification = data.optJSONObject(i);
				notifications.add(notification);
				// optString also turns a numeric 0 into "0", so both forms count as unread.
				if (notification.optString("read").equals("0")) {
					// One read request per unread entry.
					Selnoro.readNotification(token, notification.optString("notification_id"), readHandler);
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(String message) {
			progressBar.setVisibility(View.GONE);
		}
	};

	private final SelnoroResponseHandler readHandler = new SelnoroResponseHandler() {
		// Results of the read requests are ignored, whether they succeed or fail.
		@Override
		public void onSuccess(JSONObject response) {
		}

		@Override
		public void onError(String message) {
		}
	};
}
