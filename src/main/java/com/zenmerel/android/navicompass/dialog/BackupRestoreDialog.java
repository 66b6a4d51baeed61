package com.zenmerel.android.navicompass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.zenmerel.android.navicompass.free.R;

/**
 * Dialog offering backup, restore or import. The host context must implement
 * BackupRestoreListener, or the cast on attach throws ClassCastException.
 */
public final class BackupRestoreDialog extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    /**
     * Default constructor.
     */
    public BackupRestoreDialog() {
    }

    /**
     * Highlights the Backup/Restore Cancel/Ok button colors.
     */
    private void updateButtonColors() {
        // Button colors are set here because the dialog's buttons are only looked up after it is
        // shown.
        int color = getResources().getColor(R.color.colorPrimary);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
    }

    /**
     * Removes listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach means a button click after detach would throw a
        // NullPointerException.
        listener = null;
    }

    /**
     * Creates the dialog.
     * @param savedInstanceState Backup/Restore dialog state
     * @return dialog to show
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_backup_title));
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_backup_restore, null);
        builder.setView(root);

        // Radio clicks update selectedOption at once, so Ok reads the latest choice without
        // querying the group.
        bindRadioButtons(root);

        builder.setPositiveButton(getString(R.string.dialog_button_ok_label), new BackupOkListener(this));
        builder.setNegativeButton(getString(R.string.dialog_button_cancel_label), new BackupCancelListener(this));
        // The dialog cannot be dismissed by touching outside it or by back, so the choice ends
        // only through Ok or Cancel.
        setCancelable(false);

        dialog = builder.create();
        // The button colors need the created buttons, so the dialog must already exist when this
        // listener fires.
        dialog.setOnShowListener(this);
        return dialog;
    }

    /**
     * Handles radio button clicks.
     * @param v clicked radio button
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_backup:
                // These codes (0 backup, 1 restore, 2 import) are what selectOption receives from
                // Ok.
                selectedOption = 0;
                break;
            case R.id.button_restore:
                selectedOption = 1;
                break;
            case R.id.button_import:
                selectedOption = 2;
                break;
            default:
                selectedOption = -1;
        }
    }

    /**
     * Fires before a dialog becomes visible so updates colors.
     * @param dialog dialog to show
     */
    @Override
    public void onShow(DialogInterface dialog) {
        updateButtonColors();
    }

    /**
     * Adds click listeners to the Backup/Restore radio buttons.
     * @param root root view
     */
    private void bindRadioButtons(View root) {
        RadioButton backupButton = root.findViewById(R.id.button_backup);
        RadioButton restoreButton = root.findViewById(R.id.button_restore);
        RadioButton importButton = root.findViewById(R.id.button_import);

        backupButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
    }

    /**
     * Attaches listener.
     * @param activity activity to attach back/restore events to
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        listener = (BackupRestoreListener)activity;
    }

    /**
     * Starts at 0, so Ok without touching any radio button selects backup.
     */
    int selectedOption = 0;
    private android.support.v7.app.AlertDialog dialog;

    BackupRestoreListener listener;

    /**
     * Interface for listening for Backup/Restore choices.
     */
    public interface BackupRestoreListener {

        /**
         * Fires when user selects an option.
         */
        void selectOption(int mode);
    }

}
