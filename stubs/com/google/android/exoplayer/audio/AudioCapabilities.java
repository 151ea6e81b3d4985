/* Stand-in for ExoPlayer r1 (not served by any registry): the members the app calls; nothing is decoded or rendered here. */
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {
    private final int[] supportedEncodings;
    private final int maxChannelCount;

    public AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        this.supportedEncodings = supportedEncodings;
        this.maxChannelCount = maxChannelCount;
    }
}
