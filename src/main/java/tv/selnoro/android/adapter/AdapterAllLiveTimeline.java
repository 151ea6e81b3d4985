/*
 * Turns a list of JSON video records into rows of the inf_item_all_live layout, each showing a
 * title, a user name, a viewer count and a thumbnail. getView reuses recycled rows through the
 * ViewHolder kept in each view's tag. It wraps every #word of the title in a Hashtag span at
 * offsets found by getSpans, and makes the full name one UserClickable span carrying user_id
 * through simpleTagLinks. Thumbnail taps go to the ItemVideoInterface given to the constructor.
 */
package tv.selnoro.android.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.selnoro.android.R;
import tv.selnoro.android.utils.Hashtag;
import tv.selnoro.android.utils.UserClickable;

public class AdapterAllLiveTimeline extends ArrayAdapter<JSONObject> {
	
	public interface ItemVideoInterface {
		void onItemVideoClick(int pos, JSONObject video, View v, ViewGroup parent);
	}
	
	/**
	 * Receives thumbnail taps; when it is null, no click handler is attached to the image.
	 */
	private ItemVideoInterface listener;
	ArrayList<JSONObject> objects;
	LayoutInflater inflater;
	
	private Context context;
	
	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups; it is stored in
	 * the row view's tag.
	 */
	static class ViewHolder {
		TextView txtTitle;
		TextView txtUsername;
		TextView txtWatching;
		ImageView imgItem;
	}

	public AdapterAllLiveTimeline (Context context, int textViewResourceId, ArrayList<JSONObject> objects, ItemVideoInterface listener) {
		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.objects = objects;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inf_item_all_live, null);
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.all_video_title);
			holder.imgItem = (ImageView) convertView.findViewById(R.id.all_video_thumbnail);
			holder.txtUsername = (TextView) convertView.findViewById(R.id.all_video_username);
			holder.txtWatching = (TextView) convertView.findViewById(R.id.all_video_total_watching);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title view may be absent from the layout, in which case findViewById gave null and
		// the title step is skipped.
		if (holder.txtTitle != null) {
			String txt = getItem(position).optString("title");
			ArrayList<int[]> hashtagSpans = getSpans(txt, '#');
			
			// Built from the same title string that was scanned, so the span offsets line up with
			// its characters.
			SpannableString content = new SpannableString(getItem(position).optString("title"));
			
			for (int i = 0; i < hashtagSpans.size(); i++) {
			    int[] span = hashtagSpans.get(i);
			    int hashTagStart = span[0];
			    int hashTagEnd = span[1];
			    content.setSpan(new Hashtag(context), hashTagStart, hashTagEnd, 0);
			}
			// LinkMovementMethod routes taps inside the text to the clickable spans it holds;
			// without it, spans in a TextView get no clicks.
			holder.txtTitle.setMovementMethod(LinkMovementMethod.getInstance());
			holder.txtTitle.setText(content);
		}
		// Any exception here is printed and swallowed, so the thumbnail load and the click wiring
		// below still run.
		try {
			// optString returns an empty string for a missing key, so an absent fullname reaches
			// simpleTagLinks as empty text rather than null.
			String username = getItem(position).optString("fullname");
			String userID = getItem(position).optString("user_id");
			simpleTagLinks(username, userID, holder.txtUsername);
			// A count_viewer of 12 reads "View 12", and a missing count gives "View ".
			String watching = "View "+getItem(position).optString("count_viewer");
			holder.txtWatching.setText(watching);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Picasso.with(getContext())
			.load(getItem(position).optString("thumbnail"))
			.placeholder(R.drawable.video_list_timeline)
			.into(holder.imgItem);
		
		if (listener != null) {
			// Set again on every bind, so a recycled image view reports the position it now shows;
			// the record is read from objects at tap time.
			holder.imgItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemVideoClick(position, objects.get(position), v, parent);
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Returns the start and exclusive end of each match of the prefix followed by one or more word
	 * characters, in text order. For "live #fun now #tv2" with '#' it gives [5, 9] and [14, 18];
	 * text with no match gives an empty list.
	 */
	public ArrayList<int[]> getSpans(String body, char prefix) {
	    ArrayList<int[]> spans = new ArrayList<int[]>();

	    Pattern pattern = Pattern.compile(prefix + "\\w+");
	    Matcher matcher = pattern.matcher(body);

	    // Check all occurrences
	    while (matcher.find()) {
	      int[] currentSpan = new int[2];
	      currentSpan[0] = matcher.start();
	      currentSpan[1] = matcher.end();
	      spans.add(currentSpan);
	    }

	    return spans;
	}
	
	/**
	 * The whole of text becomes one clickable span carrying id. A null text or view leaves the
	 * view untouched.
	 */
	private void simpleTagLinks(String text, String id, TextView view) {
		if (text != null && view != null) {
            SpannableString ss = new SpannableString(text);
            int start = 0;
            int end = start + text.length();
            // Only an empty text fails this check: it still gets its text, but no span.
            if (start < end) {
                ss.setSpan(new UserClickable(context, id), start, end, 0);
            }
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(ss, TextView.BufferType.SPANNABLE);
        }
	}
}
