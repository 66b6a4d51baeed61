/*
 * Deletes one place row in the background and reports the deleted id to the context that started
 * the task. The context must implement ValueListener. The work waits 800 ms, opens a writable
 * RecordStore, deletes the row and closes the store. The callback then runs on the UI thread.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Deletes a Place record from the database and notifies the calling context.
 */

public final class PlaceDeleteTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so the task does not pin the context.
     */
    private WeakReference<Context> contextRef;
    private ValueListener callback;
    private int recordId;
    public PlaceDeleteTask(Context context, int id) {
        this.contextRef = new WeakReference<>(context);
        this.recordId = id;
        // The cast fails at construction unless the context implements ValueListener.
        this.callback = (ValueListener) context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An interrupt during this pause skips the delete, but onPostExecute still reports the
            // id.
            Thread.sleep(800);
            DatabaseHelper helper = DatabaseHelper.getInstance(this.contextRef.get());
            RecordStore store = new RecordStore(helper, true);
            store.deletePlace(this.recordId);
            store.close();
        } catch (InterruptedException ignored) {}
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Code 4 identifies a place deletion; PhotoDeleteTask uses 5 for photos.
        this.callback.onValuesChanged(4, this.recordId);
        // Clearing the references releases the context after delivery.
        this.callback = null;
        this.contextRef = null;
    }
}
