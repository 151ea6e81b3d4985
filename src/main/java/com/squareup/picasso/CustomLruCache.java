package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.lang.reflect.Field;

public class CustomLruCache extends LruCache {

	public CustomLruCache(Context context) {
		super(context);
	}

	public CustomLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	public Bitmap get(String key) {
		// Logs every lookup key, using the cache instance's string form as the tag.
		Log.d(String.valueOf(this), key);
		return super.get(key);
	}

	// Synchronized on the cache, as LruCache's own get and set are, so the map and the counters
	// change together.
	public synchronized void remove(String key) {
		try {

			// The entry is removed from map before the counters are touched, so if a field lookup
			// fails the removal stands and only a stack trace is printed. A key that isn't cached
			// leaves the counters as they are.
			Bitmap bitmap = map.remove(key);
			if (bitmap == null) return;
			// LruCache keeps its counters private, so they are adjusted through reflection.
			Field field = LruCache.class.getDeclaredField("size");
			field.setAccessible(true);
			Integer size = (Integer) field.get(this);
			size -= Utils.getBitmapBytes(bitmap);
			field.set(this, size);

			field = LruCache.class.getDeclaredField("evictionCount");
			field.setAccessible(true);
			Integer evictionCount = (Integer) field.get(this);
			// A manual removal is counted as an eviction.
			evictionCount++;
			field.set(this, evictionCount);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

}
