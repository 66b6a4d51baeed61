package com.zenmerel.android.navicompass.widgets.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.UnitFormatter;
import com.zenmerel.android.navicompass.settings.SettingsStore;
import com.zenmerel.android.navicompass.widgets.dataview.BaseDataView;
import com.zenmerel.android.navicompass.widgets.dataview.DestinationView;
import com.zenmerel.android.navicompass.widgets.dataview.MainDataItem;

/**
 * Represents layout of the data related views on the Navigator screen.
 *
 * Manipulates values for the underlying views.
 */
public final class NavigationDataView extends BaseDataView {

    private MainDataItem distanceView;

    private MainDataItem timeView;

    private DestinationView destinationView;

    public NavigationDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        final RelativeLayout container = new RelativeLayout(getContext());

        RelativeLayout.inflate(getContext(), R.layout.data_navigation_layout, container);
        addView(container);

        // These views are read from the inflated layout; each setter below throws if one is
        // missing.
        distanceView = findViewById(R.id.distance_view);
        timeView = findViewById(R.id.time_view);
        destinationView = findViewById(R.id.destination_view);
    }

    /**
     * Clears values for all data views.
     */
    public void resetValues() {
        distanceView.clearValue();
        timeView.clearValue();
        destinationView.clearValues();
    }

    /**
     * Sets distance between current and destination point.
     *
     * @param distance text representation of the distance.
     */
    public void setDistance(String distance) {
        distanceView.setValue(distance);
    }

    /**
     * Sets destination location coordinates.
     *
     * @param coordinates coordinates as text.
     */
    public void setLocation(String[] coordinates) {
        // The array must hold at least two entries: latitude at index 0 and longitude at index 1.
        destinationView.setLatitude(coordinates[0]);
        destinationView.setLongitude(coordinates[1]);
    }

    /**
     * Sets estimated time to reach the destination.
     *
     * @param time text representation of the estimated time.
     */
    public void setTime(String time) {
        timeView.setValue(time);
    }

    /**
     * Updates distance with the next unit and sets it to the text view.
     */
    public void updateDistance(float distance) {
        // Any manual unit change turns hints on in the shared settings.
        if (!SettingsStore.showHints) {
            SettingsStore.showHints = true;
        }

        // Above 1000000 only units 0 and 2 take part: 0 or 1 go to 2, and anything else goes to 0.
        if (distance > 1000000) {
            if (SettingsStore.distanceUnit == 1 || SettingsStore.distanceUnit == 0) {
                SettingsStore.distanceUnit = 2;
            } else {
                SettingsStore.distanceUnit = 0;
            }
        } else {
            // Otherwise the units cycle 0 to 1 to 2 to 3 to 0; a value outside 0..3 is left
            // unchanged.
            switch (SettingsStore.distanceUnit) {
                case 0:
                    SettingsStore.distanceUnit = 1;
                    break;
                case 1:
                    SettingsStore.distanceUnit = 2;
                    break;
                case 2:
                    SettingsStore.distanceUnit = 3;
                    break;
                case 3:
                    SettingsStore.distanceUnit = 0;
                    break;
            }
        }

        // The new unit is written to the shared settings first, so later formatting elsewhere uses
        // the same choice.
        setDistance(UnitFormatter.formatDistance(distance, SettingsStore.distanceUnit));
    }

    /**
     * Switches to the next time format and sets the estimated time.
     */
    public void updateTime(long timeStart, long timeEnd) {
        // The duration format flips between 0 and 1; other values are left as they are.
        switch (SettingsStore.durationFormat) {
            case 0:
                SettingsStore.durationFormat = 1;
                break;
            case 1:
                SettingsStore.durationFormat = 0;
                break;
        }

        setTime(UnitFormatter.formatDuration(timeStart, timeEnd, SettingsStore.durationFormat));
    }

    /**
     * Switches to the next location format and sets the coordinates.
     */
    public void updateLocation(double latitude, double longitude) {
        // The coordinate format flips between 0 and 1; other values are left as they are.
        switch (SettingsStore.coordinateFormat) {
            case 0:
                SettingsStore.coordinateFormat = 1;
                break;
            case 1:
                SettingsStore.coordinateFormat = 0;
        }

        String[] formattedCoordinates = UnitFormatter.formatCoordinates(latitude, longitude, SettingsStore.coordinateFormat);
        destinationView.setLatitude(formattedCoordinates[0]);
        destinationView.setLongitude(formattedCoordinates[1]);
    }

}
