package com.zenmerel.android.navicompass.helpers;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Listener of the buy pro button.
 */
final class BuyProListener implements DialogInterface.OnClickListener {

    final Context context;

    /**
     * The context is used to launch the store intent on click.
     */
    BuyProListener(Context context) {
        this.context = context;
    }

    /**
     * Opens the Pro version of the app on Play Store.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.openProVersionStore(context);
    }
}
