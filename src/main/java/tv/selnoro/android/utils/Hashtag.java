/*
 * Clickable span for hashtag text. It draws the text in a fixed colour, and a tap opens
 * SearchActivity with the tag word as the hashtagID extra.
 */
package tv.selnoro.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import tv.selnoro.android.SearchActivity;

public class Hashtag extends ClickableSpan{
	
	Context context;
	
	TextPaint textPaint;
	
	public Hashtag(Context ctx){
		context = ctx;
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		textPaint = ds;
    	// super is not called, so only the colour changes and ClickableSpan's default underline is
    	// not applied.
    	ds.setARGB(255, 156, 205, 88);
	}

	@Override
	public void onClick(View widget) {
		TextView tv = (TextView) widget;
		Spanned s = (Spanned) tv.getText();
		int start = s.getSpanStart(this);
		int end = s.getSpanEnd(this);
		// start+1 drops the span's first character. For example, '#travel' spanning 10 to 17 gives
		// 'travel'.
		String theWord = s.subSequence(start+1,end).toString();
		Intent startHashTagSearchIntent = new Intent(context,
				SearchActivity.class);
		startHashTagSearchIntent.putExtra(
				"hashtagID", theWord);
		// context need not be an Activity, and starting an activity from any other Context needs
		// this flag.
		startHashTagSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startHashTagSearchIntent);
	}

}
