/*
 * Reads a layout resource id from the bar's XML attributes and inflates that layout into a new
 * full-width LinearLayout, which becomes the bar's only child. The bar keeps no other state.
 */
package com.zenmerel.android.navicompass.widgets.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmerel.android.navicompass.Styleables;

public final class BottomBar extends LinearLayout {

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.BottomBar);
        // index 0: layout holding the bar's items
        addItemLayout(typedArray.getResourceId(0, 0));
        typedArray.recycle();
    }

    private void addItemLayout(int layoutId) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        ViewGroup layout = new LinearLayout(getContext());
        layout.setLayoutParams(params);

        // A root is passed to inflate, so the inflated items attach to the wrapper layout rather
        // than to the bar directly.
        inflate(getContext(), layoutId, layout);

        addView(layout);
    }
}
