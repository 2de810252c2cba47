package quaterix.growth;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final AutoUpdateApplication application;

    DownloadCompleteReceiver(AutoUpdateApplication paramAutoUpdateApplication)
    {
        this.application = paramAutoUpdateApplication;
    }

    public void onReceive(Context paramContext, Intent paramIntent)
    {
        // The defaults differ (-1 and -2), so a missing stored id never matches a missing extra.
        long l1 = paramIntent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        SharedPreferences localSharedPreferences = this.application.getSharedPreferences("version", Context.MODE_PRIVATE);
        long l2 = localSharedPreferences.getLong("downloadId", -2);
        // Only the download this app recorded is handled; other completed downloads are ignored.
        if (l1 == l2) {
            DownloadManager localDownloadManager = (DownloadManager) this.application.getSystemService(Context.DOWNLOAD_SERVICE);
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            // Committed synchronously, so the id is cleared before installation starts.
            localEditor.putLong("downloadId", -1);
            localEditor.commit();
            // The receiver unregisters itself once its download has finished.
            this.application.unregisterReceiver(this.application.downloadReceiver);
            this.application.downloadReceiver = null;
            this.application.installApk(localDownloadManager.getUriForDownloadedFile(l1));
        }
    }
}
