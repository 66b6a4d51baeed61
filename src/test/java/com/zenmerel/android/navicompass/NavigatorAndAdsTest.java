/*
 * Robolectric tests drive the main screen through the navigator, the menu actions that wait for a
 * fix, the network or GPS, the buy-Pro dialogs and the ad views. Most navigator tests start from
 * navigator(), which opens the main screen, delivers a fix at 45.5 N 9.25 E and then taps
 * navigate, so that same point is the destination the coordinate views show. Results are read back
 * through Robolectric shadows: toasts, dialogs, activities read with nextStarted, and started
 * services, which sounds() drains for the sound resource ids they carry. The main looper only
 * moves when a test calls idle() or idleMainLooper, so timed behaviour such as arrival happens
 * only as far as a test advances the clock.
 */
package com.zenmerel.android.navicompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zenmerel.android.navicompass.fragments.CompassFragment;
import com.zenmerel.android.navicompass.fragments.NavigatorFragment;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.map.MapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A phone-sized screen, so the navigator's dial has room to place the destination dot. */
@Config(qualifiers = "w411dp-h891dp")
public class NavigatorAndAdsTest extends AppTest {

    /**
     * Pro edition's store page. assertStorePage compares a VIEW intent's data string with it
     * exactly, so the buy-Pro dialog and the GIF view must both build this same address.
     */
    private static final String PRO_PAGE = "https://play.google.com/store/apps/details?id=com.zenmerel.android.navicompass.pro";

    /**
     * Plays the navigator while standing on the destination. It announces the start, shows zero
     * distance and the destination coordinates, and runs its timer. The dot follows the heading,
     * and within ten seconds of looper time arrival is announced and the controls are reset.
     */
    @Test
    public void navigatorPlaysToArrival() throws Exception {
        MainActivity main = navigator();
        View dot = main.findViewById(R.id.dot_view);
        // Idle position of the dot, read before play so that later moves are measured against it.
        float dotX = dot.getX(), dotY = dot.getY();
        // Drains any services started so far, so the next read holds only the sounds that play
        // triggers.
        sounds();
        tap(main.findViewById(R.id.play_item));
        assertEquals("Navigator started", ShadowToast.getTextOfLatestToast());
        // The first sound-carrying service after play must be the start sound.
        assertEquals(R.raw.navigator_started, (int) sounds().get(0));
        assertEquals("0.0 km", value(main, R.id.distance_view));
        assertEquals("45.500000  N", text(main, R.id.latitude_view));
        assertEquals("9.250000  E", text(main, R.id.longitude_view));
        String time = value(main, R.id.time_view);
        // The pattern accepts zero to nine seconds, because the value is read right after play
        // without a fixed wait.
        assertTrue(time.matches("00:00:0\\d"));
        // Real wall-clock time, not looper time. Any 1.5 s span crosses at least one whole-second
        // boundary, so after idle() the shown time must differ.
        Thread.sleep(1500);
        idle();
        assertNotEquals(time, value(main, R.id.time_view));
        main.onAzimuthChanged(90f); // heading east: the destination (north) is on the left
        // One second of looper time lets the dot's sideways move take effect before its position
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The dot must land more than 100 px left of its idle X while its Y stays within 1 px.
        assertTrue(dot.getX() < dotX - 100);
        assertEquals(dotY, dot.getY(), 1);
        // Nine more seconds, ten in all. The only sound queued since the first drain is the
        // arrival sound, and arrival swaps stop back to play.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(List.of(R.raw.destination_reached), sounds());
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_item).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.stop_item).getVisibility());
    }

    /**
     * Stopping mid-run silences the navigator, puts the dot back at its idle X and restores play.
     * Change mode then replaces the navigator with the compass.
     */
    @Test
    public void stopEndsNavigationAndChangeModeReturnsToCompass() {
        MainActivity main = navigator();
        View dot = main.findViewById(R.id.dot_view);
        float dotX = dot.getX();
        tap(main.findViewById(R.id.play_item));
        main.onAzimuthChanged(90f);
        // Three seconds of looper time, so the dot has clearly left its idle X before stop is
        // tapped.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(dotX, dot.getX(), 1);
        // Drains earlier sounds, so the check after stop sees only what starts in the ten seconds
        // after it.
        sounds();
        tap(main.findViewById(R.id.stop_item));
        // Ten seconds is the span in which a running navigator reached arrival in the test above,
        // so an empty list shows that stop cancelled that too.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(sounds().isEmpty());
        // A 0.1 px tolerance: the dot must be back at its exact idle X, not merely nearby.
        assertEquals(dotX, dot.getX(), 0.1f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_item).getVisibility());
        tap(main.findViewById(R.id.menu_item_change_mode));
        assertTrue(fragment(main) instanceof CompassFragment);
    }

    /**
     * Each tap on a data item steps its display format. Distance is checked across a real
     * ten-kilometre gap, then the time and destination formats are toggled.
     */
    @Test
    public void dataItemsCycleFormatsWhileNavigating() throws Exception {
        MainActivity main = navigator();
        tap(main.findViewById(R.id.distance_view));
        // Before play, the distance value is blank even after a tap.
        assertEquals("", value(main, R.id.distance_view));
        tap(main.findViewById(R.id.play_item));
        fix(45.59, 9.25); // the user walked 10 km north of the destination
        // For the 0.09-degree gap the expected reading is 10003 m, and the other entries follow
        // from it: 10003 / 1609.344 = 6.2 miles, 10003 / 0.9144 = 10939 yards, 10003 / 1000 = 10.0
        // km. The fourth tap returns to kilometres.
        String[] distances = {"10003 m", "6.2 mile", "10939 yard", "10.0 km"};
        for (String distance : distances) {
            tap(main.findViewById(R.id.distance_view));
            assertEquals(distance, value(main, R.id.distance_view));
        }
        // The time item toggles between a form without seconds and one with seconds. The first tap
        // here gives the short form and the second gives the long form.
        tap(main.findViewById(R.id.time_view));
        assertEquals("00:00", value(main, R.id.time_view));
        tap(main.findViewById(R.id.time_view));
        assertTrue(value(main, R.id.time_view).matches("00:00:\\d\\d"));
        // The destination item toggles the coordinate views between degrees-minutes-seconds and
        // decimal degrees. 45.5 degrees is 45 degrees 30 minutes 0 seconds.
        tap(main.findViewById(R.id.destination_view));
        assertEquals("45\u00B0 30' 0.000\"  N", text(main, R.id.latitude_view));
        tap(main.findViewById(R.id.destination_view));
        assertEquals("45.500000  N", text(main, R.id.latitude_view));
        tap(main.findViewById(R.id.stop_item));
    }

    /**
     * Pro-only destination sources show the buy-Pro dialog. A second tap while it is open must not
     * stack another dialog, and declining starts nothing. Once the dialog is closed, the next tap
     * builds a new one.
     */
    @Test
    public void otherNavigatorControlsShowBuyProOnce() {
        MainActivity main = navigator();
        tap(main.findViewById(R.id.from_map_item));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("This destination source is available in NaviCompass Pro.", message(dialog));
        tap(main.findViewById(R.id.from_photo_item));
        // Tapped while the map-source dialog is still showing, so the latest dialog is still the
        // same instance.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button only closes the dialog; no store page or other activity is started.
        assertNull(nextStarted(main));
        tap(main.findViewById(R.id.from_search_item));
        assertNotEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Tapping the pointer opens a calibration dialog, and its accuracy text follows the
     * magnetometer's reported accuracy for as long as it stays open.
     */
    @Test
    public void pointerTapAtLowAccuracyShowsCalibrationThatFollowsAccuracy() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are added to the shadow before the activity is built, so the compass
        // listener is already in the shadow's listener list when it is read below.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        MainActivity main = navigator();
        // The first registered listener is taken as the compass. Accuracy changes are then fed to
        // it directly instead of arriving as sensor events.
        SensorEventListener compass = shadowOf(sensors).getListeners().get(0);
        Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        compass.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        tap(main.findViewById(R.id.pointer_view));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Accuracy: low", ((TextView) dialog.findViewById(R.id.accuracy_view)).getText().toString());
        // Accuracy drops again while the dialog is open. After idle() the same dialog must show
        // the new level.
        compass.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_UNRELIABLE);
        idle();
        assertEquals("Accuracy: unreliable", ((TextView) dialog.findViewById(R.id.accuracy_view)).getText().toString());
    }

    /**
     * Navigate before any fix only waits. The switch to the navigator happens when the fix
     * arrives, without a second tap.
     */
    @Test
    public void navigateWithoutFixSwitchesOnceTheFixArrives() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.menu_item_navigate));
        assertEquals("Waiting for GPS signal...", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(main) instanceof CompassFragment);
        fix(45.5, 9.25);
        assertTrue(fragment(main) instanceof NavigatorFragment);
    }

    /**
     * Show on map before any fix is kept pending. The first fix opens the map with that location,
     * and a later fix opens nothing more.
     */
    @Test
    public void showOnMapWithoutFixOpensMapOnceTheFixArrives() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.menu_item_show_on_map));
        assertEquals("Waiting for GPS signal...", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));
        Location location = fix(45.5, 9.25);
        Intent map = nextStarted(main);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map receives the fix itself as its location extra, and longitude is compared
        // exactly.
        assertEquals(location.getLongitude(), ((Location) map.getParcelableExtra("location")).getLongitude(), 0);
        // A second fix must not reopen the map, so the pending request is used only once.
        fix(45.6, 9.3);
        assertNull(nextStarted(main));
    }

    /**
     * Offline, show on map waits for the network rather than for a fix. Fixes alone open nothing,
     * and the connectivity broadcast sent after the network is restored opens the map.
     */
    @Test
    public void showOnMapOfflineOpensMapWhenTheNetworkReturns() {
        // null leaves the shadow with no active network. The network that was active before is
        // kept so it can be put back later.
        NetworkInfo online = setNetwork(null);
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_show_on_map));
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        fix(45.6, 9.3);
        assertNull(nextStarted(main));
        setNetwork(online);
        // The connectivity broadcast lets the main screen see the restored network and run its
        // pending map request.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(MapActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * With GPS off, the main screen shows a GPS dialog at start. Declining hides it, show on map
     * brings it back, and accepting opens the location settings. After returning with GPS on, the
     * next fix opens the map.
     */
    @Test
    public void showOnMapWithGpsOffShowsGpsDialogAndOpensMapOnceTheFixArrives() {
        setGps(false);
        // Built through a controller instead of startMain, so the activity can be paused and
        // resumed around the GPS switch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Found by its message among all shown dialogs, because it need not be the latest one.
        AlertDialog gps = gpsDialog();
        gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(gps.isShowing());
        tap(main.findViewById(R.id.menu_item_show_on_map));
        // The same dialog instance is shown again rather than a new one.
        assertTrue(gps.isShowing());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(main).getAction());
        // Pause, switch GPS on, then resume, in the order of leaving for settings and coming back,
        // so resume sees GPS enabled.
        controller.pause();
        setGps(true);
        controller.resume();
        idle();
        fix(45.5, 9.25);
        // The show-on-map request made before the trip to settings is still pending and runs on
        // the fix.
        assertEquals(MapActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * Route recording offers Pro, and the dialog's positive button leads to the Pro store page.
     */
    @Test
    public void recordRouteBuyProOpensPaidEditionStorePage() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.menu_item_record_route));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Route recording is available in NaviCompass Pro.", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertStorePage(nextStarted(main));
    }

    /**
     * Without MobileAds.testAdsLoad, the banner stays hidden after a second of looper time. The
     * GIF view shows in its place, and tapping it opens the Pro store page.
     */
    @Test
    public void offlineAdLoadShowsGifViewThatOpensStorePage() {
        MainActivity main = startMain();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View gif = main.findViewById(R.id.gif_view);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.banner_view).getVisibility());
        tap(gif);
        assertStorePage(nextStarted(main));
    }

    /**
     * The banner shows even though setNetwork(null) left no active network. The outcome follows
     * MobileAds.testAdsLoad, not the connectivity state.
     */
    @Test
    public void loadedBannerReplacesGifView() {
        setNetwork(null);
        MobileAds.testAdsLoad = true;
        MainActivity main = startMain();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_view).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.gif_view).getVisibility());
    }

    /**
     * A loaded interstitial is shown when the user backs out of the map, counted through
     * InterstitialAd.shownCount before and after back.
     */
    @Test
    public void loadedInterstitialShowsOnBackFromMap() {
        MobileAds.testAdsLoad = true;
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_show_on_map));
        // The map activity is built by hand from the intent the main screen started.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, nextStarted(main)).setup().get();
        idle();
        // Baseline read just before back, so any shows during map start-up are not counted.
        int shown = InterstitialAd.shownCount;
        map.onBackPressed();
        idle();
        assertEquals(shown + 1, InterstitialAd.shownCount);
    }

    /**
     * Common start for navigator tests. The fix comes before navigate, so navigation starts at
     * once with that point as destination instead of waiting for GPS.
     */
    private MainActivity navigator() {
        MainActivity main = startMain();
        fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_navigate));
        assertTrue(fragment(main) instanceof NavigatorFragment);
        return main;
    }

    /**
     * Sets the shadow's active network and returns the previous one, so a test can go offline with
     * null and later restore the original.
     */
    private NetworkInfo setNetwork(NetworkInfo info) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo old = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(info);
        return old;
    }

    private static Object fragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Drains every service started since the last call and keeps their data_sound extras in order;
     * services without that extra are dropped. Each call empties the queue, so a call whose result
     * is ignored clears earlier sounds.
     */
    private List<Integer> sounds() {
        List<Integer> sounds = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            if (intent.hasExtra("data_sound")) sounds.add(intent.getIntExtra("data_sound", 0));
        return sounds;
    }

    private static String value(MainActivity main, int item) {
        // Reads only the value_view child of a data item, leaving out the item's label.
        return ((TextView) main.findViewById(item).findViewById(R.id.value_view)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Scans every dialog shown so far for the GPS prompt's message, and returns null if it was
     * never shown.
     */
    private static AlertDialog gpsDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (message(dialog).equals("Turn on location (GPS) to use this feature.")) return (AlertDialog) dialog;
        return null;
    }

    private static String message(Dialog dialog) {
        // The standard message view that an AlertDialog fills with its message text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The intent must be a VIEW of the Pro store page.
     */
    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(PRO_PAGE, intent.getDataString());
    }
}
