/*
 * Builds rows for a list of JSON records of followed users: a name, moment, follower and following
 * counts, a circular avatar and a follow button, with rows recycled through a ViewHolder tag. The
 * button disappears for the record named "you" in any letter case, and its background shows follow
 * or following from is_following. Button clicks are passed, with the position and the user object
 * there, to an optional UserFollowingListener; the button's tag carries its row view for that
 * listener.
 */
package tv.selnoro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.selnoro.android.R;
import tv.selnoro.android.components.CropCircleTransformation;

public class AdapterUserFollowing extends ArrayAdapter<JSONObject> {
    Context context;
    LayoutInflater inflater;
    private View view;
    /**
     * The same list handed to the superclass; the click handler looks users up in it by position.
     */
    ArrayList<JSONObject> listUser;
    /**
     * Fixed at construction and may be null, in which case buttons get no click handler.
     */
    private UserFollowingListener listener;

    public AdapterUserFollowing(Context context, int textViewResourceId, ArrayList<JSONObject> objects, UserFollowingListener iListener) {
        super(context, textViewResourceId, objects);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        listUser = objects;
        listener = iListener;
    }

    @Override
    public View getView(final int pos, View view, final ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.inf_connected_friends, null);
            holder = new ViewHolder();
            holder.imgAvatar = (ImageView) view.findViewById(R.id.inf_img_connected_friends_avatar);
            holder.txtName = (TextView) view.findViewById(R.id.inf_txt_connected_friends_name);
            holder.txtTotalMomments = (TextView) view
                    .findViewById(R.id.inf_txt_connected_friends_momments);
            holder.txtFollowers = (TextView) view
                    .findViewById(R.id.inf_txt_connected_friends_followers);
            holder.txtFollowings = (TextView) view
                    .findViewById(R.id.inf_txt_connected_friends_following);
            holder.btnAction = (Button) view.findViewById(R.id.btn_connected_friends_action);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A missing key reads as an empty string, leaving a bare label such as "Moments ".
        holder.txtName.setText(getItem(pos).optString("fullname"));
        holder.txtTotalMomments.setText("Moments " + getItem(pos).optString("sum_moment"));
        holder.txtFollowers.setText("Followers " + getItem(pos).optString("sum_follower"));
        holder.txtFollowings.setText("Following " + getItem(pos).optString("sum_following"));

        // Both branches set visibility, since a recycled row hidden for "you" has to be made
        // visible again for any other user.
        if(getItem(pos).optString("fullname").equalsIgnoreCase("you")){
            holder.btnAction.setVisibility(View.GONE);
        }else{
            holder.btnAction.setVisibility(View.VISIBLE);
        }

        Picasso
                .with(getContext())
                .load(getItem(pos).optString("avatar").isEmpty() ? null : getItem(pos).optString("avatar"))
                .placeholder(R.drawable.avatar_my_profile)
                .transform(new CropCircleTransformation())
                .into(holder.imgAvatar);

        // optLong gives 0 for a missing or non-numeric value, so only non-zero values, such as 1,
        // pick the following background.
        if (getItem(pos).optLong("is_following") == 0) {
            holder.btnAction.setBackgroundResource(R.drawable.follow_button);
        } else {
            holder.btnAction.setBackgroundResource(R.drawable.following_button);
        }
        // The listener can get the row back from the button through getTag().
        holder.btnAction.setTag(view);

        if(listener != null){
            // Reattached on each bind so the captured pos belongs to the record now shown, not to
            // the row's earlier use.
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFollowClick(pos, listUser.get(pos), v, viewGroup);
                }
            });
        }

        return view;
    }

    static class ViewHolder {
        ImageView imgAvatar;
        TextView txtName;
        TextView txtTotalMomments;
        TextView txtFollowers;
        TextView txtFollowings;
        Button btnAction;
    }

    /**
     * Follow-button callback: receives the position, the user JSON at that position, the clicked
     * button and the list parent.
     */
    public interface UserFollowingListener{
        void onFollowClick(int pos, JSONObject user, View view, ViewGroup parent);
    }
}
