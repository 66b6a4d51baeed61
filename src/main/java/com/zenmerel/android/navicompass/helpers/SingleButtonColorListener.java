package com.zenmerel.android.navicompass.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zenmerel.android.navicompass.free.R;

/**
 * Colors the positive button of a dialog when it is shown.
 */

final class SingleButtonColorListener implements DialogInterface.OnShowListener {

    final Context context;
    final AlertDialog dialog;

    /**
     * For dialogs with only a positive button; the negative button is not touched.
     */
    SingleButtonColorListener(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Buttons exist only after the dialog is shown.
        int color =
                context.getResources().getColor(R.color.colorPrimary);

        // Set dialog buttons text color.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
    }
}
