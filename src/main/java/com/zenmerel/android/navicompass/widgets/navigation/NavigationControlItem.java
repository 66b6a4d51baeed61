/*
 * Image view for one navigation control. It shows its pressed icon while touched and also whenever
 * it is disabled. On touch release it passes its view id to the hosting Context, which must
 * implement NavigationControlView.ControlListener outside the layout editor. Both icons are read
 * once from styled attributes.
 */
package com.zenmerel.android.navicompass.widgets.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmerel.android.navicompass.Styleables;

/**
 * Represents an individual navigation control item which changes icon depending
 * on the state and passes the event to the given listener.
 */
public final class NavigationControlItem extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Bound by casting the Context in the constructor, and null in edit mode.
     */
    private NavigationControlView.ControlListener controlListener;

    private int normalImageRes;

    private int pressedImageRes;

    @SuppressLint("ClickableViewAccessibility")
    public NavigationControlItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.NavigationControlItem);
        // Attribute index 1 is the normal icon and index 0 is the pressed icon.
        normalImageRes = attributes.getResourceId(1, 0);
        pressedImageRes = attributes.getResourceId(0, 0);
        attributes.recycle();

        setImageResource(normalImageRes);
        // setPadding takes raw pixels, so this gives 5 px on every side whatever the screen
        // density.
        setPadding(5, 5, 5, 5);

        if (!isInEditMode()) {
            controlListener = (NavigationControlView.ControlListener) context;
            setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true on ACTION_DOWN keeps later events of the gesture, including ACTION_UP,
        // coming to this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setImageResource(pressedImageRes);
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setImageResource(normalImageRes);
            // The id of the touched view is this item's own id, because the item registers itself
            // as its touch listener.
            controlListener.onControlClicked(view.getId());
            return true;
        }
        return false;
    }

    /**
     * A disabled item shows the pressed icon as its disabled look. Android does not pass touches
     * to an OnTouchListener while the view is disabled, so the item cannot report clicks then.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            setImageResource(pressedImageRes);
        } else {
            // Re-enabling restores the normal icon, replacing the pressed icon even if a touch is
            // in progress.
            setImageResource(normalImageRes);
        }
        super.setEnabled(enabled);
    }

}
