/*
 * Null-tolerant string checks, in which a null and an empty string both count as empty.
 */
package com.apple.utils;

/** 
 * 字符串工具
 */
public class StringUtils {

	/** 
	 * null或空串
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
