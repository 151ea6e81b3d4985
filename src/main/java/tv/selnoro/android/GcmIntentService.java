package tv.selnoro.android;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = "GCM";

    /**
     * Action of the in-app rebroadcast; receivers must register for this exact string.
     */
    public static final String BROADCAST = PushService.BROADCAST;

    public GcmIntentService() {
        // IntentService uses this name for its worker thread.
        super("pushservice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; only regular messages
             * are handled.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Only a push_type of "push", in any letter case, is rebroadcast, to this app's own
                // receivers only. The ordered broadcast reaches them one at a time by priority, and
                // any of them can stop it. Send-error and deleted messages are dropped.
                Intent i = new Intent(BROADCAST);
                i.setPackage(getPackageName());
                Log.i(TAG, extras.toString());
                if ("push".equalsIgnoreCase(extras.getString("push_type"))) {
                    String message = extras.getString("message");
                    i.putExtra("message", message);
                    sendOrderedBroadcast(i, null);
                }
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
