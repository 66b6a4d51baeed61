package com.zenmerel.android.navicompass.dialog;

import android.content.DialogInterface;

/**
 * OnClickListener for Backup/Restore Confirm button.
 */
class BackupOkListener implements DialogInterface.OnClickListener {

    /**
     * Default constructor.
     * @param restoreDialog dialog to which the listener is attached
     */
    BackupOkListener(final BackupRestoreDialog restoreDialog) {
        this.restoreDialog = restoreDialog;
    }

    /**
     * Handles the button click.
     * @param dialog dialog
     * @param which which button has been clicked
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the dialog before notifying, so the callback runs with the dialog already
        // closed.
        restoreDialog.dismiss();
        // Passes the last radio choice: 0 backup, 1 restore, 2 import. It stays 0 if no button was
        // clicked.
        restoreDialog.listener.selectOption(restoreDialog.selectedOption);
    }

    final BackupRestoreDialog restoreDialog;
}
