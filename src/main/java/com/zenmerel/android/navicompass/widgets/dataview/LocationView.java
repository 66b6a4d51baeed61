/*
 * A panel row showing the current latitude and longitude with an icon, an SOS icon and two labels,
 * all set from XML attributes. Touches on its inner layout are handled in two steps: ACTION_DOWN
 * records whether the press fell in the SOS icon's area, and ACTION_UP reports either
 * sos_icon_view or location_view to the hosting Context. That Context must implement
 * OnDataItemClickListener.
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

public final class LocationView extends RelativeLayout implements View.OnTouchListener {

    private ImageView icon;
    private ImageView sosIcon;

    private TextView latitudeLabel;
    private TextView longitudeLabel;

    private TextView latitudeView;
    private TextView longitudeView;

    private BaseDataView.OnDataItemClickListener listener;

    /**
     * Result of the last ACTION_DOWN; the next ACTION_UP reads it, and it is kept until the next
     * press.
     */
    private boolean sosTouched = false;

    @SuppressLint("ClickableViewAccessibility")
    public LocationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initViews();

        // Attribute indices are 0 for the icon, 1 for the SOS icon, 2 for the latitude label and 3
        // for the longitude label. initViews has already found the views they fill.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.LocationView);

        int iconId = typedArray.getResourceId(0, 0);
        int sosIconId = typedArray.getResourceId(1, 0);
        int latitudeLabelId = typedArray.getResourceId(2, 0);
        int longitudeLabelId = typedArray.getResourceId(3, 0);

        this.icon.setImageResource(iconId);
        this.sosIcon.setImageResource(sosIconId);
        this.latitudeLabel.setText(this.getResources().getString(latitudeLabelId));
        this.longitudeLabel.setText(this.getResources().getString(longitudeLabelId));

        typedArray.recycle();

        if (!this.isInEditMode()) {
            this.listener = (BaseDataView.OnDataItemClickListener) context;

            RelativeLayout mainLayout = this.findViewById(R.id.location_item_layout);
            // The inner layout takes this view's id, so the touch target and this view share one
            // id.
            mainLayout.setId(this.getId());
            mainLayout.setOnTouchListener(this);
        }
    }

    // A touch right of the SOS icon's left edge and above its bottom counts as an SOS touch
    private void updateSosTouched(int x, int y) {
        // For example, an SOS icon at x 200 and y 10 that is 48 high gives left 200 and bottom 58.
        // A touch at (220, 30) counts as SOS, while one at (220, 70) or (150, 30) does not. The
        // caller truncates the touch coordinates to int.
        int sosLeft = (int) this.sosIcon.getX();
        int sosBottom = (int) this.sosIcon.getY() + this.sosIcon.getMeasuredHeight();
        this.sosTouched = x >= sosLeft && y <= sosBottom;
    }

    private void initViews() {
        RelativeLayout locationLayout = new RelativeLayout(this.getContext());

        inflate(this.getContext(), R.layout.location_item, locationLayout);
        this.addView(locationLayout);

        this.icon = this.findViewById(R.id.location_icon);
        this.sosIcon = this.findViewById(R.id.sos_icon_view);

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
     * Returns false for every action, so the layout's own handling still sees the gesture. When no
     * listener is set, the release is ignored.
     */
    @Override public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.updateSosTouched((int) event.getX(), (int) event.getY());

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.listener != null) {
                int viewId = this.sosTouched ? R.id.sos_icon_view : R.id.location_view;
                this.listener.onDataItemClick(viewId);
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
