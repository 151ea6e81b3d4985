/* Stand-in for ExoPlayer r1 (not served by any registry): the members the app calls; nothing is decoded or rendered here. */
package com.google.android.exoplayer.audio;

import android.content.Context;
import android.media.AudioFormat;

/** Reports the device's plain stereo PCM output to its listener when registered. */
public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        listener.onAudioCapabilitiesChanged(new AudioCapabilities(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2));
    }

    public void unregister() {
    }
}
