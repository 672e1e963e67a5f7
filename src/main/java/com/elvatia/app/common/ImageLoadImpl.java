/*
 * Adapts the app's image interface to Universal-Image-Loader. A lazily created singleton keeps the
 * application context, initImagesHelper configures the library's global loader, and each display
 * or load call turns AppImageOptions into library options and wraps the app's listeners in library
 * listeners. initImagesHelper must run before the other methods, because each of them goes through
 * ImageLoader.getInstance(), which the library requires to be initialized first. Reporting and
 * clearing the cache size act on that same global loader.
 */
package com.elvatia.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.apple.images.AppImageOptions;
import com.apple.images.BaseImageLoadingListener;
import com.apple.images.BaseImageProgressListener;
import com.apple.images.BaseImages;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

/**
 * BaseImages over Universal-Image-Loader: images are cached in memory and on disk.
 */
public class ImageLoadImpl implements BaseImages {

	/**
	 * Created on the first getInstance call; later calls return it and ignore the context they
	 * pass.
	 */
	private static ImageLoadImpl instance;

	/**
	 * The application context, since callers often pass an activity.
	 */
	private Context mContext;

	private ImageLoadImpl(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ImageLoadImpl getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoadImpl(context);
		}
		return instance;
	}

	@Override
	public void initImagesHelper() {
		// The disk cache's directory also holds the camera output of AccountActivity.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		// Global configuration with a 4 MB LRU memory cache and a 50 MB disk cache, shared by
		// every method below.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 磁盘缓存大小(字节)
	 */
	@Override
	public long getImageSize() {
		long size = 0;
		// Only the top-level files of the disk-cache directory are summed, and listFiles gives
		// null for a missing or unreadable directory, which yields 0.
		File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}

	@Override
	public void clearImages() {
		// Both caches are cleared, so later displays fetch their images again.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	@Override
	public void displayImage(String uri, ImageView imageView, AppImageOptions options,
			BaseImageLoadingListener listener) {
		// Loading events are wrapped so callers see the app's listener type, and a null listener
		// reaches the library as null.
		ImageLoader.getInstance().displayImage(uri, imageView, toDisplayOptions(options),
				toLoadingListener(listener));
	}

	@Override
	public void displayImage(String uri, ImageView imageView, AppImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, imageView, toDisplayOptions(options));
	}

	@Override
	public void displayImage(String uri, ImageView imageView) {
		// Default options have no placeholder resource, so this matches the three-argument call
		// with a resource of 0.
		displayImage(uri, imageView, new AppImageOptions());
	}

	@Override
	public void loadImage(String uri, BaseImageLoadingListener listener) {
		// Loads without a target view, so results arrive only through the listener.
		ImageLoader.getInstance().loadImage(uri, toDisplayOptions(null), toLoadingListener(listener));
	}

	@Override
	public void loadImage(String uri, final BaseImageProgressListener listener) {
		// Only progress is forwarded here; with no loading listener, completion and failure are
		// not reported to the caller.
		ImageLoader.getInstance().loadImage(uri, null, toDisplayOptions(null), null,
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						listener.onProgressUpdate(imageUri, view, current, total);
					}
				});
	}

	/**
	 * The loading image also stands for an empty uri and a failed load.
	 */
	private DisplayImageOptions toDisplayOptions(AppImageOptions options) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true);
		// Zero means no placeholder, so the library's defaults stay in place for all three cases.
		if (options != null && options.getImageOnLoading() != 0) {
			builder.showImageOnLoading(options.getImageOnLoading())
					.showImageForEmptyUri(options.getImageOnLoading())
					.showImageOnFail(options.getImageOnLoading());
		}
		return builder.build();
	}

	private ImageLoadingListener toLoadingListener(final BaseImageLoadingListener listener) {
		if (listener == null) {
			return null;
		}
		return new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				listener.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// The library's failure reason is reduced to its enum ordinal, so callers compare
				// it against the order of FailReason.FailType.
				listener.onLoadingFailed(imageUri, view, failReason.getType().ordinal());
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				listener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				listener.onLoadingCancelled(imageUri, view);
			}
		};
	}
}
