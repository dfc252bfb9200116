/*
 * Builds a small preview bitmap from a video file through the platform thumbnail utility.
 */
package com.pelvania.paike.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * 视频缩略图
 */
public class AiXiYouThumbnailUtils {

	/** 取视频的一帧，失败时返回null */
	public static Bitmap getThumbnailBitmap(String path) {
		// MINI_KIND is the larger of the two thumbnail kinds; MICRO_KIND is the smaller.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
