/*
 * An access-ordered map from URL strings to soft references of drawables, which evicts its least
 * recently used entry once an insert brings the size to BasicParams.cachePoolNum, so it holds at
 * most cachePoolNum - 1 entries.
 */
package com.pelvania.paike.cache;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class AixiYouCacheLinkedHashMap extends LinkedHashMap<String, SoftReference<Drawable>> {

	private static final long serialVersionUID = 1L;

	public AixiYouCacheLinkedHashMap() {
		// Passing true selects access order, so each get or put of an existing key moves that
		// entry to the most-recent end.
		super(AixiYouCacheTools.BasicParams.cachePoolNum, 1f, true);
	}

	
	@Override
	protected synchronized boolean removeEldestEntry(Map.Entry<String, SoftReference<Drawable>> eldest) {

		try {

			return size() >= AixiYouCacheTools.BasicParams.cachePoolNum;

		} finally {

			// The finally block repeats the size test so that only an evicted drawable has its
			// view callback cleared.
			if (size() >= AixiYouCacheTools.BasicParams.cachePoolNum) {

				Drawable drawable = eldest.getValue().get();
	
				if (drawable != null) {
					
					drawable.setCallback(null);
					
				}
			}

		}

	}

}
