/*
 * Renders a list of notification JSON objects as rows with an avatar, a localized message and a
 * relative time. getView chooses a string resource by the notification's "type" and fills it with
 * fields such as fullname, title and video_owner. The result is parsed as HTML, and the row
 * background reflects the "read" flag.
 */
package tv.selnoro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import tv.selnoro.android.R;
import tv.selnoro.android.components.CropCircleTransformation;

public class NotificationAdapter extends ArrayAdapter<JSONObject> {
	List<JSONObject> listNotification;
	LayoutInflater inflater;
	Activity activity;

	public NotificationAdapter(Context context, List<JSONObject> objects) {
		super(context, 0, objects);
		this.listNotification = objects;
	}


	static class ViewHolder {
		protected ImageView imgAvatar;
		protected TextView txtTitle;
		protected TextView txtTime;
	}

	/**
	 * Every position reports id 0, so rows carry no distinct ids.
	 */
	@Override
	public long getItemId(int i) {

		return 0;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {

		View vi = v;
		final ViewHolder holder;




		// A new row is inflated and a new holder built on every call; the view passed in is not
		// reused.
		vi =  View.inflate(getContext(),R.layout.inf_item_notification,null);
				holder = new ViewHolder();
				holder.imgAvatar = (ImageView)vi.findViewById(R.id.img_inf_item_notification);
				holder.txtTime = (TextView)vi.findViewById(R.id.txt_inf_item_notification_time);
				holder.txtTitle = (TextView)vi.findViewById(R.id.txt_inf_item_notification_title);
				vi.setTag(holder);


		final String title;
		final JSONObject notif = getItem(pos);
		final String type = notif.optString("type");

		// Types are compared case-insensitively; "broadcast" shows the notification's own message
		// text, and any unrecognized type gets an empty title.
		if (type.equalsIgnoreCase("following_live")) {
			title = getContext().getString(R.string.notif_friend_broadcast_detail, notif.optString("fullname"),notif.optString("title"));
		} else if (type.equalsIgnoreCase("user_follow")) {
			title = getContext().getString(R.string.notif_friend_follow,notif.optString("fullname"));
		} else if (type.equalsIgnoreCase("user_love")) {
			title = getContext().getString(R.string.notif_friend_love_video, notif.optString("fullname"), notif.optString("title"));
		} else if(type.equalsIgnoreCase("user_love_others")){
			String fullname = notif.optString("fullname");
			String videoOwner = notif.optString("video_owner");
			String videoTitle = notif.optString("title");
			title = getContext().getString(R.string.notif_friend_love_video_other2,fullname,videoOwner,videoTitle);
		} else if (type.equalsIgnoreCase("user_comment_moment")) {
			title = getContext().getString(R.string.notif_friend_comment_momment,notif.optString("fullname"),notif.optString("title"));
		} else if (type.equalsIgnoreCase("user_comment_others_moment")) {
			String fullname = notif.optString("fullname");
			String videoOwner = notif.optString("video_owner");
			String videoTitle = notif.optString("title");
			title = getContext().getString(R.string.notif_user_comment_others_moment,fullname,videoOwner,videoTitle);
		} else if (type.equalsIgnoreCase("following_vod")) {
			title = getContext().getString(R.string.notif_friend_upload_pastmoment_detail,notif.optString("fullname"),notif.optString("title"));
		} else if (type.equalsIgnoreCase("welcome")) {
			title = getContext().getString(R.string.notif_welcome2);
		} else if (type.equalsIgnoreCase("broadcast")) {
			title = notif.optString("message");
		}else if(type.equalsIgnoreCase("relomob")){
			String fullname = notif.optString("fullname");
			String videoTitle = notif.optString("title");
			title = getContext().getString(R.string.notif_user_relomob2,fullname,videoTitle);
		} else {
			title = "";
		}

		String read = notif.optString("read");

		// Only a read value of "0" gives the row the pressed background; any other value, or a
		// missing field, gives the normal one.
		if (read.equalsIgnoreCase("0")) {
			vi.setBackgroundResource(R.drawable.list_item_bg_pressed);
		} else {
			vi.setBackgroundResource(R.drawable.list_item_bg_normal);
		}




		// Html.fromHtml renders markup in the resource strings or in a broadcast message instead
		// of showing the tags literally.
		holder.txtTitle.setText(Html.fromHtml(title));
		// "created" is in seconds; multiplying by 1000 gives the milliseconds Date expects, so 90
		// becomes 90000.
		long createdSeconds = notif.optLong("created");
		PrettyTime pt = new PrettyTime();
		holder.txtTime.setText(pt.format(new Date(createdSeconds*1000)));

		// Exceptions thrown while setting up the avatar load are printed, so the row is still
		// returned.
		try {
			Picasso.with(getContext())
					.load(notif.optString("avatar"))
					.placeholder(R.drawable.ava_1_small)
					.transform(new CropCircleTransformation())
					.into(holder.imgAvatar);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return vi;
	}
}
