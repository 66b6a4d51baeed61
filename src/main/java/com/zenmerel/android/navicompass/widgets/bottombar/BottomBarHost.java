/*
 * Declares an empty interface that has no methods to implement.
 */
package com.zenmerel.android.navicompass.widgets.bottombar;

public interface BottomBarHost {
}
