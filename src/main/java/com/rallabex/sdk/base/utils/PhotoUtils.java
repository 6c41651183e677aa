/*
 * Lets the player pick an image and turns the pick into a local file path. getInstance makes a new
 * object on every call, and lastUri and photoPath live in that object. So the caller must call
 * openAlbum, pass the activity's result to isSuccess on the same instance, and only then read
 * getPhotoPath.
 */
package com.rallabex.sdk.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture from the album; the result is copied to a cache file the page can upload.
 */
public class PhotoUtils {
    /**
     * isSuccess matches this request code, so results of the host's other requests are ignored.
     */
    private static final int REQUEST_ALBUM = 0x5701;

    private Activity activity;
    private Uri lastUri;
    private String photoPath;

    private PhotoUtils(Activity activity) {
        this.activity = activity;
    }

    public static PhotoUtils getInstance(Activity activity) {
        return new PhotoUtils(activity);
    }

    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // When nothing handles the pick intent, a generic image chooser is used instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        try {
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (Exception e) {
            LogUtil.e("open album failed: " + e.getMessage());
        }
    }

    /**
     * True when this is the album's result with a picture that could be read.
     */
    public boolean isSuccess(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ALBUM || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return false;
        }
        Uri uri = data.getData();
        // Reading is skipped when the same URI comes back again, so each picked image is copied
        // once and the earlier photoPath, even a null one, is reused.
        if (!uri.equals(lastUri)) {
            lastUri = uri;
            photoPath = readPath(uri);
        }
        return photoPath != null;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    private String readPath(Uri uri) {
        // A file URI already names a readable path, so nothing is copied.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every content pick is copied into this one cache file, so each new pick overwrites the
        // previous picture.
        File file = new File(activity.getCacheDir(), "wan_album_photo");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // A provider that yields no stream counts as an unreadable picture.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("read photo failed: " + e.getMessage());
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }
}
