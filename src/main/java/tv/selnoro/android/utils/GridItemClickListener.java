/*
 * Callback for a grid tap that passes the view, its position and its id.
 */
package tv.selnoro.android.utils;

import android.view.View;

public interface GridItemClickListener {
	void onGridItemClicked(View view, int gridPosition, long gridId);
}
