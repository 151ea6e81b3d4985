/*
 * Turns an incoming push broadcast into a system notification. onReceive parses the JSON in the
 * "message" extra and takes its "data" object. Unless that object's "user_id" matches the
 * signed-in user's, it adds the item to the notification list, then picks a target activity and
 * text by "type" and checks the user's matching setting. If posting is allowed and the 500 ms
 * throttle passes, generateNotification builds the notification, using getBitmapFromURL to fetch
 * the avatar as the large icon. The static counter and lastNotif persist between broadcasts in the
 * process and carry the notification id and the throttle time.
 */
package tv.selnoro.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

	
	private static final int GO_VIDEO = 1;
	private static final int GO_USER = 2;
	private static final int GO_DASHBOARD = 3;
	/**
	 * Next notification id; generateNotification cycles it 1, 2, … 6, then back to 1. Posting with
	 * an id already shown replaces that notification, so at most six of these are visible at once.
	 */
	private static int counter = 1;
	/**
	 * Time in ms of the last notification that reached the throttle check, whether it was posted
	 * or dropped.
	 */
	private static long lastNotif =0;
	
	/**
	 * Reset to true at the start of each onReceive; a type branch may clear it to suppress the
	 * notification while the item is still listed.
	 */
	private boolean notifyUser = true;
	private int goToa = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		try {
			Log.i("PushService", "message recieved");
			notifyUser = true;
			JSONObject jNotif = new JSONObject(message).optJSONObject("data");
			String type = jNotif.optString("type");
			SelnoroNotifcationManager notifManager = SelnoroNotifcationManager
					.getInstance(context);
			
			JSONObject setting = SelnoroManager.getInstance().getSetting(context);
			String mCurrentUserId = SelnoroManager.getInstance().getUser(context)
					.optString("user_id");
			// Runs for every message, including the user's own, before the sender check below.
			SelnoroManager.getInstance().incrementCounter(context,
					mCurrentUserId);
			String msg = "";
			Intent notificationIntent = null;
			// Messages whose sender id equals the current user's id are neither listed nor shown.
			if (!jNotif.optString("user_id").equalsIgnoreCase(mCurrentUserId)) {
				notifManager.addToList(jNotif);

				if (type.equalsIgnoreCase("following_live")) {
					notificationIntent = new Intent(context,
							VideoDetailActivity.class);
					notificationIntent.putExtra("video", jNotif.toString());
					// optBoolean yields false for a missing key, so an absent setting suppresses
					// this type the same way an explicit false does.
					if(!setting.optBoolean("following_broadcast")){
						notifyUser = false;
					}else{
						notifyUser = true;
					}
					
					notificationIntent = new Intent(context,
							VideoDetailActivity.class);
					notificationIntent.putExtra("video", jNotif.toString());
					msg = context.getString(R.string.notif_friend_broadcast2,jNotif.optString("firstname"));
					
				} 
				else if (type.equalsIgnoreCase("following_vod")) {
					if(!setting.optBoolean("folowoing_upload")){
						notifyUser = false;
					}else{
						notifyUser = true;
					}
					
					notificationIntent = new Intent(context,VideoDetailActivity.class);
					notificationIntent.putExtra("video", jNotif.toString());
					msg = context.getString(
									R.string.notif_friend_upload_pastmoment,
									jNotif.optString("firstname")
									);
				} 
				else if (type.equalsIgnoreCase("welcome")) {
					// Welcome messages are only listed, never posted; notificationIntent stays
					// null here.
					notifyUser = false;
					msg = context.getString(
									R.string.notif_welcome,
									jNotif.optString("firstname"));

				} else if (type.equalsIgnoreCase("broadcast")) {
					notificationIntent = new Intent(context,
							SplashscreenActivity.class);
					// The broadcast is posted with id 0, outside the 1–6 cycle, after which
					// generateNotification moves counter to 1.
					counter = 0;
					msg = jNotif.optString("message");
				} else if (type.equalsIgnoreCase("user_comment_moment")) {
					if(!setting.optBoolean("user_comment")){
						notifyUser = false;
					}else{
						notifyUser = true;
					}
				
					notificationIntent = new Intent(context,VideoDetailActivity.class);
					notificationIntent.putExtra("video", jNotif.toString());
					msg = context.getString(
									R.string.notif_friend_comment_momment2,
									jNotif.optString("firstname"),
									jNotif.optString("title"));
				} else if (type.equalsIgnoreCase("user_comment_others_moment")) {
					if(!setting.optBoolean("other_comment")){
						notifyUser = false;
					}else{
						notifyUser = true;
					}

					notificationIntent = new Intent(context,
							VideoDetailActivity.class);
					notificationIntent.putExtra("video", jNotif.toString());
					msg = context.getString(
									R.string.notif_user_comment_others_moment2,
									jNotif.optString("video_owner"), 
									jNotif.optString("title"));
				} else if (type.equalsIgnoreCase("user_love")) {
					// Love notifications skip the settings check and are always posted if they
					// pass the throttle.
					notifyUser = true;
					notificationIntent = new Intent(context,
							VideoDetailActivity.class);
					notificationIntent.putExtra("video", jNotif.toString());
					msg = "Someone love your moment";
				} else if (type.equalsIgnoreCase("user_love_others")) {
					
					notifyUser = true;

					notificationIntent = new Intent(context,
							VideoDetailActivity.class);
					notificationIntent.putExtra("video", jNotif.toString());
					msg = context.getString(
									R.string.notif_friend_love_video_other,
									jNotif.optString("video_owner"), 
									jNotif.optString("video_title"));
				} else if (type.equalsIgnoreCase("user_follow")) {
					// The setting key here happens to match the type name; the other types read
					// differently named keys.
					if(!setting.optBoolean("user_follow")){
						notifyUser = false;
					}else{
						notifyUser = true;
					}

					notificationIntent = new Intent(context,
							ViewProfileActivity.class);
					notificationIntent.putExtra("user", jNotif.toString());
					msg = "Someone follow you";
				} else if (type.equalsIgnoreCase("relomob")) {
					if(!setting.optBoolean("people_relomob")){
						notifyUser = false;
					}else{
						notifyUser = true;
					}

					notificationIntent = new Intent(context,
							VideoDetailActivity.class);
					
					notificationIntent.putExtra("video", jNotif.toString());
					msg = context.getString(
									R.string.notif_user_relomob,
									jNotif.optString("fullname"),jNotif.optString("title"));
				}
				
				
				if(notifyUser){
					// drop notifications arriving within 500 ms of the previous one
					if(System.currentTimeMillis() - lastNotif < 500){
						// The timestamp also advances on a dropped message, so a steady burst
						// stays suppressed: posted at t=0, dropped at 300 (now 300), dropped at
						// 700 because 700−300=400 < 500, posted at 1300.
						lastNotif = System.currentTimeMillis();
					}else{
						lastNotif = System.currentTimeMillis();
						// An absent "avatar" gives "", which skips the download in
						// generateNotification.
						generateNotification(context,notificationIntent, msg,jNotif.optString("avatar",""),counter);	
					}
				}
					
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Posts with no large icon under id 0, the same id a broadcast uses, and then advances counter
	 * like the main overload.
	 */
	private void generateNotification(Context context, Intent intent, String message) {
        generateNotification(context, intent,message,"",0);
    }
	@SuppressWarnings("deprecation")
	private void  generateNotification(Context context, Intent notificationIntent, String message,String avatar,int notificationId) {

		// Relaxes the thread policy on API levels above Gingerbread so the avatar download below
		// can run on the receiver's thread without StrictMode flagging network access there.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
			        .permitAll().build();
			StrictMode.setThreadPolicy(policy);			
		}
		
		int icon = R.drawable.ic_launcher;
		
		// CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance of the target
		// activity if one is in the task, instead of stacking a second copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification's own id is the request code, so each notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(icon).setContentTitle(context.getString(R.string.app_name));
			
				// An empty avatar skips the download. A failed or timed-out download gives null,
				// which leaves the large icon unset.
				if(!avatar.equalsIgnoreCase("")){
					Bitmap bm = getBitmapFromURL(avatar);
					mBuilder.setLargeIcon(bm);
				}
				
				mBuilder.setContentText(message);
				mBuilder.setContentIntent(pendingIntent);
				// Plays the device's default notification sound; setAutoCancel removes the
				// notification once it is tapped.
				mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				mBuilder.setAutoCancel(true);
				NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(notificationId, mBuilder.build());
				
			
				// Advances the shared id after posting: 6 becomes 1, anything 5 or lower goes up
				// by one.
				if(counter>5){
					counter =1;
				}else{
					counter +=1;	
				}
				
				
				
	}
	/**
	 * Downloads and decodes an image on the calling thread, waiting at most three seconds to connect
	 * and three for each read, so a slow image host can't hold the receiver. Returns null on an I/O
	 * error or a timeout, and BitmapFactory also returns null for data it cannot decode.
	 */
	public Bitmap getBitmapFromURL(String strURL) {
	    try {
	        // A malformed URL throws MalformedURLException, an IOException, so it also ends in the
	        // null return.
	        URL url = new URL(strURL);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setConnectTimeout(3000);
	        connection.setReadTimeout(3000);
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        return BitmapFactory.decodeStream(input);
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
}
