package tv.selnoro.android.player;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * The DRM callback of Widevine-protected DASH content, for the given content id.
 */
public class WidevineTestMediaDrmCallback implements MediaDrmCallback {

    public WidevineTestMediaDrmCallback(String contentId) {
    }
}
