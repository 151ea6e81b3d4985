/*
 * Starts PushService when a broadcast arrives while a connected network exists and SelnoroManager
 * reports a non-empty login.
 */
package tv.selnoro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UpdateConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Back online: the signed-in user's push service reads the queue again.
		if (isInternetAvailable(context) && !SelnoroManager.getInstance().getLoginAs(context).equals("")) {
			context.startService(new Intent(context, PushService.class));
		}
	}

	public boolean isInternetAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network at all, hence the null test
		// before isConnected.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
