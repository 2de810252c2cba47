/*
 * Positive-button handler that starts the update download through startDownloadWithToast, ignoring
 * the dialog and the button.
 */
package quaterix.growth;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
  final AutoUpdateApplication application;

  UpdateConfirmListener(AutoUpdateApplication application)
  {
    this.application = application;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.application.startDownloadWithToast();
  }
}
