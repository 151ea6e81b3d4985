/*
 * A playback state machine with a simulated clock, driven on the main thread. prepare moves IDLE
 * to PREPARING and posts a call to the RendererBuilder, which answers through onRenderers: a URL
 * with a scheme makes the player READY, anything else reports an error and returns it to IDLE.
 * Position is a saved value plus, while playWhenReady is set and the state is READY, the time
 * since playingSince; every change of state or flag first folds the running time into position and
 * then restarts or stops the clock. PlayerControl exposes this to MediaController-style views such
 * as VideoControllerView.
 */
package tv.selnoro.android.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlayer;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video screen's player: it keeps the playback state (ExoPlayer's STATE_* values), the
 * play-when-ready flag, the position and the surface, asks its RendererBuilder for the content and
 * tells its listeners of state changes and errors. Nothing is decoded or drawn on this host, so no
 * track is ever selected for rendering.
 */
public class DemoPlayer {

    public interface RendererBuilder {
        /** Hands the content to the player with {@link DemoPlayer#onRenderers(String)}. */
        void buildRenderers(DemoPlayer player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    public interface InfoListener {
        void onContentLoaded(String url);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    /**
     * Copy-on-write, so a listener may add another listener during a notification without breaking
     * the loop.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Posts to the main thread, so buildRenderers runs after prepare returns, and release can drop
     * a call still pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerControl playerControl = new PlayerControl();
    private Id3MetadataListener metadataListener;
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private int playbackState = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private Surface surface;
    /**
     * Milliseconds played up to the last fold into this value.
     */
    private long position;
    /**
     * The elapsedRealtime at which the clock last started, or -1 while it is stopped.
     */
    private long playingSince = -1;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public MediaController.MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMetadataListener(Id3MetadataListener listener) {
        metadataListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurface() {
        return surface;
    }

    public void blockingClearSurface() {
        // Only the reference is dropped; nothing else changes.
        surface = null;
    }

    /** -1: no track of any type renders here. */
    public int getSelectedTrackIndex(int type) {
        return -1;
    }

    public void prepare() {
        // Only an idle, unreleased player prepares; a repeat call while PREPARING or READY is
        // ignored, and after a bad URL the state is IDLE again, so prepare can be retried.
        if (playbackState != ExoPlayer.STATE_IDLE || released) return;
        setState(ExoPlayer.STATE_PREPARING);
        // Posted rather than called directly, so listeners hear PREPARING before READY or the
        // error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Guards against a release that happens between the post and the run.
                if (!released) rendererBuilder.buildRenderers(DemoPlayer.this);
            }
        });
    }

    /** Called by the RendererBuilder with the content it was built for. */
    void onRenderers(String url) {
        if (released) return;
        // A string that parses without a scheme, such as a bare relative path, counts as missing
        // content, just like null.
        if (url == null || Uri.parse(url).getScheme() == null) {
            Exception e = new IllegalArgumentException("No content URL: " + url);
            // Order: the internal error listener first, then the move back to IDLE with its state
            // notification, then each listener's onError.
            if (internalErrorListener != null) internalErrorListener.onRendererInitializationError(e);
            setState(ExoPlayer.STATE_IDLE);
            for (Listener listener : listeners) listener.onError(e);
            return;
        }
        if (infoListener != null) infoListener.onContentLoaded(url);
        setState(ExoPlayer.STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Setting the same value notifies nothing and leaves the clock as it is.
        if (this.playWhenReady == playWhenReady) return;
        // Folded before the flag changes, so time counts only while playback was actually running.
        position = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        updateClock();
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        // Negative targets clamp to 0, and the clock restarts from the new position. Example: seek
        // to 5000 while playing, and 2000 ms later the position reads 7000. Listeners are not told
        // of seeks.
        position = Math.max(0, positionMs);
        updateClock();
    }

    public long getCurrentPosition() {
        // Example: position 10000, playingSince 50000 and now 53000 give 13000; while stopped,
        // position alone.
        return playingSince < 0 ? position : position + SystemClock.elapsedRealtime() - playingSince;
    }

    public void release() {
        // The position is frozen first, so it keeps its last value after release; the playback
        // state is left unchanged.
        position = getCurrentPosition();
        released = true;
        playingSince = -1;
        surface = null;
        // Drops a pending buildRenderers call.
        handler.removeCallbacksAndMessages(null);
        // Listeners are removed, so nothing is notified after release.
        listeners.clear();
    }

    private void setState(int state) {
        position = getCurrentPosition();
        playbackState = state;
        updateClock();
        notifyState();
    }

    private void updateClock() {
        // The clock runs only while playback is wanted and the content is ready; in any other
        // state the position stays still.
        playingSince = playWhenReady && playbackState == ExoPlayer.STATE_READY ? SystemClock.elapsedRealtime() : -1;
    }

    private void notifyState() {
        for (Listener listener : listeners) listener.onStateChanged(playWhenReady, playbackState);
    }

    private class PlayerControl implements MediaController.MediaPlayerControl {
        @Override
        public void start() {
            setPlayWhenReady(true);
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
        }

        @Override
        public int getDuration() {
            // The duration is always reported as 0, so a seek bar over this control maps every
            // drag to 0 and shows its progress as 0.
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            // The long position is cast to int for the MediaPlayerControl interface.
            return (int) DemoPlayer.this.getCurrentPosition();
        }

        @Override
        public void seekTo(int pos) {
            DemoPlayer.this.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            // Reports the requested flag, not the state, so it is already true while PREPARING if
            // start was called.
            return playWhenReady;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }
}
