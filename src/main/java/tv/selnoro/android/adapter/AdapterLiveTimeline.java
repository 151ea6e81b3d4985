/*
 * Renders a list of JSON timeline items as rows for a grid-style base adapter, picking for each
 * item either a full row (title, creator name, thumbnail) or a bare placeholder layout when its
 * user_id is "69". The list passed in is kept by reference and read by position in every callback,
 * so changes to it show on the next redraw. getItemView reuses a recycled view only when its
 * layout kind matches the item, telling the two kinds apart by whether the view carries a holder
 * tag.
 */
package tv.selnoro.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.selnoro.android.R;
import tv.selnoro.android.utils.ListAsGridBaseAdapter;

public class AdapterLiveTimeline extends ListAsGridBaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Items read by position; every method assumes a position from 0 to size minus one.
     */
    ArrayList<JSONObject> objects  = null;
    /**
     * Kept for the Picasso thumbnail loads in getItemView.
     */
    Context                context = null;

    public AdapterLiveTimeline(Context context, ArrayList<JSONObject> objects) {
        super(context);
        mInflater = LayoutInflater.from(context);
        this.objects = objects;
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered or
        // items are inserted before it.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size at the time of the call.
        return objects.size();
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Stays null for placeholder rows, which is why the binding below touches the holder only
        // for items whose user_id is not "69".
        ViewHolder holder = null;

        // A view is inflated only when none is recycled, or when the recycled one has the other
        // layout (the placeholder has no holder). A user_id equal to "69", in any case, picks a
        // different layout from all other rows.
        if (convertView == null || (convertView.getTag() == null) != objects.get(position).optString("user_id").equalsIgnoreCase("69")) {
            // Items of user "69" use the placeholder layout without a holder
            if (objects.get(position).optString("user_id").equalsIgnoreCase("69")) {
                convertView = mInflater.inflate(R.layout.inf_item_home_live_fake, null);
            } else {
                convertView = mInflater.inflate(R.layout.inf_item_home_live, null);
                holder = new ViewHolder();
                holder.txtTitle = (TextView) convertView.findViewById(R.id.txtVideoTitle);
                holder.imgItem = (ImageView) convertView.findViewById(R.id.imageViewVideoThumbnail);
                holder.txtUsername = (TextView) convertView.findViewById(R.id.txtVideoCreator);
                convertView.setTag(holder);
            }
        } else {
            // Reached only when the recycled view's kind matches the item, so for a full row this
            // yields its holder and for a placeholder it yields null.
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Repeats the same "69" test used when choosing the layout, so holder is non-null
            // inside this branch.
            if (!objects.get(position).optString("user_id").equalsIgnoreCase("69")) {
                holder.txtTitle.setText(objects.get(position).optString("title"));
                holder.txtUsername.setText(objects.get(position).optString("fullname"));
                // optString returns an empty string rather than null for a missing key, so only
                // the imgItem test can stop the load here.
                if (holder.imgItem != null && objects.get(position).optString("thumbnail") != null) {
                    String thumbnail = objects.get(position).optString("thumbnail");
                    Picasso.with(context).load(thumbnail).placeholder(R.drawable.video_small).into(holder.imgItem);
                }
            } else {
                Log.e("Tag", "fake");
            }
        } catch (Exception ex) {
            // Any exception while binding is printed and the row is still returned, possibly only
            // partly filled.
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the three child views of the full-row layout so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView  txtTitle;
        TextView  txtUsername;
        ImageView imgItem;
    }
}
