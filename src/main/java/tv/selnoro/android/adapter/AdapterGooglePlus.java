/*
 * Lists Users from a LinkedList in inf_invite_google_friends rows with a name, an avatar and an
 * invite button. The button shows invited_button when the user's isInvited is true or when it was
 * tapped in this adapter; each tap is recorded per position in buttonState. Taps go to the
 * InviteFriendsListener, and the tapped button switches its background at once, before any
 * refresh.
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

import java.util.LinkedList;

import tv.selnoro.android.R;
import tv.selnoro.android.components.CropCircleTransformation;
import tv.selnoro.android.model.Users;

public class AdapterGooglePlus extends BaseAdapter {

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
	 * Holds one flag per position, sized from the list when the adapter is built. A tap sets its
	 * flag to true, and nothing in this class clears it.
	 */
	boolean buttonState[];
	LinkedList<Users> listUser;
	InviteFriendsListener listener;


	public AdapterGooglePlus(Activity activity, LinkedList<Users> listUser, InviteFriendsListener listener) {

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;

		this.listUser = listUser;
		this.listener = listener;
		this.buttonState = new boolean[listUser.size()];

	}

	@Override
	public int getCount() {
		return listUser.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}



	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.inf_invite_google_friends, null);
			holder.txtName = (TextView) convertView.findViewById(R.id.invite_google_friends_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.invite_google_friends_avatar);
			holder.btnAction = (Button) convertView.findViewById(R.id.invite_google_friends_action);

			convertView.setTag(holder);
			
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(listUser.get(pos).isInvited()) {
			holder.btnAction.setBackgroundResource(R.drawable.invited_button);
		}
		else {
			holder.btnAction.setBackgroundResource(R.drawable.invite_button);
		}

		if (listener != null) {
			// holder is reassigned above, so it cannot be captured by the anonymous listener; this
			// final copy can.
			final ViewHolder clickHolder = holder;
			holder.btnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onInviteClick(pos, listUser.get(pos), v, parent);
					clickHolder.btnAction.setBackgroundResource(R.drawable.invited_button);
					// Recorded so that a later bind of this position, possibly into another
					// recycled view, still shows the button as invited.
					buttonState[pos] = true;
				}
			});
		}

		// Overrides the background chosen above by adding the tap record to the isInvited check. A
		// tapped row 2 whose user is not invited still shows invited_button.
		if (buttonState[pos] || listUser.get(pos).isInvited())
			holder.btnAction.setBackgroundResource(R.drawable.invited_button);
		else
			holder.btnAction.setBackgroundResource(R.drawable.invite_button);

		holder.txtName.setText(listUser.get(pos).getName());
		Picasso.with(activity)
				.load(listUser.get(pos).getAvatar())
				.placeholder(R.drawable.avatar_small)
				.transform(new CropCircleTransformation())
				.into(holder.avatar);

		convertView.setTag(holder);


		return convertView;
	}
}
