/*
 * Downloads one file from a URL on a background thread into the app's download directory. It
 * reports start, percent progress, and either the final path or an error to an optional listener.
 * doInBackground does the network and disk work and records the outcome in the apkPath and error
 * fields. The UI-thread callbacks read those fields and forward them to the listener. getInstance
 * creates a new task on every call, and the listener must be set before execute so that onStart is
 * delivered.
 */
package com.rallabex.sdk.base.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.rallabex.sdk.base.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadAsyncTask extends AsyncTask<String, Integer, String> {
    /**
     * Target path, set in doInBackground once the file name is known and read by onPostExecute.
     */
    private String apkPath;
    /**
     * Any failure from doInBackground. A non-null value makes onPostExecute report onError instead
     * of onFinish.
     */
    private Exception error;
    private DownloadListener downloadListener;

    /**
     * The Context argument is not kept.
     */
    private DownloadAsyncTask(Context context) {
    }


    public static DownloadAsyncTask getInstance(Context context) {
        return new DownloadAsyncTask(context);
    }

    public DownloadAsyncTask setOnDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    @Override
    protected String doInBackground(String... params) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // params[0] is the URL; any further params are ignored.
            URL url = new URL(params[0]);
            URLConnection conn = url.openConnection();
            url = conn.getURL();
            String fileName = url.getPath();
            int index = fileName.lastIndexOf(File.separator);
            // substring keeps the leading separator. For example, the path /files/app.apk gives
            // /app.apk.
            fileName = fileName.substring(index);
            // This is -1 when the server sends no length, and progress is then never published.
            long lenght = conn.getContentLength();
            is = conn.getInputStream();

            // mkdir creates only the last directory level.
            File file = new File(FileUtils.DOWNLOAD_DIR);
            if (!file.exists()) {
                file.mkdir();
            }

            apkPath = FileUtils.DOWNLOAD_DIR + "/" + fileName;
            File apkFile = new File(apkPath);
            // Any earlier file with the same name is removed, so the download starts from an empty
            // file.
            if (apkFile.exists()) {
                apkFile.delete();
            }

            byte[] buf = new byte[1024];
            int len = 0;
            long progress = 0L;
            os = new FileOutputStream(apkPath);
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                progress += len;
                if (lenght > 0) {
                    // Percent is computed from bytes read, using long arithmetic. For example,
                    // 512000 of 1024000 bytes gives 100*512000/1024000 = 50.
                    publishProgress((int) (100L * progress / lenght));
                }
            }
            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
            // The partial file is deleted. apkPath is still null if the failure happened before
            // the name was built.
            if (apkPath != null) {
                new File(apkPath).delete();
            }
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The outcome is carried in fields, not in the return value.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (downloadListener != null) {
            if (error != null) {
                // getMessage() can be null for exceptions created without a message.
                downloadListener.onError(error.getMessage());
            } else {
                downloadListener.onFinish(apkPath);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (downloadListener != null) {
            downloadListener.onStart();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (downloadListener != null) {
            downloadListener.onDownload(values[0]);
        }
    }

    public interface DownloadListener {
        void onStart();

        void onError(String msg);

        void onDownload(int progress);

        void onFinish(String targetFile);
    }

}
