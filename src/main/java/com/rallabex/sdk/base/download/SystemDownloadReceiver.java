/*
 * Handles DownloadManager broadcasts for downloads that SystemDownload queued. A broadcast counts
 * only when its download id matches the id stored in SpUtil under that id's key. On completion the
 * entry is cleared, the download's row is queried, and the APK is handed to CommonUtils.installApk
 * if the status is successful. A notification click opens the system downloads screen.
 */
package com.rallabex.sdk.base.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;

/**
 * desc   : 广播接受者
 */
public class SystemDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses -1 when the intent carries no download id.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        long saveId = (Long) SpUtil.get(String.valueOf(downloadId), -1L);
        LogUtil.i("downloadId --> " + downloadId);
        LogUtil.i("saveId --> " + saveId);

        // Ignores downloads that were not queued by SystemDownload, whose lookup returns the -1
        // default.
        if (downloadId != saveId) {
            return;
        }

        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // Clears the entry first, so a repeated completion broadcast for the same id no longer
            // matches.
            SpUtil.remove(String.valueOf(downloadId));
            // 下载完成, 获取已下载的文件。
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            Cursor cursor = dm.query(query);
            // A missing row or any status other than successful leaves filePath null, and then no
            // install is attempted.
            boolean done = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            String filePath = done ? cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)) : null;
            cursor.close();
            LogUtil.i("system download finish : " + filePath);
            if (filePath == null) {
                return;
            }

            CommonUtils.installApk(context, Uri.parse(filePath));
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            Intent viewDownloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // A receiver's context is not an activity, so NEW_TASK is needed to start one.
            viewDownloads.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewDownloads);
        }
    }
}
