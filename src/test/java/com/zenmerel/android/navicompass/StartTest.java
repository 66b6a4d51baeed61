/*
 * Smoke test of the main screen's first steps. The main screen starts on the compass with a
 * waiting-for-GPS message, opens the map once a fix is in, and opens settings. Each started intent
 * is read with nextStarted and built into its activity by hand, so the test also checks that the
 * map and settings screens set up their fragments from those intents.
 */
package com.zenmerel.android.navicompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;
import android.widget.TextView;

import com.zenmerel.android.navicompass.fragments.CompassFragment;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.map.MapActivity;
import com.zenmerel.android.navicompass.map.MapFragment;
import com.zenmerel.android.navicompass.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void mainScreenOpensMapAndSettings() {
        MainActivity main = startMain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof CompassFragment);
        assertNotNull(main.findViewById(R.id.compass_view));
        assertNotNull(main.findViewById(R.id.menu_item_show_on_map));
        assertEquals("Waiting for GPS signal...",
                ((TextView) main.findViewById(R.id.status_message)).getText().toString());

        // The fix comes before show on map; without one, the request would wait instead of
        // starting the map.
        Location location = fix(45.5, 9.25);
        tap(main.findViewById(R.id.menu_item_show_on_map));
        Intent map = nextStarted(main);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map gets the fix as its location extra, and latitude must match exactly.
        assertEquals(location.getLatitude(), ((Location) map.getParcelableExtra("location")).getLatitude(), 0);
        MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        // Queued work runs so the map fragment is attached before it is looked up.
        idle();
        assertTrue(mapActivity.getSupportFragmentManager().findFragmentById(R.id.map) instanceof MapFragment);
        assertNotNull(mapActivity.findViewById(R.id.fab_layers));

        tap(main.findViewById(R.id.menu_item_settings));
        Intent settings = nextStarted(main);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertNotNull(settingsActivity.getFragmentManager().findFragmentById(R.id.settings_fragment));
    }
}
