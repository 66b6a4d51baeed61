/*
 * An image button for the bottom bar. It shows a pressed icon while touched and goes back to the
 * normal icon on release, then notifies the hosting Context, which must implement
 * BottomBarItemListener.
 */
package com.zenmerel.android.navicompass.widgets.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmerel.android.navicompass.Styleables;

public final class BottomBarMenuItem extends AppCompatImageView implements View.OnTouchListener {
    
    public interface BottomBarItemListener {
        void onBottomBarItemPressed(View view);
    }

    /**
     * Drawable resource ids read once in the constructor; each is 0 when its attribute is absent.
     */
    private int normalIconRes;
    private int pressedIconRes;

    private BottomBarItemListener listener;

    public BottomBarMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.BottomBarMenuItem);
        // index 1: normal icon, index 0: pressed icon
        this.normalIconRes = typedArray.getResourceId(1, 0);
        this.pressedIconRes = typedArray.getResourceId(0, 0);

        setImageResource(this.normalIconRes);
        typedArray.recycle();

        // In edit mode no listener or touch handler is set. At runtime the Context must implement
        // BottomBarItemListener, or the cast throws ClassCastException.
        if (!this.isInEditMode()) {
            this.listener = (BottomBarItemListener) context;
            setOnTouchListener(this);
        }
    }

    /**
     * Consuming DOWN keeps the rest of the gesture coming to this view, and UP restores the normal
     * icon before notifying. Other actions, such as CANCEL, return false and leave whichever icon
     * is showing.
     */
    @Override public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setImageResource(pressedIconRes);
            return true;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setImageResource(normalIconRes);
            listener.onBottomBarItemPressed(v);
            return true;
        }

        return false;
    }
}
