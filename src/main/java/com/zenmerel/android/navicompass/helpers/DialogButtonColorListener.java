package com.zenmerel.android.navicompass.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zenmerel.android.navicompass.free.R;

/**
 * Colors the positive and negative buttons of a dialog when it is shown.
 */
final class DialogButtonColorListener implements DialogInterface.OnShowListener {

    final Context context;
    final AlertDialog dialog;

    /**
     * The dialog is held because the interface passed to onShow is not typed as AlertDialog.
     */
    DialogButtonColorListener(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Buttons exist only after the dialog is shown, so the colour is applied here, not at
        // build time.
        int color =
                context.getResources().getColor(R.color.colorPrimary);

        // Set dialog buttons text color.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
    }
}
