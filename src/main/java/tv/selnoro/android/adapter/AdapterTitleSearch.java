/*
 * Shows each JSON result of a title search as a single text row holding its "title" value, reusing
 * recycled rows through a ViewHolder stored as the view tag.
 */
package tv.selnoro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.selnoro.android.R;

public class AdapterTitleSearch extends ArrayAdapter<JSONObject> {

    LayoutInflater inflater;

    public AdapterTitleSearch(Context context, int textViewResourceId,
                              ArrayList<JSONObject> objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.inf_item_title_search, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) view.findViewById(R.id.title_video_search);
            view.setTag(holder);
        } else {
            // Recycled rows were inflated by the branch above, so their tag holds the ViewHolder.
            holder = (ViewHolder) view.getTag();

        }
        try {
            // A missing "title" key yields an empty string; any exception while binding is printed
            // and the row is returned as it stands.
            holder.txtTitle.setText(getItem(position).optString("title"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Caches the one text view so recycled rows skip the lookup.
     */
    static class ViewHolder {
        TextView txtTitle;
    }

}
