package com.zenmerel.android.navicompass.compass;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.services.LocationService;

public final class CompassSensor implements SensorEventListener {
    // whether the sensors are currently listened to
    public static boolean listening;

    // last reported magnetometer accuracy
    public static int accuracy = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

    ///////////////////////////////////////////////////////////////////////////
    // Compass works in one of these sensor modes:
    // mode 1 uses the rotation vector sensor, which is the most accurate,
    // mode 0 combines accelerometer and magnetometer, and
    // mode 3 means that no usable sensors are available.
    ///////////////////////////////////////////////////////////////////////////

    private int mode = 3;
    private boolean hasAccelerometer = false;
    private boolean hasMagnetometer = false;
    private boolean hasRotationVector = false;

    ///////////////////////////////////////////////////////////////////////////
    // Primary sensors collecting data
    ///////////////////////////////////////////////////////////////////////////

    // rotation matrix in mode 0
    private float[] rotationMatrix = new float[9];
    // rotation matrix in mode 1 (orientation output in mode 0)
    private float[] rotationMatrixFromVector = new float[9];
    // latest filtered accelerometer values
    private float[] accelValues = new float[3];
    // latest filtered magnetometer values
    private float[] magValues = new float[3];

    private boolean accelRegistered = false;
    private boolean magRegistered = false;
    private boolean rotRegistered = false;
    private boolean hasMagnitude = false;

    ///////////////////////////////////////////////////////////////////////////
    // Output values from sensor fusion
    ///////////////////////////////////////////////////////////////////////////

    // orientation angles in mode 1
    private float[] orientationAngles = new float[3];
    // calculated azimuth value
    private float azimuth = 0f;
    // ambient magnetic field strength (magnitude)
    // default magnitude 0
    private float magnitude;

    ///////////////////////////////////////////////////////////////////////////
    // Sensor filter buffers
    ///////////////////////////////////////////////////////////////////////////

    private float[] accelFiltered = new float[3];
    private float[] magFiltered = new float[3];

    ///////////////////////////////////////////////////////////////////////////
    // Data refresh throttling
    ///////////////////////////////////////////////////////////////////////////

    private long lastCompassUpdate = 0;
    private float lastMagnitude = 0;
    private long lastGeoUpdate = 0;

    private SensorManager sensorManager;

    private Sensor rotationVector;
    private Sensor accelerometer;
    private Sensor magnetometer;

    ///////////////////////////////////////////////////////////////////////////
    // We are able to rotate the entire screen of the smart device and
    // we have to compensate it with the reported orientation angle
    ///////////////////////////////////////////////////////////////////////////

    // calculate dynamic device rotation angle
    private int displayRotation() {
        // Only non-main activities compensate landscape rotation by 90 degrees.
        if (appContext instanceof MainActivity) {
            // no compensation in MainActivity
            return 0;
        }
        int orientation =
                appContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return 90;
        }
        return 0;
    }

    /**
     * Picks the best mode: rotation vector (1) first, then accelerometer plus magnetometer (0),
     * otherwise 3 and false.
     */
    private boolean detectSensors() {
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
            hasRotationVector = true;
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            hasAccelerometer = true;
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            hasMagnetometer = true;
        }
        // set most accurate mode of operation by availability
        if (hasRotationVector) {
            mode = 1;
            return true;
        }
        else if (hasAccelerometer && hasMagnetometer) {
            mode = 0;
        }
        else {
            mode = 3;
            return false;
        }
        return true;
    }

    private void registerAccelerometer() {
        if (!hasAccelerometer) return;
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        accelRegistered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    private void registerMagnetometer() {
        if (!hasMagnetometer) return;
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        magRegistered = sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    private void registerRotationVector() {
        if (!hasRotationVector) return;
        rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        rotRegistered = sensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_GAME);
    }

    ///////////////////////////////////////////////////////////////////////////

    private final Context appContext;
    private CompassListener listener;

    public interface CompassListener {
        void onAzimuthChanged(float azimuth);
        void onCompassAccuracyChanged(int accuracy);
        void onFieldStrengthChanged(float magStrength);
    }

    public CompassSensor(Context appContext) {
        this.appContext = appContext;
        this.listener = (CompassListener) appContext;
    }

    public void initSensorManager() {
        this.sensorManager =
                (SensorManager) this.appContext.getSystemService(Context.SENSOR_SERVICE);
    }

    public boolean isMagRegistered() {
        return this.magRegistered;
    }

    /**
     * Shows the unsupported dialog and registers nothing when no usable sensors exist;
     * initSensorManager must have run first.
     */
    public void start() {
        // detect best sensor mode of operation
        if (!detectSensors()) {
            AppUtils.showCompassNotSupportedDialog(this.appContext);
            return;
        }

        // run sensors by mode
        if (mode == 1) {
            registerRotationVector();
        }
        else if (mode == 0) {
            registerAccelerometer();
        }
        // The magnetometer is registered in both modes: mode 0 needs it for the rotation matrix,
        // mode 1 uses it for field strength.
        registerMagnetometer();

        // mark sensors as listening
        listening = true;
    }

    public void stop() {
        if (rotRegistered) sensorManager.unregisterListener(this, rotationVector);
        if (accelRegistered) sensorManager.unregisterListener(this, accelerometer);
        if (magRegistered) sensorManager.unregisterListener(this, magnetometer);

        // Resetting these lets the first event after a restart pass the throttle and report
        // magnitude again.
        lastCompassUpdate = 0;
        lastMagnitude = 0;

        listening = false;
    }

    public void updateExpectedFieldStrength() {
        if (LocationService.lastLocation == null) {
            return;
        }

        long t = System.currentTimeMillis();

        // throttle re-calculation to every ~4000ms
        if (t - this.lastGeoUpdate < 4000) return;

        this.lastGeoUpdate = t;

        GeomagneticField g = new GeomagneticField(
                (float) LocationService.lastLocation.getLatitude(),
                (float) LocationService.lastLocation.getLongitude(),
                (float) LocationService.lastLocation.getAltitude(), t);

        // GeomagneticField reports nanotesla; dividing by 1000 gives microtesla, the unit of
        // magnetometer readings, e.g. 48000 nT becomes 48.0.
        float magStrength = g.getFieldStrength() / 1000.0f;
        // update listener with the expected field strength
        this.listener.onFieldStrengthChanged(magStrength);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy_type) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            CompassSensor.accuracy = accuracy_type;
            this.listener.onCompassAccuracyChanged(accuracy_type);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent ev) {
        if (mode == 3) return;

        // Events that arrive after stop() reset the last magnitude so the next start reports it
        // again.
        if (!listening) {
            lastMagnitude = 0f;
            return;
        }
        else if (!magRegistered) {
            // no magnetometer data, use the expected field strength at the location
            updateExpectedFieldStrength();
        }
        else {
            if (ev.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // smooth magnetometer values first to minimize noise effect on compass
                AppUtils.lowPassFilter(ev.values, magFiltered);
                // Magnetometer events only update the stored field and magnitude; azimuth is
                // recomputed on the next accelerometer or rotation vector event.
                System.arraycopy(magFiltered, 0, magValues, 0, magFiltered.length);
                // field strength as the magnitude of the raw field vector
                magnitude = (float) Math.sqrt(ev.values[0] * ev.values[0] + ev.values[1] * ev.values[1] + ev.values[2] * ev.values[2]);
                // notify only when it changed by at least 1
                if (Math.abs(magnitude - lastMagnitude) >= 1.0f) {
                    lastMagnitude = magnitude;
                    hasMagnitude = true;
                    this.listener.onFieldStrengthChanged(lastMagnitude);
                }
                return;
            }
        }

        if (mode == 1 && ev.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // convert quaternion rotation to rotation matrix
            SensorManager.getRotationMatrixFromVector(rotationMatrixFromVector, ev.values);

            // convert rotation matrix to orientation angles (in rad)
            // return azimuth
            azimuth =
                    (int) (Math.toDegrees(SensorManager.getOrientation(rotationMatrixFromVector, orientationAngles)[0]) + 360) % 360
                        - displayRotation();
        }
        else if (mode == 0 && ev.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // smooth accelerometer values first to minimize noise effect on compass
            AppUtils.lowPassFilter(ev.values, accelFiltered);
            System.arraycopy(accelFiltered, 0, accelValues, 0, accelFiltered.length);

            // Waits until at least one magnetometer reading has arrived; otherwise magValues would
            // still be all zero.
            if (mode == 0 && hasMagnitude) {
                // calculate rotation matrix from accelerometer and magnetometer data
                // (we subtract the display rotation from azimuth for exact compensation)
                SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magValues);
                SensorManager.getOrientation(rotationMatrix, rotationMatrixFromVector);
                azimuth = (float) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, rotationMatrixFromVector)[0]) + 360) % 360 - displayRotation();
            } else return;
        } else return;

        // prevent very fast UI updates, based on measured time instance delta (100ms -> ~10FPS)
        long now = System.currentTimeMillis();
        // Limits listener updates to about 10 per second.
        if (now - lastCompassUpdate < 100) return;
        lastCompassUpdate = now;

        this.listener.onAzimuthChanged(azimuth);
    }
}
