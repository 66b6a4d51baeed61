/*
 * Exercises the menu bar that appears on MapActivity when a place or photo marker is selected:
 * export, rename, share and delete. The @Before method stores two places and one photo with real
 * photo and thumbnail files. It also points temp files and the FileProvider cache root at one
 * directory, so shared zips can be read back. Each test calls open() to show both marker sets,
 * select() to click a marker and menu() to tap an action, then run() to finish the task on the
 * paused executor. Results are checked on the marker, the map fragment, the database through
 * stored() and the files through unzip().
 */
package com.zenmerel.android.navicompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.zenmerel.android.navicompass.data.DatabaseHelper;
import com.zenmerel.android.navicompass.data.RecordFactory;
import com.zenmerel.android.navicompass.data.RecordStore;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.PhotoUtils;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.map.MapActivity;
import com.zenmerel.android.navicompass.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Job 13: the marker menu (export, rename, share, delete) on MapActivity with a marker selected. */
public class MarkerMenuTest extends AppTest {

    /**
     * AsyncTasks wait here until run() or runAll(); runAll() returns how many tasks it ran.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    private MapActivity activity;
    /**
     * Database id of the Lake place, used to look it up in mapFragment and in stored().
     */
    private int lake;
    /**
     * Database id of the photo record; stored() keys it as 100 + snap.
     */
    private int snap;
    /**
     * Path of the photo file written in setup; the delete tests check whether it survives.
     */
    private String photo;
    /**
     * Directory the JVM puts temp files in; shared() reads the zip from here.
     */
    private File tmp;

    @Before
    public void storage() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // A device's temp files are in the cache dir.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath());
        // The JVM keeps the temp dir of its first temp file (Android reads the property each
        // time), so the FileProvider's cache root is made that dir.
        File probe = File.createTempFile("probe", null);
        tmp = probe.getParentFile();
        // The first getUriForFile call for an authority builds and caches that authority's roots
        // from the context it is given. A wrapper whose cache dir is tmp makes the cached cache
        // root match where temp zips are written, and later calls with the real context reuse
        // those roots.
        FileProvider.getUriForFile(new ContextWrapper(app) {
            @Override
            public File getCacheDir() {
                return tmp;
            }
        }, app.getString(R.string.file_provider_authority), probe);
        RecordStore store = new RecordStore(DatabaseHelper.getInstance(app), true);
        // Lake and Peak lie either side of the fix so both show at the opening zoom; Peak keeps
        // places non-empty after Lake is deleted.
        lake = store.insertPlaceGetId(RecordFactory.createPlace("Lake", at(45.5005, 9.2505)));
        store.insertPlaceGetId(RecordFactory.createPlace("Peak", at(45.4995, 9.2495)));
        photo = PhotoUtils.getPicturePath("photo_1.jpeg");
        snap = store.insertPhotoGetId(RecordFactory.createPhoto(photo, at(45.5, 9.251)));
        store.close();
        // The files hold short text, so shares can compare zip entries with "jpeg" and "thumb",
        // and deletes can check that the files are gone.
        write(photo, "jpeg");
        write(thumbnail(), "thumb");
    }

    @Test
    public void exportWritesKmlZip() throws IOException {
        open();
        select("Lake");
        menu(R.id.map_menu_item_export);
        // The busy dialog stays up while the export waits in the executor.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        run();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Place exported", ShadowToast.getTextOfLatestToast());
        // The export lands under external storage as place_ plus the name, and its single entry is
        // the KML.
        String kml = unzip(new FileInputStream(exported("place_Lake.7zip"))).values().iterator().next();
        assertTrue(kml, kml.contains("<name>Lake</name>"));
        // KML coordinates are longitude, latitude, altitude with six decimals; the altitude 0 here
        // is separate from the Altitude: 120 in the description.
        assertTrue(kml, kml.contains("<coordinates>9.250500,45.500500,0</coordinates>"));
        assertTrue(kml, kml.contains("Altitude: 120"));
        // The description also holds a dd/dd/dddd date with the time on the next line.
        assertTrue(kml, kml.matches("(?s).*\\d\\d/\\d\\d/\\d{4}\n\\d\\d:\\d\\d:\\d\\d.*"));
    }

    @Test
    public void renameWritesDatabaseAndMarker() {
        open();
        Marker marker = select("Lake");
        menu(R.id.map_menu_item_rename);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_name);
        assertEquals("Lake", name.getText().toString());
        // The whole old name is preselected, so typing replaces it: 4 characters for Lake.
        assertEquals(4, name.getSelectionEnd() - name.getSelectionStart());
        name.setText("Summit");
        button(AlertDialog.BUTTON_POSITIVE);
        run();
        // The new name must reach the marker, the fragment's cached place and the database row.
        assertEquals("Summit", marker.getTitle());
        assertEquals("Summit", activity.mapFragment.getPlace(lake).getName());
        assertEquals("Summit", stored().get(lake));
    }

    @Test
    public void shareSendsSignedJsonZip() throws IOException {
        open();
        select("Lake");
        menu(R.id.map_menu_item_share);
        // Sharing a place zips a single JSON entry.
        Map<String, String> zip = shared();
        assertEquals(1, zip.size());
        assertTrue(zip.values().iterator().next().contains("\"mName\":\"Lake\""));
    }

    @Test
    public void deleteRemovesRowMarkerAndRecord() {
        open();
        Marker marker = select("Lake");
        menu(R.id.map_menu_item_delete);
        assertEquals("Delete this place?", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        button(AlertDialog.BUTTON_POSITIVE);
        run();
        assertEquals("Place deleted", ShadowToast.getTextOfLatestToast());
        // The marker and the record are gone, but places stay shown because Peak is still saved.
        assertFalse(activity.map.getMarkers().contains(marker));
        assertNull(activity.mapFragment.getPlace(lake));
        assertFalse(stored().containsKey(lake));
        assertTrue(activity.mapFragment.isPlacesShown());
        // The menu slides away and takes no more taps.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.map_menu_bar).getVisibility());
    }

    // Rules and branches the actions rest on.

    @Test
    public void secondExportIgnoredWhileFirstRuns() {
        open();
        select("photo_1");
        menu(R.id.map_menu_item_export);
        // The second tap comes before the first task has run and queues nothing, so runAll()
        // counts 1.
        menu(R.id.map_menu_item_export);
        assertEquals(1, tasks.runAll());
        idle();
        assertEquals("Photo exported", ShadowToast.getTextOfLatestToast());
        assertTrue(exported("photo_photo_1.7zip").exists());
        // Once the first export has finished, a new one is accepted again.
        menu(R.id.map_menu_item_export);
        assertEquals(1, tasks.runAll());
    }

    @Test
    public void exportOfNeitherPlaceNorPhotoFails() {
        open();
        // Calling writeData with a plain string, neither a place nor a photo, makes the task end
        // with the failure toast.
        activity.taskFragment.writeData("Lake", "Exporting place...");
        run();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Export failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyRenameRefused() {
        open();
        Marker marker = select("photo_1");
        menu(R.id.map_menu_item_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.new_name);
        // A whitespace-only name is refused with a toast, the dialog stays open and no task is
        // queued.
        name.setText("  ");
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter a name for the photo", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(tasks.hasQueuedTasks());
        name.setText("Bridge");
        button(AlertDialog.BUTTON_POSITIVE);
        run();
        assertEquals("Bridge", marker.getTitle());
        assertEquals("Bridge", activity.mapFragment.getPhoto(snap).getName());
        // stored() keys photos at 100 plus their id.
        assertEquals("Bridge", stored().get(100 + snap));
    }

    @Test
    public void sharedPhotoHoldsPhotoAndThumbnail() throws IOException {
        open();
        select("photo_1");
        menu(R.id.map_menu_item_share);
        Map<String, String> zip = shared();
        // A photo share holds the JSON entry first, then the photo and its thumbnail under their
        // file names.
        assertEquals(3, zip.size());
        assertTrue(zip.values().iterator().next().contains("\"mName\":\"photo_1\""));
        assertEquals("jpeg", zip.get("photo_1.jpeg"));
        assertEquals("thumb", zip.get(".thumb_photo_1.jpeg"));
    }

    @Test
    public void deleteNoChangesNothingAndSettingKeepsPhotoFile() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("delete_photo_file", false).commit();
        // The preference is written and then reloaded through SettingsStore, so the app already
        // reads false when the map opens.
        SettingsStore.loadSettings(app);
        open();
        Marker marker = select("photo_1");
        menu(R.id.map_menu_item_delete);
        // Cancelling queues no task and keeps both the marker and the row.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(tasks.hasQueuedTasks());
        assertTrue(activity.map.getMarkers().contains(marker));
        assertTrue(stored().containsKey(100 + snap));
        menu(R.id.map_menu_item_delete);
        button(AlertDialog.BUTTON_POSITIVE);
        run();
        assertFalse(stored().containsKey(100 + snap));
        // With delete_photo_file false, deleting the record leaves the photo and thumbnail files
        // on disk.
        assertTrue(new File(photo).exists());
        assertTrue(new File(thumbnail()).exists());
    }

    @Test
    public void deletingLastPhotoDeletesFileAndTurnsButtonOff() {
        open();
        select("photo_1");
        menu(R.id.map_menu_item_delete);
        button(AlertDialog.BUTTON_POSITIVE);
        // Deleting the only photo turns the photo markers off and resets the button image; with
        // the default setting the photo and thumbnail files are removed too.
        run();
        assertEquals("Photo deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(photo).exists());
        assertFalse(new File(thumbnail()).exists());
        assertFalse(activity.mapFragment.isPhotosShown());
        assertEquals(R.drawable.icon_photo_markers, shadowOf(((ImageView) activity.findViewById(
                R.id.fab_photo_markers)).getDrawable()).getCreatedFromResId());
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Every record gets altitude 120, which the export's description shows.
        location.setAltitude(120);
        return location;
    }

    private static void write(String path, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes());
        }
    }

    private static File exported(String name) {
        // The folder where the export task writes its zips, under external storage.
        return new File(Environment.getExternalStorageDirectory(), "navicompassfree/kml-exported/" + name);
    }

    private String thumbnail() {
        // Thumbnails sit in PhotoUtils' thumbnail dir, named .thumb_ followed by the photo's file
        // name.
        return PhotoUtils.getThumbnailDir() + ".thumb_photo_1.jpeg";
    }

    /** Opens the map as the main screen does and shows the place and photo markers. */
    private void open() {
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_show_on_map));
        activity = Robolectric.buildActivity(MapActivity.class, nextStarted(main)).setup().get();
        idle();
        // Both marker sets are loaded, each with its own task run, so select() can find places as
        // well as photos.
        activity.findViewById(R.id.fab_place_markers).performClick();
        run();
        activity.findViewById(R.id.fab_photo_markers).performClick();
        run();
    }

    private Marker select(String title) {
        // Clicks the first marker with that title and lets the selection reach the menu bar; if
        // none matches it fails and reports how many markers there were.
        for (Marker marker : activity.map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                activity.map.performMarkerClick(marker);
                idle();
                return marker;
            }
        }
        throw new AssertionError("no marker " + title + " in " + activity.map.getMarkers().size());
    }

    private void menu(int id) {
        tap(activity.findViewById(id));
    }

    private void run() {
        tasks.runAll();
        idle();
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private Map<Integer, String> stored() {
        Map<Integer, String> names = new LinkedHashMap<>();
        // A fresh store reads names back, so the check sees what the database holds, not the
        // fragment's cache.
        RecordStore store = new RecordStore(DatabaseHelper.getInstance(app), false);
        store.loadPlaces().forEach((id, place) -> names.put(id, place.getName()));
        // Photos are keyed at 100 plus their id so place and photo ids share one map.
        store.loadPhotos().forEach((id, photo) -> names.put(100 + id, photo.getName()));
        store.close();
        return names;
    }

    /** The zip the send intent offers, read through the FileProvider. */
    private Map<String, String> shared() throws IOException {
        // The share starts a chooser whose wrapped SEND intent carries the zip as EXTRA_STREAM.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getString(R.string.file_provider_authority), uri.getAuthority());
        // The URI must sit under /cache/, and its last segment is looked up in tmp, where the zip
        // was written.
        assertEquals("/cache/", uri.getPath().substring(0, 7));
        return unzip(new FileInputStream(new File(tmp, uri.getLastPathSegment())));
    }

    /** Entry name to text; every entry carries the app's signature. */
    private static Map<String, String> unzip(InputStream in) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // getNextEntry() moves the stream to the next entry's data and returns null after the
            // last entry.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                assertEquals("000-2658-9662-6516-5", new String(entry.getExtra()));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // transferTo copies only the current entry, because reads on a ZipInputStream stop
                // at the entry's end.
                zip.transferTo(bytes);
                // Insertion order is kept, so the first value is the first entry written.
                entries.put(entry.getName(), bytes.toString());
            }
        }
        return entries;
    }
}
