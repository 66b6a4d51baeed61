/*
 * Receives a result code once a save task has finished.
 */
package com.zenmerel.android.navicompass.data;

public interface SaveCallback {
    void onSaveFinished(int resultCode);
}
