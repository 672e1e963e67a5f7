/*
 * Declares the image helper: one-time setup, cache size and clearing, display into an ImageView
 * with optional options and a listener, and loading with a completion or progress listener.
 */
package com.apple.images;

import android.widget.ImageView;

public interface BaseImages {

    public void initImagesHelper();

    public long getImageSize();

    public void clearImages();

    public void displayImage(String uri,ImageView imageView,AppImageOptions options,BaseImageLoadingListener listener);

    public void displayImage(String uri,ImageView imageView,AppImageOptions options);

    public void displayImage(String uri, ImageView imageView);

    public void loadImage(String uri, final BaseImageLoadingListener listener);

    public void loadImage(final String uri, final BaseImageProgressListener listener);
}
