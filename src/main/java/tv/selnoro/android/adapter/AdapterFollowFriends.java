/*
 * Lists Users from a LinkedList in inf_connected_friends rows, each showing a name, moment,
 * following and follower counts, an avatar and a follow button. getCount, getItem and getView all
 * index that same list, and getItemId uses the position as the id. The button's background and
 * enabled state follow isFollowing. Taps on the button go to the FollowFriendsListener given to
 * the constructor, along with the position and the user.
 */
package tv.selnoro.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

import tv.selnoro.android.R;
import tv.selnoro.android.components.CropCircleTransformation;
import tv.selnoro.android.model.Users;

public class AdapterFollowFriends extends BaseAdapter{

	public interface FollowFriendsListener {
		void onFollowClick(int position, Users user, View v, ViewGroup parent);
	}
	
	static class ViewHolder {

		TextView txtName;
		TextView txtTotalMomments;
		TextView txtFollowers;
		TextView txtFollowings;
		ImageView imgAvatar;
		Button btnAction;

		Users user;
	}
	
	LayoutInflater inflater;
	Activity activity;
	/**
	 * This is the caller's list itself, not a copy; edits to it appear once notifyDataSetChanged
	 * is called.
	 */
	LinkedList<Users> listUser;
	FollowFriendsListener listener;


	public AdapterFollowFriends(Activity a, LinkedList<Users> users, FollowFriendsListener iListener) {
		activity = a;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listUser = users;
		listener = iListener;
	}

	@Override
	public int getCount() {
		return listUser.size();
	}

	@Override
	public Object getItem(int position) {
		return listUser.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.inf_connected_friends, null);
			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.inf_img_connected_friends_avatar);
			holder.txtName = (TextView) convertView.findViewById(R.id.inf_txt_connected_friends_name);
			holder.txtTotalMomments = (TextView) convertView.findViewById(R.id.inf_txt_connected_friends_momments);
			holder.txtFollowers = (TextView) convertView.findViewById(R.id.inf_txt_connected_friends_followers);
			holder.txtFollowings = (TextView) convertView.findViewById(R.id.inf_txt_connected_friends_following);
			holder.btnAction = (Button) convertView.findViewById(R.id.btn_connected_friends_action);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(listUser.get(pos).getName());
		// Each count is appended to a label, so a getTotalMomments of 3 shows "Moments 3".
		holder.txtTotalMomments.setText("Moments " + listUser.get(pos).getTotalMomments());
		holder.txtFollowings.setText("Following " + listUser.get(pos).getTotalFollowing());
		holder.txtFollowers.setText("Follower " + listUser.get(pos).getTotalFollowers());

		Log.i("Following", String.valueOf(listUser.get(pos).isFollowing()));
		// Both branches set the background and the enabled state, because a recycled row would
		// otherwise keep the previous user's button.
		if (listUser.get(pos).isFollowing()) {
			holder.btnAction.setBackgroundResource(R.drawable.following_button);
			// A disabled button does not fire its click listener, so users already followed send
			// no follow taps.
			holder.btnAction.setEnabled(false);
		}
		else {
			holder.btnAction.setBackgroundResource(R.drawable.follow_button);
			holder.btnAction.setEnabled(true);
		}

		if (listener != null) {
			// Rebound on each getView so the handler carries this row's position; the user is
			// fetched from listUser when the button is tapped.
			holder.btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onFollowClick(pos, listUser.get(pos), v, parent);
				}
			});
		}

		// The avatar goes through CropCircleTransformation, with avatar_my_profile shown until it
		// loads.
		Picasso.with(activity)
				.load(listUser.get(pos).getAvatar())
				.placeholder(R.drawable.avatar_my_profile)
				.transform(new CropCircleTransformation())
				.into(holder.imgAvatar);
		convertView.setTag(holder);
		return convertView;
	}


}
