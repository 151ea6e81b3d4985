package tv.selnoro.android.player;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

/**
 * Builds the player for a plain media file at uri.
 */
public class DefaultRendererBuilder implements DemoPlayer.RendererBuilder {
    private final Uri uri;

    public DefaultRendererBuilder(Context context, Uri uri, TextView debugTextView) {
        this.uri = uri;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        player.onRenderers(uri.toString());
    }
}
