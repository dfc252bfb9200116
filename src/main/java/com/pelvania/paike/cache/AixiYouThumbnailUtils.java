/*
 * Supplies a thumbnail bitmap for a video path to the cache manager.
 */
package com.pelvania.paike.cache;

import android.graphics.Bitmap;

public interface AixiYouThumbnailUtils {
	public Bitmap getThumbnailBitmap(String videoPath);
}
