/*
 * Builds a menu bar from a layout resource named in the view's styled attributes. The constructor
 * reads that resource id and inflates the layout into one full-width inner LinearLayout, which
 * becomes the bar's only child.
 */
package com.zenmerel.android.navicompass.widgets.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenmerel.android.navicompass.Styleables;

/**
 * Custom menu bar which takes custom menu items as elements.
 */
public final class MapMenuBar extends LinearLayout {

    public MapMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.MapMenuBar);
        // Index 0 of the MapMenuBar styleable holds the layout to inflate, with 0 as the fallback
        // when the attribute is not set.
        int menuRes = attributes.getResourceId(0, 0);
        attributes.recycle();

        inflateMenu(menuRes);
    }

    private void inflateMenu(int menuRes) {
        LinearLayout container = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);

        // The inflated views attach to the inner container, not directly to the bar.
        LinearLayout.inflate(getContext(), menuRes, container);
        addView(container);
    }

}
