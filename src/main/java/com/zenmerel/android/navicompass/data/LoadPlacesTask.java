/*
 * Loads all saved places on a background thread and hands them, with result code 1, to the
 * context, which must implement PlacesLoadedListener.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public final class LoadPlacesTask extends AsyncTask<Void, Void, Void> {
    
    private WeakReference<Context> contextRef;
    private PlacesLoadedListener listener;
    /**
     * Insertion-ordered map filled by loadPlaces; it stays null if the sleep is interrupted, so
     * the listener may receive null.
     */
    private LinkedHashMap<Integer, Place> places;
    
    public LoadPlacesTask(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.listener = (PlacesLoadedListener)context;
    }
    
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Thread.sleep(800);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(contextRef.get());
            RecordStore recordStore = new RecordStore(dbHelper, false);
            places = recordStore.loadPlaces();
            recordStore.close();
        } catch(InterruptedException ex) {
            // Do nothing
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void param) {
        listener.onPlacesLoaded(1, places);
        // Dropping both references after delivery stops the finished task from holding the
        // context.
        listener = null;
        contextRef = null;
    }
    
}
