/*
 * Info window content for a place marker. It inflates marker_place_info_view and shows a title and
 * info text, both allowed to wrap, which the caller sets through the two setters.
 */
package com.zenmerel.android.navicompass.widgets.dataview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerel.android.navicompass.free.R;

public final class MarkerPlaceInfoView extends LinearLayout {

    private TextView titleView;
    private TextView infoView;

    public MarkerPlaceInfoView(Context context) {
        super(context);

        this.initViews();
    }

    private void initViews() {
        // The views are found after the inflated layout is added, since findViewById searches only
        // this view's descendants.
        LinearLayout layout = new LinearLayout(this.getContext());
        inflate(this.getContext(), R.layout.marker_place_info_view, layout);
        this.addView(layout);

        this.titleView = this.findViewById(R.id.title_view);
        this.titleView.setSingleLine(false);

        this.infoView = this.findViewById(R.id.info_view);
        this.infoView.setSingleLine(false);
    }

    public void setInfo(String info) {
        this.infoView.setText(info);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
