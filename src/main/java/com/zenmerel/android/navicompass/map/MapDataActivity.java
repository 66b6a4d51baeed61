package com.zenmerel.android.navicompass.map;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zenmerel.android.navicompass.backup.BackupManager;
import com.zenmerel.android.navicompass.backup.BackupWriter;
import com.zenmerel.android.navicompass.backup.KmlExporter;
import com.zenmerel.android.navicompass.data.DatabaseHelper;
import com.zenmerel.android.navicompass.data.ItemCallback;
import com.zenmerel.android.navicompass.data.Photo;
import com.zenmerel.android.navicompass.data.Place;
import com.zenmerel.android.navicompass.data.RecordStore;
import com.zenmerel.android.navicompass.data.ResultListener;
import com.zenmerel.android.navicompass.data.ValueListener;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.helpers.MapUtils;
import com.zenmerel.android.navicompass.helpers.PermissionUtils;
import com.zenmerel.android.navicompass.helpers.PhotoUtils;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.dialog.BackupRestoreDialog;
import com.zenmerel.android.navicompass.dialog.DeleteDialog;
import com.zenmerel.android.navicompass.dialog.RenameDialog;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

/**
 * Responsible for all data manipulations on the waypoints of
 * the map.
 * Data operations include loading, write, delete & import of data.
 */
public abstract class MapDataActivity extends MapCompassActivity implements BackupRestoreDialog.BackupRestoreListener,
                                            BackupManager.BackupCallback, BackupManager.RestoreCallback, ItemCallback,
                                            RenameDialog.RenameListener, ResultListener, ValueListener,
                                                DeleteDialog.DeleteListener, KmlExporter.ExportListener {
    private RenameDialog        renameDialog;
    /**
     * importReady, restoreReady and backupPending defer work from result callbacks until onResume,
     * when the activity is in the foreground and dialogs can be shown.
     */
    private boolean             importReady = false;
    private DeleteDialog        deleteDialog;
    private boolean             restoreReady = false;
    /**
     * Option picked in the backup dialog: -1 none, 0 backup, 1 restore, 2 import; read again when
     * the file picker returns.
     */
    private int                 pendingAction;
    private boolean             backupPending = false;
    private Uri                 pendingUri;

    @Override
    public void onResume() {
        super.onResume();
        // restore the actions that require activity being in the foreground
        if (backupPending) {
            backupPending = false;
            showBackupDialog();
        }
        // Restore takes priority; when both flags are set, the import flag stays set until a later
        // resume.
        if (restoreReady) {
            restoreReady = false;
            restoreData();
        }
        else if (importReady) {
            importReady = false;
            importData();
        }
    }

    private void showBackupDialog() {
        // A dialog with this tag that is already in the fragment manager blocks a second copy, for
        // example after a rotation.
        if (getSupportFragmentManager().findFragmentByTag("backup&restore") != null) {
            return;
        }
        BackupRestoreDialog dialog = new BackupRestoreDialog();
        dialog.show(getSupportFragmentManager(), "backup&restore");
    }

    @Override
    public void onBackupFinished(boolean success) {
        taskFragment.dismissBackupDialog();
        AppUtils.showToast(this,
                success ? getString(R.string.message_backup_completed)
                        : getString(R.string.message_backup_error));
    }

    @Override
    public void onRestoreFinished(boolean success) {
        taskFragment.dismissRestoreDialog();
        // prepare a message
        String message;
        if (success) {
            // only if the restore has succeeded
            // reload the map after replacing the data
            mapFragment.reloadMarkers(map);
            resetMarkerButtons();
            message = getString(R.string.message_restore_completed);
        }
        else {
            message = getString(R.string.message_restore_error);
        }
        // provide feedback to the user
        AppUtils.showToast(this, message);
    }

    @Override
    public void onBackupCanceled() {
        taskFragment.cancelBackup();
    }

    @Override
    public void onRestoreReset() {
        // cancel the running restore
        taskFragment.cancelRestore();
    }

    @Override
    public void selectOption(int value) {
        // dialog option selected
        pendingAction = value;
        // -1 is a cancel; it is still stored so a later picker result is ignored.
        if (value == -1) {
            return;
        }
        if (value == 0) {
            // backup data of the application
            backupData();
        }
        else if (value == 1) {
            // restore data from a file on the device
            pickBackupFile();
        }
        else if (value == 2) {
            // import data from a file on the device
            pickBackupFile();
        }
    }

    private void pickBackupFile() {
        // file location/name picker
        BackupManager.openFilePicker(this);
    }

    private void backupData() {
        taskFragment.startBackup();
    }

    public void showBackupRestore() {
        // storage permission is required for backup & restore
        if (!PermissionUtils.hasStoragePermission(this)) {
            // prompt user for permission
            PermissionUtils.requestStoragePermission(this, 1);
            return;
        }
        showBackupDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the file picker result; a cancel or a missing Uri leaves all flags
        // unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data == null || data.getData() == null) {
                return;
            }
            if (pendingAction == -1) {
                return;
            }
            if (pendingAction == 1) {
                // user picked a backup file
                pendingUri = data.getData();
                // restore data from the file, refer to onResume()
                restoreReady = true;
                return;
            }
            if (pendingAction == 2) {
                // user picked a file to import
                pendingUri = data.getData();
                importReady = true;
                return;
            }
            return;
        }
        // unrelated request
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the storage permission asked for in showBackupRestore; an empty result array,
        // as when the request is interrupted, does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    pendingAction = -1;
                    return;
                }
                // refer to onResume()
                backupPending = true;
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void showDeleteDialog() {
        // check if the dialog is already visible
        // it can be recreated on screen rotation
        if (deleteDialog != null && deleteDialog.isAttached()) {
            return;
        }
        // ask the user to delete an entry of the visible data
        int type = mapFragment.getDeleteType();
        // Only places (0) and photos (1) can be deleted; other types show no dialog.
        if (type == 0 || type == 1) {
            // photos & places deletion warning
            String message = MapUtils.getDeleteMessage(this, type);
            deleteDialog = new DeleteDialog();
            deleteDialog.show(getSupportFragmentManager(), message);
        }
    }

    @Override
    public void onDeleteConfirmed(boolean confirmed) {
        if (!confirmed) {
            // user canceled operation
            return;
        }
        // Type and id are read again from the map fragment when the user confirms, so the
        // selection at confirm time decides what is deleted.
        int type = mapFragment.getDeleteType();
        int id = mapFragment.getDeleteId();
        if (type == 0) {
            // delete place user has selected to delete
            startDeletePlace(id);
            return;
        }
        if (type == 1) {
            // delete photo user has selected to delete
            startDeletePhoto(id);
        }
    }

    private void importData() {
        // import data from the picked Uri
        taskFragment.importData(pendingUri);
    }

    private void restoreData() {
        // restore backup from the picked Uri
        taskFragment.restoreData(pendingUri);
    }

// button actions
    protected final void exportSelectedMarker() {
        // busy blocks a second export until onExportFinished clears it.
        if (busy) {
            // progress indicator is active
            return;
        }
        Marker selection = mapFragment.getSelectedMarker();
        if (selection == null) {
            return;
        }
        // obtain data about selected object for writing
        int type = MapUtils.getMarkerType(selection);
        if (type != 0 && type != 1) {
            return;
        }
        // run the thread in progress bar mode
        busy = true;
        int id = MapUtils.getMarkerId(selection);
        if (type == 0) {
            exportPlace(id);
        }
        else if (type == 1) {
            exportPhoto(id);
        }
    }

    protected void showRenameDialog() {
        // check if the dialog is already visible
        // it can be recreated on screen rotation
        if (renameDialog != null && renameDialog.isListenerAttached()) {
            return;
        }
        Marker selection = mapFragment.getSelectedMarker();
        if (selection == null) {
            return;
        }
        int type = MapUtils.getMarkerType(selection);
        if (type != 0 && type != 1) {
            return;
        }
        String name = selection.getTitle();
        renameDialog = new RenameDialog();
        // The dialog mode is derived from the marker type, which is 0 or 1 at this point.
        renameDialog.setMode(MapUtils.toSignum(type));
        renameDialog.show(getSupportFragmentManager(), name);
    }

    protected final void shareSelectedMarker() {
        Marker selection = mapFragment.getSelectedMarker();
        if (selection == null) {
            return;
        }
        // obtain data about selected object for sharing
        int type = MapUtils.getMarkerType(selection);
        if (type != 0 && type != 1) {
            return;
        }
        int id = MapUtils.getMarkerId(selection);
        if (type == 0) {
            sharePlace(id);
        }
        else if (type == 1) {
            sharePhoto(id);
        }
    }

    /**
     * Helper method.
     * Used to hide buttons after the database has been replaced.
     */
    private void resetMarkerButtons() {
        // After a database restore the place and photo buttons are reset to inactive.
        placeButton.setActive(false);
        photoButton.setActive(false);
    }
// end actions

// actions
    private void startDeletePhoto(int photoId) {
        taskFragment.deletePhoto(photoId);
    }

    private void startDeletePlace(int placeId) {
        // delete from storage
        taskFragment.deletePlace(placeId);
    }
// end

    @Override
    public void onItemReady(Object item) {
        taskFragment.dismissProgress();
        // A null item shows the error toast and then matches neither branch below.
        if (item == null) {
            AppUtils.showToast(this, getString(R.string.message_import_data_error));
        }
        if (item instanceof Place) {
            // hide original marker
            hidePlaceMarkers();
            if (mapFragment.getPlaces() != null && !mapFragment.getPlaces().isEmpty()) {
                // show markers again
                showPlaceMarkers();
            }
            AppUtils.showToast(this, getString(R.string.message_import_data_place));
        }
        else if (item instanceof Photo) {
            // hide original marker
            hidePhotoMarkers();
            if (mapFragment.getPhotos() != null && !mapFragment.getPhotos().isEmpty()) {
                // show markers again
                showPhotoMarkers();
            }
            AppUtils.showToast(this, getString(R.string.message_import_data_photo));
        }
    }

    @Override
    public void onExportFinished(boolean success, int type) {
        // cancel progress display
        taskFragment.dismissProgress();
        // Cleared on both success and failure so the next export is allowed.
        busy = false;
        if (!success) {
            // write failed
            AppUtils.showToast(this, getString(R.string.message_export_data_error));
            return;
        }
        if (type == 0) {
            // export of a place finished
            AppUtils.showToast(this, getString(R.string.message_export_place));
        }
        else if (type == 1) {
            // export of a photo finished
            AppUtils.showToast(this, getString(R.string.message_export_photo));
        }
    }

    private void exportPlace(final int id) {
        final Place place = mapFragment.getPlace(id);
        if (place == null) {
            // data not found: nothing runs, so the next export is allowed
            busy = false;
            return;
        }
        // save place data to storage
        taskFragment.writeData(place, getString(R.string.message_exporting_place_data));
    }

    private void exportPhoto(final int id) {
        final Photo photo = mapFragment.getPhoto(id);
        if (photo == null) {
            busy = false;
            return;
        }
        // save photo data to storage
        taskFragment.writeData(photo, getString(R.string.message_exporting_photo_data));
    }

    private void renamePhoto(int id, String name) {
        // add async task to the application persistent fragment
        taskFragment.renamePhoto(id, name);
    }

    private void renamePlace(int id, String name) {
        // add async task to the application persistent fragment
        taskFragment.renamePlace(id, name);
    }

    private void updateMarkerTitle(String title) {
        Marker marker = mapFragment.getSelectedMarker();
        if (marker == null) {
            return;
        }
        // changes the marker text
        marker.setTitle(title);
        // update the marker on the map
        marker.showInfoWindow();
    }

    @Override
    public void onNameChosen(String name) {
        Marker selection = mapFragment.getSelectedMarker();
        int type = MapUtils.getMarkerType(selection);
        int id = MapUtils.getMarkerId(selection);
        if (type == 0) {
            // rename place specified by user
            renamePlace(id, name);
        }
        else if (type == 1) {
            // rename photo specified by user
            renamePhoto(id, name);
        }
    }

    @Override
    public void onResult(int type, int value, String name) {
        // hide progress indicator
        taskFragment.dismissProgress();
        // Type 6 is a place rename result and 7 a photo rename result; any other type still
        // updates the selected marker's title.
        if (type == 6) {
            // update place from the updated storage
            mapFragment.getPlace(value).setName(name);
        }
        else if (type == 7) {
            // update photo from the updated storage
            mapFragment.getPhoto(value).setName(name);
        }
        // changes the marker name displayed on the map
        updateMarkerTitle(name);
    }

    @Override
    public void onValuesChanged(int type, int value) {
        // Type 4 is a deleted place, 5 a deleted photo; other types are ignored.
        if (type == 4) {
            // place was deleted from the database
            deletePlace(value);
        }
        else if (type == 5) {
            // photo was deleted from the database
            deletePhoto(value);
        }
    }

    private void deletePlace(int id) {
        // remove place from the loaded data
        mapFragment.getPlaces().remove(Integer.valueOf(id));
        // hide data waypoint on map
        Marker marker = mapFragment.getSelectedMarker();
        // Assumes the deleted entry is still the selected marker; a null selection throws here.
        marker.remove();
        // clear the selection
        mapFragment.setSelectedMarker(null);
        // remove the place marker
        mapFragment.getPlaceMarkers().remove(Integer.valueOf(id));
        // When the last place is gone the marker layer and its button are turned off.
        if (mapFragment.getPlaces().isEmpty()) {
            // hide place markers
            mapFragment.setPlacesShown(false);
            // all elements were deleted
            placeButton.setActive(false);
        }
        taskFragment.dismissProgress();
        AppUtils.showToast(this, getString(R.string.message_place_deleted));
    }

    private void deletePhoto(int id) {
        if (SettingsStore.deletePhotoFile) {
            // the photo file is removed from the device too
            PhotoUtils.deletePhoto(this, mapFragment.getPhoto(id));
        }
        // remove photo from the loaded data
        mapFragment.getPhotos().remove(Integer.valueOf(id));
        // hide data waypoint on map
        Marker marker = mapFragment.getSelectedMarker();
        marker.remove();
        // clear the selection
        mapFragment.setSelectedMarker(null);
        // remove the photo marker
        mapFragment.getPhotoMarkers().remove(Integer.valueOf(id));
        if (mapFragment.getPhotos().isEmpty()) {
            // hide photo markers
            mapFragment.setPhotosShown(false);
            // all elements were deleted
            photoButton.setActive(false);
        }
        taskFragment.dismissProgress();
        AppUtils.showToast(this, getString(R.string.message_photo_deleted));
    }

    private void sharePlace(int id) {
        Place place = mapFragment.getPlace(id);
        File file = BackupWriter.exportPlace(place);
        if (file == null) {
            AppUtils.showToast(this, getString(R.string.message_share_place_error));
            return;
        }
        // share file user selects
        shareFile(file, getString(R.string.share_place_title));
    }

    private void sharePhoto(int id) {
        Photo photo = mapFragment.getPhoto(id);
        File file = BackupWriter.exportPhoto(photo);
        if (file == null) {
            AppUtils.showToast(this, getString(R.string.message_share_photo_error));
            return;
        }
        // share file user selects
        shareFile(file, getString(R.string.share_photo_title));
    }

    private void shareFile(File file, String title) {
        int version = Build.VERSION.SDK_INT;
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        // prepare the Uri variable
        if (version >= Build.VERSION_CODES.N) {
            // share waypoints data generated by the application
            uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file);
        } else {
            uri = Uri.fromFile(file);
        }
        // populate a chooser intent with a Uri reference to a file
        intent.setType("file/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // grant read access to the receiving app
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        startActivity(chooser);
    }

    @Override
    public void onItemReady(Place place) {
        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        RecordStore store = new RecordStore(helper, false);
        // The first added place loads the whole list from the database; once loaded, only the new
        // place is appended.
        if (!mapFragment.arePlacesLoaded()) {
            // load all places from the database
            mapFragment.setPlaces(store.loadPlaces());
            // The store is closed only on the loading path; the else branch does not use it.
            store.close();
        }
        else {
            mapFragment.addPlace(place);
        }
    }

    @Override
    public void onItemReady(Photo photo) {
        DatabaseHelper helper = DatabaseHelper.getInstance(this);
        RecordStore store = new RecordStore(helper, false);
        if (!mapFragment.arePhotosLoaded()) {
            // load all photos from the database
            mapFragment.setPhotos(store.loadPhotos());
            store.close();
        }
        else {
            mapFragment.addPhoto(photo);
        }
    }
}
