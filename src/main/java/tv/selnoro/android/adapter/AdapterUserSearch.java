/*
 * Shows each JSON user found by a search as a row with the "fullname" value and a circular avatar
 * loaded from "avatar", with a timeline placeholder while the image loads. Rows are recycled
 * through a ViewHolder stored as the view tag, so child views are looked up once per inflated row.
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

public class AdapterUserSearch extends ArrayAdapter<JSONObject> {

    LayoutInflater inflater;

    public AdapterUserSearch(Context context, int textViewResourceId,
                             ArrayList<JSONObject> objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {

            view = inflater.inflate(R.layout.inf_item_user_search, null);
            holder = new ViewHolder();
            holder.imgItem = (ImageView) view.findViewById(R.id.user_thumb_search);
            holder.txtUsername = (TextView) view.findViewById(R.id.user_name_search);

            view.setTag(holder);
        } else {
            // Recycled rows were inflated by the branch above, so their tag holds the ViewHolder.
            holder = (ViewHolder) view.getTag();

        }

        try {
            // A missing "fullname" yields an empty string; any exception is printed and binding
            // carries on to the avatar.
            holder.txtUsername.setText(getItem(position).optString("fullname"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Picasso cancels an earlier pending load into the same recycled ImageView before starting
        // this one, so a reused row ends with this user's avatar.
        Picasso
                .with(getContext())
                .load(getItem(position).optString("avatar"))
                .placeholder(R.drawable.avatar_timeline)
                .transform(new CropCircleTransformation())
                .into(holder.imgItem);
        return view;
    }

    /**
     * Caches the name and avatar views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView  txtUsername;
        ImageView imgItem;
    }

}
