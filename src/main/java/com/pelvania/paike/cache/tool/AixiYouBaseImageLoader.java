/*
 * Strategy for turning a URL into a Drawable, implemented by the local and the network loaders.
 */
package com.pelvania.paike.cache.tool;

import android.graphics.drawable.Drawable;

/**
 * 按URL取图片，失败返回null
 */
public interface AixiYouBaseImageLoader {
	Drawable loadDrawable(String url);
}
