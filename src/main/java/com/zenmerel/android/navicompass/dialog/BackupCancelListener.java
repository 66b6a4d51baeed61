package com.zenmerel.android.navicompass.dialog;

import android.content.DialogInterface;

/**
 * OnClickListener for Backup/Restore Cancel button.
 */
class BackupCancelListener implements DialogInterface.OnClickListener {

    /**
     * Default constructor.
     * @param restoreDialog Backup/Restore dialog to which the listener is attached
     */
    BackupCancelListener(final BackupRestoreDialog restoreDialog) {
        this.restoreDialog = restoreDialog;
    }

    /**
     * Handles Backup/Restore Cancel button click.
     * @param dialog dialog
     * @param which selected button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the dialog first, then reports the cancel to the listener.
        restoreDialog.dismiss();
        // -1 is the value that means no option was chosen. It is the same value the radio handler
        // uses for an unknown view id.
        restoreDialog.listener.selectOption(-1);
    }

    final BackupRestoreDialog restoreDialog;
}
