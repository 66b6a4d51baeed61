/*
 * Shows sensor calibration accuracy through an inner AlertDialog built from the dialog_calibrate
 * layout, while this subclass only wraps it. The constructor keeps the title and accuracy views,
 * which setLevel fills from a SensorManager accuracy status. show displays the inner dialog and
 * records it in shown, which the OK button listener clears on dismiss.
 */
package com.zenmerel.android.navicompass.dialog;

import android.content.Context;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenmerel.android.navicompass.free.R;

public final class CalibrationDialog extends AlertDialog {

    /**
     * Default constructor.
     * @param context application context
     */
    public CalibrationDialog(final Context context) {
        super(context);

        // This builder produces the inner dialog that show displays, so builder settings such as
        // non-cancelable apply to that dialog rather than to this object.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_calibrate, null);

        // Kept from the inflated view so setLevel can update the text whether it runs before or
        // after the dialog is shown.
        titleView = view.findViewById(R.id.title_view);
        accuracyView = view.findViewById(R.id.accuracy_view);

        builder.setView(view);
        builder.setCancelable(false);

        final Button ok = view.findViewById(R.id.button_ok);
        // The layout's own OK button, not an AlertDialog button, closes the dialog through this
        // listener, which dismisses the inner dialog and resets shown.
        ok.setOnClickListener(new CalibrationOkListener(CalibrationDialog.this));

        dialog = builder.create();
    }

    /**
     * Determines if the widget is displayed.
     * @return true if is shown, false otherwise
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * Sets the calibration level message.
     * @param level calibration level: 0 unreliable, 1 low, 2 medium, anything else high
     */
    public void setLevel(int level) {
        String accuracy = "";
        String title = "";
        int color;

        // Example: SENSOR_STATUS_ACCURACY_LOW gives yellow accuracy text with the recommended
        // title; HIGH and any unmatched value fall to the default branch.
        switch (level) {
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                color = getContext().getResources().getColor(R.color.colorWhite);
                accuracy = getContext().getString(R.string.calibration_level_medium);
                title = getContext().getResources().getString(R.string.title_calibration_not_needed);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                color = getContext().getResources().getColor(R.color.colorYellow);
                accuracy = getContext().getString(R.string.calibration_level_low);
                title = getContext().getResources().getString(R.string.title_calibration_recommended);
                break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                color = getContext().getResources().getColor(R.color.colorRed);
                accuracy = getContext().getString(R.string.calibration_level_unreliable);
                title = getContext().getResources().getString(R.string.title_calibration_needed);
                break;
            default:
                color = getContext().getResources().getColor(R.color.colorWhite);
                accuracy = getContext().getString(R.string.calibration_level_high);
                title = getContext().getString(R.string.title_calibration_calibrated);
                break;
        }

        titleView.setText(title);
        accuracyView.setText(accuracy);
        accuracyView.setTextColor(color);
    }

    /**
     * Processes physical detachment of the dialog.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shown = false;
    }

    /**
     * Shows the dialog on screen.
     */
    @Override
    public void show() {
        dialog.show();
        // Set after showing, so isShown reports true until the OK listener or window detachment
        // clears it.
        shown = true;
    }

    private TextView accuracyView;
    private TextView titleView;
    boolean shown;

    AlertDialog dialog;
}
