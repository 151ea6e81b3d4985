/*
 * A bottom bar of a play/pause button, a seek bar and a position label, built in code and added to
 * or removed from an anchor ViewGroup. The player is read through MediaPlayerControl: the button
 * toggles start and pause, a drag maps the bar's 0 to 1000 onto the duration, and update()
 * refreshes the label, bar and time from the player. show adds the bar and schedules hideTask, and
 * setAnchorView hides the bar before switching, so it is not left inside an old anchor.
 */
package tv.selnoro.android.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Playback overlay laid over an anchor view: play/pause, a seek bar and the position, driving the
 * player's MediaPlayerControl.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * Null until setMediaPlayer; the click, seek and update paths all return early while it is
     * null.
     */
    private MediaController.MediaPlayerControl player;
    private ViewGroup anchor;
    /**
     * Whether this view is currently added to the anchor; it keeps show from adding it twice.
     */
    private boolean showing;
    private final Button pauseButton;
    private final SeekBar progress;
    private final TextView time;
    /**
     * One shared instance, so show can cancel the pending hide with removeCallbacks before posting
     * a new one.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // Black with alpha 0x99, so the video shows through the bar.
        bar.setBackgroundColor(0x99000000);
        pauseButton = new Button(context);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                if (player.isPlaying()) player.pause();
                else player.start();
                // Refreshed at once so the button label follows the new play state.
                update();
            }
        });
        progress = new SeekBar(context);
        // The bar runs in thousandths of the duration.
        progress.setMax(1000);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser && player != null) {
                    // Example: duration 90000 ms and bar at 250 seek to 22500 ms. The long cast
                    // keeps duration times value from overflowing int once the duration passes
                    // about 2.1 million ms.
                    player.seekTo((int) ((long) player.getDuration() * value / 1000));
                    update();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        time = new TextView(context);
        time.setTextColor(0xFFFFFFFF);
        bar.addView(pauseButton);
        // Zero width with weight 1, so the seek bar fills the space between the button and the
        // time label.
        bar.addView(progress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(time);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setAnchorView(ViewGroup view) {
        // Hidden before the switch so the view leaves the old anchor.
        hide();
        anchor = view;
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        update();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        // The seek bar is enabled only when a player is set and it can seek forward.
        progress.setEnabled(enabled && player != null && player.canSeekForward());
    }

    /**
     * Shows the overlay over the anchor; it hides itself after timeout milliseconds, or stays when
     * the timeout is 0.
     */
    public void show(int timeout) {
        // Added only once; a second show while visible only refreshes the bar and the timer.
        if (!showing && anchor != null) {
            anchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
        }
        update();
        // Any earlier pending hide is cancelled, so each show restarts the countdown.
        removeCallbacks(hideTask);
        if (timeout > 0) postDelayed(hideTask, timeout);
    }

    public void hide() {
        // showing is cleared even when there is no anchor to remove from.
        if (showing && anchor != null) anchor.removeView(this);
        showing = false;
    }

    private void update() {
        if (player == null) return;
        pauseButton.setText(player.isPlaying() ? "Pause" : "Play");
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // Example: position 30000 of 120000 ms gives 250; a duration of 0 or less gives 0 instead
        // of dividing by zero.
        progress.setProgress(duration > 0 ? (int) (1000L * position / duration) : 0);
        time.setText(format(position) + " / " + format(duration));
    }

    private static String format(int millis) {
        // Negative times count as 0. Example: 125000 ms is 125 s, shown as 2:05.
        int seconds = Math.max(0, millis) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
