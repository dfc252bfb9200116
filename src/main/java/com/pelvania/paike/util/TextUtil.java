/*
 * Looks up string resources, optionally with format arguments, through the application singleton,
 * so callers need no Context of their own.
 */
package com.pelvania.paike.util;

import com.pelvania.paike.MyApplication;

public class TextUtil {

	// 获取字符串
	public static String text(int id) {
		return MyApplication.getInstance().getString(id);
	}

	// 获取带参数的字符串
	public static String text(int id, Object... args) {
		return MyApplication.getInstance().getString(id, args);
	}

}
