package com.zenmerel.android.navicompass.helpers;

/**
 * Shared application state value.
 */
public final class AppState {

    /**
     * The value's meaning is set by its readers and writers.
     */
    public static int state;
}
