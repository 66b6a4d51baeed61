/*
 * Three overloads; the one called is chosen by the argument's static type.
 */
package com.zenmerel.android.navicompass.data;

public interface ItemCallback {
    void onItemReady(Photo photo);
    void onItemReady(Place place);
    void onItemReady(Object object);
}
