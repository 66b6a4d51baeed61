package com.zenmerel.android.navicompass.dialog;

import android.content.DialogInterface;

/**
 * OnClickListener for Restore Progress Cancel button.
 */
class RestoreProgressCancelListener implements DialogInterface.OnClickListener {

    /**
     * Default listener.
     * @param restoreProgressDialog dialog to which the listener is attached
     */
    RestoreProgressCancelListener(final RestoreProgressDialog restoreProgressDialog) {
        this.restoreProgressDialog = restoreProgressDialog;
    }

    /**
     * Handles dialog Cancel click.
     * @param dialog dialog
     * @param which which button has been clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the progress dialog first, then notifies the callback.
        restoreProgressDialog.dismiss();
        // Cancel reports through onBackupCanceled.
        restoreProgressDialog.listener.onBackupCanceled();
    }

    final RestoreProgressDialog restoreProgressDialog;
}
