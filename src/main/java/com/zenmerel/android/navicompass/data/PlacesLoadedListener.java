/*
 * Receives a result code and a raw map of loaded places.
 */
package com.zenmerel.android.navicompass.data;

import java.util.LinkedHashMap;

public interface PlacesLoadedListener {
    void onPlacesLoaded(int resultCode, LinkedHashMap places);
}
