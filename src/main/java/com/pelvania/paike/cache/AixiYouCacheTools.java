/*
 * Static helpers for the SD-card cache, grouped in nested classes: checking and sizing storage,
 * deleting cached files, fixed paths under the external storage root, turning a URL into a stable
 * file name, and the memory cache size. The paths are computed once, when ConstantTool is loaded.
 */
package com.pelvania.paike.cache;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 缓存工具：SD卡、路径常量、文件名、缓存参数
 */
public final class AixiYouCacheTools {

	public static final class SDCardTool {

		/** 清理缓存失败的回调 */
		public interface cleanCacheListener {
			void onErr();
		}

		public static boolean sdCardMounted() {
			return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		}

		/** 目录不存在时创建 */
		public static void checkCacheDirectory(String dir) {
			new File(dir).mkdirs();
		}

		/** 删除目录下的文件，失败或无SD卡时回调onErr */
		public static void deleteAllFile(String dir, cleanCacheListener listener) {
			// Starting from the mount state means a missing card reports an error even though
			// nothing was tried; a missing directory with a card present reports nothing.
			boolean ok = sdCardMounted();
			File[] files = new File(dir).listFiles();
			if (ok && files != null) {
				for (File f : files) {
					// One failed delete, such as a non-empty subfolder, marks the whole clean as
					// failed, but the loop still tries the rest and onErr fires at most once.
					ok &= f.delete();
				}
			}
			if (!ok) {
				listener.onErr();
			}
		}

		/** 文件或目录（递归）的字节数 */
		public static long getFileSize(File file) {
			File[] files = file.listFiles();
			// listFiles returns null for a plain file, which makes that the recursion's base case.
			if (files == null) {
				return file.length();
			}
			long size = 0;
			for (File f : files) {
				size += getFileSize(f);
			}
			return size;
		}

		/** 例如 "（1.5M）" */
		public static String FormetFileSize(long size) {
			// Example: 1572864 bytes / 1048576 = 1.5 gives "（1.5M）", and 1048576 bytes gives
			// "（1M）" because the pattern "0.##" drops trailing zeros.
			return "（" + new DecimalFormat("0.##").format(size / 1048576d) + "M）";
		}

		/** SD卡可用空间，单位MB */
		@SuppressWarnings("deprecation")
		public static long getAvailableSdCardSize() {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Casting to long before multiplying keeps blocks times block size from overflowing
			// int: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, or 3906 MB.
			return (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024 / 1024;
		}
	}

	public static final class ConstantTool {
		/** 应用在SD卡上的目录 */
		public static final String DATA_PATH = Environment.getExternalStorageDirectory().getPath() + "/paike/";
		public static final String IMAGE_CACHE_PATH = DATA_PATH + "image/";
	}

	public static final class StringTool {
		/** 由URL得到固定的缓存文件名（MD5） */
		public static String createFileNameByPath(String url) {
			try {
				// %032x restores the leading zeros that BigInteger drops, so every name has 32 hex
				// digits; if the digest fails, the decimal hashCode is used instead.
				return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
			} catch (Exception e) {
				return String.valueOf(url.hashCode());
			}
		}
	}

	public static final class BasicParams {
		/** 内存缓存容量（LRU，保留cachePoolNum - 1项） */
		public static final int cachePoolNum = 20;
	}
}
