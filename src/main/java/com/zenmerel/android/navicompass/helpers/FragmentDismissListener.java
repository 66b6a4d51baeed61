package com.zenmerel.android.navicompass.helpers;

import android.content.Context;
import android.content.DialogInterface;

import com.zenmerel.android.navicompass.ads.DialogActivity;

/**
 * Marks the dialog as no longer shown when it is dismissed.
 */
final class FragmentDismissListener implements DialogInterface.OnDismissListener {

    final Context context;

    /**
     * Any context may be passed; only a DialogActivity is updated.
     */
    FragmentDismissListener(Context context) {
        this.context = context;
    }

    /**
     * Called when the dialog is dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // This clears the shown flag so the dialog can be offered again.
        if (context instanceof DialogActivity) {
            ((DialogActivity) context).setDialogShown(false);
        }
    }
}
