package com.zenmerel.android.navicompass.dialog;

import android.view.View;

/**
 * OnClickListener for NoMagnetometer Ok button.
 */
class NoMagnetometerOkListener implements View.OnClickListener {

    /**
     * Default constructor.
     * @param dialog NoMagnetometer dialog
     */
    NoMagnetometerOkListener(final NoMagnetometerDialog dialog) {
        this.noMagnetometerDialog = dialog;
    }

    /**
     * Hides the dialog.
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Dismisses the inner dialog and clears shown, since the outer window is never attached.
        noMagnetometerDialog.dialog.dismiss();
        noMagnetometerDialog.shown = false;
    }

    final NoMagnetometerDialog noMagnetometerDialog;
}
