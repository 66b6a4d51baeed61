/*
 * Reads all saved photos in the background and hands them to the context that started the task.
 * The context must implement PlacesLoadedListener. The work waits 800 ms, loads the photos through
 * a read-only RecordStore and closes the store. The map is delivered on the UI thread.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/**
 * Loads saved Photo records from the database and passes them to the calling context.
 */

public final class PhotoListLoadTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<Context> contextRef;
    private PlacesLoadedListener callback;
    /**
     * Map keyed by row id, in ascending timestamp order as loadPhotos builds it. It is written on
     * the background thread and read in onPostExecute.
     */
    private LinkedHashMap<Integer, Photo> photos;
    public PhotoListLoadTask(Context context) {
        this.contextRef = new WeakReference<>(context);
        // The cast fails at once if the context does not implement PlacesLoadedListener.
        this.callback = (PlacesLoadedListener) context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(800);
            DatabaseHelper helper = DatabaseHelper.getInstance(this.contextRef.get());
            // A read-only handle is enough here, because this task only queries.
            RecordStore store = new RecordStore(helper, false);
            this.photos = store.loadPhotos();
            store.close();
        } catch (InterruptedException ignored) {}
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Code 3 tags the result as photos. photos stays null if the sleep was interrupted before
        // loading.
        this.callback.onPlacesLoaded(3, this.photos);
        this.callback = null;
        this.contextRef = null;
    }
}
