/*
 * Runs a background update that renames the place record with the given id to the given name, then
 * reports result code 6 with that id and name to the context, which must implement ResultListener.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public final class DeleteEntryTask extends AsyncTask<Void, Void, Void> {
    
    private WeakReference<Context> contextRef;
    private ResultListener listener;
    private int id;
    private String name;
    
    public DeleteEntryTask(Context context, int id, String name) {
        this.contextRef = new WeakReference<>(context);
        this.id = id;
        this.name = name;
        // The cast throws ClassCastException at construction if the context does not implement
        // ResultListener.
        this.listener = (ResultListener)context;
    }
    
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // An interrupted sleep skips the database update entirely.
            Thread.sleep(800);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(contextRef.get());
            RecordStore recordStore = new RecordStore(dbHelper, true);
            recordStore.renamePlace(id, name);
            recordStore.close();
        } catch(InterruptedException ex) {
            // Do nothing
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void param) {
        listener.onResult(6, id, name);
        listener = null;
        contextRef = null;
    }
    
}
