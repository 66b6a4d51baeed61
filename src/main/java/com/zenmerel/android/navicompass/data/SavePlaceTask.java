/*
 * Stores a new place built from a name and a location on a background thread, showing a busy
 * dialog from onPreExecute until onPostExecute reports result code 0 to the context, which must
 * implement SaveCallback, and dismisses it.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;

import java.lang.ref.WeakReference;

public final class SavePlaceTask extends AsyncTask<Void, Void, Void> {
	
	private android.support.v7.app.AlertDialog progressDialog;
	private WeakReference<Context> contextRef;
	private SaveCallback callback;
	private String placeName;
	private Location location;
	
	public SavePlaceTask(Context context, String placeName, Location location) {
		this.contextRef = new WeakReference<>(context);
		this.callback = (SaveCallback)context;
		this.placeName = placeName;
		this.location = location;
	}
	
	@Override
	protected Void doInBackground(Void... voids) {
		try {
			// An interrupted sleep skips the insert and doInBackground just returns null.
			Thread.sleep(800);
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(contextRef.get());
			RecordStore recordStore = new RecordStore(dbHelper, true);
			recordStore.insertPlace(RecordFactory.createPlace(placeName, location));
			dbHelper.close();
		} catch(InterruptedException ex) {
			// Do nothing
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = AppUtils.createBusyDialog(contextRef.get(),
				contextRef.get().getString(R.string.task_message_save_place));
		progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Void param) {
		callback.onSaveFinished(0);
		callback = null;
		// Dismissed after the callback, so the dialog stays up while the listener handles the
		// result.
		progressDialog.dismiss();
		contextRef = null;
	}
	
}
