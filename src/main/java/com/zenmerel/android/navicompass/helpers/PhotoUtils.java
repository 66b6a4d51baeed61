/*
 * Manages the app's photos in a folder under the shared Pictures directory. It starts the camera
 * to save a new photo, tags a photo with GPS data in its EXIF header, builds a rotated square
 * thumbnail in a hidden subfolder, and deletes a photo together with its thumbnail. A thumbnail is
 * named ".thumb_" plus the photo's file name, and createThumbnail and deletePhoto both rely on
 * that pairing. After a file is written or deleted, the media scanner is told so that galleries
 * see the change.
 */
package com.zenmerel.android.navicompass.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import androidx.exifinterface.media.ExifInterface;

import com.zenmerel.android.navicompass.data.Photo;
import com.zenmerel.android.navicompass.free.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class PhotoUtils {

    @SuppressLint("RestrictedApi")
    public static void writeLocationExif(String filePath, Location location) {
        File file = new File(filePath);
        try {
            ExifInterface exif;
            exif = new ExifInterface(file.getAbsolutePath());
            // Latitude, longitude and altitude are rounded to six decimals through roundTo before
            // tagging; for example, 52.12345678 becomes 52.123457.
            double lat = UnitFormatter.roundTo(location.getLatitude(), 6);
            double lon = UnitFormatter.roundTo(location.getLongitude(), 6);
            double alt = UnitFormatter.roundTo(location.getAltitude(), 6);
            // The stored date is the clock at tagging time, not the time the photo was taken.
            long time = TimeUtils.now();
            exif.setLatLong(lat, lon);
            exif.setAltitude(alt);
            exif.setDateTime(time);
            // saveAttributes rewrites the file's header; an IOException from opening or saving
            // leaves the file untagged and is not reported.
            exif.saveAttributes();
        } catch (IOException e) {
            // do nothing
        }
    }

    private static Uri getFileUri(String fileName) {
        // Used only below Android 7.0 (API 24); getPicturePath also creates the photo folder when
        // it is missing.
        return Uri.fromFile(new File(getPicturePath(fileName)));
    }

    private static float getExifRotation(final String photoFilePath) {
        float rotation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(new File(photoFilePath).getAbsolutePath());
        } catch (IOException e) {
            // A photo that cannot be opened is not rotated
            return rotation;
        }
        // A missing tag reads as normal, and mirrored or transposed values match no case below, so
        // the rotation stays 0 for them.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // EXIF orientation 3, 6 and 8 are turns of 180, 90 and 270 degrees
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }
        return rotation;
    }

    public static void createThumbnail(Context context, String fileName) {
        // The thumbnail edge is 304 pixels.
        int size = 304;
        String photoFilePath = getPicturePath(fileName);
        // create bitmap and resize it
        Bitmap bitmap = BitmapFactory.decodeFile(photoFilePath);
        // A missing or unreadable photo gets no thumbnail
        if (bitmap == null) {
            return;
        }
        // extractThumbnail scales and crops to the center; a 4000×3000 photo is scaled to about
        // 405×304 and then cut to 304×304.
        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(bitmap, size, size);
        // rotate resized bitmap
        float rotation = getExifRotation(photoFilePath);
        Bitmap rotatedBitmap = rotateBitmap(thumbImage, rotation);

        // create thumbnail directory if need
        String thumbFolder = getThumbnailDir();
        File thumbFolderFile = new File(thumbFolder);
        if (!thumbFolderFile.exists()) {
            if (!thumbFolderFile.mkdirs()) {
                return;
            }
        }
        // create thumbnail file and fill with image
        File thumbFile = new File(thumbFolder, ".thumb_" + fileName);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(thumbFile);
            // Saved as JPEG at quality 70.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
            fileOutputStream.flush();
            // The scanner is told only after the write and flush succeed.
            StorageUtils.scanMediaFile(context, thumbFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            // do nothing
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Both thumbnail bitmaps are recycled on every path past the folder check, whether or
            // not the write succeeded.
            thumbImage.recycle();
            rotatedBitmap.recycle();
            System.gc();
        }
    }

    public static String getPicturePath(String fileName) {
        // Each call creates the folder when it is missing and then joins the given file name onto
        // it.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                                                                "/navicompassfree";
        // create NaviCompass photo directory if need
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir + "/" + fileName;
    }

    public static String getThumbnailDir() {
        // The returned path ends with a slash, so callers can append a file name directly, as
        // deletePhoto does.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                                                "/navicompassfree/.thumbnails/";
        // create NaviCompass thumbnail directory if need
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String takePhoto(Context context) {
        // The name uses the current time down to the second (day, month, two-digit year, then
        // hours, minutes, seconds). It is returned even when no camera app handles the intent.
        String fileName = "photo_" + TimeUtils.formatNow("ddMMyy_HHmmss") + ".jpeg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(getPicturePath(fileName));
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), file);
        } else {
            uri = getFileUri(fileName);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The camera starts only if some app resolves the capture intent; its result reaches the
        // activity with request code 0.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            ((Activity)context).startActivityForResult(intent, 0);
        }
        return fileName;
    }

    private static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering smooths the turned image; a 90 or 270 degree turn swaps width and height.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static void deletePhoto(Context context, Photo photo) {
        // Real photo file deleting
        String photoFilePath = photo.getFilePath();
        // The part after the last slash is the photo's file name, which is used to build the
        // thumbnail's path.
        String fileName = photoFilePath.substring(photoFilePath.lastIndexOf("/") + 1);
        File photoFile = new File(photoFilePath);
        // A file that does not exist is skipped. The scanner is told only when a deletion
        // succeeds.
        if (photoFile.exists()) {
            if (photoFile.delete()) {
                StorageUtils.scanMediaFile(context, photoFilePath);
            }
        }
        // Thumbnail deleting
        String thumbFilePath = getThumbnailDir() + ".thumb_" + fileName;
        File thumbnailFile = new File(thumbFilePath);
        if (thumbnailFile.exists()) {
            if (thumbnailFile.delete()) {
                StorageUtils.scanMediaFile(context, thumbFilePath);
            }
        }
    }
}
