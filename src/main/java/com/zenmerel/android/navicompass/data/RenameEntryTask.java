/*
 * Renames the photo record with the given id on a background thread, then reports result code 7
 * with the id and new name to the context, which must implement ResultListener.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public final class RenameEntryTask extends AsyncTask<Void, Void, Void> {
    
    private WeakReference<Context> contextRef;
    private ResultListener listener;
    private int id;
    private String name;
    
    public RenameEntryTask(Context context, int id, String name) {
        this.contextRef = new WeakReference<>(context);
        this.id = id;
        this.name = name;
        this.listener = (ResultListener)context;
    }
    
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // If this sleep is interrupted the rename is skipped and doInBackground just returns
            // null.
            Thread.sleep(800);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(contextRef.get());
            RecordStore recordStore = new RecordStore(dbHelper, true);
            recordStore.renamePhoto(id, name);
            recordStore.close();
        } catch(InterruptedException ex) {
            // Do nothing
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void param) {
        listener.onResult(7, id, name);
        // Clearing references after the callback keeps the finished task from retaining the
        // context.
        listener = null;
        contextRef = null;
    }
    
}
