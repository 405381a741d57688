/*
 * Holds decoded bitmaps in memory by string id, each behind a soft reference that the garbage
 * collector may clear.
 */
package com.talmero.booktime.comm.localfile;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	/**
	 * The third argument true orders entries by access. Entries leave the map only through clear.
	 */
	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(10, 1.5f, true));//按访问顺序排列的图片软引用缓存
	
	/**
	 * Returns null both for unknown ids and for ids whose bitmap has been reclaimed, so callers
	 * must treat null as a miss.
	 */
	public Bitmap get(String id) {
		Bitmap bitmap = null;
		if (!cache.containsKey(id)) {
			return null;
		} else {
			SoftReference<Bitmap> ref = cache.get(id);
			bitmap = ref == null ? null : ref.get();
		}
		return bitmap;
	}

	public void put(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}
