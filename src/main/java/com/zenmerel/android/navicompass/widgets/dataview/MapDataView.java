/*
 * The map screen's info panel. It inflates data_map_layout, finds five text views, and shows
 * whatever already formatted strings the caller passes to its setters, with no formatting or state
 * of its own.
 */
package com.zenmerel.android.navicompass.widgets.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerel.android.navicompass.free.R;

public final class MapDataView extends RelativeLayout {

    /**
     * Found once in initViews from the constructor; each setter writes straight to one of them.
     */
    private TextView latitudeView;
    private TextView longitudeView;
    private TextView altitudeView;
    private TextView speedView;
    private TextView addressView;

    public MapDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initViews();
    }

    private void initViews() {
        // The layout is inflated into a wrapper that is added before the lookups, because
        // findViewById searches only this view's descendants.
        RelativeLayout mapLayout = new RelativeLayout(this.getContext());

        inflate(this.getContext(), R.layout.data_map_layout, mapLayout);
        this.addView(mapLayout);

        this.latitudeView = this.findViewById(R.id.latitude_view);
        this.longitudeView = this.findViewById(R.id.longitude_view);
        this.altitudeView = this.findViewById(R.id.altitude_view);
        this.speedView = this.findViewById(R.id.speed_view);
        this.addressView = this.findViewById(R.id.address_view);
    }

    public void setAddress(String address) {
        this.addressView.setText(address);
    }

    public void setAltitude(String altitude) {
        this.altitudeView.setText(altitude);
    }

    public void setLatitude(String latitude) {
        this.latitudeView.setText(latitude);
    }

    public void setLongitude(String longitude) {
        this.longitudeView.setText(longitude);
    }

    public void setSpeed(String speed) {
        this.speedView.setText(speed);
    }
}
