package com.zenmerel.android.navicompass.dialog;

import android.view.View;

/**
 * OnClickListener for Calibrate Ok button.
 */
class CalibrationOkListener implements View.OnClickListener {

    /**
     * Default constructor
     * @param calibrationDialog calibration dialog
     */
    CalibrationOkListener(final CalibrationDialog calibrationDialog) {
        this.calibrationDialog = calibrationDialog;
    }

    /**
     * Hides the dialog.
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // Dismisses the wrapped dialog built in the constructor, not the outer CalibrationDialog.
        calibrationDialog.dialog.dismiss();
        // Cleared here by hand, because dismissing the inner dialog does not detach the outer
        // window.
        calibrationDialog.shown = false;
    }

    final CalibrationDialog calibrationDialog;
}
