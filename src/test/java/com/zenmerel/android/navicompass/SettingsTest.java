/*
 * Robolectric tests open the settings screen from the main screen, toggle preferences by clicking
 * their list rows, and check the effect in shared preferences, in SettingsStore's static fields
 * and on the main screen. openSettings builds the SettingsActivity from the intent the main screen
 * started. click finds a preference's row by object identity in the fragment's list and performs
 * an item click on it. Link preferences are checked through the intents the settings activity
 * starts, read in click order with nextStarted.
 */
package com.zenmerel.android.navicompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.main.MainActivity;
import com.zenmerel.android.navicompass.settings.SettingsActivity;
import com.zenmerel.android.navicompass.settings.SettingsFragment;
import com.zenmerel.android.navicompass.settings.SettingsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTest {

    /**
     * Store address prefix; tests append a package name to get the free or Pro edition's page.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /** Opens the settings screen from the main screen's bottom bar. */
    private SettingsActivity openSettings(MainActivity main) {
        // The tap only records a started intent. The activity is built from it by hand, and the
        // looper is run so setup work finishes before the caller continues.
        tap(main.findViewById(R.id.menu_item_settings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(main)).setup().get();
        idle();
        return settings;
    }

    /** Clicks the preference's row in the fragment's list, as a finger on it does. */
    private static void click(SettingsActivity settings, String key) {
        // The settings fragment is looked up through getFragmentManager, the framework manager,
        // unlike the main screen's support fragments.
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by identity with the Preference object. A key that has no row is
        // clicked nowhere and changes nothing, which the caller's later assertions would catch.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == preference)
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        // Runs the click's follow-up work on the main looper before the caller checks the result.
        idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static boolean keepsScreenOn(android.app.Activity activity) {
        // True while the window's flags include FLAG_KEEP_SCREEN_ON.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static String value(MainActivity main, int item) {
        return ((TextView) main.findViewById(item).findViewById(R.id.value_view)).getText().toString();
    }

    /**
     * Changes made on the settings screen apply to the settings window at once, and to the main
     * screen after it pauses and resumes.
     */
    @Test
    public void settingsChangedOnTheScreenApplyOnTheMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        // The screen is kept on by default.
        assertTrue(keepsScreenOn(main));
        SettingsActivity settings = openSettings(main);
        // The action bar shows the up arrow that is clicked further down to leave.
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        click(settings, "imperial_units");
        click(settings, "keep_screen_on");
        assertTrue(prefs().getBoolean("imperial_units", false));
        assertFalse(prefs().getBoolean("keep_screen_on", true));
        // The settings window drops the flag as soon as the preference changes.
        assertFalse(keepsScreenOn(settings));

        // The up arrow is the toolbar's ImageButton child, and clicking it must finish the
        // settings activity.
        ViewGroup toolbar = (ViewGroup) settings.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(settings.isFinishing());

        // Pause and resume stand for coming back from settings, when the main screen picks up the
        // new values.
        controller.pause().resume();
        idle();
        assertFalse(keepsScreenOn(main));
        fix(45.5, 9.25);
        // After the fix, altitude is shown in feet and speed in mph.
        assertEquals("394 feet", value(main, R.id.altitude_view));
        assertEquals("4.5 mph", value(main, R.id.speed_view));
    }

    /**
     * Each preference click updates its static field in SettingsStore and, where checked, the
     * stored preference. Back then finishes the settings screen.
     */
    @Test
    public void eachPreferenceSetsItsSettingAndBackLeaves() {
        SettingsActivity settings = openSettings(startMain());
        click(settings, "imperial_units");
        assertTrue(SettingsStore.imperialUnits);
        // Imperial units set altitude to unit 1, and speed and distance to unit 2.
        assertEquals(1, SettingsStore.altitudeUnit);
        assertEquals(2, SettingsStore.speedUnit);
        assertEquals(2, SettingsStore.distanceUnit);
        click(settings, "imperial_units");
        // A zero sum stands for all three units back at 0 once imperial is switched off.
        assertEquals(0, SettingsStore.altitudeUnit + SettingsStore.speedUnit + SettingsStore.distanceUnit);

        // keep_screen_on starts enabled, so the first click turns it off and the second turns it
        // back on, restoring the window flag.
        click(settings, "keep_screen_on");
        assertFalse(SettingsStore.keepScreenOn);
        click(settings, "keep_screen_on");
        assertTrue(SettingsStore.keepScreenOn);
        assertTrue(keepsScreenOn(settings));

        // These three start enabled, so one click each turns them off.
        click(settings, "application_voice");
        click(settings, "place_save_dialog");
        click(settings, "delete_photo_file");
        assertFalse(SettingsStore.applicationVoice);
        assertFalse(SettingsStore.placeSaveDialog);
        assertFalse(SettingsStore.deletePhotoFile);
        assertFalse(prefs().getBoolean("delete_photo_file", true));

        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    /**
     * The share, rate, buy and privacy rows each start one intent, read in click order.
     */
    @Test
    public void linkItemsOpenStorePagesAndPolicy() {
        SettingsActivity settings = openSettings(startMain());
        click(settings, "share_app");
        Intent chooser = nextStarted(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser. The send intent is wrapped in its EXTRA_INTENT and carries
        // the free edition's store page as its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE + "com.zenmerel.android.navicompass.free", share.getStringExtra(Intent.EXTRA_TEXT));

        click(settings, "rate_app");
        // Rate opens the free edition's page, and buy opens the Pro page.
        assertEquals(STORE + "com.zenmerel.android.navicompass.free", nextStarted(settings).getDataString());
        click(settings, "buy_pro_version");
        assertEquals(STORE + "com.zenmerel.android.navicompass.pro", nextStarted(settings).getDataString());
        click(settings, "privacy_policy");
        Intent privacy = nextStarted(settings);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(settings.getString(R.string.privacy_link), privacy.getDataString());
    }
}
