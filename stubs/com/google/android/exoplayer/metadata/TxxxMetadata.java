/* Stand-in for ExoPlayer r1 (not served by any registry): the members the app calls; nothing is decoded or rendered here. */
package com.google.android.exoplayer.metadata;

public final class TxxxMetadata {
    public String description;
    public String value;
}
