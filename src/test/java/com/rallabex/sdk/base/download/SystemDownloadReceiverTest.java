/*
 * Starts two downloads, marks the first failed and removes the second, then delivers a completion
 * broadcast for each to SystemDownloadReceiver and checks that neither starts an activity, so
 * nothing is handed to an installer.
 */
package com.rallabex.sdk.base.download;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The completion broadcast of a download that failed or was removed installs nothing. */
@RunWith(RobolectricTestRunner.class)
public class SystemDownloadReceiverTest {

    @Test
    public void failedOrRemovedDownloadIsNotInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        SystemDownload.startDownload("http://127.0.0.1/h5/game.apk");
        SystemDownload.startDownload("http://127.0.0.1/h5/other.apk");
        // The first two rows give the two request ids; which one is failed and which removed does
        // not change the assertion.
        Cursor cursor = dm.query(new DownloadManager.Query());
        cursor.moveToFirst();
        long failed = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        cursor.moveToNext();
        long removed = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        // Only the shadow request's status changes, so the receiver sees a download that ended in
        // failure.
        shadowOf(shadowOf(dm).getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        // After removal a query for this id finds no row, which the receiver must handle without
        // installing.
        dm.remove(removed);
        for (long id : new long[]{failed, removed}) {
            new SystemDownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        // Neither broadcast started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
