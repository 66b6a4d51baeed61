package com.zenmerel.android.navicompass.helpers;

import android.content.Context;
import android.content.DialogInterface;

import com.zenmerel.android.navicompass.main.MainActivity;

/**
 * Resets the mode of the main activity when the dialog button is clicked.
 */
final class MainActivityListener implements DialogInterface.OnClickListener {

    final Context context;

    /**
     * Any context may be passed; only a MainActivity is acted on.
     */
    MainActivityListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other context types make the click do nothing.
        if (context instanceof MainActivity) {
            ((MainActivity) context).resetMode();
        }
    }
}
