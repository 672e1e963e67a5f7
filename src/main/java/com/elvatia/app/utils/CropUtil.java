/*
 * Static image helpers: encode a Bitmap to PNG bytes, write a PNG into a named file in the app's
 * external directory, close streams quietly, and launch the system crop activity. makeTempFile
 * relies on closeIO to close its stream whether the write succeeds or fails.
 */
package com.elvatia.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropUtil {
	/** 将图片转为PNG字节数组 */
	public static byte[] compressPhotoByte(Bitmap photo, int size, int size2) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, bos);

		System.out.println("" + bos.size());

		return bos.toByteArray();
	}

	/**
	 * Either argument may be null. An IOException is printed, not thrown.
	 */
	public static void closeIO(InputStream is, OutputStream os) {
		try {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 
	 * @param context
	 * @param photo
	 * @param nameKey
	 *            文件的名字，用于更换文件
	 */
	public static File makeTempFile(Context context, Bitmap photo,
			String nameKey) {
		Environment.getExternalStorageState();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] tempData = bos.toByteArray();
		// nameKey is the file name itself, so reusing a key overwrites the earlier file.
		File bFile = new File(
				FileNameGenerator.getExternalDir(context), nameKey);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(bFile);
			fos.write(tempData);
			fos.flush();
			// Returns null when the file is missing or empty, such as after a zero-byte write. Any
			// exception also yields null, and the finally block closes fos in every case.
			if (!bFile.exists() || (bFile != null && bFile.length() <= 0))
				return null;
			return bFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeIO(null, fos);
		}
	}

	/** 裁剪图片 */
	public static void cropImageUri(Activity activity, android.content.Intent data) {
		// A null data intent launches nothing.
		if (data == null)
			return;
		// Requests a square 1:1 crop scaled to 180 by 180. return-data asks for the bitmap in the
		// result, which arrives in onActivityResult with request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data.getData(), "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		activity.startActivityForResult(intent, 2);
	}

}
