/*
 * Writes info and error logs through android.util.Log, under the tag paike by default, and only
 * while SystemUtils.isDebug is true.
 */
package com.pelvania.paike.util;

import android.util.Log;

/**
 * 日志工具：只在调试模式下输出
 */
public class LogUtils {

	private static final String TAG = "paike";

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (SystemUtils.isDebug()) {
			// String.valueOf turns a null message into the text null.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (SystemUtils.isDebug()) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
