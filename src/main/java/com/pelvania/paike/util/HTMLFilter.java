/*
 * Turns text that contains HTML into plain text by unescaping entities and deleting tags.
 */
package com.pelvania.paike.util;

/**
 * 去掉 HTML 标签、还原转义字符
 */
public class HTMLFilter {

	/**
	 * 先还原一层转义（&amp;amp; 最后还原，每次只还原一层），再去掉标签；两次转义的文字调用两次即成纯文本
	 */
	public static String filter2(String s) {
		if (s == null) {
			return null;
		}
		s = s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&nbsp;", " ").replace("&amp;", "&");
		// A tag must start with a letter, a slash or !, so plain text such as a < b survives.
		return s.replaceAll("<[a-zA-Z/!][^>]*>", "");
	}
}
