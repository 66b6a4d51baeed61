package com.zenmerel.android.navicompass.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zenmerel.android.navicompass.free.R;

/**
 * Colors the buttons of the buy pro dialog when it is shown.
 */
final class BuyProDialogColorListener implements DialogInterface.OnShowListener {

    final Context context;
    final AlertDialog dialog;

    /**
     * Used by the buy pro dialog, which has both positive and negative buttons.
     */
    BuyProDialogColorListener(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Buttons exist only after the dialog is shown, so the colour is applied on show.
        int color =
                context.getResources().getColor(R.color.colorPrimary);
        // Set dialog buttons text color.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
    }
}
