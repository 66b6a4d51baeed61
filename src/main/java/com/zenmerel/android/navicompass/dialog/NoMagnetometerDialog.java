/*
 * Wraps an inner non-cancelable AlertDialog built from the dialog_no_magnetometer layout, which is
 * what actually appears on screen.
 */
package com.zenmerel.android.navicompass.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zenmerel.android.navicompass.free.R;

public final class NoMagnetometerDialog extends AlertDialog {

    /**
     * Default constructor.
     * @param context application context
     */
    public NoMagnetometerDialog(final Context context) {
        super(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_no_magnetometer, null);

        builder.setView(view);
        builder.setCancelable(false);

        final Button ok = view.findViewById(R.id.button_ok);
        // The layout's OK button closes the dialog through this listener, which dismisses the
        // inner dialog and sets shown back to false.
        ok.setOnClickListener(new NoMagnetometerOkListener(NoMagnetometerDialog.this));

        dialog = builder.create();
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
     * Shows the dialog.
     */
    @Override
    public void show() {
        dialog.show();
        // Tracks whether the inner dialog is showing; it is cleared on OK or on window detachment.
        shown = true;
    }

    boolean shown;

    AlertDialog dialog;
}
