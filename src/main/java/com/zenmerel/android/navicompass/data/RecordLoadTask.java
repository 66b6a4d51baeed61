package com.zenmerel.android.navicompass.data;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenmerel.android.navicompass.backup.BackupReader;

import java.lang.ref.WeakReference;

/**
 * Imports new record archive in background.
 */

public final class RecordLoadTask extends AsyncTask<Void, Void, Object> {
    /**
     * The context must implement ItemCallback. The casts happen in the constructor.
     */
    private WeakReference<Context> contextRef;
    private ItemCallback callback;
    private Uri uri;
    public RecordLoadTask(Context context, Uri uri) {
        this.contextRef = new WeakReference<>(context);
        this.uri = uri;
        this.callback = (ItemCallback) context;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Thread.sleep(800);
            // Returns null if the context was already collected or the import failed, and
            // onItemReady(Object) then gets null.
            Object result = BackupReader.importArchive(this.contextRef.get(), this.uri);
            if (result == null) {
                return null;
            }
            if (result instanceof Place) {
                // These callbacks run on the background thread, unlike onItemReady(Object), so
                // listeners must not touch views here.
                this.callback.onItemReady((Place) result);
            } else if (result instanceof Photo) {
                this.callback.onItemReady((Photo) result);
            }
            return result;
        } catch (InterruptedException ignored) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        this.callback.onItemReady(result);
        this.callback = null;
        this.contextRef = null;
    }
}
