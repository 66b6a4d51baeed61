/*
 * Holds the compass drawables in static fields shared by every caller. applyTheme fills frame,
 * back and needle from one of two image sets, and views read them afterwards.
 */
package com.zenmerel.android.navicompass.widgets.compassview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zenmerel.android.navicompass.free.R;

public final class CompassTheme {

    /**
     * Null until applyTheme runs with 0 or 1. Any other theme value leaves the previous drawables
     * in place.
     */
    public static Drawable frame;
    public static Drawable back;
    public static Drawable needle;
    // Transparent image shown on a needle view while it flips.
    public static Drawable blankDrawable = new ColorDrawable(Color.TRANSPARENT);

    /**
     * Context.getDrawable returns new Drawable objects, so each call replaces the shared
     * instances.
     */
    public static void applyTheme(Context context, int theme) {
        switch (theme) {
            case 0: {
                frame = context.getDrawable(R.drawable.compass_frame_image_01);
                back = context.getDrawable(R.drawable.compass_back_image_01);
                needle = context.getDrawable(R.drawable.compass_needle_image_01);
                break;
            }

            case 1: {
                frame = context.getDrawable(R.drawable.compass_frame_image_02);
                back = context.getDrawable(R.drawable.compass_back_image_02);
                needle = context.getDrawable(R.drawable.compass_needle_image_02);
                break;
            }
        }
    }
}
