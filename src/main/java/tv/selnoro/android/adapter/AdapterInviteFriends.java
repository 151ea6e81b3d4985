/*
 * Lists Users from a LinkedList in inf_invite_friends rows with a name, an avatar and an invite
 * button. A button shows invited_button when the user's isInvited is true or when its position was
 * tapped in this adapter, which is tracked in the buttonState list. Taps go to the
 * InviteFriendsListener given to the constructor, and the tapped button switches its background at
 * once.
 */
package tv.selnoro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;

import tv.selnoro.android.R;
import tv.selnoro.android.components.CropCircleTransformation;
import tv.selnoro.android.model.Users;

public class AdapterInviteFriends extends BaseAdapter {

	public interface InviteFriendsListener {
		void onInviteClick(int position, Users user, View v, ViewGroup parent);
	}

	static class ViewHolder {
		protected TextView txtName;
		protected ImageView avatar;
		protected Button btnAction;
	}

	LayoutInflater inflater;
	Activity activity;
	/**
	 * Holds tapped positions as boxed Integers; it starts empty, grows with each tap and is never
	 * cleared by this class.
	 */
	ArrayList<Object> buttonState = new ArrayList<Object>();
	LinkedList<Users> listUser;
	InviteFriendsListener listener;

	public AdapterInviteFriends(Activity a, LinkedList<Users> users,
			InviteFriendsListener iListener) {
		inflater = (LayoutInflater) a
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = a;
		listUser = users;
		listener = iListener;
	}

	@Override
	public int getCount() {
		return listUser.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.inf_invite_friends, null);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.inf_txt_invite_friends_name);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.inf_invite_friends_avatar);
			holder.btnAction = (Button) convertView
					.findViewById(R.id.inf_btn_invite_friends_action);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (listUser.get(pos).isInvited()) {
			holder.btnAction.setBackgroundResource(R.drawable.invited_button);
		} else {
			holder.btnAction.setBackgroundResource(R.drawable.invite_button);
		}
		if (listener != null) {
			// holder is reassigned above, so the anonymous listener needs this final copy to reach
			// the row's button.
			final ViewHolder clickHolder = holder;
			holder.btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onInviteClick(pos, listUser.get(pos), v, parent);
					clickHolder.btnAction
							.setBackgroundResource(R.drawable.invited_button);
					// pos is boxed to an Integer, so tapping row 3 twice leaves [3, 3], which
					// still matches.
					buttonState.add(pos);
				}
			});
		}

		// contains boxes pos again and compares by equals, so a stored 3 matches position 3
		// whichever Integer object holds it. This check overrides the background set above.
		if (buttonState.contains(pos) || listUser.get(pos).isInvited())
			holder.btnAction.setBackgroundResource(R.drawable.invited_button);
		else
			holder.btnAction.setBackgroundResource(R.drawable.invite_button);

		holder.txtName.setText(listUser.get(pos).getName());
		Picasso.with(activity).load(listUser.get(pos).getAvatar())
				.placeholder(R.drawable.avatar_small)
				.transform(new CropCircleTransformation()).into(holder.avatar);

		convertView.setTag(holder);
		
		return convertView;
	}

}
