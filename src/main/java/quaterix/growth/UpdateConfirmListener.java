package quaterix.growth;

import android.content.DialogInterface;

/**
 * Confirm handler that starts the update download.
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
  final AutoUpdateApplication application;

  UpdateConfirmListener(AutoUpdateApplication paramAutoUpdateApplication)
  {
    this.application = paramAutoUpdateApplication;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.application.startDownloadWithToast();
  }
}
