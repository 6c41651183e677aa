/*
 * Opens UpdateDialog with an APK URL on port 1 of the local host, where the connection is expected
 * to be refused, and clicks its OK view to start the download. It then polls ShadowLog until a
 * WanSDK entry starting with 下载失败: appears and checks that it carries the connection error text.
 */
package com.rallabex.sdk.ui.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** A failed update download logs its cause. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void failedDownloadLogsItsCause() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateDialog dialog = new UpdateDialog(activity, "http://127.0.0.1:1/game.apk", "新版本", false);
        dialog.findViewById(dialog.getResId("tv_update_dialog_ok")).performClick();
        List<String> failures = new ArrayList<>();
        // Up to 200 rounds of idling the main looper and sleeping 20 ms, stopping at the first
        // matching entry; the assertion message prints what was found.
        for (int i = 0; i < 200 && failures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WanSDK")) {
                if (item.msg.startsWith("下载失败:")) failures.add(item.msg);
            }
        }
        assertTrue(failures.toString(), failures.toString().contains("Connection refused"));
    }
}
