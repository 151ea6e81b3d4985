/*
 * Reports the active network as fast when it is connected and is Wi-Fi, Ethernet, or a mobile
 * network whose subtype is EVDO, eHRPD, HSPA of any kind, UMTS, LTE or NR. isConnectedFast reads
 * the active network from ConnectivityManager and passes its type and subtype to the static check.
 */
package tv.selnoro.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells whether the active network is connected and fast enough to broadcast: Wi-Fi, Ethernet, or
 * a 3G or better mobile network.
 */
public class Connectivity {

    public boolean isConnectedFast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and the && check stops
        // before info is used.
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) return true;
        // Any type other than Wi-Fi, Ethernet or mobile counts as slow.
        if (type != ConnectivityManager.TYPE_MOBILE) return false;
        // Mobile subtypes not listed here, such as GPRS, EDGE, CDMA, 1xRTT, IDEN and
        // NETWORK_TYPE_UNKNOWN, fall to default and count as slow.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }
}
