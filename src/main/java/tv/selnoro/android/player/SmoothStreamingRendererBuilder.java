package tv.selnoro.android.player;

import android.widget.TextView;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Builds the player for a SmoothStreaming video at url.
 */
public class SmoothStreamingRendererBuilder implements DemoPlayer.RendererBuilder {
    private final String userAgent;
    private final String url;
    private final String contentId;
    private final MediaDrmCallback drmCallback;
    private final TextView debugTextView;

    public SmoothStreamingRendererBuilder(String userAgent, String url, String contentId, MediaDrmCallback drmCallback,
                                          TextView debugTextView) {
        this.userAgent = userAgent;
        this.url = url;
        this.contentId = contentId;
        this.drmCallback = drmCallback;
        this.debugTextView = debugTextView;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onRenderers(url);
    }
}
