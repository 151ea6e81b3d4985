/*
 * Binds a list of JSON user records to rows showing name, moment, follower and following counts, a
 * circular avatar and a follow button whose background reflects is_following. Rows are recycled
 * through a ViewHolder stored as the row's tag, and the follow button's own tag is set to its row
 * view. Clicks on the button are handed, with the position and the user object at that position,
 * to an optional PopularUserListener supplied by the caller, which decides what following means.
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

public class AdapterPopularUser extends ArrayAdapter<JSONObject> {
    Context               context;
    LayoutInflater        inflater;
    /**
     * Holds the row last returned by getView; it is overwritten on every call and read only within
     * that call.
     */
    private View          view;
    /**
     * The same list handed to the superclass; the click handler reads the user from it by
     * position.
     */
    ArrayList<JSONObject> listUser;
    /**
     * May be null, in which case getView sets no click handler on the button.
     */
    private PopularUserListener listener;
    public AdapterPopularUser(Context context, int textViewResourceId,
                              ArrayList<JSONObject> objects, PopularUserListener iListener) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listUser = objects;
        listener = iListener;
    }

    @Override
    public View getView(final int pos, View convertView, final ViewGroup viewGroup) {
        view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.inf_connected_friends, null);
            holder = new ViewHolder();

            holder.imgAvatar = (ImageView) view.findViewById(R.id.inf_img_connected_friends_avatar);
            holder.txtName = (TextView) view.findViewById(R.id.inf_txt_connected_friends_name);
            holder.txtTotalMomments = (TextView) view.findViewById(R.id.inf_txt_connected_friends_momments);
            holder.txtFollowers = (TextView) view.findViewById(R.id.inf_txt_connected_friends_followers);
            holder.txtFollowings = (TextView) view.findViewById(R.id.inf_txt_connected_friends_following);
            holder.btnAction = (Button) view.findViewById(R.id.btn_connected_friends_action);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // optString yields an empty string for a missing key, so a record without counts shows
        // labels such as "Moments " with nothing after them.
        String name = getItem(pos).optString("fullname");
        String moment = getItem(pos).optString("sum_moment");
        String follower = getItem(pos).optString("sum_follower");
        String following = getItem(pos).optString("sum_following");
        String avatar = getItem(pos).optString("avatar");
        // optInt yields 0 when the key is missing or not numeric, so only a value of exactly 1
        // picks the following background; a value of 2, for example, shows the follow one.
        int follow = getItem(pos).optInt("is_following");


        holder.txtName.setText(name);
        holder.txtTotalMomments.setText("Moments " + moment);
        holder.txtFollowers.setText("Followers " + follower);
        holder.txtFollowings.setText("Following " + following);
        if (follow == 1) {
            holder.btnAction.setBackgroundResource(R.drawable.following_button);
        } else {
            holder.btnAction.setBackgroundResource(R.drawable.follow_button);
        }

        // The placeholder shows until the avatar loads, or alone for an empty avatar, and the
        // loaded image is cropped to a circle.
        Picasso
                .with(getContext())
                .load(avatar.isEmpty() ? null : avatar)
                .placeholder(R.drawable.avatar_my_profile)
                .transform(new CropCircleTransformation())
                .into(holder.imgAvatar);

        // Lets the click handler reach the whole row from the button through v.getTag().
        holder.btnAction.setTag(view);

        if(listener != null){
            // Set again on every bind so a recycled button reports the position it now shows
            // rather than the one it was first built for.
            holder.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the clicked button and viewGroup the list holding the row.
                    listener.onFollowClick(pos, listUser.get(pos), v, viewGroup);
                }
            });
        }

        return view;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        Button btnAction;
        ImageView imgAvatar;
        TextView txtName;
        TextView txtTotalMomments;
        TextView txtFollowers;
        TextView txtFollowings;
    }

    /**
     * Follow-button callback: receives the position, the user JSON at that position, the clicked
     * button and the list parent.
     */
    public interface PopularUserListener{
        void onFollowClick(int pos, JSONObject user, View view, ViewGroup parent);
    }
}
