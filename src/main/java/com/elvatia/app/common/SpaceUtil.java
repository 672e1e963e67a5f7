package com.elvatia.app.common;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Space of the external storage, where downloads are saved.
 */
public class SpaceUtil {

	/**
	 * 总空间(字节)
	 */
	public static long getAllSize() {
		// getTotalBytes and getAvailableBytes need API level 18.
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
	}

	/**
	 * 可用空间(字节)
	 */
	public static long getAvaiSize() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	/**
	 * Size with a B/KB/MB/GB unit: two decimals, or none in the short form.
	 */
	public static String formatFileSize(long size, boolean shortForm) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		// Divides by 1024 per unit and stops at TB. For example, 1536 gives "1.50KB", or "2KB" in
		// the short form, since 1.5 rounds half up.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, shortForm ? "%.0f%s" : "%.2f%s", value, units[unit]);
	}
}
