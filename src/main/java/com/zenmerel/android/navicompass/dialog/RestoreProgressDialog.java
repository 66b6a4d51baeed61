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
 * Retained progress dialog for backup/restore. The host context must implement
 * BackupManager.BackupCallback.
 */
public final class RestoreProgressDialog extends DialogFragment implements DialogInterface.OnShowListener {

    /**
     * Default constructor.
     */
    public RestoreProgressDialog() {
        // Retains the instance across configuration changes, so the views and the built dialog
        // survive and onCreateDialog can reuse them.
        setRetainInstance(true);
    }

    /**
     * Updates Restore Progress Cancel button color.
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
     * Drops listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Processes creation of the state.
     * @param bundle state data
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        if (bundle == null)
            return;

        totalFiles = bundle.getInt(TOTAL_FILES);
        progressValue = bundle.getInt(FILES_PROGRESS);
        // Restores the saved count. The views must already exist here, as they do: kept by a
        // retained instance or built by onCreateDialog in a new one.
        updateProgress(progressValue, totalFiles);
    }

    /**
     * Sets progress bar scale.
     * @param totalFiles number of files to import/export
     */
    public void setTotalFiles(int totalFiles) {
        // Must be called before the dialog is shown, since onShow uses it as the bar maximum.
        this.totalFiles = totalFiles;
    }

    /**
     * Saves data to state.
     * @param savedInstanceState state data
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(TOTAL_FILES, totalFiles);
        // Saves the bar's actual progress, not progressValue, because updateProgress never updates
        // that field.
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
     * Creates dialog to show.
     * @param savedInstanceState state data
     * @return Restore Progress dialog instance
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

        builder.setNegativeButton(getContext().getString(R.string.dialog_button_cancel_label), new RestoreProgressCancelListener(this));
        setCancelable(false);

        dialog = builder.create();

        dialog.setOnShowListener(this);
        return dialog;
    }

    /**
     * Applies theme color.
     * @param dialog dialog
     */
    @Override
    public void onShow(DialogInterface dialog) {
        updateButtonColors();
        // The maximum is applied on show, so setTotalFiles has to run before show.
        progressBar.setMax(totalFiles);
        updateProgress(progressValue, totalFiles);
    }

    /**
     * Adds callback listener.
     * @param activity activity callback
     * @see BackupManager.BackupCallback
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        listener = (BackupManager.BackupCallback)activity;
    }

    /**
     * Updates progress bar value.
     * @param value progress value
     * @param total total value
     */
    public void updateProgress(int value, int total) {
        int percent = 0;

        // Skips dividing by zero when totalFiles is 0. It also forces exactly 100 when value
        // equals total. For example, 1 of 3 gives 33%.
        if (value != 0 && totalFiles != 0) {
            // The percent uses the field totalFiles, while the count text uses the total argument.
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

    BackupManager.BackupCallback listener;
}
