/*
 * Turns a list of JSON follower records into rows with a name, three count labels, a circular
 * avatar and a follow button, recycling rows through a ViewHolder tag. The button is hidden for
 * the record whose fullname is "you" in any letter case, and otherwise its background follows
 * is_following. Button clicks go to an optional UserFollowerListener together with the position
 * and the user object at that position; the button's tag holds its row so the listener can reach
 * the rest of it.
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

public class AdapterUserFollower extends ArrayAdapter<JSONObject> {

    Context               context;
    LayoutInflater        inflater;
    private View          view;
    /**
     * The same list handed to the superclass; the click handler reads the user from it by
     * position.
     */
    ArrayList<JSONObject> listUser;
    /**
     * May be null, in which case no click handler is attached.
     */
    UserFollowerListener listener;
    public AdapterUserFollower(Context context, int textViewResourceId,
                               ArrayList<JSONObject> objects, UserFollowerListener iListener) {
        super(context, textViewResourceId, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listUser = objects;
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

        // optString gives an empty string for missing keys, so absent counts leave only the label
        // words, e.g. "Followers ".
        holder.txtName.setText(getItem(pos).optString("fullname"));
        holder.txtTotalMomments.setText("Moments " + getItem(pos).optString("sum_moment"));
        holder.txtFollowers.setText("Followers " + getItem(pos).optString("sum_follower"));
        holder.txtFollowings.setText("Following " + getItem(pos).optString("sum_following"));

        // Visibility is set in both branches because rows are recycled: a row once hidden for
        // "you" must be shown again when reused for another user.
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

        // optLong yields 0 for a missing or non-numeric value, so such records show the follow
        // background; any non-zero value, e.g. 1, shows following.
        if (getItem(pos).optLong("is_following") == 0) {
            holder.btnAction.setBackgroundResource(R.drawable.follow_button);
        } else {
            holder.btnAction.setBackgroundResource(R.drawable.following_button);
        }

        // Lets the listener reach the row from the clicked button through getTag().
        holder.btnAction.setTag(view);

        if(listener != null){
            // Rebound on every bind so the captured pos matches the record the recycled row now
            // shows.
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
    public interface UserFollowerListener{
        void onFollowClick(int pos, JSONObject user, View view, ViewGroup parent);
    }
}
