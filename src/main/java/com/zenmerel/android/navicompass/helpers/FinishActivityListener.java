package com.zenmerel.android.navicompass.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Finishes the activity of the given context when the dialog button is clicked.
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {

    final Context context;

    FinishActivityListener(Context context) {
        // Must be an Activity; onClick casts it without a check.
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Activity) context).finish();
    }
}
