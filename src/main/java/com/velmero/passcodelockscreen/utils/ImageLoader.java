/*
 * Wraps the Universal Image Loader singleton with static helpers that display images in ImageViews
 * and supply shared display options. Each options set is built lazily on first request and then
 * reused by every caller for the rest of the process. init must be given a configuration before
 * any display call. Exceptions thrown by the library during display or cache clearing are printed
 * and swallowed, so a failed call leaves the view as the library left it.
 */
package com.velmero.passcodelockscreen.utils;

import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.velmero.passcodelockscreen.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class ImageLoader {
	private static DisplayImageOptions defaultOptions;
	private static DisplayImageOptions iconGiftOptions;
	private static DisplayImageOptions defaultOptions2;
	/**
	 * Read once when the class loads and used to choose between the two variants of each default
	 * options set below.
	 */
	private final static int sdkVersion = Build.VERSION.SDK_INT;

	public static DisplayImageOptions getDisplayIconGift() {
		if (iconGiftOptions == null) {
			// Shows the same placeholder while loading, for an empty URI and on failure, caches in
			// memory and on disk, and fades the decoded image in over 500 ms; RGB_565 stores two
			// bytes per pixel with no alpha.
			iconGiftOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loadimageview)
					.showImageForEmptyUri(R.drawable.loadimageview)
					.showImageOnFail(R.drawable.loadimageview).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(500))
					.build();

		}
		return iconGiftOptions;
	}

	/**
	 * Must run once, before any displayImage call, because the wrapped library refuses to display
	 * until it has a configuration.
	 */
	public static void init(ImageLoaderConfiguration configuration) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				configuration);
	}

	/**
	 * @param uri
	 *            The URI of the image to get the size
	 * @param imageView
	 *            ImageView is used to get size to decode the original image by
	 *            this size
	 */
	public static void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, null);
	}

	/**
	 * @param uri
	 *            The URI of the image to get the size
	 * @param imageView
	 *            ImageView is used to get size to decode the original image by
	 *            this size
	 */
	public static void displayImage(String uri, ImageView imageView,
			DisplayImageOptions options) {
		try {
			// A null options argument falls back to the shared default options.
			if (options != null) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance()
						.displayImage(uri, imageView, options);
			} else {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance()
						.displayImage(uri, imageView, getDefaultDisplayOptions());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void displayImage(String uri, ImageView imageView,
			DisplayImageOptions options, SimpleImageLoadingListener listener) {
		try {
			if (options != null) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance()
						.displayImage(uri, imageView, options, listener);
			} else {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance()
						.displayImage(uri, imageView, getDefaultDisplayOptions(),
								listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DisplayImageOptions getDefaultDisplayOptions() {
		if (defaultOptions == null) {
			// Below Honeycomb the image is decoded to the exact target size, with no memory cache
			// and EXIF orientation ignored; newer versions subsample by a power-of-two factor,
			// also cache in memory and honour EXIF orientation.
			if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
				// randomBackground runs only when these options are first built, so the
				// placeholder picked then stays the same for the whole process.
				defaultOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(Utils.randomBackground())
						.imageScaleType(ImageScaleType.EXACTLY)
						.cacheOnDisk(true).cacheInMemory(false)
						.considerExifParams(false)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
			} else {
				defaultOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.loading7)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
			}
		}
		return defaultOptions;
	}

	/**
	 * Same split by version as the default options, but with a fixed placeholder that is also
	 * shown for empty URIs and failed loads.
	 */
	public static DisplayImageOptions getDefaultDisplayOptions2() {
		if (defaultOptions2 == null) {
			if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
				defaultOptions2 = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.loadimageview)
						.showImageOnFail(R.drawable.loadimageview)
						.showImageForEmptyUri(R.drawable.loadimageview)
						.imageScaleType(ImageScaleType.EXACTLY)
						.cacheOnDisk(true).cacheInMemory(false)
						.considerExifParams(false)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
			} else {
				defaultOptions2 = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.loadimageview)
						.showImageOnFail(R.drawable.loadimageview)
						.showImageForEmptyUri(R.drawable.loadimageview)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
			}
		}
		return defaultOptions2;
	}

	/**
	 * Clears only the disk cache; images held in the memory cache are kept.
	 */
	public static void clearDiskCache() {
		try {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.clearDiskCache();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
