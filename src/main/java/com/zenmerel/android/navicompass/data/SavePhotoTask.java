/*
 * Saves a captured photo while a busy dialog is shown: onPreExecute opens the dialog, the
 * background step writes the location into the picture's EXIF data, registers the file with the
 * media scanner, makes a thumbnail and inserts a database record, and onPostExecute reports result
 * code 2 to the context, which must implement SaveCallback, then dismisses the dialog.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.AppUtils;
import com.zenmerel.android.navicompass.helpers.PhotoUtils;
import com.zenmerel.android.navicompass.helpers.StorageUtils;

import java.lang.ref.WeakReference;

public final class SavePhotoTask extends AsyncTask<Void, Void, Void> {
	
	private android.support.v7.app.AlertDialog progressDialog;
	private WeakReference<Context> contextRef;
	private SaveCallback callback;
	private String filePath;
	private Location location;
	
	public SavePhotoTask(Context context, String filePath, Location location) {
		this.contextRef = new WeakReference<>(context);
		this.callback = (SaveCallback)context;
		this.filePath = filePath;
		this.location = location;
	}
	
	@Override
	protected Void doInBackground(Void... voids) {
		try {
			Thread.sleep(800);
			// The destination path derived from filePath is used for EXIF, scanning and the
			// record, while the thumbnail is made from the original filePath.
			String destFilePath = PhotoUtils.getPicturePath(filePath);
			// The EXIF data and the database record both use the location passed in.
			PhotoUtils.writeLocationExif(destFilePath, location);
			StorageUtils.scanMediaFile(contextRef.get(), destFilePath);
            PhotoUtils.createThumbnail(contextRef.get(), filePath);
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(contextRef.get());
			RecordStore recordStore = new RecordStore(dbHelper, true);
			recordStore.insertPhoto(RecordFactory.createPhoto(destFilePath, location));
			recordStore.close();
		} catch(InterruptedException ex) {
			// Do nothing
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts.
		progressDialog = AppUtils.createBusyDialog(contextRef.get(),
				contextRef.get().getString(R.string.task_message_save_photo));
		progressDialog.show();
	}
	
	@Override
	protected void onPostExecute(Void param) {
		callback.onSaveFinished(2);
		callback = null;
		progressDialog.dismiss();
		contextRef = null;
	}
	
}
