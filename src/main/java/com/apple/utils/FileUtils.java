/*
 * Formats byte counts for display and deletes files by path.
 */
package com.apple.utils;

import java.io.File;
import java.util.Locale;

/** 
 * 文件工具
 */
public class FileUtils {

	/** 
	 * 文件大小，两位小数加单位B/K/M/G；0显示为"0.00M"，与清除缓存后的显示一致
	 */
	public static String FormetFileSize(long size) {
		if (size == 0) {
			return "0.00M";
		} else if (size < 1024) {
			// Each tier divides by 1024 per step; for example, 1536 bytes gives 1.50K and 3145728
			// gives 3.00M.
			return String.format(Locale.US, "%.2fB", (double) size);
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fK", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fG", size / (1024.0 * 1024 * 1024));
	}

	/** 
	 * 删除文件；路径为null或文件不存在时什么都不做
	 */
	public static void delete(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}
}
