/*
 * Base class for the app's tests; it rebuilds a fresh device state before each test. It resets the
 * static fields the app keeps between screens, grants location permission, turns GPS on, posts the
 * sticky connectivity broadcast and creates one LocationService. That service's binder answers
 * every bindService call for its component. Subclasses start MainActivity with startMain and then
 * drive it with fix, tap and idle. Each of those ends by running the main looper's pending work,
 * so posted UI updates are in place before assertions read them.
 */
package com.zenmerel.android.navicompass;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.location.Location;
import android.net.ConnectivityManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.zenmerel.android.navicompass.ads.AdsActivity;
import com.zenmerel.android.navicompass.compass.CompassSensor;
import com.zenmerel.android.navicompass.data.DatabaseHelper;
import com.zenmerel.android.navicompass.main.BaseLocationActivity;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Shared setup for the app's tests: a device with location permission and GPS on, the
 * LocationService bound as the app binds it, and the process-wide state of a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The application of the current test, set in resetDevice.
     */
    protected Application app;
    /**
     * A test that builds a new service must register its binder again, as MainScreenTest does when
     * the service is recreated.
     */
    protected LocationService service;

    @Before
    public void resetDevice() {
        // The app keeps its state in static fields; a fresh process starts with these values.
        LocationService.gpsEnabled = false;
        LocationService.locationReady = false;
        LocationService.mode = 0;
        LocationService.lastLocation = null;
        LocationService.locationUpdatesEnabled = false;
        BaseLocationActivity.locationService = null;
        CompassSensor.listening = false;
        CompassSensor.accuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;
        SettingsStore.azimuthMode = 0;
        SettingsStore.durationFormat = 1;
        SettingsStore.coordinateFormat = 1;
        SettingsStore.showHints = false;
        MobileAds.testAdsLoad = false;
        // These statics are set by field name through reflection, so renaming either field breaks
        // every test at setup. FileProvider's cache of path strategies is cleared too, so the
        // provider maps paths again under this test's storage folder.
        ReflectionHelpers.setStaticField(AdsActivity.class, "interstitialAd", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The device's layout: Pictures lies under the external storage folder.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // The permissions are granted before any activity starts, so the first permission check
        // passes.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        setGps(true);
        // The system's sticky connectivity broadcast, which a registered receiver gets at once.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Registering this binder makes every bindService for LocationService connect to this one
        // instance, which tests can still reach directly.
        service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(new Intent()));
    }

    protected LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    }

    protected void setGps(boolean enabled) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    /**
     * setup takes the activity through create, start, resume and visible. The idle afterwards runs
     * whatever those steps posted.
     */
    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Wall-clock time of the previous fix. It is 0 before the first fix, so the first call does
     * not sleep.
     */
    private long lastFix;

    /** The GPS delivers a fix, two seconds (wall clock) after the last one as the service asks. */
    protected Location fix(double latitude, double longitude) {
        // Example: last fix at t = 1000 and now 1500 gives wait = 1000 + 2100 - 1500 = 1600 ms of
        // real sleep. Any negative wait sleeps 0 ms.
        long wait = lastFix + 2100 - System.currentTimeMillis();
        try {
            Thread.sleep(Math.max(wait, 0));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        lastFix = System.currentTimeMillis();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(120);
        location.setSpeed(2);
        location.setAccuracy(5);
        // This also moves the looper's emulated clock 2100 ms, so SystemClock-based times move
        // past the same spacing as the wall clock.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // Both timestamps are taken after the waits, so the fix is current on the wall clock and
        // on the elapsed-realtime clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
        return location;
    }

    /**
     * Runs every task due now on the main looper without moving its clock.
     */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** A finger press and release on the view, as the bottom bar and data items read it. */
    protected static void tap(View view) {
        // Both events are at (1,1), near the view's top-left corner, with the release 50 ms after
        // the press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Pops the next started intent. It returns null when no activity has been started since the
     * last pop.
     */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
