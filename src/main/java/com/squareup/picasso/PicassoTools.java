package com.squareup.picasso;

/**
 * Reaches into Picasso's package to empty its memory cache, so that a changed picture at the same
 * URL is loaded again.
 */
public class PicassoTools {

    public static void clearCache(Picasso picasso) {
        picasso.cache.clear();
    }
}
