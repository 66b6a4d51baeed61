/*
 * Drives the main screen through its sensors, GPS and taps. Each test registers only the sensor
 * types it needs, using startWith before the activity is built. It then feeds readings with send
 * or accuracy, and GPS fixes with AppTest's fix. Results are read from the status line, the data
 * items' value and label views, the needle's rotation, and the latest dialog or toast. The first
 * group of tests follows user jobs end to end. The second covers the GPS-off dialog, a restarted
 * service, a pending map open, declination, accuracy colours and missing sensors.
 */
package com.zenmerel.android.navicompass;

import static android.hardware.Sensor.TYPE_ACCELEROMETER;
import static android.hardware.Sensor.TYPE_MAGNETIC_FIELD;
import static android.hardware.Sensor.TYPE_ROTATION_VECTOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.map.MapActivity;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.services.SoundPlayer;
import com.zenmerel.android.navicompass.widgets.compassview.CompassTheme;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class MainScreenTest extends AppTest {

    /**
     * The status line's texts while GPS is on without a fix, and while GPS is off.
     */
    private static final String WAITING = "Waiting for GPS signal...";
    private static final String DISABLED = "Location is disabled!";

    private SensorManager sensors;
    private ActivityController<MainActivity> controller;

    @Before
    public void sensorManager() {
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    // ---- the jobs ----

    @Test
    public void startShowsGpsStatusFollowsGpsAndPlaysReadySound() {
        // GPS is on from AppTest and no fix has come yet, so the status waits.
        MainActivity main = startWith(TYPE_ROTATION_VECTOR, TYPE_MAGNETIC_FIELD);
        assertEquals(WAITING, status(main));

        // The provider change reaches the screen only after the looper runs.
        setGps(false);
        idle();
        assertEquals(DISABLED, status(main));
        Dialog gpsDialog = ShadowDialog.getLatestDialog();
        assertTrue(gpsDialog.isShowing());

        setGps(true);
        idle();
        assertFalse(gpsDialog.isShowing());
        assertEquals(WAITING, status(main));

        fix(45.5, 9.25);
        assertEquals("", status(main));
        // Other services may have been started first; startedService skips them.
        Intent sound = startedService(SoundPlayer.class);
        assertEquals(R.raw.gps_ready, sound.getIntExtra("data_sound", 0));
    }

    @Test
    public void sensorsTurnNeedleAndShowAzimuthFieldAndCalibration() {
        MainActivity main = startWith(TYPE_ACCELEROMETER, TYPE_MAGNETIC_FIELD);
        // With a fix the measured field still shows, not the model's 48 µT there.
        fix(45.5, 9.25);
        // Field to the device's left: its top points east.
        send(TYPE_MAGNETIC_FIELD, -30, 0, -40);
        // Gravity on z alone means the phone lies flat, face up. The field's magnitude is sqrt(30²
        // + 40²) = 50 µT.
        send(TYPE_ACCELEROMETER, 0, 0, 9.81f);

        assertEquals(-90, needle(main).getRotation(), 1);
        assertAzimuth(main, 90, "E");
        assertEquals("50 µT", value(main, R.id.magnetic_field_view));

        // The field item opens the calibration dialog. Its accuracy comes from the HIGH value
        // AppTest resets.
        tap(main.findViewById(R.id.magnetic_field_view));
        assertEquals("Accuracy: high", dialogText(R.id.accuracy_view));
    }

    @Test
    public void locationReadoutCyclesUnitsAndSharesLocation() {
        MainActivity main = startWith(TYPE_ROTATION_VECTOR, TYPE_MAGNETIC_FIELD);
        // No fix yet: the tap tells the user to wait.
        tap(main.findViewById(R.id.altitude_view));
        assertEquals(WAITING, ShadowToast.getTextOfLatestToast());

        // A negative longitude reads W. The speed of 2 m/s shows as 2 × 3.6 = 7.2 km/h.
        fix(45.5, -9.25);
        assertEquals("120 m", value(main, R.id.altitude_view));
        assertEquals("7.2 km/h", value(main, R.id.speed_view));
        assertEquals("45.500000  N", text(main.findViewById(R.id.latitude_view)));
        assertEquals("9.250000  W", text(main.findViewById(R.id.longitude_view)));

        // Each tap moves to the next unit or format. 120 m / 0.3048 ≈ 394 feet, and 45.5° shows as
        // 45° 30' 0.000".
        tap(main.findViewById(R.id.altitude_view));
        assertEquals("394 feet", value(main, R.id.altitude_view));
        tap(main.findViewById(R.id.speed_view));
        assertEquals("2 m/s", value(main, R.id.speed_view));
        tap(main.findViewById(R.id.location_view));
        assertEquals("45° 30' 0.000\"  N", text(main.findViewById(R.id.latitude_view)));
        // Tapping the azimuth item switches the reference to true north, as its label shows.
        tap(main.findViewById(R.id.azimuth_view));
        assertEquals("TRUE NORTH", label(main));

        View sos = main.findViewById(R.id.sos_icon_view);
        // The tap lands 2 px inside the SOS icon, in the location view's own coordinates. It
        // shares both coordinate lines in the format chosen above.
        tapAt(main.findViewById(R.id.location_view), sos.getX() + 2, sos.getY() + 2);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("45° 30' 0.000\"  N\n9° 15' 0.000\"  W",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // GPS lost: the readout is cleared and the azimuth is magnetic again.
        setGps(false);
        idle();
        assertEquals("", value(main, R.id.altitude_view));
        assertEquals("MAGNETIC NORTH", label(main));
    }

    @Test
    public void changeModeFlipsCompassTwiceSavesTypeAndNeedleKeepsTurning() {
        // Change mode animates a flip; the looper's two seconds let it run to its end.
        MainActivity main = startWith(TYPE_ROTATION_VECTOR, TYPE_MAGNETIC_FIELD);
        View change = main.findViewById(R.id.menu_item_change_mode);

        // The flip ends by showing the new type's images and unlocking the next change.
        tap(change);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The saved type goes to 0 after the first change and to 1 after the second, with the
        // matching image in place.
        assertEquals(0, savedCompassType());
        assertSame(CompassTheme.needle, needle(main).getDrawable());

        tap(change);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, savedCompassType());
        assertSame(CompassTheme.back, ((ImageView) main.findViewById(R.id.back_view)).getDrawable());

        // Top of the device to the east: rotation of -90° about z.
        send(TYPE_ROTATION_VECTOR, 0, 0, -0.7071068f, 0.7071068f);
        // With the second type shown, a -90° turn about z (sin(-45°) ≈ -0.7071, cos = 0.7071)
        // still turns the needle to -90° and the azimuth to 90° E.
        assertEquals(-90, needle(main).getRotation(), 1);
        assertAzimuth(main, 90, "E");
    }

    // ---- rules the jobs rest on ----

    @Test
    public void gpsOffAtStartShowsDialogWhoseButtonsOpenSettingsOrDropPendingAction() {
        // GPS is off before the screen starts, so the dialog appears at once.
        setGps(false);
        MainActivity main = startWith(TYPE_ROTATION_VECTOR, TYPE_MAGNETIC_FIELD);
        assertEquals(DISABLED, status(main));
        AlertDialog gpsDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(gpsDialog.isShowing());
        gpsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(main).getAction());

        // Back from the settings with GPS on: the service starts and its fix clears the status.
        setGps(true);
        // Resuming from the settings screen with GPS on lets the screen start its location work.
        // The status then waits for a fix.
        controller.pause().resume();
        idle();
        assertEquals(WAITING, status(main));
        fix(45.5, 9.25);
        assertEquals("", status(main));
    }

    @Test
    public void serviceCreatedWhileGpsOffDeliversFixesOnceGpsIsOnAndResumesBindItOnce() {
        // The system restarts the sticky service while GPS is off.
        service.onDestroy();
        // The fresh service is created with GPS off, and its binder replaces the one AppTest
        // registered.
        setGps(false);
        service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.onBind(new Intent()));
        MainActivity main = startWith(TYPE_ROTATION_VECTOR, TYPE_MAGNETIC_FIELD);
        setGps(true);
        // Two resume cycles must still leave a single connection bound to the service.
        controller.pause().resume();
        controller.pause().resume();
        idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        fix(45.5, 9.25);
        assertEquals("", status(main));
    }

    @Test
    public void mapTappedWhileGpsOffOpensAfterFixUnlessDialogCancelled() {
        MainActivity main = startWith(TYPE_ROTATION_VECTOR, TYPE_MAGNETIC_FIELD);
        View map = main.findViewById(R.id.menu_item_show_on_map);
        setGps(false);
        idle();
        // With GPS off, the map tap waits. It opens the map only after GPS returns and a fix
        // arrives.
        tap(map);
        setGps(true);
        idle();
        fix(45.5, 9.25);
        assertEquals(MapActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        setGps(false);
        idle();
        tap(map);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        setGps(true);
        idle();
        fix(45.5, 9.25);
        assertEquals("", status(main));
        assertNull(nextStarted(main));
    }

    @Test
    public void trueNorthAddsDeclinationOfLocationToHeading() {
        MainActivity main = startWith(TYPE_ROTATION_VECTOR, TYPE_MAGNETIC_FIELD);
        fix(64.1, -21.9);
        // With magnetic north, a -90° turn about z puts the needle at -90°.
        send(TYPE_ROTATION_VECTOR, 0, 0, -0.7071068f, 0.7071068f);
        assertEquals(-90, needle(main).getRotation(), 1);
        // The phone stays still: the same reading turns the needle by the declination.
        tap(main.findViewById(R.id.azimuth_view));
        // A second fix after the switch supplies the time that the field model is evaluated at,
        // with the same 120 m altitude fix() sets.
        Location location = fix(64.1, -21.9);
        float declination = new GeomagneticField(64.1f, -21.9f, 120, location.getTime()).getDeclination();
        // A declination above 5° keeps the expected turn well outside the 1° tolerance.
        assertTrue(Math.abs(declination) > 5);

        send(TYPE_ROTATION_VECTOR, 0, 0, -0.7071068f, 0.7071068f);
        assertEquals(-90 - declination, needle(main).getRotation(), 1);
    }

    @Test
    public void accuracyRecoloursFieldAndSetsCalibrationLevel() {
        MainActivity main = startWith(TYPE_ACCELEROMETER, TYPE_MAGNETIC_FIELD);
        TextView field = (TextView) main.findViewById(R.id.magnetic_field_view).findViewById(R.id.value_view);
        // Low accuracy colours the field yellow, and the dialog then asks for calibration.
        accuracy(SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(main.getResources().getColor(R.color.colorYellow), field.getCurrentTextColor());

        tap(main.findViewById(R.id.magnetic_field_view));
        assertEquals("Accuracy: low", dialogText(R.id.accuracy_view));
        assertEquals("Calibration recommended", dialogText(R.id.title_view));

        // The dialog opened above stays the latest one and updates as accuracy changes: red and
        // "needed" when unreliable, white at medium.
        accuracy(SensorManager.SENSOR_STATUS_UNRELIABLE);
        assertEquals(main.getResources().getColor(R.color.colorRed), field.getCurrentTextColor());
        assertEquals("Accuracy: unreliable", dialogText(R.id.accuracy_view));
        assertEquals("Calibration needed", dialogText(R.id.title_view));

        accuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals(main.getResources().getColor(R.color.colorWhite), field.getCurrentTextColor());
        assertEquals("Accuracy: medium", dialogText(R.id.accuracy_view));
    }

    @Test
    public void missingSensorsShowCompassNotSupportedOrNoMagnetometerDialog() {
        // With no sensors, the screen shows the not-supported dialog, and its negative button
        // finishes the activity.
        MainActivity main = startWith();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.compass_not_supported_message),
                text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        // A rotation vector alone is enough to start. A tap on the field item then shows a dialog
        // without the accuracy readout.
        main = startWith(TYPE_ROTATION_VECTOR);
        tap(main.findViewById(R.id.magnetic_field_view));
        Dialog noMagnetometer = ShadowDialog.getLatestDialog();
        assertTrue(noMagnetometer.isShowing());
        assertNull(noMagnetometer.findViewById(R.id.accuracy_view));
    }

    // ---- helpers ----

    private MainActivity startWith(int... sensorTypes) {
        // Sensors must exist before the activity is built, because it checks for them during
        // setup. The one second on the looper runs the start-up work it posts.
        for (int type : sensorTypes)
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller.get();
    }

    /** The sensor reports values; the needle animation then runs its course. */
    private void send(int type, float... values) {
        // The event carries the default sensor of the type and the current nano time, and goes to
        // every registered listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values)
                .setTimestamp(System.nanoTime()).build());
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
    }

    private void accuracy(int accuracy) {
        // Only the first registered listener is called. The screen's sensor listener is taken to
        // be that one.
        shadowOf(sensors).getListeners().get(0)
                .onAccuracyChanged(sensors.getDefaultSensor(TYPE_MAGNETIC_FIELD), accuracy);
        idle();
    }

    private int savedCompassType() {
        // Returns -1 when no compass type has been saved.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt("compass_type", -1);
    }

    private Intent startedService(Class<?> service) {
        Intent intent;
        // Pops started services in order and drops those of other classes until one of the given
        // class comes up.
        do intent = shadowOf(app).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    private static void tapAt(View view, float x, float y) {
        // Unlike tap's fixed (1,1), the press and release fall at x, y in the view's own
        // coordinates.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static ImageView needle(MainActivity main) {
        return (ImageView) main.findViewById(R.id.needle_view);
    }

    private static String status(MainActivity main) {
        return text(main.findViewById(R.id.status_message));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text follows the needle's animation, a frame behind its end. */
    private static void assertAzimuth(MainActivity main, int degrees, String direction) {
        // A value such as "90° E" splits into "90" and "E". The 3° tolerance allows for the text
        // lagging the needle.
        String[] text = value(main, R.id.azimuth_view).split("° ");
        assertEquals(degrees, Integer.parseInt(text[0]), 3);
        assertEquals(direction, text[1]);
    }

    private static String value(MainActivity main, int item) {
        // Every data item holds its reading in a child value_view, which this reads.
        return text(main.findViewById(item).findViewById(R.id.value_view));
    }

    private static String label(MainActivity main) {
        return text(main.findViewById(R.id.azimuth_view).findViewById(R.id.label_view));
    }

    private static String dialogText(int id) {
        // Reads the view with that id in whichever dialog was shown last.
        return text(ShadowDialog.getLatestDialog().findViewById(id));
    }
}
