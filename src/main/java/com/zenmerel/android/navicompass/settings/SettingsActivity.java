/*
 * Sets the layout's toolbar as the action bar and shows an up arrow that closes the screen, on top
 * of the ad-enabled base activity. After a back press on Android 8.1 (API 27) or later, it
 * requests portrait orientation.
 */
package com.zenmerel.android.navicompass.settings;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenmerel.android.navicompass.ads.AdsActivity;
import com.zenmerel.android.navicompass.free.R;

/** Hosts the settings UI. */
public final class SettingsActivity extends AdsActivity {

    public final void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar must become the action bar first; otherwise getSupportActionBar is null and
        // setHomeAsUpEnabled does nothing.
        setUpToolbar();
        setHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; other items return false and go on to other handlers.
        if (item.getItemId() != android.R.id.home)
            return false;
        finish();
        return true;
    }

    public final void setHomeAsUpEnabled(boolean enabled) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
