/*
 * Handles a download-complete broadcast. When the broadcast's id matches the one saved in the
 * "version" preferences, it clears that id, unregisters itself and passes the downloaded file's
 * URI to installApk.
 */
package quaterix.growth;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final AutoUpdateApplication application;

    DownloadCompleteReceiver(AutoUpdateApplication application)
    {
        this.application = application;
    }

    public void onReceive(Context context, Intent intent)
    {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences prefs = this.application.getSharedPreferences("version", Context.MODE_PRIVATE);
        // The two defaults differ, -1 for a missing extra and -2 for a missing record, so two
        // absent ids never match.
        long recordedId = prefs.getLong("downloadId", -2);
        if (downloadId == recordedId) {
            DownloadManager downloadManager = (DownloadManager) this.application.getSystemService(Context.DOWNLOAD_SERVICE);
            SharedPreferences.Editor editor = prefs.edit();
            // -1 marks no pending download, and commit writes it synchronously before the install
            // begins.
            editor.putLong("downloadId", -1);
            editor.commit();
            // Unregisters through the application's field and then nulls it, so later broadcasts
            // don't reach this receiver.
            this.application.unregisterReceiver(this.application.downloadReceiver);
            this.application.downloadReceiver = null;
            this.application.installApk(downloadManager.getUriForDownloadedFile(downloadId));
        }
    }
}
