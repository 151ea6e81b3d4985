/*
 * Redirects each received GCM intent to GcmIntentService in this app's package and starts that
 * service with a wake lock held, which the service is expected to release when its work is done;
 * the broadcast result is then set to OK.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM's intent and hands it, with a wake lock, to GcmIntentService.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
        setResultCode(Activity.RESULT_OK);
    }
}
