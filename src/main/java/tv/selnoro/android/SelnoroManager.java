/*
 * Lazily created singleton that holds the signed-in user as JSON in memory and mirrors it to the
 * "user" key of the "selnoro" preferences, next to a "login_as" marker. Per-user settings live in
 * the "setting" preferences as JSON under the user's token, and defaults are written on first
 * read. Push counters share that file under "push_counter" plus a type. setUser caches and
 * persists the user, registers the device for push and starts PushService. logout clears the
 * stored user and stops the service only after the server confirms. The class also offers dialog
 * helpers that track the last tracked dialog and progress dialog they opened.
 */
package tv.selnoro.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.api.Installation;
import tv.selnoro.android.api.Selnoro;
import tv.selnoro.android.api.SelnoroResponseHandler;
import tv.selnoro.android.model.Users;

/**
 * Process-wide holder of the signed-in user JSON. It also reads and writes the user and per-user
 * settings in the "selnoro" and "setting" preference files.
 */
public class SelnoroManager {

	/**
	 * Starts as an empty object, so optString("token") yields "" until a user is loaded or set.
	 */
	private JSONObject user = new JSONObject();
	/**
	 * Built only by getUser(Context); setUser does not update it, so it is null until a stored
	 * user has been read.
	 */
	private Users userItem;
	public static final String KEY = "selnoro";
	public static final String KEY_SETTING = "setting";

	private static SelnoroManager instance;
	private SelnoroManager() {
	}
	private ProgressDialog progressDialog;

	/**
	 * Creates the instance on first call, with no locking.
	 */
	public static SelnoroManager getInstance() {
		if (instance == null) {
			instance = new SelnoroManager();
		}
		return instance;
	}

	public JSONObject getUser() {
		return user;
	}

	/**
	 * Reloads the user from preferences, replacing the in-memory user and rebuilding userItem.
	 * Returns null when nothing is stored or parsing fails; a parse failure leaves the in-memory
	 * user unchanged.
	 */
	public JSONObject getUser(Context iContext){

		try {
			String iUser = iContext.getSharedPreferences(KEY,0).getString("user", "");
			if(!iUser.equalsIgnoreCase("")){

				user = new JSONObject(iUser);
				userItem = new Users();
				// The names are joined with no separator, so "Ana" and "Lee" become "AnaLee".
				userItem.setName(user.optString("firstname")+user.optString("lastname"));
				userItem.setAvatar(user.optString("avatar"));
				userItem.setId(user.optString("user_id"));
				
				
				return user;
			}

		} catch (Exception ex) {

			ex.printStackTrace();

		}

		return null;
	}

	/**
	 * Returns the settings stored under the current user's token and creates defaults when none
	 * are stored. Returns null if the stored text is not valid JSON.
	 */
	public JSONObject getSetting(Context iContext){

		SharedPreferences preferences = iContext.getSharedPreferences(KEY_SETTING,0);
		JSONObject temp = null;
		// Reads the in-memory user, not preferences, so getUser(Context) or setUser must have run
		// for the right token to be used.
		String userSetting = getUser().optString("token");
		String iUserSetting = preferences.getString(userSetting, "");

		if(iUserSetting.equalsIgnoreCase("")){

			temp = createDefaultSetting(iContext,userSetting);

		}else{
			try {

				temp = new JSONObject(iUserSetting);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		return temp;
	}
	
	public int getNotifCounter(Context iContext,String iType){
		
		SharedPreferences preferences = iContext.getSharedPreferences(KEY_SETTING,0);
		
		// The key joins the prefix and the type, so type "like" reads "push_counterlike"; a
		// missing key reads as 0.
		int counter = preferences.getInt("push_counter"+iType, 0);
		
		return counter;
	}
	
	/**
	 * Reads the stored count, adds one and writes it back; a missing counter goes from 0 to 1.
	 */
	public void incrementCounter(Context iContext,String iType){
		
		SharedPreferences preferences = iContext.getSharedPreferences(KEY_SETTING,0);
		
		int counter = preferences.getInt("push_counter"+iType, 0);
		counter++;
		setPushCounterValue(iContext, iType, counter);
		
	}
	
	public void resetCounter(Context iContext,String iType){
		
		setPushCounterValue(iContext, iType, 0);
				
	}

	private void setPushCounterValue(Context iContext, String iType, int value) {
		
		SharedPreferences preferences = iContext.getSharedPreferences(KEY_SETTING,0);
		
		SharedPreferences.Editor editor = preferences.edit();
		
		
		editor.putInt("push_counter"+iType, value);
		// commit writes synchronously; its success flag is ignored.
		editor.commit();
	}



	/**
	 * The defaults are persisted right away, so the next getSetting returns the stored copy. The
	 * key names must match exactly what readers of the settings look up.
	 */
	private JSONObject createDefaultSetting(Context iContext,String user){
		JSONObject sett = new JSONObject();

		try{
			sett.put("user_follow", true);
			sett.put("user_comment", true);
			sett.put("following_broadcast", true);
			sett.put("folowoing_upload", true);
			sett.put("other_comment", true);
			sett.put("popular_broadcast", true);
			sett.put("popular_upload", true);
			sett.put("auto_share_fb", false);
			sett.put("auto_share_twitter", false);
			sett.put("people_relomob", true);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		SharedPreferences preferences = iContext.getSharedPreferences(KEY_SETTING,0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(user, sett.toString());
		editor.commit();

		return sett;

	}
	
	/**
	 * Loads the current settings (creating defaults if needed), sets one flag, then writes the
	 * object back under the same token key getSetting used.
	 */
	public void saveSetting(Context iContext,String isetting,boolean value){
		JSONObject setting = getSetting(iContext);
		try {
			setting.put(isetting, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences preferences = iContext.getSharedPreferences(KEY_SETTING,0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(this.user.optString("token"), setting.toString());
		editor.commit();
	}
	public Users getUserItem() {
		return userItem;
	}
	
	/**
	 * Order matters: cache first, then persist, then register for push with the user's token and
	 * start reading the user's push queue.
	 */
	public void setUser(Context iContext, JSONObject user) {
		this.user = user;
		saveUser(iContext);
		Log.i("user", user.toString());
		// Uses the token of the user just set, so the device is tied to the new account.
		initPush(iContext,user.optString("token"));
		// The push service starts after initPush has begun but without waiting for its callbacks.
		iContext.startService(new Intent(iContext, PushService.class));
	}

	/**
	 * Writes whatever user is in memory at the time of the call.
	 */
	public void saveUser(Context iContext){
		SharedPreferences preferences = iContext.getSharedPreferences(KEY,0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("user", user.toString());
		editor.commit();
	}

	/**
	 * The dialog here is a local variable and is not tracked, so dismissDialog cannot close it;
	 * only its own button does.
	 */
	public void showDialog(Context iContext,String message){


		final Dialog dialog = new Dialog(iContext); 			 

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(R.layout.dialog_logout);

		Button btnLogout = (Button) dialog.findViewById(R.id.btn_dialog_logout_);
		TextView txtDesc = (TextView)dialog.findViewById(R.id.txt_dialog_logout_desc);
		txtDesc.setText(message);
		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				dialog.dismiss();


			}
		});

		dialog.show();


	}

	/**
	 * Holds the dialog from the three-argument showDialog so dismissDialog can close it. Each
	 * call replaces the reference.
	 */
	Dialog dialog;

	public void showDialog(Context iContext,String message, View.OnClickListener iListener){


		dialog = new Dialog(iContext); 			 	
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.setContentView(R.layout.dialog_logout);
		TextView txtDesc = (TextView)dialog.findViewById(R.id.txt_dialog_logout_desc);
		txtDesc.setText(message);
		Button btnLogout = (Button) dialog.findViewById(R.id.btn_dialog_logout_);

		// With a custom listener the button does not dismiss by itself; the listener must call
		// dismissDialog.
		if(iListener!=null){
			dialog.dismiss();
			btnLogout.setOnClickListener(iListener);

		}else{
			btnLogout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					dialog.dismiss();
				}
			});			

		}

		dialog.show();


	}

	/**
	 * Closes only the dialog from the most recent three-argument showDialog, and only if it is
	 * still showing.
	 */
	public void dismissDialog(){
		if(dialog!=null){
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}

	/**
	 * Not cancelable, so Back cannot close it. Each call replaces the reference, and
	 * dismissDialogProcess closes only the latest one.
	 */
	public void showDialogProcess(Context icontext,String message){

		progressDialog = new ProgressDialog(icontext);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	/**
	 * Requires an earlier showDialogProcess; before that progressDialog is null and this call
	 * throws.
	 */
	public void dismissDialogProcess(){
		progressDialog.dismiss();
	}

	/**
	 * The Facebook session is closed at once. The stored user, "login_as" and the push service are
	 * cleared only when the server reports success, so on error the user stays stored. The
	 * in-memory user is not reset on either path.
	 */
	public void logout(final Context iContext) {
		Session session = Session.getActiveSession();
		if(session!=null){
			session.closeAndClearTokenInformation();
		}
		Selnoro.logOut(user.optString("token"), Installation.getDeviceId(iContext),new SelnoroResponseHandler(){

			@Override
			public void onError(String error) {


				Log.i("API","Logout failed");			
			}

			@Override
			public void onSuccess(JSONObject response) {
				Log.i("API","Logout success");
				setLoginAs(iContext, "");
				SharedPreferences preferences = iContext.getSharedPreferences(KEY,0);				
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("user");
				editor.commit();
				iContext.stopService(new Intent(iContext, PushService.class));
				
			}

		});           


	}
	
	/**
	 * Returns "" when the value was never set or after a successful logout; a Selnoro ID login
	 * stores "selnoroID".
	 */
	public String getLoginAs(Context iContext){
		
		return iContext.getSharedPreferences(KEY,0).getString("login_as", "");
	}
	
	public void setLoginAs(Context iContext,String loginAs){
		
		SharedPreferences preferences = iContext.getSharedPreferences(KEY,0);		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("login_as", loginAs);
		editor.commit();
		
	}

	//*================================PUSH NOTIFICATION=======================================*//

	public void initPush(final Context context,final String token){

		String deviceId = Installation.getDeviceId(context);
		Log.i("Push", "device id"+deviceId);

		// With no stored device id, the device is first registered and its new id saved, and only
		// then is the user logged against it; otherwise the user is logged against the stored id
		// directly.
		if(deviceId.equalsIgnoreCase("")){

			final String gcmId = Installation.getGCMID(context);

			Selnoro.registerDevice(context, token, "", gcmId, Installation.locale, Installation.versionCode, Installation.versionID, new SelnoroResponseHandler(){

				@Override
				public void onError(String error) {

					
				}

				@Override
				public void onSuccess(JSONObject response) {

					// Reads device_id from the data object of the registration reply.
					String deviceId = response.optJSONObject("data").optString("device_id");

					// Saving the id makes later initPush calls take the direct path.
					Installation.saveDeviceId(context, deviceId);

					Selnoro.logUserDevice(context, token, deviceId, new SelnoroResponseHandler(){

						@Override
						public void onError(String error) {


							Log.e("Push", "User Logged with device error"+error);

						}

						@Override
						public void onSuccess(JSONObject response) {


							Log.i("Push", "User Logged with device "+response.toString());

						}

					});
				}

			});

		}else{

			Selnoro.logUserDevice(context, token, deviceId, new SelnoroResponseHandler(){

				@Override
				public void onError(String error) {


					Log.e("Push", "User Logged with device error"+error);

				}

				@Override
				public void onSuccess(JSONObject response) {


					Log.i("Push", "User Logged with device "+response.toString());

				}

			});
		}


	}





}
