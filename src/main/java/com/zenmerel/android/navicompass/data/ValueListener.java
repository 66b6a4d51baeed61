/*
 * Receives an identifier and its new integer value when values change.
 */
package com.zenmerel.android.navicompass.data;

public interface ValueListener {
    void onValuesChanged(int identifier, int value);
}
