package com.zenmerel.android.navicompass.dialog;

import android.content.DialogInterface;

/**
 * OnClickListener for Delete Yes button.
 */
class DeleteYesListener implements DialogInterface.OnClickListener {

    /**
     * Default constructor.
     * @param deleteDialog delete dialog
     */
    DeleteYesListener(final DeleteDialog deleteDialog) {
        this.deleteDialog = deleteDialog;
    }

    /**
     * Informs the callback.
     * @param dialog dialog
     * @param which clicked button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the dialog first, then reports confirmation.
        deleteDialog.dismiss();
        // true means the deletion was approved.
        deleteDialog.listener.onDeleteConfirmed(true);
    }

    final DeleteDialog deleteDialog;
}
