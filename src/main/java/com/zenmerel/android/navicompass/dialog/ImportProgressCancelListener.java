package com.zenmerel.android.navicompass.dialog;

import android.content.DialogInterface;

/**
 * OnClickListener for Import Progress Cancel button.
 */
class ImportProgressCancelListener implements DialogInterface.OnClickListener {

    /**
     * Initializes the listener.
     * @param importProgressDialog dialog to attach this listener to
     */
    ImportProgressCancelListener(final ImportProgressDialog importProgressDialog) {
        this.importProgressDialog = importProgressDialog;
    }

    /**
     * Handles when Import Progress Cancel button is clicked.
     * @param dialog dialog
     * @param which selected button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the dialog first, then tells the callback to reset the restore.
        importProgressDialog.dismiss();
        importProgressDialog.listener.onRestoreReset();
    }

    final ImportProgressDialog importProgressDialog;
}
