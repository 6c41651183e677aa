/*
 * Asks the server through WanRequestHelper.hotFix whether a fix file should be fetched. It stores
 * the answer as a boolean in the "wan_game_info" preferences. If a fix is wanted and its file is
 * not yet in FileUtils.DOWNLOAD_DIR, it downloads the file with DownloadAsyncTask and saves the
 * resulting path in the same preferences. The single editor created in getSeverFix is shared by
 * the HTTP callback and the download listener.
 */
package com.rallabex.sdk.base.fix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.thread.DownloadAsyncTask;
import com.rallabex.sdk.base.utils.FileUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;

import java.io.File;

public class HotFixHelper {
    // 标志位
    private static String FiX_STATUS_KEY = "wan_fix_status";
    /**
     * Preference key for the local path reported by a finished fix download.
     */
    private static String FIX_FILE_NAME_KEY = "wan_fix_file_name";

    private static HotFixHelper instance;

    private HotFixHelper() {
    }

    /**
     * Lazily creates the single shared instance, checking again inside the lock so that concurrent
     * first calls build only one.
     */
    public static HotFixHelper getInstance() {
        if (instance == null) {
            synchronized (HotFixHelper.class) {
                if (instance == null) {
                    instance = new HotFixHelper();
                }
            }
        }
        return instance;
    }

    public void getSeverFix(final Activity context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("wan_game_info", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        WanRequestHelper.hotFix(context, null, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                String strStatus = JsonUtils.getStringValue(data, "is_fix");
                // 是否要下载热修复文件，修复状态
                final boolean status = !TextUtils.isEmpty(strStatus) && "1".equals(strStatus);
                editor.putBoolean(FiX_STATUS_KEY, status);
                editor.apply();
                String fileUrl = JsonUtils.getStringValue(data, "file_url");
                LogUtil.i(status + ":" + fileUrl);
                if (status && !TextUtils.isEmpty(fileUrl)) {
                    // Keeps the last path segment together with its leading separator. For a path
                    // "/patch/fix_2.jar" this gives "/fix_2.jar", which is then appended directly
                    // to DOWNLOAD_DIR.
                    String fileName = Uri.parse(fileUrl).getEncodedPath();
                    fileName = fileName.substring(fileName.lastIndexOf(File.separator));
                    File file = new File(FileUtils.DOWNLOAD_DIR + fileName);
                    // An existing file skips the download, so FIX_FILE_NAME_KEY is written only
                    // when a new download finishes.
                    if (!file.exists()) {
                        LogUtil.i("修复下载");
                        DownloadAsyncTask.getInstance(context).setOnDownloadListener(new DownloadAsyncTask.DownloadListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFinish(String path) {
                                LogUtil.e("下载完成" + path);
                                editor.putString(FIX_FILE_NAME_KEY, path);
                                editor.apply();
                            }

                            @Override
                            public void onDownload(int progress) {
                            }

                            @Override
                            public void onError(String msg) {
                                LogUtil.e("下载失败：" + msg);
                            }
                        }).execute(fileUrl);
                    }
                }
            }

            @Override
            public void onHttpError(String err) {
                LogUtil.e("获取修复状态失败：" + err);
            }
        });
    }
}
