package tv.selnoro.android.player;

import android.widget.TextView;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Builds the player for a recorded (DASH) video at url.
 */
public class DashVodRendererBuilder implements DemoPlayer.RendererBuilder {
    private final String userAgent;
    private final String url;
    private final String contentId;
    private final MediaDrmCallback drmCallback;
    private final TextView debugTextView;
    private final AudioCapabilities audioCapabilities;

    public DashVodRendererBuilder(String userAgent, String url, String contentId, MediaDrmCallback drmCallback,
                                  TextView debugTextView, AudioCapabilities audioCapabilities) {
        this.userAgent = userAgent;
        this.url = url;
        this.contentId = contentId;
        this.drmCallback = drmCallback;
        this.debugTextView = debugTextView;
        this.audioCapabilities = audioCapabilities;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onRenderers(url);
    }
}
