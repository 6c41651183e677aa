/*
 * Starts an APK download through the system DownloadManager into FileUtils.DOWNLOAD_DIR, with a
 * notification that stays after completion. Both startDownload overloads funnel into downLoadApk,
 * which picks the file name, checks that the resolved file stays inside the download directory,
 * queues the request and records the returned id in SpUtil. SystemDownloadReceiver later looks up
 * that same SpUtil entry to decide whether a completion broadcast belongs to a download started
 * here. Any failure is logged and yields 0 instead of an id.
 */
package com.rallabex.sdk.base.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.rallabex.sdk.base.utils.AppUtils;
import com.rallabex.sdk.base.utils.FileUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;

import java.io.File;
import java.io.IOException;

/**
 * desc   : 系统下载类,apk下载完成自动唤起安装
 */
public class SystemDownload {
    /**
     * 系统下载
     *
     * @param downloadUrl 下载地址
     */
    public static void startDownload(String downloadUrl) {
        // A null name makes downLoadApk take the file name from the last URL segment.
        downLoadApk(downloadUrl, null);
    }

    public static void startDownload(String downloadUrl, String name) {
        downLoadApk(downloadUrl, name);
    }

    /**
     * 系统下载 apk,下载完成自动安装
     *
     * @param downloadUrl 下载地址
     */
    private static long downLoadApk(String downloadUrl, String name) {
        LogUtil.i("system download :" + downloadUrl);

        long downloadId = 0;
        try {
            DownloadManager manager = (DownloadManager) AppUtils.getContext()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(downloadUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
            // 创建请求
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // 允许的网络类型
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // 在通知栏中显示，下载完成后仍保留
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);

            // 未指定文件名时取下载地址的最后一段
            String downloadName;
            if (TextUtils.isEmpty(name)) {
                // For a URL ending in "/game.apk" this gives "game.apk". For a URL ending in "/"
                // it gives an empty name, which resolves to the directory itself and is then
                // rejected by isInDownloadDir.
                downloadName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            } else {
                downloadName = name;
            }
            File file = new File(FileUtils.DOWNLOAD_DIR, downloadName);
            // Names containing ".." or separators can resolve outside DOWNLOAD_DIR. Such downloads
            // are refused and return 0 without queuing anything.
            if (!isInDownloadDir(file)) {
                LogUtil.e("invalid download name :" + downloadName);
                return 0L;
            }
            // Removes any earlier file of the same name before the new request is queued.
            if (file.exists()) {
                file.delete();
            }
            request.setDestinationUri(Uri.fromFile(file));

            request.allowScanningByMediaScanner();
            // 设置一些基本显示信息
            request.setTitle(downloadName);

            // android 版本大于 N
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                request.setRequiresDeviceIdle(false);
                request.setRequiresCharging(false);
            }

            if (manager != null) {
                downloadId = manager.enqueue(request);
            }
            // The id is stored under its own decimal string as key. SystemDownloadReceiver reads
            // that key to recognize broadcasts for downloads queued here.
            SpUtil.put(String.valueOf(downloadId), downloadId);
        } catch (Throwable e) {
            // This also catches URI parsing and canonical-path IOExceptions from isInDownloadDir,
            // so callers see 0 for every failure.
            LogUtil.e("system download error :" + e.getMessage());
            return 0L;
        }
        return downloadId;
    }

    /**
     * Compares canonical paths so ".." and symlinks are resolved first. The trailing separator is
     * appended so that a sibling such as "download2" does not pass as a prefix match of
     * "download".
     */
    private static boolean isInDownloadDir(File file) throws IOException {
        String base = new File(FileUtils.DOWNLOAD_DIR).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
