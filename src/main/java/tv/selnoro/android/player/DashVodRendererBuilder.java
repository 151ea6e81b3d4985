/*
 * A RendererBuilder that keeps only the URL: the user agent, content id, DRM callback, debug view
 * and audio capabilities are accepted but not stored, and buildRenderers passes the URL straight
 * to the player's onRenderers.
 */
package tv.selnoro.android.player;

import android.widget.TextView;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Builds the player for a recorded (DASH) video at url.
 */
public class DashVodRendererBuilder implements DemoPlayer.RendererBuilder {
    private final String url;

    public DashVodRendererBuilder(String userAgent, String url, String contentId, MediaDrmCallback drmCallback,
                                  TextView debugTextView, AudioCapabilities audioCapabilities) {
        this.url = url;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onRenderers(url);
    }
}
