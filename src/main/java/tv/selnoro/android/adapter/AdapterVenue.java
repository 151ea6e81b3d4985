/*
 * Shows JSON venue records as rows with two text lines, the "location_name" value and the
 * "address" value, reusing recycled rows through a ViewHolder stored as the view tag.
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

public class AdapterVenue extends ArrayAdapter<JSONObject> {

    LayoutInflater inflater;

    public AdapterVenue(Context context, int textViewResourceId,
                        ArrayList<JSONObject> objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.inf_item_venue, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) view.findViewById(R.id.title_venue);
            holder.txtAddress = (TextView) view.findViewById(R.id.title_address);
            view.setTag(holder);
        } else {
            // Recycled rows were inflated by the branch above, so their tag holds the ViewHolder.
            holder = (ViewHolder) view.getTag();

        }
        try {
            // Missing keys read as empty strings, so a venue without an address leaves that line
            // blank; any exception is printed and the row returned as is.
            holder.txtTitle.setText(getItem(position).optString("location_name"));
            holder.txtAddress.setText(getItem(position).optString("address"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Caches both text views so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView txtTitle;
        TextView txtAddress;
    }

}
