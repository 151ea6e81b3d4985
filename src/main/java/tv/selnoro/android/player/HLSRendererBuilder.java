package tv.selnoro.android.player;

/**
 * Builds the player for a live (HLS) stream at url.
 */
public class HLSRendererBuilder implements DemoPlayer.RendererBuilder {
    private final String url;

    public HLSRendererBuilder(String userAgent, String url, String contentId) {
        this.url = url;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onRenderers(url);
    }
}
