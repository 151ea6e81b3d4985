/*
 * Writes each player callback to the Android log, stamped with the milliseconds since
 * startSession() where the entry has a time. startSession() should run before any event, because
 * it sets the offset that getSessionTime() subtracts. Errors go out at error level with their
 * stack trace; all other entries go out at debug level.
 */
package tv.selnoro.android.player;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs the player's events with the time since the session started.
 */
public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener, DemoPlayer.InternalErrorListener {
    private static final String TAG = "EventLogger";

    /**
     * Stays 0 until startSession() runs, so an event logged before that shows the raw
     * elapsedRealtime value instead of a session offset.
     */
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTime() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + getSessionTime() + ", " + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTime() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // Size changes carry no session time, unlike every other entry.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onContentLoaded(String url) {
        Log.d(TAG, "contentLoaded [" + getSessionTime() + ", " + url + "]");
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTime() + ", rendererInitError]", e);
    }

    /**
     * elapsedRealtime counts on through deep sleep and ignores wall-clock changes. A start at
     * 120000 and an event at 125000 gives "5000".
     */
    private String getSessionTime() {
        return String.valueOf(SystemClock.elapsedRealtime() - sessionStartTimeMs);
    }
}
