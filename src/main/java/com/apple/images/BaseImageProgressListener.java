/*
 * Receives download progress for an image as current and total amounts.
 */
package com.apple.images;

import android.view.View;

public interface BaseImageProgressListener {

	public void onProgressUpdate(String imageUri, View view, int current,
			int total);
}
