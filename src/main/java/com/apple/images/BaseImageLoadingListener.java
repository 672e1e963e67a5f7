package com.apple.images;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks for a single image load; failReason is an integer code.
 */
public interface BaseImageLoadingListener {

    public void onLoadingStarted(String imageUri, View view) ;

	/**
	 * 下载成功后回掉此接口
	 * @param imageUri 下载的图片路径
	 * @param view
	 * @param loadedImage
	 */
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * 下载失败后回掉此接口
	 * @param view
	 * @param imageUri
	 * @param failReason
	 */
	public void onLoadingFailed(String imageUri, View view, int failReason);

	/**
	 * 回掉此接口如果任务取消
	 * @param view
	 * @param imageUri
	 */

	public void onLoadingCancelled(String imageUri, View view);

}
