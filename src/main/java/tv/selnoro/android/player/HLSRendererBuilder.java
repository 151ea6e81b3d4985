package tv.selnoro.android.player;

/**
 * Builds the player for a live (HLS) stream at url.
 */
public class HLSRendererBuilder implements DemoPlayer.RendererBuilder {
    private final String userAgent;
    private final String url;
    private final String contentId;

    public HLSRendererBuilder(String userAgent, String url, String contentId) {
        this.userAgent = userAgent;
        this.url = url;
        this.contentId = contentId;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onRenderers(url);
    }
}
