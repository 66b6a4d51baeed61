package com.zenmerel.android.navicompass.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmerel.android.navicompass.backup.BackupManager;
import com.zenmerel.android.navicompass.free.R;

import java.util.Locale;

/**
 * Retained import progress dialog. The host context must implement BackupManager.RestoreCallback.
 * The title comes from getTag().
 */
public final class ImportProgressDialog extends DialogFragment implements DialogInterface.OnShowListener {

    /**
     * Default constructor.
     */
    public ImportProgressDialog() {
        // Retains the instance across configuration changes, so onCreateDialog can return the dialog
        // and the views stay valid.
        setRetainInstance(true);
    }

    /**
     * Sets Cancel button theme color.
     */
    private void updateButtonColors() {
        int color = getContext().getResources().getColor(R.color.colorPrimary);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
    }

    /**
     * Processes exiting the state.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Clears the dismiss message of a retained dialog
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    /**
     * Removes callback listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Processes the state.
     * @param savedInstanceState state data
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null)
            return;

        totalFiles = savedInstanceState.getInt(TOTAL_FILES);
        progressValue = savedInstanceState.getInt(FILES_PROGRESS);
        // Restores the saved progress into the views, kept by a retained instance or built by
        // onCreateDialog in a new one.
        updateProgress(progressValue, totalFiles);
    }

    /**
     * Helps to determine the total of the files to import so that can be set as the progress bar scale.
     * @param totalFiles number of files to import
     */
    public void setTotalFiles(int totalFiles) {
        // Must be called before show, because onShow sets the bar maximum from it.
        this.totalFiles = totalFiles;
    }

    /**
     * Saves the state for later use.
     * @param savedInstanceState state data
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt(TOTAL_FILES, totalFiles);
        // Saves the bar's real progress, since progressValue is not changed by updateProgress.
        savedInstanceState.putInt(FILES_PROGRESS, progressBar.getProgress());
    }

    /**
     * Dismisses this dialog.
     */
    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Creates the dialog.
     * @param savedInstanceState state data
     * @return dialog to show
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null && dialog != null)
            return dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getTag());

        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_backup_restore_progress, null);
        builder.setView(root);
        statusText = root.findViewById(R.id.progress_bar_status);
        progressBar = root.findViewById(R.id.progress_bar);
        filesCountText = root.findViewById(R.id.files_count);

        builder.setNegativeButton(getContext().getString(R.string.dialog_button_cancel_label), new ImportProgressCancelListener(this));

        setCancelable(false);
        dialog = builder.create();
        dialog.setOnShowListener(this);

        return dialog;
    }

    /**
     * Applies theme color to the Cancel button.
     * @param dialog dialog to show
     */
    @Override
    public void onShow(DialogInterface dialog) {
        updateButtonColors();
        progressBar.setMax(totalFiles);
        updateProgress(progressValue, totalFiles);
    }

    /**
     * Registers callback listener.
     * @param activity callback listener
     * @see BackupManager.RestoreCallback
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        listener = (BackupManager.RestoreCallback)activity;
    }

    /**
     * Updates the progress of the progress bar.
     * @param value progress value
     * @param total total value
     */
    public void updateProgress(int value, int total) {
        int percent = 0;

        // Avoids division by zero and forces exactly 100 at completion. For example, 2 of 7 gives
        // 28%.
        if (value != 0 && totalFiles != 0) {
            percent = (value == totalFiles) ? 100 : (100 * value / totalFiles);
        }

        statusText.setText(String.format(Locale.US, "%d%%", percent));
        progressBar.setProgress(value);
        filesCountText.setText(String.format(Locale.US,"%d/%d", value, total));
    }

    private int progressValue = 0;
    private TextView statusText;
    private ProgressBar progressBar;
    private TextView filesCountText;
    private int totalFiles;
    private final static String TOTAL_FILES = "total_files";
    private final static String FILES_PROGRESS = "progress_value";

    private AlertDialog dialog;

    BackupManager.RestoreCallback listener;
}
