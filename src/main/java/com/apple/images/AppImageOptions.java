/*
 * Holds the placeholder resource that ImageLoadImpl uses as the loading, empty-uri and failure
 * image.
 */
package com.apple.images;

/** 
 * 图片显示选项
 */
public class AppImageOptions {

	/** 
	 * 加载中显示的图片资源，0为不显示
	 */
	private int imageOnLoading;

	/** 
	 * 设置加载中显示的图片，返回自身
	 */
	public AppImageOptions showImageOnLoading(int resId) {
		imageOnLoading = resId;
		return this;
	}

	public int getImageOnLoading() {
		return imageOnLoading;
	}
}
