/*
 * One labeled reading made of an icon, a label and a value, configured from XML attributes and
 * updated through the setters. On touch release it reports its own view id to the hosting Context,
 * so one listener can tell the items apart by the ids they were given in the layout.
 */
package com.zenmerel.android.navicompass.widgets.dataview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerel.android.navicompass.Styleables;
import com.zenmerel.android.navicompass.free.R;

public final class MainDataItem extends RelativeLayout implements View.OnTouchListener {

    private ImageView icon;

    private TextView label;
    private TextView value;

    private BaseDataView.OnDataItemClickListener listener;

    @SuppressLint("ClickableViewAccessibility")
    public MainDataItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initViews must run before setIcon and setLabel, which write into the children it finds.
        this.initViews();

        // Attribute indices are 0 for the icon and 1 for the label string. A missing label
        // attribute gives resource id 0, and getString throws Resources.NotFoundException for it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.MainDataItem);
        int iconId = typedArray.getResourceId(0, 0);
        int labelResource = typedArray.getResourceId(1, 0);
        this.setIcon(iconId);
        this.setLabel(this.getResources().getString(labelResource));
        typedArray.recycle();

        if (!this.isInEditMode()) {
            this.listener = (BaseDataView.OnDataItemClickListener) context;

            // The inner layout takes this view's id, so the touch target and this view share it.
            // The Context cast throws ClassCastException if the Context does not implement
            // OnDataItemClickListener.
            LinearLayout mainLayout = this.findViewById(R.id.data_item_layout);
            mainLayout.setId(this.getId());
            mainLayout.setOnTouchListener(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        RelativeLayout dataItemLayout = new RelativeLayout(this.getContext());

        inflate(this.getContext(), R.layout.data_item, dataItemLayout);
        this.addView(dataItemLayout);

        this.icon = this.findViewById(R.id.icon_view);
        this.label = this.findViewById(R.id.label_view);
        this.value = this.findViewById(R.id.value_view);
    }

    /**
     * Sets the icon drawable and gives the label and the value the same text color, as
     * CompassDataView does for sensor accuracy.
     */
    public void applyColor(Drawable drawable, int color) {
        this.icon.setImageDrawable(drawable);
        this.value.setTextColor(color);
        this.label.setTextColor(color);
    }

    public void clearValue() {
        this.value.setText("");
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.listener != null) {
                this.listener.onDataItemClick(this.getId());
            }
        }

        return false;
    }

    public void setIcon(int iconId) {
        this.icon.setImageResource(iconId);
    }

    public void setLabel(String label) {
        this.label.setText(label);
    }

    public void setValue(String value) {
        this.value.setText(value);
    }
}
