/*
 * Deletes one photo row in the background and reports the deleted id to the context that started
 * the task. The context must implement ValueListener. The work waits 800 ms, opens a writable
 * RecordStore, deletes the row and closes the store. The result is then reported on the UI thread.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Deletes a Photo record from the database and notifies the calling context.
 */

public final class PhotoDeleteTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so the pending task does not keep the context alive.
     */
    private WeakReference<Context> contextRef;
    private ValueListener callback;
    private int recordId;
    public PhotoDeleteTask(Context context, int id) {
        this.contextRef = new WeakReference<>(context);
        this.recordId = id;
        // The cast fails at construction if the context does not implement ValueListener.
        this.callback = (ValueListener) context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An interrupt during this pause skips the delete; onPostExecute runs either way.
            Thread.sleep(800);
            DatabaseHelper helper = DatabaseHelper.getInstance(this.contextRef.get());
            RecordStore store = new RecordStore(helper, true);
            store.deletePhoto(this.recordId);
            store.close();
        } catch (InterruptedException ignored) {}
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Code 5 marks a photo deletion for the listener; PlaceDeleteTask sends 4 for places.
        this.callback.onValuesChanged(5, this.recordId);
        // Dropping both references frees the context once the result has been delivered.
        this.callback = null;
        this.contextRef = null;
    }
}
