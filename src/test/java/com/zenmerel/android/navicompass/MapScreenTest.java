/*
 * Drives the map screen end to end under Robolectric: every test opens MainActivity, gives it a
 * location fix at 45.5/9.25, taps show-on-map and builds MapActivity from the intent that tap
 * started. It then works the map through its floating buttons and the GoogleMap the activity
 * exposes. Background loading runs on a paused executor, so a test can see a busy dialog, call
 * runTasks() and then check markers, toasts and button images. Helpers drive the camera, the
 * network and a rotation vector sensor. The fields map, g and sensors are set by ready() and
 * addCompassSensor() before any check reads them.
 */
package com.zenmerel.android.navicompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenmerel.android.navicompass.data.DatabaseHelper;
import com.zenmerel.android.navicompass.data.RecordFactory;
import com.zenmerel.android.navicompass.data.RecordStore;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.PhotoUtils;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.map.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The map screen as the main screen opens it (jobs 10 to 12 of NOTES.md). */
public class MapScreenTest extends AppTest {

    /** The app's background tasks wait here until runTasks(), so their busy dialogs can be seen. */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * The activity under test, set by ready() once the launch has settled; tests read its views
     * and its map and mapFragment fields.
     */
    private MapActivity map;
    /**
     * The activity's GoogleMap, copied from map.map in ready(); every camera, marker, polyline and
     * info-window check goes through it, so it is null until openMap() or ready() has run.
     */
    private GoogleMap g;
    /**
     * Set only by addCompassSensor(); turn() reads it, so a test must add the sensor before it
     * turns.
     */
    private SensorManager sensors;

    /**
     * Sends every AsyncTask the app starts into the paused executor, so tasks wait for runTasks()
     * and their busy dialogs can be checked first.
     */
    @Before
    public void freshDatabaseAndHeldTasks() {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Main screen, a fix at 45.5/9.25, show-on-map, then the map built from the intent it started. */
    private void openMap() {
        // The fix must be given before the tap, because the map is expected to open at that
        // position (assertCamera(45.5, 9.25, 16f)).
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_show_on_map));
        // nextStarted(main) takes the intent the tap started, so the map gets the same extras the
        // main screen sends; setup() then takes the activity through create, start and resume.
        ready(Robolectric.buildActivity(MapActivity.class, nextStarted(main)).setup().get());
    }

    private void ready(MapActivity activity) {
        // Lets the launch settle before map and g are taken, so later checks see the map once the
        // activity has finished setting it up.
        idle();
        map = activity;
        g = map.map;
    }

    /**
     * Writes a place or photo record straight to the database before the map opens, so the marker
     * buttons have something to load. A photo's path comes from PhotoUtils.getPicturePath(name +
     * ".jpeg"), and the info-window click later turns that path into a content URI.
     */
    private void save(String name, double latitude, double longitude, boolean photo) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        RecordStore store = new RecordStore(DatabaseHelper.getInstance(app), true);
        if (photo) {
            store.insertPhoto(RecordFactory.createPhoto(PhotoUtils.getPicturePath(name + ".jpeg"), location));
        } else {
            store.insertPlace(RecordFactory.createPlace(name, location));
        }
        store.close();
    }

    private void runTasks() {
        // runAll() executes every task queued so far on the test thread, and idle() then lets
        // their results reach the UI, which closes busy dialogs and adds markers.
        background.runAll();
        idle();
    }

    private void click(int id) {
        tap(map.findViewById(id));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Reads from the most recently shown dialog, so it must be called right after the action
        // that shows the dialog under check.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** The on or off image a MapFloatingButton shows. */
    private int image(int id) {
        // getCreatedFromResId() gives the drawable resource the button last set, which tells the
        // on image from the off one, for example icon_place_markers_on against icon_place_markers.
        return shadowOf(((ImageView) map.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void slide() {
        // Moves the main looper clock on by 300 ms so a panel's slide has finished before its
        // visibility is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private void move(double latitude, double longitude, float zoom) {
        // moveCamera jumps without animation; idle() then lets the camera-change handling run,
        // which is where markers are added or removed by bounds and zoom.
        g.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
        idle();
    }

    private void assertCamera(double latitude, double longitude, float zoom) {
        assertEquals(latitude, g.getCameraPosition().target.latitude, 1e-9);
        assertEquals(longitude, g.getCameraPosition().target.longitude, 1e-9);
        // Zoom must match exactly (delta 0), while the coordinates allow 1e-9 degrees.
        assertEquals(zoom, g.getCameraPosition().zoom, 0);
    }

    private void network(NetworkInfo info) {
        // A null info means no active network. The broadcast is what tells the screen's receiver
        // about the change; setting the shadow alone only changes what a query returns.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private void addCompassSensor() {
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A test calls this after the map is built and before it taps the compass button; turn()
        // sends its readings through this sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
    }

    /** A rotation vector reading for the azimuth, past the sensor's 100 ms wall-clock throttle. */
    private void turn(float azimuth) throws InterruptedException {
        Thread.sleep(110);
        // A rotation vector of (0, 0, z) is a turn about the vertical axis by 2·asin(z); for
        // azimuth 90 the half angle is -45.15 degrees, giving z of about -0.7090.
        float z = (float) Math.sin(Math.toRadians(-(azimuth + 0.3) / 2));
        // Every registered listener gets the event, and the map screen turns it into a camera
        // bearing.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), new float[] {0, 0, z}).build());
    }

    private void assertGrid(int colour) {
        // The grid's colour follows the map type: dark on the normal map, light after one layers
        // tap switches to satellite.
        assertEquals(map.getResources().getColor(colour),
                ((ColorDrawable) map.findViewById(R.id.grid_vertical).getBackground()).getColor());
    }

    // ---- one test per job ----

    @Test
    public void mapOpensAtTheFixWithLayersHomeMyLocationAndNoInternetDialog() {
        openMap();
        assertCamera(45.5, 9.25, 16f);
        assertTrue(g.isMyLocationEnabled());
        // Starting from the normal map, the layers button cycles satellite, terrain, hybrid,
        // normal, and each tap also stores the type under map_type; after four taps the map is
        // back where it began.
        for (int type : new int[] {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN,
                GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_NORMAL}) {
            click(R.id.fab_layers);
            assertEquals(type, g.getMapType());
            assertEquals(type, PreferenceManager.getDefaultSharedPreferences(app).getInt("map_type", 0));
        }
        // Moving away first proves that the home button recentres on the fix and restores zoom 16.
        move(10, 10, 5f);
        click(R.id.fab_home);
        assertCamera(45.5, 9.25, 16f);
        // Losing the network raises the no-internet dialog, whose message is read from
        // android.R.id.message.
        network(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The map needs an internet connection.", dialogText(android.R.id.message));
    }

    @Test
    public void placeAndPhotoMarkersLoadShowInfoWindowsAndOpenThePhoto() {
        // The place and the photo lie 0.0005 degrees either side of the fix, so both fall inside
        // the opening view at zoom 16.
        save("Home", 45.5005, 9.2505, false);
        save("photo_1", 45.4995, 9.2495, true);
        openMap();
        // The tap queues a load and shows the busy dialog with task_message; the dialog closes
        // only after runTasks().
        click(R.id.fab_place_markers);
        Dialog busy = ShadowDialog.getLatestDialog();
        assertEquals("Loading places...", dialogText(R.id.task_message));
        runTasks();
        assertFalse(busy.isShowing());
        assertEquals(R.drawable.icon_place_markers_on, image(R.id.fab_place_markers));
        // Places are loaded before photos here, so index 0 is the place and index 1 is the photo.
        Marker place = g.getMarkers().get(0);
        // A marker click selects the marker in the map fragment and fills the custom info window
        // with the name and a latitude line with six decimals.
        g.performMarkerClick(place);
        idle();
        assertSame(place, map.mapFragment.getSelectedMarker());
        assertEquals("Home", text(g.getInfoWindowView(), R.id.title_view));
        assertTrue(text(g.getInfoWindowView(), R.id.info_view).startsWith("Latitude: 45.500500"));

        click(R.id.fab_photo_markers);
        assertEquals("Loading photos...", dialogText(R.id.task_message));
        runTasks();
        assertEquals(R.drawable.icon_photo_markers_on, image(R.id.fab_photo_markers));
        Marker photo = g.getMarkers().get(1);
        g.performMarkerClick(photo);
        idle();
        assertEquals("photo_1", text(g.getInfoWindowView(), R.id.title_view));
        // Robolectric's external storage root differs from its public folders; a device has one root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // With the cache cleared, FileProvider rebuilds its roots from the new storage root, and
        // the photo's info-window click starts a viewer whose data is a content URI under
        // pictures, not a file path.
        g.performInfoWindowClick(photo);
        assertEquals("content://com.zenmerel.android.navicompass.free.fileprovider/pictures/photo_1.jpeg",
                nextStarted(map).getData().toString());

        // Hiding places shows a toast, resets the button image and removes only the place marker;
        // hiding photos then leaves no markers at all.
        click(R.id.fab_place_markers);
        assertEquals("Places hidden", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_place_markers, image(R.id.fab_place_markers));
        assertEquals(1, g.getMarkers().size());
        click(R.id.fab_photo_markers);
        assertEquals(0, g.getMarkers().size());
    }

    @Test
    public void distanceToolMeasuresBetweenTwoTaps() {
        openMap();
        click(R.id.fab_measure);
        // With measuring on, the first tap drops one marker.
        g.performMapClick(new LatLng(45.5, 9.25));
        assertEquals(1, g.getMarkers().size());
        // The second tap draws the line and titles the marker with the distance: 0.01 degree of
        // longitude at latitude 45.5 is about 782 m.
        g.performMapClick(new LatLng(45.5, 9.26));
        assertEquals(1, g.getPolylines().size());
        assertEquals("782 m", g.getMarkers().get(0).getTitle());
        assertEquals("782 m", text(g.getInfoWindowView(), R.id.title_view));
        // A third tap clears both the marker and the line instead of starting a new pair.
        g.performMapClick(new LatLng(45.6, 9.3));
        assertEquals(0, g.getMarkers().size() + g.getPolylines().size());

        g.performMapClick(new LatLng(45.5, 9.25));
        g.performMapClick(new LatLng(45.5, 9.26));
        // Turning the tool off removes a finished measurement, and taps after that add nothing.
        click(R.id.fab_measure);
        assertEquals(0, g.getMarkers().size() + g.getPolylines().size());
        g.performMapClick(new LatLng(45.5, 9.25));
        assertEquals(0, g.getMarkers().size());
    }

    @Test
    public void infoPanelShowsTheLastFixAndFollowsNewOnes() throws InterruptedException {
        openMap();
        View panel = map.findViewById(R.id.data_view);
        // The info button slides the data panel in over 300 ms.
        click(R.id.fab_info);
        slide();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Coordinates show six decimals, two spaces and a hemisphere letter; 120 m and 7.2 km/h
        // are the fix's altitude and its speed of 2 m/s times 3.6.
        assertEquals("45.500000  N", text(panel, R.id.latitude_view));
        assertEquals("9.250000  E", text(panel, R.id.longitude_view));
        assertEquals("120 m", text(panel, R.id.altitude_view));
        assertEquals("7.2 km/h", text(panel, R.id.speed_view));
        // A new fix while the panel is open updates it in place.
        fix(45.6, 9.3);
        assertEquals("45.600000  N", text(panel, R.id.latitude_view));
        assertEquals("9.300000  E", text(panel, R.id.longitude_view));
        click(R.id.fab_info);
        slide();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void compassModeTurnsTheCameraWithTheGrid() throws InterruptedException {
        // Unlike openMap(), this taps the azimuth view before show-on-map, so the compass uses
        // true north and the expected bearing adds the declination.
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.azimuth_view)); // TRUE NORTH
        tap(main.findViewById(R.id.menu_item_show_on_map));
        ready(Robolectric.buildActivity(MapActivity.class, nextStarted(main)).setup().get());
        addCompassSensor();
        // Today's declination at the camera's target.
        float bearing = 90 + new GeomagneticField(45.5f, 9.25f, 0, System.currentTimeMillis()).getDeclination();
        View grid = map.findViewById(R.id.grid_vertical);
        // Compass mode shows the grid, dark on the normal map, and locks the screen to portrait
        // while it runs.
        click(R.id.fab_compass);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertGrid(R.color.colorGridDark);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, map.getRequestedOrientation());
        // A reading at azimuth 90 turns the camera to 90 plus the declination, within 0.01
        // degrees.
        turn(90);
        assertEquals(bearing, g.getCameraPosition().bearing, 0.01);

        // Turning compass mode off hides the grid and releases the orientation, and later readings
        // leave the bearing where it was.
        click(R.id.fab_compass);
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, map.getRequestedOrientation());
        turn(180);
        assertEquals(bearing, g.getCameraPosition().bearing, 0.01);
    }

    // ---- the rules and branches the jobs rest on ----

    @Test
    public void withoutPermissionMyLocationIsOffAndTheNoInternetDialogFollowsTheNetwork() {
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_show_on_map));
        // Permission is denied after the main screen hands over but before the map is built, so My
        // Location stays off while the camera still opens at the fix.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ready(Robolectric.buildActivity(MapActivity.class, nextStarted(main)).setup().get());
        assertFalse(g.isMyLocationEnabled());
        assertCamera(45.5, 9.25, 16f);

        // The shadow's default active network is kept so it can be restored later.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        Dialog noInternet = ShadowDialog.getLatestDialog();
        // Coming back online hides the dialog, and losing the network again shows the same dialog
        // instance rather than a new one.
        network(online);
        assertFalse(noInternet.isShowing());
        network(null);
        assertSame(noInternet, ShadowDialog.getLatestDialog());
        assertTrue(noInternet.isShowing());
    }

    @Test
    public void withoutGpsTheInfoButtonShowsTheGpsDialogAndStaysOff() {
        openMap();
        // Turning GPS off while the map is open raises the GPS dialog; once it is dismissed, the
        // info button shows it again instead of opening the panel, and the button keeps its off
        // image.
        setGps(false);
        idle();
        Dialog gps = ShadowDialog.getLatestDialog();
        assertEquals("Turn on location (GPS) to use this feature.", dialogText(android.R.id.message));
        gps.dismiss();
        click(R.id.fab_info);
        slide();
        assertTrue(gps.isShowing());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.data_view).getVisibility());
        assertEquals(R.drawable.icon_info, image(R.id.fab_info));
    }

    @Test
    public void withNothingSavedTheButtonsSayNoPlacesAndNoPhotosAndStayOff() {
        openMap();
        // With nothing saved, the load still runs and closes its busy dialog, but it ends in a
        // toast and leaves the button off; the photo button behaves the same way.
        click(R.id.fab_place_markers);
        Dialog busy = ShadowDialog.getLatestDialog();
        runTasks();
        assertFalse(busy.isShowing());
        assertEquals("No saved places", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_place_markers, image(R.id.fab_place_markers));
        click(R.id.fab_photo_markers);
        runTasks();
        assertEquals("No saved photos", ShadowToast.getTextOfLatestToast());
        assertEquals(0, g.getMarkers().size());
    }

    @Test
    public void cameraMovesAddAndRemoveMarkersByVisibleBoundsAndZoom() {
        save("Near", 45.5005, 9.2505, false);
        // Far and photo_2 lie about 0.1 degree from the fix, off screen at zoom 16.
        save("Far", 45.6, 9.35, false);
        save("photo_2", 45.6005, 9.3505, true);
        openMap();
        click(R.id.fab_place_markers);
        runTasks();
        // Only the marker inside the visible bounds is added.
        assertEquals(1, g.getMarkers().size());
        assertEquals("Near", g.getMarkers().get(0).getTitle());
        // The camera goes to the marker it added, not to the newest place off screen.
        assertCamera(45.5005, 9.2505, 16f);
        // Moving to Far swaps the markers: Near leaves and Far arrives.
        move(45.6, 9.35, 16f);
        assertEquals(1, g.getMarkers().size());
        assertEquals("Far", g.getMarkers().get(0).getTitle());
        click(R.id.fab_photo_markers);
        runTasks();
        assertEquals("photo_2", g.getMarkers().get(1).getTitle());
        // Below zoom 10 every marker is removed; at zoom 10 the view centred between the points
        // holds all three.
        move(45.55, 9.3, 9.9f);
        assertEquals(0, g.getMarkers().size());
        move(45.55, 9.3, 10f);
        assertEquals(3, g.getMarkers().size());
    }

    @Test
    public void mapTypeColoursTheGridAndDistanceLineAndTheCameraTakesOneTurnAtATime() throws InterruptedException {
        openMap();
        addCompassSensor();
        click(R.id.fab_measure);
        g.performMapClick(new LatLng(45.5, 9.25));
        g.performMapClick(new LatLng(45.5, 9.26));
        click(R.id.fab_compass);
        // One layers tap sets the satellite type, which switches the grid to its light colour and
        // recolours the existing distance line yellow.
        click(R.id.fab_layers);
        assertGrid(R.color.colorGridLight);
        assertEquals(1, g.getPolylines().size());
        assertEquals(map.getResources().getColor(R.color.colorYellow), g.getPolylines().get(0).color);

        // A turn of 0.5 degrees leaves the bearing at 0.
        turn(0.5f);
        assertEquals(0f, g.getCameraPosition().bearing, 0);
        // The second reading arrives while the first camera turn is still pending and is dropped,
        // so the bearing stays at 90.
        turn(90);
        turn(120);
        assertEquals(90f, g.getCameraPosition().bearing, 0);
        // Once the looper has run the pending turn, the next reading turns the camera again.
        idle();
        turn(120);
        assertEquals(120f, g.getCameraPosition().bearing, 0);
    }
}
