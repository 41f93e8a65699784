/*
 * Sets up the global Universal Image Loader singleton once, when the application process starts.
 * onCreate calls the one setup method, which picks one of two configurations by platform level and
 * then initialises the shared ImageLoader instance. Both configurations share the disk-cache
 * naming, the LIFO order and the download timeouts. The older-platform one also limits loading to
 * one thread, keeps bitmaps through weak references and writes debug logs.
 */
package com.velmero.passcodelockscreen;

import android.app.Application;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class WallpapersApplication extends Application {
    /**
     * Sixty seconds in milliseconds (60 * 1000 = 60000), passed to the downloader as both its
     * connect timeout and its read timeout.
     */
    private static int DEFAULT_TIME_OUT = 60*1000;

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoaderConfiguration();
    }

    private void initImageLoaderConfiguration() {
        ImageLoaderConfiguration config;
        // Below API 11 the loader gets a single worker thread and a weak-reference memory cache,
        // and it writes debug logs.
        if (Build.VERSION.SDK_INT < 11) {
            config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(1)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .diskCacheExtraOptions(480, 800, null)
                    .memoryCache(new WeakMemoryCache())
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .imageDownloader(new BaseImageDownloader(getApplicationContext(), DEFAULT_TIME_OUT, DEFAULT_TIME_OUT))
                    .writeDebugLogs()
                    .build();
        } else {
            // From API 11 up, the library's default thread pool and memory cache apply, and no
            // debug logs are written.
            config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .diskCacheExtraOptions(480, 800, null)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .imageDownloader(new BaseImageDownloader(getApplicationContext(), DEFAULT_TIME_OUT, DEFAULT_TIME_OUT))
                    .build();
        }

        // The singleton must be initialised before it handles any display request, so this runs in
        // the application's onCreate.
        ImageLoader.getInstance().init(config);
    }
}
