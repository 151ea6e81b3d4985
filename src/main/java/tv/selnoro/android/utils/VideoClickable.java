/*
 * Clickable span for a video reference. It draws in a fixed colour, and a tap passes the stored
 * JSON object to VideoDetailActivity.showVideo.
 */
package tv.selnoro.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import org.json.JSONObject;

import tv.selnoro.android.VideoDetailActivity;

public class VideoClickable extends ClickableSpan{
	
	Context context;
	
	TextPaint textPaint;
	
	private JSONObject videoObject = null;
	
	public VideoClickable(Context ctx,JSONObject video){
		context = ctx;
		videoObject = video;
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		textPaint = ds;
    	ds.setARGB(255, 156, 205, 88);
	}
	
	@Override
	public void onClick(View view) {

		// This cast needs the span to be built with an Activity. Any other Context throws
		// ClassCastException when the span is tapped.
		VideoDetailActivity.showVideo((Activity)context, videoObject);

	}

}
