/*
 * A panel row showing a destination's latitude and longitude beside an icon and two labels, all
 * set from XML attributes. Its inflated layout takes this view's id and reports a touch release to
 * the hosting Context as a click on destination_view.
 */
package com.zenmerel.android.navicompass.widgets.dataview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerel.android.navicompass.Styleables;
import com.zenmerel.android.navicompass.free.R;

public final class DestinationView extends RelativeLayout implements View.OnTouchListener {

    private ImageView icon;

    private TextView latitudeLabel;
    private TextView longitudeLabel;

    private TextView latitudeView;
    private TextView longitudeView;

    private BaseDataView.OnDataItemClickListener listener;

    @SuppressLint("ClickableViewAccessibility")
    public DestinationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The children must exist before the attributes are applied to them, so initViews runs
        // first.
        this.initViews();

        // Attribute indices are 0 for the icon, 1 for the latitude label and 2 for the longitude
        // label. An absent label attribute leaves resource id 0, and getString throws
        // Resources.NotFoundException for it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.DestinationView);
        int iconId = typedArray.getResourceId(0, 0);
        int latitudeLabelId = typedArray.getResourceId(1, 0);
        int longitudeLabelId = typedArray.getResourceId(2, 0);
        this.icon.setImageResource(iconId);
        this.latitudeLabel.setText(this.getResources().getString(latitudeLabelId));
        this.longitudeLabel.setText(this.getResources().getString(longitudeLabelId));
        typedArray.recycle();

        // Outside edit mode the Context must implement OnDataItemClickListener, or the cast throws
        // ClassCastException. The inner layout takes this view's id, so the two then share one id.
        if (!this.isInEditMode()) {
            this.listener = (BaseDataView.OnDataItemClickListener) context;

            RelativeLayout mainLayout = this.findViewById(R.id.destination_item_layout);
            mainLayout.setId(this.getId());
            mainLayout.setOnTouchListener(this);
        }
    }

    private void initViews() {
        RelativeLayout destinationLayout = new RelativeLayout(this.getContext());

        inflate(this.getContext(), R.layout.destination_item, destinationLayout);
        this.addView(destinationLayout);

        this.icon = this.findViewById(R.id.destination_icon);

        this.latitudeLabel = this.findViewById(R.id.latitude_label);
        this.latitudeView = this.findViewById(R.id.latitude_view);

        this.longitudeLabel = this.findViewById(R.id.longitude_label);
        this.longitudeView = this.findViewById(R.id.longitude_view);
    }

    public void clearValues() {
        this.latitudeView.setText("");
        this.longitudeView.setText("");
    }

    /**
     * Only ACTION_UP notifies, and it always passes destination_view rather than this view's id.
     * Returning false leaves the event to the layout's own handling.
     */
    @Override public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.listener != null) {
                this.listener.onDataItemClick(R.id.destination_view);
            }
        }

        return false;
    }

    public void setLatitude(String latitude) {
        this.latitudeView.setText(latitude);
    }

    public void setLongitude(String longitude) {
        this.longitudeView.setText(longitude);
    }
}
