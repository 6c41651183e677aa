/*
 * Holds the app's download directory and saves a Bitmap as a PNG that shows in the device gallery.
 * saveImage writes a temporary file under the public DCIM directory and hands it to MediaStore and
 * the media scanner. It then deletes the temporary file and recycles the bitmap.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {
    /**
     * The internal files directory, computed when the class loads, so AppUtils must already have a
     * context by then. DownloadAsyncTask writes its downloads here.
     */
    public static final String DOWNLOAD_DIR = AppUtils.getContext().getFilesDir().getAbsolutePath();

    /**
     * Public DCIM directory, resolved once at class load.
     */
    private static String imgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /**
     * 保存到本地并扫描
     *
     * @param bitmap
     */
    public static boolean saveImage(Bitmap bitmap) {
        File file = new File(imgPath);
        Context context = AppUtils.getContext();
        if (!file.exists()) {
            file.mkdirs();
        }

        // The name is the current time in milliseconds plus ".png", for example 123456789.png.
        String fileName = String.valueOf(System.currentTimeMillis()) + ".png";
        FileOutputStream fos = null;
        try {
            File imageFile = new File(file, fileName);
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);// bitmap 转成文件
            fos.flush();
            fos.close();
            //保存图片后发送广播通知更新数据库
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    imageFile.getAbsolutePath(), fileName, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(imageFile)));
            // The file can be deleted because insertImage stored its own copy in the media store.
            imageFile.delete();
            // The caller's bitmap is recycled only on success and must not be used after true is
            // returned.
            bitmap.recycle();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any exception, including from a null bitmap, leads here and returns false.
        return false;
    }
}
