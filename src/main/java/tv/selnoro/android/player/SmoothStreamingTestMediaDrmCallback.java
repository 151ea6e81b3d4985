package tv.selnoro.android.player;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * The DRM callback of PlayReady-protected SmoothStreaming content.
 */
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {
}
