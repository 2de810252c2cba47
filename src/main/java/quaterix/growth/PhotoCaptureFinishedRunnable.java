/*
 * Runs on the UI thread after a still capture and re-enables the camera controls. If the result
 * intent holds an image URI, it closes the camera and either sends the image to ImageCropActivity,
 * when the caller set the "crop" extra, or returns it as the OK result and finishes. With no URI,
 * the preview restarts for another shot.
 */
package quaterix.growth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

class PhotoCaptureFinishedRunnable implements Runnable {
    final PhotoCaptureCallback callback;

    PhotoCaptureFinishedRunnable(PhotoCaptureCallback callback)
    {
        this.callback = callback;
    }

    public void run()
    {
        this.callback.activity.mCameraController.setEnabled(true);
        if (this.callback.activity.mResultIntent.getData() != null)
        {
            this.callback.activity.closeCamera();
            if (this.callback.activity.getIntent().getBooleanExtra("crop", false))
            {
                this.callback.activity.mResultIntent.setClass(this.callback.activity.getBaseContext(), ImageCropActivity.class);
                this.callback.activity.mResultIntent.putExtra("scaleUpIfNeeded", this.callback.activity.getIntent().getBooleanExtra("scaleUpIfNeeded", false));
                // Copies the caller's scaleUpIfNeeded and output extras, so the crop step writes
                // where the caller asked.
                this.callback.activity.mResultIntent.putExtra("output", (Uri)this.callback.activity.getIntent().getParcelableExtra("output"));
                this.callback.activity.startActivityForResult(this.callback.activity.mResultIntent, 0);
                // A fresh intent clears the URI, so a later capture doesn't reuse this one.
                this.callback.activity.mResultIntent = new Intent();
            }
            else
            {
                this.callback.activity.setResult(Activity.RESULT_OK, this.callback.activity.mResultIntent);
                this.callback.activity.finish();
            }
        }
        else {
            this.callback.activity.startPreview();
        }
    }
}
