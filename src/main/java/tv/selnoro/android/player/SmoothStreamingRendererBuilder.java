/*
 * Passes only the stored url to the player when renderers are built. The user agent, content id,
 * DRM callback and debug view given to the constructor are not kept.
 */
package tv.selnoro.android.player;

import android.widget.TextView;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Builds the player for a SmoothStreaming video at url.
 */
public class SmoothStreamingRendererBuilder implements DemoPlayer.RendererBuilder {
    private final String url;

    public SmoothStreamingRendererBuilder(String userAgent, String url, String contentId, MediaDrmCallback drmCallback,
                                          TextView debugTextView) {
        this.url = url;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onRenderers(url);
    }
}
