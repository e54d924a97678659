/*
 * Makes a cache file name from a URL by collapsing each run of punctuation into one plus sign.
 */
package com.example.lchaobase.utils;

public class StringUtils {

	// 把url中的特殊字符换成+，作为缓存文件名
	public static String replaceUrlWithPlus(String url) {
		return url == null ? null : url.replaceAll("[:/?&=.]+", "+");
	}
}
