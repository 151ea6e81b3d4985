package tv.selnoro.android.utils;

import android.os.SystemClock;

/**
 * A stopwatch for the live broadcast: counts from the given number of seconds once started and
 * shows the elapsed time as m:ss, or h:mm:ss past an hour.
 */
public class ImaginaryTimer {
    private final int startSeconds;
    private long startedAt = -1;
    private long stoppedAt = -1;

    public ImaginaryTimer(int startSeconds) {
        this.startSeconds = startSeconds;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
        stoppedAt = -1;
    }

    public void stop() {
        if (startedAt >= 0 && stoppedAt < 0) stoppedAt = SystemClock.elapsedRealtime();
    }

    public String time() {
        long elapsed = startedAt < 0 ? 0 : ((stoppedAt < 0 ? SystemClock.elapsedRealtime() : stoppedAt) - startedAt) / 1000;
        long seconds = startSeconds + elapsed;
        if (seconds >= 3600) {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
