/*
 * Tests the map screen's backup dialog. Backup writes a zip of the database and pictures into
 * navicompassfree/backup; restore writes a picked zip back; import adds a shared place or photo
 * under new ids. Cancellation, process death and bad archives are covered as well. Background work
 * is held back: deviceStorage routes every paused AsyncTask into a queue, and await starts the
 * queued tasks on threads while running the main looper until a condition holds. That lets a test
 * read a dialog before the work runs and again after it. file, zip and pick create pictures,
 * archives and picker results.
 */
package com.zenmerel.android.navicompass;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zenmerel.android.navicompass.backup.BackupManager;
import com.zenmerel.android.navicompass.backup.BackupWriter;
import com.zenmerel.android.navicompass.data.DatabaseHelper;
import com.zenmerel.android.navicompass.data.Photo;
import com.zenmerel.android.navicompass.data.Place;
import com.zenmerel.android.navicompass.data.RecordFactory;
import com.zenmerel.android.navicompass.data.RecordStore;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.PhotoUtils;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.map.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupTest extends AppTest {

    /**
     * The value each backed-up entry carries in its extra field. Entries built with a null key
     * have no extra field at all.
     */
    private static final String KEY = "000-2658-9662-6516-5";
    /**
     * The two storage permissions the backup button requests, in the order the request lists them.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static because the static await drains it. Tasks are started first in, first out.
     */
    private static final List<Runnable> tasks = new ArrayList<>();
    private ActivityController<MapActivity> controller;
    private MapActivity map;
    private Location here;

    @Before
    public void deviceStorage() {
        // A device's temp files are in the cache dir.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        // Background tasks wait until the test awaits them, then run on their own threads.
        tasks.clear();
        // From here on, AsyncTasks do not start on their own; each waits in tasks until await
        // starts it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    @Test
    public void backupZipsDatabaseAndPicturesAfterPermission() throws Exception {
        openMap();
        File photo = file("Pictures/navicompassfree/photo_1.jpeg");
        File thumb = file("Pictures/navicompassfree/.thumbnails/.thumb_photo_1.jpeg");
        addPlace("Home");
        // The dialog count before the tap lets the test show that the first tap only asks for
        // permission.
        int shown = ShadowDialog.getShownDialogs().size();
        tap(map.findViewById(R.id.fab_backup));
        assertArrayEquals(STORAGE, shadowOf(map).getLastRequestedPermission().requestedPermissions);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        shadowOf(app).grantPermissions(STORAGE);
        // The result is delivered between pause and resume, which is the order in which a device
        // delivers permission results to an activity.
        controller.pause();
        map.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        controller.resume();
        idle();
        controller.pause().resume();
        idle();
        // After the grant and the resume cycles, exactly one new dialog, the backup dialog, has
        // been shown.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        choose(R.id.button_backup);
        // The three files are the database, the photo and its thumbnail. The count reads 0/3 until
        // await starts the queued task, then 3/3.
        assertEquals("0/3", progressText());
        assertEquals("Backup completed", awaitToast());
        assertEquals("3/3", progressText());
        File[] backups = backupDir().listFiles();
        assertEquals(1, backups.length);
        // The backup is named "backup_", then two six-digit groups joined by "_", then ".7zip".
        assertTrue(backups[0].getName().matches("backup_\\d{6}_\\d{6}\\.7zip"));
        Map<String, String> entries = entries(backups[0]);
        assertEquals(3, entries.size());
        // Entries are named by each file's full path, and every one carries KEY.
        for (File f : new File[]{app.getDatabasePath("navicompass_database"), photo, thumb})
            assertEquals(KEY, entries.get(f.getPath()));
    }

    @Test
    public void backupMissingItsDatabaseFileFails() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        openMap();
        addPlace("Home");
        // The database file is removed after the place is written, so the backup has a listed file
        // it cannot read. It must fail and leave the backup folder empty.
        assertTrue(app.getDatabasePath("navicompass_database").delete());
        choose(R.id.button_backup);
        assertEquals("Backup failed", awaitToast());
        assertArrayEquals(new String[0], backupDir().list());
    }

    @Test
    public void progressDialogsShowAgainAfterProcessDeath() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        openMap();
        // Neither task is ever started, because nothing awaits the queue. So both progress dialogs
        // still show their starting counts.
        choose(R.id.button_backup);
        choose(R.id.button_restore);
        pick(zip(file("Pictures/a.jpeg").getPath(), KEY, "data"));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // A new MapActivity is built from the same intent and the saved bundle, as after process
        // death. It must show both progress dialogs again.
        map = Robolectric.buildActivity(MapActivity.class, map.getIntent()).setup(state).get();
        idle();
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // The last two dialogs shown are the two rebuilt progress dialogs. Each reads 0/1: the
        // backup counts one file and the restore zip holds one entry.
        for (android.app.Dialog dialog : shown.subList(shown.size() - 2, shown.size())) {
            assertEquals("0/1", ((TextView) dialog.findViewById(R.id.files_count)).getText().toString());
            // Cancel: the task is gone with the process.
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void restoreWritesBackupBackAndReloadsMap() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        openMap();
        File photo = file("Pictures/navicompassfree/photo_1.jpeg");
        addPlace("Home");
        choose(R.id.button_backup);
        assertEquals("Backup completed", awaitToast());
        // The path of the backup just written.
        File backup = new File(BackupManager.backupPath);
        assertTrue(photo.delete());
        addPlace("Later");
        // After the backup, the photo is removed and a second place added, so the map shows two
        // places before the restore.
        showPlaces(2);

        choose(R.id.button_restore);
        pick(backup);
        // Two entries are counted: the database and the photo. No thumbnail was made in this test.
        assertEquals("0/2", progressText());
        assertEquals("Restore completed", awaitToast());
        assertTrue(photo.exists());
        // The restore clears the map's markers. Showing places again loads only the place saved in
        // the backup.
        assertTrue(map.map.getMarkers().isEmpty());
        showPlaces(1);
        assertEquals("Home", map.map.getMarkers().get(0).getTitle());
    }

    @Test
    public void importInsertsSharedPlaceAndPhotoWithNewIds() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        openMap();
        Place place = addPlace("Home");
        choose(R.id.button_import);
        pick(BackupWriter.exportPlace(place));
        assertEquals("Place imported", awaitToast());
        // The import adds a second row rather than matching the first. The test takes the second
        // value of the loaded map as the imported place.
        List<Place> places = new ArrayList<>(store(false).loadPlaces().values());
        assertEquals(2, places.size());
        assertEquals("Home", places.get(1).getName());
        assertEquals(2, map.map.getMarkers().size());

        // Two photos renamed alike, shared and removed, come back each in its own file.
        List<File> shared = new ArrayList<>();
        // Both photos get the same name, are exported, and then have their image and thumbnail
        // deleted. Each import must therefore write a file of its own.
        for (String name : new String[]{"photo_1.jpeg", "photo_2.jpeg"}) {
            File image = file("Pictures/navicompassfree/" + name);
            File thumb = file("Pictures/navicompassfree/.thumbnails/.thumb_" + name);
            RecordStore store = store(true);
            Photo photo = RecordFactory.createPhoto(image.getPath(), here);
            photo.setName("Bridge");
            photo.setPosition(store.insertPhotoGetId(photo));
            store.close();
            shared.add(BackupWriter.exportPhoto(photo));
            assertTrue(image.delete() && thumb.delete());
        }
        for (File zip : shared) {
            choose(R.id.button_import);
            pick(zip);
            assertEquals("Photo imported", awaitToast());
        }
        Map<Integer, Photo> photos = store(false).loadPhotos();
        // Four photos: the two originals plus two imports. The imports get ids 3 and 4, read below
        // as i + 2.
        assertEquals(4, photos.size());
        for (int i = 1; i <= 2; i++) {
            File copy = new File(photos.get(i + 2).getFilePath());
            // The copy holds the bytes file() wrote, for example "jpeg photo_1.jpeg". Each copy
            // also gets a thumbnail named from it.
            assertEquals("jpeg photo_" + i + ".jpeg", new String(Files.readAllBytes(copy.toPath()), UTF_8));
            assertTrue(new File(PhotoUtils.getThumbnailDir(), ".thumb_" + copy.getName()).exists());
        }
        // Six markers: two places plus four photos.
        assertEquals(6, map.map.getMarkers().size());
    }

    @Test
    public void cancelStopsBackupAndRemovesOnlyItsPartialFile() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        openMap();
        addPlace("Home");
        choose(R.id.button_backup);
        awaitToast();
        File first = new File(BackupManager.backupPath);
        // Two seconds pass on the looper's clock between the first backup and the next one.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Cancelled before it writes: the earlier backup stays.
        choose(R.id.button_backup);
        // The task is cancelled while still queued, so no second file is written and the first
        // stays.
        cancelBackup();
        assertTrue(first.exists());
        // Cancelled while its file exists: that file is removed and no success is told.
        choose(R.id.button_backup);
        // await starts the task and returns once its file appears next to the first.
        await(() -> backupDir().list().length == 2);
        cancelBackup();
        // The background thread runs in real time, so a real sleep gives it time to stop and
        // delete its partial file.
        Thread.sleep(1200);
        idle();
        assertArrayEquals(new String[]{first.getName()}, backupDir().list());
        // The toast was reset in choose, so null means the cancelled backup showed no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreFailsOnUnsignedEntryOrPathOutsideBackedUpFolders() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        openMap();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File unsigned = new File(pictures, "a.jpeg");
        File outside = new File(pictures.getParentFile(), "b.jpeg");
        // One entry has no key; the other is signed but its "../" leaves Pictures. Each restore
        // must fail, and neither target file may appear.
        for (String[] entry : new String[][]{{unsigned.getPath(), null}, {pictures + "/../b.jpeg", KEY}}) {
            choose(R.id.button_restore);
            pick(zip(entry[0], entry[1], "data"));
            assertEquals("Restore failed", awaitToast());
        }
        assertFalse(unsigned.exists() || outside.exists());
    }

    @Test
    public void importOfUnsignedOrNonRecordArchiveShowsError() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        openMap();
        // The first archive holds a place record with no key. The second is signed but holds JSON
        // that is not a record. Both must fail, and no place may be stored.
        String place = "{\"mName\":\"Home\",\"mLatitude\":1.0,\"mLongitude\":2.0}";
        for (File archive : new File[]{zip("Home.json", null, place), zip("data.json", KEY, "{\"a\":1}")}) {
            choose(R.id.button_import);
            pick(archive);
            assertEquals("Import failed", awaitToast());
        }
        assertTrue(store(false).loadPlaces().isEmpty());
    }

    // The map screen as the app opens it: main screen, a fix, then show-on-map.
    private void openMap() {
        // The fix is kept in here, so the places and photos the tests create stand at that
        // location.
        MainActivity main = startMain();
        here = fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_show_on_map));
        controller = Robolectric.buildActivity(MapActivity.class, nextStarted(main)).setup();
        idle();
        map = controller.get();
    }

    // The backup button, then an option of the dialog and Ok.
    private void choose(int option) {
        tap(map.findViewById(R.id.fab_backup));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        // Toasts are cleared before Ok, so awaitToast only sees the toast this action produces.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // The file picker (request 2) returns a content Uri of the file, here served by the app's
    // FileProvider from this app's cache dir (the JVM keeps the first test's temp dir); the map
    // screen resumes.
    private void pick(File file) throws IOException {
        // The file is copied under the cache dir with its own name, replacing an earlier copy, so
        // the app's FileProvider can serve it as a content Uri.
        File served = new File(app.getCacheDir(), file.getName());
        Files.copy(file.toPath(), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Uri uri = FileProvider.getUriForFile(app, app.getString(R.string.file_provider_authority), served);
        ShadowActivity.IntentForResult picker = shadowOf(map).getNextStartedActivityForResult();
        // Request code 2 is the picker that the backup dialog's restore and import options start.
        assertEquals(2, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The result arrives while the map screen is paused, and the screen resumes after it.
        controller.pause();
        shadowOf(map).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        controller.resume();
        idle();
    }

    private void cancelBackup() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private void showPlaces(int count) throws InterruptedException {
        // The place button loads the markers in the background, so the count is awaited.
        tap(map.placeButton);
        await(() -> map.map.getMarkers().size() == count);
    }

    private String progressText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.files_count)).getText().toString();
    }

    private static String awaitToast() throws InterruptedException {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    // Starts the waiting background tasks; their results arrive through the main looper.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 s. Each round starts every queued task on a new
        // thread, including tasks queued by earlier ones, then runs the looper so their results
        // reach the UI.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            while (!tasks.isEmpty())
                new Thread(tasks.remove(0)).start();
            Thread.sleep(10);
            idle();
        }
        // Fails the test when the condition never became true within the rounds.
        assertTrue(done.getAsBoolean());
    }

    private RecordStore store(boolean writable) {
        // Callers close the writable stores they open.
        return new RecordStore(DatabaseHelper.getInstance(app), writable);
    }

    private Place addPlace(String name) {
        RecordStore store = store(true);
        Place place = RecordFactory.createPlace(name, here);
        place.setPosition(store.insertPlaceGetId(place));
        store.close();
        return place;
    }

    private File file(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // Each file holds "jpeg " plus its name, which the import test reads back to tell copies
        // apart.
        Files.write(file.toPath(), ("jpeg " + file.getName()).getBytes(UTF_8));
        return file;
    }

    private File backupDir() {
        return new File(Environment.getExternalStorageDirectory(), "navicompassfree/backup");
    }

    private File zip(String entry, String key, String content) throws IOException {
        // Created in java.io.tmpdir, which deviceStorage points at the cache dir.
        File file = File.createTempFile("archive", ".7zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            ZipEntry zipEntry = new ZipEntry(entry);
            // A null key leaves the entry without an extra field, which is how the tests build an
            // unsigned entry.
            if (key != null)
                zipEntry.setExtra(key.getBytes(UTF_8));
            out.putNextEntry(zipEntry);
            out.write(content.getBytes(UTF_8));
        }
        return file;
    }

    private static Map<String, String> entries(File zip) throws IOException {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Maps each entry name to its extra field read as UTF-8, or to null when the field is
            // absent.
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                entries.put(e.getName(), e.getExtra() == null ? null : new String(e.getExtra(), UTF_8));
        }
        return entries;
    }
}
