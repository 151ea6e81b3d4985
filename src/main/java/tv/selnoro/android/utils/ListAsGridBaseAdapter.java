/*
 * Lays out items as a grid inside a ListView. Each list row is a horizontal LinearLayout of
 * numColumns equal-width cells. Subclasses supply the item count and one view per item, and the
 * adapter maps a row and column to the item position. A click on a cell reports that position and
 * its getItemId to the grid listener.
 */
package tv.selnoro.android.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Shows a list of items as a grid inside a ListView: each list row holds numColumns cells, and a
 * tapped cell reports the position of its item.
 */
public abstract class ListAsGridBaseAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Must be at least 1, since getCount divides by it. setNumColumns calls notifyDataSetChanged
     * so that rows are rebuilt.
     */
    private int numColumns = 1;
    private int backgroundResource;
    private GridItemClickListener onGridClickListener;

    public ListAsGridBaseAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemCount();

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        notifyDataSetChanged();
    }

    public void setBackgroundResource(int resId) {
        backgroundResource = resId;
    }

    public void setOnGridClickListener(GridItemClickListener listener) {
        onGridClickListener = listener;
    }

    @Override
    public int getCount() {
        // Rounds up: 7 items in 3 columns give (7+2)/3 = 3 rows, and 0 items give 0 rows.
        return (getItemCount() + numColumns - 1) / numColumns;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call builds a new row and new cells. Row background,
        // column count and listener are read at that time.
        LinearLayout rowView = new LinearLayout(context);
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        if (backgroundResource != 0) rowView.setBackgroundResource(backgroundResource);
        for (int column = 0; column < numColumns; column++) {
            // Row 2, column 1 with 3 columns is position 7.
            final int position = row * numColumns + column;
            // Width 0 with weight 1 gives every cell an equal share of the row width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            if (position >= getItemCount()) {
                // An empty filler keeps the last row's cells as wide as those above. 7 items in 3
                // columns leave 2 fillers in row 2.
                rowView.addView(new View(context), params);
                continue;
            }
            final View cell = getItemView(position, null, rowView);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the rows were built
                    // still receives clicks.
                    if (onGridClickListener != null) {
                        onGridClickListener.onGridItemClicked(v, position, getItemId(position));
                    }
                }
            });
            rowView.addView(cell, params);
        }
        return rowView;
    }
}
