/*
 * Reads the device's video list from MediaStore into VideoInfo objects and fills each thumbnail
 * path with a second query per video; it also deletes single MediaStore rows by id. Paths recorded
 * in MyApplication.deleteFileName are hidden even while MediaStore still lists them.
 */
package com.pelvania.paike.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelvania.paike.MyApplication;
import com.pelvania.paike.domain.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机视频（MediaStore）
 */
public class LocalFileDao {

	/** 读取本机视频，跳过已删除的文件 */
	public static List<VideoInfo> getLocalFiles(Context context) {
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION },
				null, null, null);
		// A null cursor yields an empty list rather than an error.
		if (c == null) {
			return list;
		}
		while (c.moveToNext()) {
			// Column indexes follow the projection order: 0 is _ID, 1 is DATA, 2 is DURATION.
			String path = c.getString(1);
			if (MyApplication.deleteFileName.contains(path)) {
				continue;
			}
			VideoInfo info = new VideoInfo();
			info.setVid(c.getLong(0));
			info.setPath(path);
			info.setDuration(c.getInt(2));
			// One query per video; only its first row is used, and a video without a thumbnail row
			// is left with no thumbnail path set.
			Cursor t = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Thumbnails.DATA }, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
					new String[] { String.valueOf(info.getVid()) }, null);
			if (t != null) {
				if (t.moveToFirst()) {
					info.setThumbPath(t.getString(0));
				}
				t.close();
			}
			list.add(info);
		}
		c.close();
		return list;
	}

	/** 删除MediaStore中的一条视频记录 */
	public static void deletLocalFileById(Context context, long id) {
		// Only the row whose _ID equals the bound argument matches.
		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media._ID + "=?", new String[] { String.valueOf(id) });
	}
}
