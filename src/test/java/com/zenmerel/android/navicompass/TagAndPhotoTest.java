/*
 * Robolectric tests cover saving places and photos at the current fix, and the database behind
 * them. Tag and camera saves report through a toast that arrives later, so tests wait with
 * awaitToast and then read rows through a new RecordStore on the shared DatabaseHelper, closing it
 * afterwards. A camera activity is registered for the capture intent. takePicture plays the
 * camera's part by writing a red JPEG to the Uri the app supplied and returning RESULT_OK. Other
 * tests cover actions deferred until a fix or a permission grant, recreation while the camera is
 * open, and the database copied from its asset.
 */
package com.zenmerel.android.navicompass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.zenmerel.android.navicompass.data.DatabaseHelper;
import com.zenmerel.android.navicompass.data.DatabaseMigrations;
import com.zenmerel.android.navicompass.data.Photo;
import com.zenmerel.android.navicompass.data.Place;
import com.zenmerel.android.navicompass.data.RecordFactory;
import com.zenmerel.android.navicompass.data.RecordStore;
import com.zenmerel.android.navicompass.fragments.CompassFragment;
import com.zenmerel.android.navicompass.fragments.NavigatorFragment;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TagAndPhotoTest extends AppTest {

    /**
     * Both storage permissions the camera flow needs; grantStorage expects the request to name
     * exactly these, in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Runs before each test, so the package manager resolves the capture intent in every test.
     */
    @Before
    public void freshStorage() {
        // A camera app that answers the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * With the place dialog off, tag saves at once under a generated name and shows a busy dialog
     * until the save's toast arrives.
     */
    @Test
    public void tagWithoutDialogSavesPlaceNamedByTime() {
        setPlaceDialog(false);
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_tag));
        Dialog busy = ShadowDialog.getLatestDialog();
        assertTrue(busy.isShowing());
        assertEquals("Saving place...", ((TextView) busy.findViewById(R.id.task_message)).getText().toString());
        awaitToast("Location saved");
        assertFalse(busy.isShowing());
        Place place = places().get(0);
        // The generated name is place_ followed by two groups of six digits. The name is also
        // passed as the failure message, so a mismatch shows it.
        assertTrue(place.getName(), place.getName().matches("place_\\d{6}_\\d{6}"));
        assertEquals(45.5, place.getLatitude(), 1e-6);
        assertEquals(9.25, place.getLongitude(), 1e-6);

        // Clears the latest toast so the second awaitToast cannot pass on the first save's toast.
        ShadowToast.reset();
        tap(main.findViewById(R.id.menu_item_tag));
        awaitToast("Location saved");
        // A second tag adds a second row rather than replacing the first.
        assertEquals(2, places().size());
    }

    /**
     * With the place dialog on, empty and whitespace-only names are refused while the dialog stays
     * open. An accepted name is trimmed, and its quotes are kept.
     */
    @Test
    public void tagWithDialogRefusesBlankNameAndSavesTrimmedName() {
        setPlaceDialog(true);
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_tag));
        // Found by its fragment tag, since the dialog belongs to a DialogFragment.
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("save_place");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        // Both blanks get the same refusal toast, and the positive button leaves the dialog open
        // for them.
        for (String blank : new String[]{"", "   "}) {
            ((EditText) dialog.findViewById(R.id.location_name)).setText(blank);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("Enter a name for the place", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        ((EditText) dialog.findViewById(R.id.location_name)).setText("  Joe's \"bar\"  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        awaitToast("Location saved");
        assertEquals("Joe's \"bar\"", places().get(0).getName());
    }

    /**
     * Native graphics mode, so the JPEG written by takePicture and the thumbnail made from it hold
     * real pixels that can be decoded and read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraResultWritesExifThumbnailAndRow() throws Exception {
        // Storage is granted up front, so tapping camera starts the capture without a permission
        // request.
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_camera));
        File photo = takePicture(main);

        awaitToast("Photo saved");
        // The saved photo carries the fix in its EXIF GPS tags.
        double[] latLong = new ExifInterface(photo.getAbsolutePath()).getLatLong();
        assertEquals(45.5, latLong[0], 1e-5);
        assertEquals(9.25, latLong[1], 1e-5);
        // Decoded from the photo's own pixels, as the device decodes it.
        Bitmap thumb = BitmapFactory.decodeFile(new File(photo.getParentFile(), ".thumbnails/.thumb_" + photo.getName()).getPath());
        // The 640 x 480 picture yields a 304 x 304 thumbnail, stored in a hidden .thumbnails
        // folder beside the photo under .thumb_ plus the photo's name.
        assertEquals(304, thumb.getWidth());
        assertEquals(304, thumb.getHeight());
        // Centre pixel of the thumbnail. JPEG compression shifts colours slightly, so red is
        // checked against thresholds rather than exactly.
        int pixel = thumb.getPixel(152, 152);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        // A fresh RecordStore reads what the app wrote, and it is closed before the remaining
        // asserts.
        RecordStore store = new RecordStore(DatabaseHelper.getInstance(app), false);
        Photo row = store.loadPhotos().values().iterator().next();
        store.close();
        assertEquals(photo.getAbsolutePath(), row.getFilePath());
        // The row's name is the file name without its .jpeg extension.
        assertEquals(photo.getName().replace(".jpeg", ""), row.getName());
        assertEquals(45.5, row.getLatitude(), 1e-6);
    }

    /**
     * Recreating the activity while the camera is open over the navigator must restore only the
     * navigator in the main container.
     */
    @Test
    public void recreatedWhileCameraIsOpenFromNavigatorShowsTheNavigatorAlone() {
        shadowOf(app).grantPermissions(STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        fix(45.5, 9.25);
        tap(controller.get().findViewById(R.id.menu_item_navigate));
        tap(controller.get().findViewById(R.id.menu_item_camera));
        controller.recreate();
        idle();
        MainActivity main = controller.get();
        List<Fragment> shown = new ArrayList<>();
        // Counts only fragments in the main container and skips null entries. A count of 1 means
        // nothing was restored next to the navigator.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment != null && fragment.getId() == R.id.main_fragment) shown.add(fragment);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof NavigatorFragment);
        // Change mode still works after the restore and swaps back to the compass.
        tap(main.findViewById(R.id.menu_item_change_mode));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof CompassFragment);
    }

    /**
     * A RESULT_OK with no data, and nothing written to the output file, still saves one photo row.
     */
    @Test
    public void cameraResultWithoutPhotoFileStillSavesRow() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_camera));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        awaitToast("Photo saved");
        RecordStore store = new RecordStore(DatabaseHelper.getInstance(app), false);
        assertEquals(1, store.loadPhotos().size());
        store.close();
    }

    /**
     * Tag before a fix only waits; the place is saved at the fix that arrives later.
     */
    @Test
    public void tagBeforeFixRunsWhenFixArrives() {
        setPlaceDialog(false);
        MainActivity main = startMain();
        tap(main.findViewById(R.id.menu_item_tag));
        assertEquals("Waiting for GPS signal...", ShadowToast.getTextOfLatestToast());
        assertTrue(places().isEmpty());
        fix(45.5, 9.25);
        awaitToast("Location saved");
        assertEquals(45.5, places().get(0).getLatitude(), 1e-6);
    }

    /**
     * Camera before a fix starts nothing. The capture intent is started once the fix arrives.
     */
    @Test
    public void cameraBeforeFixOpensWhenFixArrives() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity main = startMain();
        tap(main.findViewById(R.id.menu_item_camera));
        assertEquals("Waiting for GPS signal...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        fix(45.5, 9.25);
        takePicture(main);
        awaitToast("Photo saved");
    }

    /**
     * Without storage permission, the camera tap asks for it first. After the grant, the capture
     * starts and the photo is saved.
     */
    @Test
    public void cameraWithoutStorageAsksThenPhotoFollowsOnGrant() throws Exception {
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_camera));
        grantStorage(main);
        takePicture(main);
        awaitToast("Photo saved");
    }

    /**
     * The database is copied from a bundled asset at schema version 2. Running all four migrations
     * on it leaves the table definitions unchanged. Names and paths with quotes must round-trip.
     */
    @Test
    public void databaseCopiedFromAssetHasMigrationTablesAndKeepsQuotes() throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        // The database file is in place right after getInstance, before any database is opened.
        assertTrue(app.getDatabasePath("navicompass_database").exists());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(2, db.getVersion());
        // Snapshot of the table definitions before migrating, to compare with the one taken after.
        List<String> asset = schema(db);
        DatabaseMigrations.migratePlaces(db);
        DatabaseMigrations.migratePhotos(db);
        DatabaseMigrations.migrateRoutes(db);
        DatabaseMigrations.migrateRoutePoints(db);
        // Identical CREATE statements show that the migrations change nothing on tables already in
        // their current form.
        assertEquals(asset, schema(db));

        // Only latitude is set, so longitude stays 0.
        Location location = new Location("gps");
        location.setLatitude(1.5);
        RecordStore store = new RecordStore(helper, true);
        // Single and double quotes in a place name, and an apostrophe in a photo path, must come
        // back unchanged from insert and load.
        store.insertPlace(RecordFactory.createPlace("O'Hara's \"pub\"", location));
        store.insertPhoto(RecordFactory.createPhoto("/p/it's.jpeg", location));
        assertEquals("O'Hara's \"pub\"", store.loadPlaces().values().iterator().next().getName());
        Photo photo = store.loadPhotos().values().iterator().next();
        // The photo's name is its file name without the directory and the .jpeg extension.
        assertArrayEquals(new String[]{"it's", "/p/it's.jpeg"}, new String[]{photo.getName(), photo.getFilePath()});
        store.close();
    }

    /**
     * The copy must succeed when the databases folder does not exist yet. The wrapper points the
     * database path into a folder under the cache directory that has not been created.
     */
    @Test
    public void databaseCopiedWhereNoDatabasesFolderYet() {
        File dir = new File(app.getCacheDir(), "fresh/databases");
        // getApplicationContext returns the wrapper itself, so code asking for the application
        // context still sees the redirected getDatabasePath.
        Context device = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public File getDatabasePath(String name) {
                return new File(dir, name);
            }
        };
        // Four table definitions show the asset was copied in full.
        assertEquals(4, schema(DatabaseHelper.getInstance(device).getReadableDatabase()).size());
    }

    /**
     * commit writes the preference synchronously. SettingsStore is then reloaded so its static
     * fields hold the new value before the activity starts.
     */
    private void setPlaceDialog(boolean on) {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("place_save_dialog", on).commit();
        SettingsStore.loadSettings(app);
    }

    /**
     * Reads all saved places through a fresh store and closes it before returning.
     */
    private List<Place> places() {
        RecordStore store = new RecordStore(DatabaseHelper.getInstance(app), false);
        List<Place> places = new ArrayList<>(store.loadPlaces().values());
        store.close();
        return places;
    }

    /**
     * Collects the CREATE statements of tables whose names match table_%, ordered by name so that
     * two snapshots compare entry by entry.
     */
    private static List<String> schema(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT sql FROM sqlite_master WHERE name LIKE 'table_%' ORDER BY name", null);
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        cursor.close();
        return tables;
    }

    /** The storage request is answered by the user: allowed. */
    private void grantStorage(Activity main) {
        // The shadow records the request instead of showing a prompt. It must use request code 1
        // and ask for both storage permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // The request also shows up as a started activity-for-result. Nothing else, in particular
        // no capture intent, may follow it before the grant.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // The grant is applied in the shadow first, then the result is delivered by hand, after
        // which the app starts the capture.
        shadowOf(app).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** The camera app writes its JPEG to the output Uri and returns OK. */
    private File takePicture(Activity main) throws Exception {
        // The capture intent the app started; its output Uri must come from the app's file
        // provider.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getString(R.string.file_provider_authority), uri.getAuthority());
        // The Uri's path is /pictures/ plus the file name. The file is written in the
        // navicompassfree folder of the public Pictures directory, as the camera would write it
        // through the Uri.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "navicompassfree/" + uri.getLastPathSegment());
        assertEquals("/pictures/" + file.getName(), uri.getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A plain red 640 x 480 picture at JPEG quality 90; the thumbnail size and colour
            // checks rely on these values.
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // OK with null data: the app has to find the photo through the output Uri it supplied.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        return file;
    }

    /** The save tasks work on a background thread; their result comes back through the main looper. */
    private static void awaitToast(String text) {
        // Up to 300 rounds of 20 ms, about 6 s, idling the looper each round so the toast can be
        // posted. The loop stops as soon as the expected text is the latest toast.
        for (int i = 0; i < 300 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // If the text never arrived in time, the assertion fails and reports the last toast seen.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
