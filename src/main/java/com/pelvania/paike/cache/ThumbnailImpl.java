/*
 * Adapts the static AiXiYouThumbnailUtils.getThumbnailBitmap to the AixiYouThumbnailUtils
 * interface, passing the path through unchanged, so it can be set on the cache manager.
 */
package com.pelvania.paike.cache;

import android.graphics.Bitmap;

import com.pelvania.paike.util.AiXiYouThumbnailUtils;

public class ThumbnailImpl implements AixiYouThumbnailUtils {

	@Override
	public Bitmap getThumbnailBitmap(String videoPath) {
		return AiXiYouThumbnailUtils.getThumbnailBitmap(videoPath);
	}

}
