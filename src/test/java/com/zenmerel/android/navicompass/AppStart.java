/*
 * Starts the app under Robolectric with native graphics, the way a phone would, and reports what
 * the main screen shows. It registers a rotation-vector sensor and a magnetic sensor, opens
 * MainActivity, and feeds one GPS fix and one reading from each sensor. It then lays the window
 * out at 480×800. It prints the status line, every visible text in the data view and the bottom
 * bar's item names. Finally it draws the window into a PNG. The setup, the fix and the activity
 * start come from AppTest.
 */
package com.zenmerel.android.navicompass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (not part of the test run): launches the app as a device would,
 * prints what the main screen shows and writes its picture to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // A phone's compass sensors, reading north-east in a 49 µT field.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensors are added before startMain because the screen checks which sensors exist
        // when it is set up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        MainActivity main = startMain();
        fix(45.4642, 9.19);
        // The field's magnitude is sqrt(20² + 20² + 40²) = sqrt(2400) ≈ 49 µT.
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, 20, 20, -40);
        // A rotation vector holds sin(θ/2) along each axis, so z = sin(-22.5°) ≈ -0.383 is a -45°
        // turn about z. With only three values, the scalar part follows from the quaternion having
        // unit length.
        send(sensors, Sensor.TYPE_ROTATION_VECTOR, 0, 0, (float) Math.sin(Math.toRadians(-45 / 2.0)));
        View screen = main.getWindow().getDecorView();
        // Measuring and laying out by hand gives the decor view the same fixed size as the bitmap
        // it is drawn into below.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        System.out.println("Status line: " + ((TextView) main.findViewById(R.id.status_message)).getText());
        System.out.println("Data items:");
        print(main.findViewById(R.id.compass_data_view));
        System.out.print("Bottom bar:");
        // The bar is found as the tag item's parent. Each child prints as its resource entry name
        // without the prefix, so menu_item_show_on_map prints [show_on_map].
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.menu_item_tag).getParent();
        for (int i = 0; i < bar.getChildCount(); i++)
            System.out.print(" [" + main.getResources().getResourceEntryName(bar.getChildAt(i).getId())
                    .replace("menu_item_", "") + "]");
        System.out.println();
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory. FileOutputStream does not create the
        // target folder, so that folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }

    /**
     * The event goes to every listener registered for the default sensor of that type. The 700 ms
     * on the main looper lets the needle animation finish before anything is read.
     */
    private static void send(SensorManager sensors, int type, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values)
                .setTimestamp(System.nanoTime()).build());
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
    }

    /**
     * Walks the tree depth first in child order. isShown also checks ancestors, so text inside a
     * hidden group is skipped even though the group is still walked.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown())
            System.out.println("  " + ((TextView) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
