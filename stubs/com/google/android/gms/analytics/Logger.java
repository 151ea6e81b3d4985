/* Stand-in for Google Play services (not served by any registry): a plain local replacement that lets the app run; no Google server is contacted. */
package com.google.android.gms.analytics;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int WARNING = 2;
    }

    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }
}
