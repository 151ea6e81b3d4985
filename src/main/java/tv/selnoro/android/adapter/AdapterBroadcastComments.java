/*
 * Shows JSON comment records as rows of the inf_item_broadcast_comments layout, each with the
 * comment text and an avatar. Picasso loads the avatar through CropCircleTransformation, with
 * avatar_small as the placeholder. Recycled rows reuse the ViewHolder stored in the view's tag.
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

public class AdapterBroadcastComments extends ArrayAdapter<JSONObject> {
	
	LayoutInflater inflater;
	
	static class ViewHolder {
		TextView txtComment;
		TextView txtTime;
		ImageView imgAvatar;
	}

	public AdapterBroadcastComments(Context context, int textViewResourceId, ArrayList<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.inf_item_broadcast_comments, null);
			holder.txtComment = (TextView) convertView.findViewById(R.id.inf_txt_item_comments);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.inf_img_item_comments_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// optString yields an empty string for a missing comment, so a recycled row is cleared
		// rather than keeping the old text.
		holder.txtComment.setText(getItem(pos).optString("comment"));
		
		// If Picasso throws while building the request, as it does for an empty avatar path, the
		// catch sets avatar_small directly.
		try {
			Picasso.with(getContext())
				.load(getItem(pos).optString("avatar"))
				.placeholder(R.drawable.avatar_small)
				.transform(new CropCircleTransformation())
				.into(holder.imgAvatar);
		} catch (Exception ex) {
			holder.imgAvatar.setImageResource(R.drawable.avatar_small);
		}		
		return convertView;
	}
}
