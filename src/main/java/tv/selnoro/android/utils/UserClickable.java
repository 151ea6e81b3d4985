/*
 * Clickable span for a user reference, drawn in a fixed colour. A tap opens ViewProfileActivity
 * for the id in mText, unless that id matches the signed-in user's user_id.
 */
package tv.selnoro.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.SelnoroManager;
import tv.selnoro.android.ViewProfileActivity;

public class UserClickable extends ClickableSpan{
	
	Context context;
	
	private String mText;
	
	TextPaint textPaint;
	
	public UserClickable(Context ctx, String text){
		context = ctx;
		mText = text;
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		textPaint = ds;
    	ds.setARGB(255, 156, 205, 88);
	}
	
	@Override
	public void onClick(View view) {
		
		try{

			// If the stored user has no user_id, this throws JSONException, which the catch below
			// takes.
			String myUserID = SelnoroManager.getInstance().getUser().getString("user_id");
			// mText is inserted without quotes, so 42 gives {"user_id": 42}. Text that is not a
			// valid JSON value makes the parse below throw.
			String userID = "{\n"+"\"user_id\": "+mText + "}";

			// The comparison ignores case, and tapping one's own id does nothing.
			if(!myUserID.equalsIgnoreCase(mText)){
				JSONObject user = new JSONObject(userID);
				Intent userProfile = new Intent(context,
						ViewProfileActivity.class);
				userProfile.putExtra("user", user.toString());
				context.startActivity(userProfile);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
