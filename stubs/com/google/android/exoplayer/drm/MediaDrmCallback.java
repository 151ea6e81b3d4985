/* Stand-in for ExoPlayer r1 (not served by any registry): the members the app calls; nothing is decoded or rendered here. */
package com.google.android.exoplayer.drm;

/** The type the player's DRM callbacks are handed on as; no licence server is reached here. */
public interface MediaDrmCallback {
}
