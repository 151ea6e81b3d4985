/*
 * Keeps a push connection open through its reader-service base class and forwards every incoming
 * message to this app's own receivers as an ordered broadcast with action BROADCAST and the text
 * in the "message" extra. The connect and lost callbacks set isConnected, which running() reports.
 * The queue to read is the stored user's user_id, and a failed user lookup stops the service.
 * START_STICKY lets the system recreate the service after its process is killed.
 */
package tv.selnoro.android;

import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONObject;

import dalrevia.services.RabbitReaderService;

public class PushService extends RabbitReaderService {

	public static String NOTIFICATION_BROADCAST = "notification";
	public static final String BROADCAST = "tv.selnoro.android.PushService.BROADCAST";
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}

	@Override
	public void onConnectionSuccessful() {
		isConnected = true;
		Log.i("PushService", "Connect...");
		feedQueue();

	}

	@Override
	public void onConnectionLost() {
		isConnected = false;
		Log.i("PushService", "Connection lost");
		handleConnectionLost();
	}

	@Override
	public void onMessageReceived(String shortMessage) {
		Log.i("PushService", shortMessage);
		Intent intent = new Intent(BROADCAST);
		intent.putExtra("message", shortMessage);
		// Only this app's own receivers get it. An ordered broadcast reaches them one at a time by
		// priority, so a receiver can abort it before lower-priority ones see the message.
		intent.setPackage(getPackageName());
		sendOrderedBroadcast(intent, null);
	}

	@Override
	public String getChannelName() {
		return Constants.CHANNEL;
	}

	@Override
	public String getQueueName() {
		// optString gives an empty string rather than null for a missing key, so the empty check
		// is what turns "no user id" into the single null result; any exception also yields null
		// after stopSelf.
		String user_id = null;
		try {
			JSONObject user = SelnoroManager.getInstance().getUser(
					getApplicationContext());
			user_id = user.optString("user_id");
			if (user_id == null || user_id.equalsIgnoreCase("")) {
				user_id = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
			user_id = null;
		}
		return user_id;
	}

	@Override
	public String getHostName() {
		return "push.appservice.example";
	}

	@Override
	public boolean running() {
		return isConnected;
	}

}
