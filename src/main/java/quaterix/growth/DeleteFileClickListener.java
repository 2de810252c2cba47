/*
 * Dialog button handler that deletes the file found at the path part of the uri given at
 * construction, whichever button was pressed.
 */
package quaterix.growth;

import android.content.DialogInterface;
import android.net.Uri;

import java.io.File;

class DeleteFileClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final Uri uri;

    DeleteFileClickListener(MainActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new File(uri.getPath()).delete();
    }
}
