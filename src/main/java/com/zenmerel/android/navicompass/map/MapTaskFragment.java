package com.zenmerel.android.navicompass.map;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmerel.android.navicompass.backup.BackupManager;
import com.zenmerel.android.navicompass.backup.KmlExporter;
import com.zenmerel.android.navicompass.data.DeleteEntryTask;
import com.zenmerel.android.navicompass.data.LoadPlacesTask;
import com.zenmerel.android.navicompass.data.PhotoDeleteTask;
import com.zenmerel.android.navicompass.data.PhotoListLoadTask;
import com.zenmerel.android.navicompass.data.PlaceDeleteTask;
import com.zenmerel.android.navicompass.data.RecordLoadTask;
import com.zenmerel.android.navicompass.data.RenameEntryTask;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.dialog.ImportProgressDialog;
import com.zenmerel.android.navicompass.dialog.RestoreProgressDialog;

import java.io.File;

/**
 * Holds persistent references to the UI elements (dialogs)
 * required by the background tasks used by the application.
 * Used for map operations such as export, import, delete, rename
 * and load.
 */
public final class MapTaskFragment extends Fragment {
    private AsyncTask<Void, Void, Object>            importTask;

    private AsyncTask<Object, Void, Boolean>         writeTask;
    /**
     * Kept so the busy dialog can be shown again with the same text after recreation.
     */
    private String                          progressMessage;
    private RestoreProgressDialog           backupDialog;
    private BackupManager.BackupTask        backupTask;
    /**
     * Holds only the latest load, delete or rename task; starting a new one replaces the reference
     * without cancelling the old one.
     */
    private AsyncTask<Void, Void, Void>     currentTask;
    private android.support.v7.app.AlertDialog progressDialog;
    private ImportProgressDialog            restoreDialog;
    private Activity                        hostActivity;
    private BackupManager.RestoreTask       restoreTask;

    public static MapTaskFragment newInstance() {
        return new MapTaskFragment();
    }

    public void loadPlaces() {
        progressMessage = getString(R.string.task_message_load_places);
        showProgress(progressMessage);
        // create new persistent task
        currentTask = new LoadPlacesTask(hostActivity);
        // run
        currentTask.execute();
    }

    public void loadPhotos() {
        progressMessage = getString(R.string.task_message_load_photos);
        showProgress(progressMessage);
        // create new persistent task
        currentTask = new PhotoListLoadTask(hostActivity);
        // run
        currentTask.execute();
    }

    public void deletePhoto(int id) {
        progressMessage = getString(R.string.task_message_delete_photo);
        showProgress(progressMessage);
        // deletion task
        currentTask = new PhotoDeleteTask(hostActivity, id);
        currentTask.execute();
    }

    public void deletePlace(int id) {
        progressMessage = getString(R.string.task_message_delete_place);
        showProgress(progressMessage);
        // deletion Task
        currentTask = new PlaceDeleteTask(hostActivity, id);
        currentTask.execute();
    }

    public void renamePhoto(int photoId, String newName) {
        progressMessage = getString(R.string.task_message_rename_photo);
        showProgress(progressMessage);
        // create new persistent task
        currentTask = new RenameEntryTask(hostActivity, photoId, newName);
        currentTask.execute();
    }

    public void renamePlace(int placeId, String newName) {
        progressMessage = getString(R.string.task_message_rename_place);
        showProgress(progressMessage);
        // create new persistent task
        currentTask = new DeleteEntryTask(hostActivity, placeId, newName);
        currentTask.execute();
    }

    public void importData(Uri uri) {
        progressMessage = getString(R.string.message_importing_data);
        showProgress(progressMessage);
        // create new persistent task
        importTask = new RecordLoadTask(hostActivity, uri);
        importTask.execute();
    }

    public void writeData(Object item, String title) {
        progressMessage = title;
        showProgress(progressMessage);
        // start export task
        writeTask = new KmlExporter.ExportTask(hostActivity);
        writeTask.execute(item);
    }

    public void restoreData(Uri uri) {
        showRestoreDialog();
        // start restore task
        restoreTask = new BackupManager.RestoreTask(getContext(), uri, restoreDialog);
        restoreTask.execute();
    }

    public void startBackup() {
        showBackupDialog();
        backupTask = new BackupManager.BackupTask(getContext(), backupDialog);
        backupTask.execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity recreation
        hostActivity = (Activity) context;
        // reattach running tasks to the new context
        if (backupTask != null) {
            backupTask.rebind(context, backupDialog);
        }
        if (restoreTask != null) {
            restoreTask.rebind(context, restoreDialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setRetainInstance(true) is called here in onCreate; the fields above rely on the instance being retained
        // across recreation.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // Only one busy dialog is shown again, checking the main, import and write tasks in that
        // order.
        if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            showCurrentProgress();
        }
        else if (importTask != null && importTask.getStatus() == AsyncTask.Status.RUNNING) {
            showCurrentProgress();
        }
        else if (writeTask != null && writeTask.getStatus() == AsyncTask.Status.RUNNING) {
            showCurrentProgress();
        }
    }

    public void showCurrentProgress() {
        // recreate progress indicator after activity recreation
        progressDialog = AppUtils.createBusyDialog(hostActivity, progressMessage);
        progressDialog.show();
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the old activity is not held; its busy dialog is dismissed, and
        // backup and restore tasks release their references too.
        dismissProgress();
        hostActivity = null;
        if (backupTask != null) {
            backupTask.release();
        }
        if (restoreTask != null) {
            restoreTask.release();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // cancel all tasks
        cancelTasks();
        super.onDestroy();
    }

    public void showRestoreDialog() {
        restoreDialog = new ImportProgressDialog();
        String title = getResources().getString(R.string.dialog_restore_title);
        restoreDialog.show(getFragmentManager(), title);
    }

    /**
     * Helper method.
     * Used to stop all currently active tasks.
     */
    private void cancelTasks() {
        // cancel all tasks
        if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            currentTask.cancel(true);
        }
        if (backupTask != null && backupTask.getStatus() == AsyncTask.Status.RUNNING) {
            backupTask.cancel(true);
        }
        if (restoreTask != null && restoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            restoreTask.cancel(true);
        }
        if (importTask != null && importTask.getStatus() == AsyncTask.Status.RUNNING) {
            importTask.cancel(true);
        }
        if (writeTask != null && writeTask.getStatus() == AsyncTask.Status.RUNNING) {
            writeTask.cancel(true);
        }
    }

    public void showBackupDialog() {
        // show backup dialog
        backupDialog = new RestoreProgressDialog();
        String title = getResources().getString(R.string.dialog_backup_title);
        backupDialog.show(getFragmentManager(), title);
    }

    public void dismissBackupDialog() {
        if (backupDialog == null) {
            return;
        }
        backupDialog.dismiss();
    }

    public void showProgress(String message) {
        // dialog
        progressDialog = AppUtils.createBusyDialog(hostActivity, message);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissRestoreDialog() {
        if (restoreDialog == null) {
            return;
        }
        restoreDialog.dismiss();
    }

    public void cancelBackup() {
        // hide backup dialog
        dismissBackupDialog();
        // cancel backupTask; a fragment restored after the process was killed has none
        if (backupTask != null) {
            backupTask.cancel(true);
        }
        // remove written file
        String path = BackupManager.backupPath;
        if (path == null) {
            // no file written yet
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            // delete created file from storage
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }

    /**
     * The dialog is dismissed first, then the task is interrupted; partly restored data is left as
     * it is.
     */
    public void cancelRestore() {
        dismissRestoreDialog();
        // cancel restoreTask; a fragment restored after the process was killed has none
        if (restoreTask != null) {
            restoreTask.cancel(true);
        }
    }
}
