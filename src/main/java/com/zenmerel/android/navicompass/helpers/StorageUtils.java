/*
 * Finds the app's KML export and backup folders on external storage, creating each one when it is
 * missing, and asks the media scanner to index a single file. Both folders sit in a
 * navicompassfree folder at the storage root, not under Pictures where the photos are.
 */
package com.zenmerel.android.navicompass.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    public static void scanMediaFile(Context context, String filePath) {
        // The scan runs asynchronously with no MIME type and no completion callback. It is used
        // after deletions as well as writes, so the media index drops removed files too.
        MediaScannerConnection.scanFile(context, new String[]{new File(filePath).toString()}, null, null);
    }

    public static File getKmlExportDir() {
        File kmlExportedDir =
                new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/navicompassfree/kml-exported");
        // create directory if need
        if (!kmlExportedDir.exists()) {
            kmlExportedDir.mkdirs();
        }
        return kmlExportedDir;
    }

    public static File getBackupDir() {
        File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/navicompassfree/backup");
        // create directory if need
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
        return backupDir;
    }
}
