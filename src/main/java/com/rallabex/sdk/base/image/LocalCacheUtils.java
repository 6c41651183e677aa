/*
 * Stores and reads downloaded images as files under the cache dir's wan_image folder, one file per
 * url named by DesTool.Md5 of the url, so the same url always maps to the same file.
 */
package com.rallabex.sdk.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallabex.sdk.base.utils.AppUtils;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Disk cache: one file per url, named by the url's MD5, in the app's cache dir.
 */
public class LocalCacheUtils {

    private File getFile(String url) {
        return new File(new File(AppUtils.getContext().getCacheDir(), "wan_image"), DesTool.Md5(url));
    }

    public Bitmap getBitmapFromLocal(String url) {
        File file = getFile(url);
        if (!file.exists()) {
            return null;
        }
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void setBitmapToLocal(String url, Bitmap bitmap) {
        File file = getFile(url);
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 is ignored; write errors are only logged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtil.e("save image failed: " + e.getMessage());
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
