/*
 * Fetches an image over HTTP on the shared normal thread pool, writes it to the disk cache and
 * then the memory cache, and only then posts it to the ImageView on the main thread. A failed
 * download leaves both caches and the view untouched. The isRound flag affects only the displayed
 * copy, which ImageLoader clips to a circle.
 */
package com.rallabex.sdk.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.rallabex.sdk.base.thread.ThreadPoolProxyFactory;
import com.rallabex.sdk.base.utils.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the main thread, caches it on disk and in memory, then shows it.
 */
public class NetCacheUtils {
    private final LocalCacheUtils mLocalCacheUtils;
    private final MemoryCacheUtils mMemoryCacheUtils;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetCacheUtils(LocalCacheUtils localCacheUtils, MemoryCacheUtils memoryCacheUtils) {
        mLocalCacheUtils = localCacheUtils;
        mMemoryCacheUtils = memoryCacheUtils;
    }

    /**
     * @param imageView may be null (download only)
     * @param isRound   shows the image clipped to a circle; the caches keep it whole
     */
    public void getBitmapFromNet(final ImageView imageView, final String url, final boolean isRound) {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                // Caching happens on the worker thread before the post, so a later lookup can hit
                // the caches even while the view update waits.
                mLocalCacheUtils.setBitmapToLocal(url, bitmap);
                mMemoryCacheUtils.setBitmapToMemory(url, bitmap);
                if (imageView != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(isRound ? ImageLoader.getInstance().getCirleBitmap(bitmap) : bitmap);
                        }
                    });
                }
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait at most 10000 ms before failing into the catch block,
            // which logs and returns null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("image download failed: " + conn.getResponseCode() + " " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, which the caller treats
                // like a failed download; the finally blocks close the stream and disconnect on
                // every path.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("image download failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
