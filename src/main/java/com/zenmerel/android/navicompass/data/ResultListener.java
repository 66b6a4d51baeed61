/*
 * Receives a task's result code plus the affected record's id and name.
 */
package com.zenmerel.android.navicompass.data;

public interface ResultListener {
    void onResult(int resultCode, int identifier, String name);
}
