/*
 * Binds JSON comment records to inf_item_comments rows with a nickname, the comment text, a
 * relative time from the created field and an avatar. Taps on the nickname go to the
 * CommentListener set through setListener. The handler reads that field at tap time, so a listener
 * set after rows are shown still receives taps, and with none set a tap does nothing.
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
import java.util.Date;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import tv.selnoro.android.R;
import tv.selnoro.android.components.CropCircleTransformation;

public class AdapterComments extends ArrayAdapter<JSONObject> {

	public interface CommentListener {
		void onUserClick(JSONObject user);
	}
	
	LayoutInflater inflater;
	private CommentListener listener;

	static class ViewHolder {
		TextView txtComment;
		TextView txtTime;
		TextView textNickname;
		ImageView imgAvatar;
	}

	public AdapterComments(Context context, int textViewResourceId, ArrayList<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setListener(CommentListener iListener) {
		this.listener = iListener;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.inf_item_comments, null);
			holder.textNickname = (TextView) convertView.findViewById(R.id.inf_txt_item_nickname);
			holder.txtComment = (TextView) convertView.findViewById(R.id.inf_txt_item_comments);
			holder.txtTime = (TextView) convertView.findViewById(R.id.inf_txt_item_comments_time);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.inf_img_item_comments_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtComment.setText(getItem(pos).optString("comment"));
		// Replaced on every bind, so a recycled nickname view reports the row it now shows; the
		// whole comment record is passed as the user.
		holder.textNickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject user = getItem(pos);
				if (AdapterComments.this.listener != null)
					AdapterComments.this.listener.onUserClick(user);
			}
		});
		holder.textNickname.setText(getItem(pos).optString("nickname"));
		try {
			// created is read as milliseconds since the epoch. A missing or non-numeric value
			// gives 0, which PrettyTime formats as a time far in the past.
			long timestamp = getItem(pos).optLong("created");
			PrettyTime p = new PrettyTime();
			holder.txtTime.setText(p.format(new Date(timestamp)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// An empty avatar makes Picasso throw while building the request, and the catch falls back
		// to avatar_small.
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
