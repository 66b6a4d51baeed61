package com.zenmerel.android.navicompass.dialog;

import android.content.DialogInterface;

/**
 * OnClickListener for Delete No button.
 */
class DeleteNoListener implements DialogInterface.OnClickListener {

    /**
     * Default constructor.
     * @param deleteDialog Delete Dialog
     */
    DeleteNoListener(final DeleteDialog deleteDialog) {
        this.deleteDialog = deleteDialog;
    }

    /**
     * Informs the callback.
     * @param dialog dialog
     * @param which selected button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the dialog first, then reports refusal.
        deleteDialog.dismiss();
        // false means the deletion was declined.
        deleteDialog.listener.onDeleteConfirmed(false);
    }

    final DeleteDialog deleteDialog;
}
