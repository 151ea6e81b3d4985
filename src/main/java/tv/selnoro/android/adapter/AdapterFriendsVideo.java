/*
 * Binds JSON moment records to inf_item_friend_moment rows with a title, the poster's full name,
 * an avatar and a thumbnail. Recycled rows reuse the ViewHolder kept in the view's tag. Both
 * images are loaded by Picasso, with placeholders shown until they arrive.
 */
package tv.selnoro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.selnoro.android.R;
import tv.selnoro.android.components.CropCircleTransformation;

public class AdapterFriendsVideo extends ArrayAdapter<JSONObject> {
	
	LayoutInflater inflater;

	static class ViewHolder {
		TextView txtUsername;
		TextView txtTitle;
		TextView txtTime;
		TextView txtUserComment;
		TextView txtUserLove;
		ImageView imgThumbnail;
		ImageView imgAvatar;
	}

	public AdapterFriendsVideo(Context context, int textViewResourceId, ArrayList<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row inflates the layout and looks up its views; later calls take the holder
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inf_item_friend_moment, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.textViewVideoTitle);
			holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.friends_video_thumb);
			holder.txtUsername = (TextView) convertView.findViewById(R.id.friends_video_username);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.friends_video_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Kept apart from the image loads, so a failure while setting text still lets the images
		// load.
		try {
			// A missing title or fullname shows as empty text, since optString returns an empty
			// string for it.
			holder.txtTitle.setText(getItem(position).optString("title"));
			holder.txtUsername.setText(getItem(position).optString("fullname"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Both loads share one try. An empty "avatar" loads nothing and shows the placeholder, so
		// the thumbnail load still runs.
		try {
			// For an avatar of "" the condition passes null to load, leaving ava_1_small in place;
			// any other value is loaded and passed through CropCircleTransformation.
			Picasso.with(getContext())
				.load(getItem(position).optString("avatar").isEmpty() ? null : getItem(position).optString("avatar"))
				.transform(new CropCircleTransformation())
				.placeholder(R.drawable.ava_1_small)
				.into(holder.imgAvatar);
			Picasso.with(getContext())
				.load(getItem(position).optString("thumbnail"))
				.placeholder(R.drawable.video_list_timeline)
				.into(holder.imgThumbnail);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return convertView;
	}
}
