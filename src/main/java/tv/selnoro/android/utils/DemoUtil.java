/*
 * Sets up the player's HTTP requests: a process-wide cookie handler, and a user agent built from
 * the app's version name and Android release.
 */
package tv.selnoro.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Helpers for the video player's HTTP requests.
 */
public class DemoUtil {

    public static void setDefaultCookieManager() {
        // A handler that is already installed is kept, so repeated calls leave the first one in
        // place.
        if (CookieHandler.getDefault() != null) return;
        CookieManager cookieManager = new CookieManager();
        // Accepts only cookies whose domain matches the server that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(cookieManager);
    }

    public static String getUserAgent(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "?" when the package can't be found. Version 1.2 on Android 9 gives
            // "Selnoro/1.2 (Linux;Android 9)".
            versionName = "?";
        }
        return "Selnoro/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
