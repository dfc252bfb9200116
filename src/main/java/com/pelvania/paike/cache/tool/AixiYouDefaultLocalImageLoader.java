/*
 * Looks up a URL in the SD-card image cache under its MD5 file name, the same name the network
 * loader writes, and decodes the file if it exists.
 */
package com.pelvania.paike.cache.tool;

import android.graphics.drawable.Drawable;

import com.pelvania.paike.cache.AixiYouCacheTools;

import java.io.File;

/**
 * 从SD卡图片缓存读取URL对应的图片
 */
public class AixiYouDefaultLocalImageLoader implements AixiYouBaseImageLoader {

	@Override
	public Drawable loadDrawable(String url) {
		File file = new File(AixiYouCacheTools.ConstantTool.IMAGE_CACHE_PATH, AixiYouCacheTools.StringTool.createFileNameByPath(url));
		return file.exists() ? Drawable.createFromPath(file.getPath()) : null;
	}
}
