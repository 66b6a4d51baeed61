package com.zenmerel.android.navicompass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.h;
import android.support.v7.app.l;

import com.zenmerel.android.navicompass.free.R;

/**
 * Yes/No delete confirmation. The host context must implement DeleteListener. The message text
 * comes from J().
 */
public final class DeleteDialog extends h implements DialogInterface.OnShowListener {

    /**
     * Default constructor.
     */
    public DeleteDialog() {
    }

    /**
     * Adjusts theme color for the Yes/No buttons.
     */
    private void updateButtonColors() {
        int color = D().getColor(R.color.colorPrimary);
        dialog.b(l.BUTTON_POSITIVE).setTextColor(color);
        dialog.b(l.BUTTON_NEGATIVE).setTextColor(color);
    }

    /**
     * Processes exiting the state.
     */
    @Override
    public void V() {
        super.V();
        // Clearing attached lets callers check isAttached before relying on listener.
        attached = false;
        listener = null;
    }

    /**
     * Creates the dialog.
     * @param savedInstanceState state data
     * @return dialog instance
     */
    @Override
    public Dialog n(Bundle savedInstanceState) {
        l.a_2 builder = new l.a_2(m());
        builder.b(a(R.string.dialog_delete_title));
        builder.a(J());

        builder.b( a(R.string.dialog_button_yes_label), new DeleteYesListener(this));
        builder.a(a( R.string.dialog_button_no_label), new DeleteNoListener(this));

        // Not cancelable, so the answer comes only from Yes or No.
        i(false);

        dialog = builder.a();
        dialog.setOnShowListener(this);

        return dialog;
    }

    /**
     * Determines if the dialog callback is set.
     * @return true if the listener is attached, false otherwise
     */
    public boolean isAttached() {
        return attached;
    }

    /**
     * Highlights the Yes/No buttons.
     * @param dialog dialog to show
     */
    @Override
    public void onShow(DialogInterface dialog) {
        updateButtonColors();
    }

    /**
     * Adds the callback.
     * @param activity callback
     */
    @Override
    public void a(Context activity) {
        super.a(activity);
        attached = true;
        // attached is set before the cast, so if the cast throws, attached is still true.
        listener = (DeleteListener)activity;
    }

    private boolean attached = false;

    private l dialog;

    DeleteListener listener;

    /**
     * Confirms there's permission to Delete the files.
     */
    public interface DeleteListener {

        /**
         * Informs the callback about deletion confirmation.
         * @param takeAction true if permission to delete has been granted, false otherwise
         */
        void onDeleteConfirmed(boolean takeAction);
    }
}
