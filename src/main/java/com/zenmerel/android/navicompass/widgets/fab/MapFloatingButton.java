package com.zenmerel.android.navicompass.widgets.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.zenmerel.android.navicompass.Styleables;

/**
 * Custom {@link FloatingActionButton}.
 *
 * Changes icon based on the specified state.
 */
public final class MapFloatingButton extends FloatingActionButton {

    private int activeImageRes;

    private int inactiveImageRes;

    public MapFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 1 of this styleable holds the active image and index 0 the inactive one; 0 is
        // returned when an attribute is absent.
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.MapFloatingButton);
        activeImageRes = attributes.getResourceId(1, 0);
        inactiveImageRes = attributes.getResourceId(0, 0);
        // The typed array must be recycled once both ids are read, so it is read first.
        attributes.recycle();

        // The button always starts in the inactive state until setActive is called.
        setImageResource(inactiveImageRes);
    }

    /**
     * Changes the image based on the given state.
     *
     * @param active true for active image, false for inactive one.
     */
    public void setActive(boolean active) {
        // Passing the same state again simply sets the same image resource again.
        if (active) {
            setImageResource(activeImageRes);
        } else {
            setImageResource(inactiveImageRes);
        }
    }

}
