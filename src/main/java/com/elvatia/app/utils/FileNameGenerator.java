package com.elvatia.app.utils;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.dorvotia.service.Md5GenUtils;

import java.io.File;

/**
 * File names, MIME types and the app's directory on external storage.
 */
public class FileNameGenerator {

	/**
	 * Lower-case hex MD5 of key, usable as a file name.
	 */
	public static String generator(String key) {
		return Md5GenUtils.generator(key);
	}

	/**
	 * MIME type from the file's extension, e.g. image/png; application/octet-stream when unknown.
	 */
	public static String getMIMEType(File f) {
		String name = f.getName();
		// Without a dot, lastIndexOf gives -1, so the whole name is looked up; "a.tar.gz" looks up
		// "gz". Lower-casing lets "PNG" and "png" match.
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return type == null ? "application/octet-stream" : type;
	}

	/**
	 * The app's directory on external storage (the one downloads use), created if missing.
	 */
	public static File getExternalDir(Context context) {
		// The directory is named after the package, so each app id gets its own folder.
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
