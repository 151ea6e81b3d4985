package tv.selnoro.android.player;

/**
 * Thrown when protected content can't be played; reason is REASON_NO_DRM or
 * REASON_UNSUPPORTED_SCHEME.
 */
public class UnsupportedDrmException extends Exception {
    public static final int REASON_NO_DRM = 0;
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
