package com.zenmerel.android.navicompass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zenmerel.android.navicompass.free.R;

/**
 * Yes/No delete confirmation. The host context must implement DeleteListener. The message text
 * comes from getTag().
 */
public final class DeleteDialog extends DialogFragment implements DialogInterface.OnShowListener {

    /**
     * Default constructor.
     */
    public DeleteDialog() {
    }

    /**
     * Adjusts theme color for the Yes/No buttons.
     */
    private void updateButtonColors() {
        int color = getResources().getColor(R.color.colorPrimary);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
    }

    /**
     * Processes exiting the state.
     */
    @Override
    public void onDetach() {
        super.onDetach();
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_delete_title));
        builder.setMessage(getTag());

        builder.setPositiveButton( getString(R.string.dialog_button_yes_label), new DeleteYesListener(this));
        builder.setNegativeButton(getString( R.string.dialog_button_no_label), new DeleteNoListener(this));

        // Not cancelable, so the answer comes only from Yes or No.
        setCancelable(false);

        dialog = builder.create();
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
    public void onAttach(Context activity) {
        super.onAttach(activity);
        attached = true;
        // attached is set before the cast, so if the cast throws, attached is still true.
        listener = (DeleteListener)activity;
    }

    private boolean attached = false;

    private AlertDialog dialog;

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
