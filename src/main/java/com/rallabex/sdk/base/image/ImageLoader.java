/*
 * Loads an image for a URL through three layers, in order: an in-memory LRU cache, a local cache,
 * then the network. Either layer that hits puts the bitmap straight into the given view,
 * optionally cropped to a circle. A miss in both caches passes the view, URL and round flag to the
 * network layer. One process-wide instance owns all three layers and hands the same memory and
 * local cache objects to the network layer, so every layer shares one cache state.
 */
package com.rallabex.sdk.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

public class ImageLoader {
    private static ImageLoader mInstance;

    private MemoryCacheUtils mMemoryCacheUtils;
    private LocalCacheUtils mLocalCacheUtils;
    private NetCacheUtils mNetCacheUtils;

    public static ImageLoader getInstance() {
        if (mInstance == null) {
            synchronized (ImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoader();
                }
            }
        }
        return mInstance;
    }

    private ImageLoader() {
        mMemoryCacheUtils = new MemoryCacheUtils();
        mLocalCacheUtils = new LocalCacheUtils();
        // The network layer gets these exact memory and local cache instances, so it works on the
        // same caches that loadImage reads.
        mNetCacheUtils = new NetCacheUtils(mLocalCacheUtils, mMemoryCacheUtils);
    }

    public MemoryCacheUtils getMemoryCache() {
        return mMemoryCacheUtils;
    }

    public LocalCacheUtils getLocalCache() {
        return mLocalCacheUtils;
    }

    /**
     * With a null view, the lookup chain still runs but nothing is displayed, because every branch
     * of loadImage checks the view for null first.
     */
    public void downloadImage(String url) {
        loadImageView(null, url);
    }

    public void loadImageView(ImageView imageView, String url) {
        loadImage(imageView, url, false);
    }

    public void loadRoundImage(ImageView imageView, String url) {
        loadImage(imageView, url, true);
    }

    /**
     * An empty or null URL returns at once, so no cache or network work happens for it.
     */
    private void loadImage(ImageView imageView, String url, boolean isRound) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap bitmap = mMemoryCacheUtils.getBitmapFromMemory(url);
        if (bitmap != null) {
            // The circle is cut after the lookup and is never written back, so the memory cache
            // always holds the uncropped bitmap and the same URL can serve both round and square
            // requests.
            if (isRound) {
                bitmap = getCirleBitmap(bitmap);
            }
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            return;
        }
        bitmap = mLocalCacheUtils.getBitmapFromLocal(url);
        if (bitmap != null) {
            // A local hit is copied into memory before cropping, so the next request for this URL
            // is answered by the memory branch above.
            mMemoryCacheUtils.setBitmapToMemory(url, bitmap);
            if (isRound) {
                bitmap = getCirleBitmap(bitmap);
            }
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            return;
        }

        mNetCacheUtils.getBitmapFromNet(imageView, url, isRound);
    }

    /**
     * The side of the square output is the shorter source side. The shader is not offset, so the
     * circle shows the top-left square of the source. For a 200x100 source, the output is 100x100
     * with a circle of radius 50 centred at (50,50), covering source pixels x 0..99.
     */
    public Bitmap getCirleBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int diameter = Math.min(width, height);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);

        // Integer division: an odd diameter such as 101 gives a centre and radius of 50.
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);

        return circleBitmap;
    }
}
