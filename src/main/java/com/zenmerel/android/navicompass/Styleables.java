package com.zenmerel.android.navicompass;

import com.zenmerel.android.navicompass.free.R;

/**
 * Attribute arrays the custom widgets pass to obtainStyledAttributes and then read by index.
 * Each array is sorted by attribute id (the attributes in attrs.xml get their ids in name order),
 * so index 0 is the first attribute listed here.
 */
public final class Styleables {

    /** 0 pressed image, 1 normal image. */
    public static final int[] NavigationControlItem = { R.attr.itemDownImage, R.attr.itemUpImage };

    /** 0 pressed icon, 1 normal icon. */
    public static final int[] BottomBarMenuItem = { R.attr.itemDownImage, R.attr.itemUpImage };

    /** 0 layout holding the bar's items. */
    public static final int[] BottomBar = { R.attr.barLayout };

    /** 0 inactive image, 1 active image. */
    public static final int[] MapFloatingButton = { R.attr.imageOff, R.attr.imageOn };

    /** 0 icon, 1 latitude label, 2 longitude label. */
    public static final int[] DestinationView = { R.attr.dataIcon, R.attr.latitudeLabel, R.attr.longitudeLabel };

    /** 0 icon, 1 label. */
    public static final int[] MainDataItem = { R.attr.dataIcon, R.attr.dataLabel };

    /** 0 icon, 1 SOS icon, 2 latitude label, 3 longitude label. */
    public static final int[] LocationView = { R.attr.dataIcon, R.attr.dataSosIcon, R.attr.latitudeLabel, R.attr.longitudeLabel };

    /** 0 layout holding the menu items. */
    public static final int[] MapMenuBar = { R.attr.menuLayout };

    /** 0 pressed image, 1 normal image. */
    public static final int[] MapMenuItem = { R.attr.itemDownImage, R.attr.itemUpImage };

    /**
     * Holds only the arrays; the private constructor keeps it from being instantiated. Reordering
     * any array's entries changes the indices the widgets read, so each stays in attribute-id
     * order.
     */
    private Styleables() {
    }
}
