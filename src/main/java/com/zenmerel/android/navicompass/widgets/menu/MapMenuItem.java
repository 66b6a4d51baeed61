/*
 * Image view for one menu bar entry. It shows its pressed icon on touch down and its normal icon
 * again on touch up, then reports itself to the hosting Context. Both icons are read once from
 * styled attributes, and the listener is bound by casting the Context.
 */
package com.zenmerel.android.navicompass.widgets.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmerel.android.navicompass.Styleables;

/**
 * Custom menu item with two custom icons depending on the pressed state.
 */
public final class MapMenuItem extends AppCompatImageView implements View.OnTouchListener {

    private MenuBarItemListener menuListener;

    private int normalImageRes;

    private int pressedImageRes;

    public MapMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.MapMenuItem);
        // Attribute index 1 is the normal icon and index 0 is the pressed icon.
        normalImageRes = attributes.getResourceId(1, 0);
        pressedImageRes = attributes.getResourceId(0, 0);
        setImageResource(normalImageRes);
        attributes.recycle();

        // Inside the layout editor the listener cast and the touch handling are skipped, so the
        // listener stays null there.
        if (!isInEditMode()) {
            // The cast throws ClassCastException if the hosting Context does not implement
            // MenuBarItemListener.
            menuListener = (MenuBarItemListener) context;
            setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setImageResource(pressedImageRes);
            // Returning true on ACTION_DOWN claims the gesture, so the matching ACTION_UP is
            // delivered here.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setImageResource(normalImageRes);
            // The listener fires on every ACTION_UP this view receives.
            menuListener.onMenuBarItemPressed(v);
            return true;
        }
        return false;
    }

    /**
     * Listener for responding on menu bar item pressed.
     */
    public interface MenuBarItemListener {

        /**
         * Receives the pressed item view itself, so one listener can tell items apart, for example
         * by id.
         */
        void onMenuBarItemPressed(View view);

    }

}
