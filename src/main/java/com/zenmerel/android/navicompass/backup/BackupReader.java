/*
 * Restores one Place or one Photo from a zip archive of the kind BackupWriter produces.
 * importArchive unpacks every entry into temp files with extractEntries, picks the JSON temp file,
 * and parses it with readRecord, which reads the text through readText. It then inserts the record
 * through a RecordStore and stores the returned id with setPosition. For a Photo, copyPhotos first
 * copies the image temp files into the picture and thumbnail locations, and the record's file path
 * is replaced by the copied full-size path. Extraction, parsing and copy failures end in a null
 * result rather than an exception.
 */
package com.zenmerel.android.navicompass.backup;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.zenmerel.android.navicompass.data.DatabaseHelper;
import com.zenmerel.android.navicompass.data.Photo;
import com.zenmerel.android.navicompass.data.Place;
import com.zenmerel.android.navicompass.data.RecordStore;
import com.zenmerel.android.navicompass.helpers.AppState;
import com.zenmerel.android.navicompass.helpers.PhotoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackupReader {
    
    // ===========================================================
    // Public API
    // ===========================================================
    
    public static Object importArchive(Context ctx, Uri uri) {
        // Extracts the *.json and the *.jpeg files from the zip and creates temp files for you.
        ArrayList<File> unzipped = extractEntries(ctx, uri);
        // Null means extraction failed or an entry was rejected; an empty list means the archive
        // had no entries.
        if (unzipped == null || unzipped.isEmpty()) {
            return null;
        }
        Object record = null;
        
        // Extract the json which is needed to read the Place or the Photo data:
        File jsonFile = null;
        // Only the first name containing ".json" is used; extractEntries gives every JSON entry a
        // "database…json" temp name, so this matches JSON entries and never images.
        for (File file: unzipped) {
            if (file.getName().contains(".json")) {
                jsonFile = file;
                break;
            }
        }
        if (jsonFile == null) {
            return null;
        }
        
        // Initialize the record store:
        DatabaseHelper db = DatabaseHelper.getInstance(ctx);
        // Opened before parsing, so every return from here on has to close it.
        RecordStore store = new RecordStore(db, true);
        
        // Parse the record:
        record = readRecord(jsonFile);
        // The extracted json is no longer needed
        jsonFile.delete();
        if (record == null) {
            store.close();
            return null;
        }

        if (record instanceof Place) {
            Place place = (Place) record;
            // The id from the insert becomes the record's position; it is set on the returned
            // object after the store is closed.
            int position = store.insertPlaceGetId(place);
            store.close();
            place.setPosition(position);
            
        } else if (record instanceof Photo) {
            // Without this removal copyPhotos would meet the ".json" name, find no destination for
            // it and return null for the whole import.
            unzipped.remove(jsonFile);
            
            Photo photo = (Photo) record;
            // The file name is taken from the path stored in the JSON; the returned value is the
            // destination of the full-size photo.
            String filePath = copyPhotos(unzipped, photo.getFilePath());
            // Null when no full-size image was in the archive or a copy failed.
            if (filePath == null || filePath.isEmpty()) {
                store.close();
                return null;
            }
            photo.setFilePath(filePath);
            
            int position = store.insertPhotoGetId(photo);
            store.close();
            photo.setPosition(position);
            
        } else {
            store.close();
            return null; // not a compatible instance
        }
        return record;
    }
    
    // ===========================================================
    // Helper methods
    // ===========================================================
    
    private static ArrayList<File> extractEntries(Context ctx, Uri uri) {
        ArrayList<File> files = new ArrayList<File>();
        ZipInputStream zipInputStream = null;
        FileInputStream dataFileStream = null;
        FileOutputStream fileOutputStream = null;
        byte[] buffer = new byte[1024];
        int len;
        
        try {
            dataFileStream = (FileInputStream) ctx.getContentResolver().openInputStream(uri);
            zipInputStream = new ZipInputStream(new BufferedInputStream(dataFileStream));
            ZipEntry zipEntry = null;

            // Each entry must carry the exact marker string in its ZIP extra field; one missing or
            // different marker aborts the loop through the IOException caught below.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Check if the items from the zip were signed for this app:
                byte key[] = zipEntry.getExtra();
                if (key == null || key.length == 0) {
                    throw new IOException(""); // rejects the whole archive
                }
                String keyStr = new String(key, StandardCharsets.UTF_8);
                if (!keyStr.equals("000-2658-9662-6516-5")) {
                    throw new IOException(""); // rejects the whole archive
                }
                
                // Create temp files for all entries in the zip archive:
                String zipEntryName = zipEntry.getName();
                File tmpFile = null;
                
                // ".thumb_" is tested before ".jpeg" because thumbnail names also end in ".jpeg";
                // the temp name keeps the ".thumb_" prefix (".thumb_<random>.jpeg") so copyPhotos
                // can tell thumbnails from full-size photos.
                if (zipEntryName.contains(".json")) {
                    tmpFile = File.createTempFile("database", ".json");
                    files.add(tmpFile);
                } else if (zipEntryName.contains(".thumb_")) {
                    tmpFile = File.createTempFile(".thumb_", ".jpeg");
                    files.add(tmpFile);
                } else if (zipEntryName.contains(".jpeg")) {
                    tmpFile = File.createTempFile("photo", ".jpeg");
                    files.add(tmpFile);
                } else {
                    throw new IOException(""); // rejects the whole archive
                }
                
                // Write the content of the current file in the newly created tmpFile:
                fileOutputStream = new FileOutputStream(tmpFile);
                // -1 marks the end of the current entry only; getNextEntry then moves on to the
                // next one.
                while ((len = zipInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.close();
                zipInputStream.closeEntry();
            }            
            zipInputStream.close();
            
        } catch (IOException e) {
            // The partial list is discarded; the caller treats null as a failed import.
            return null;
            
        } finally {
            // Streams already closed in the try block are closed again here with errors ignored,
            // so an early exception still releases them.
            if (dataFileStream != null) {
                try { dataFileStream.close(); } catch (IOException e) { /* ignored */ }
            }
            if (fileOutputStream != null) {
                try { fileOutputStream.close(); } catch (IOException e) { /* ignored */ }
            }
            if (zipInputStream != null) {
                try { zipInputStream.close(); } catch (IOException e) { /* ignored */ }
            }
        }
        
        return files;
    }
    
    /**
     * Photo is tried first and accepted only with a non-null file path. Place is tried next,
     * rejected if the JSON text contains "mRouteData" anywhere, and needs a non-null name.
     * Anything else returns null.
     */
    public static Object readRecord(File file) {
        // Parse the contents from file to string:
        String jsonString = readText(file);
        
        // Parse the string to JSONObject:
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            
            Gson mapper = new Gson();

            // Check if is Photo:
            try {
                // The object is serialized back to text so Gson can map it onto the class.
                Photo photo = mapper.fromJson(jsonObject.toString(), Photo.class);
                if (photo.getFilePath() == null) {
                    throw new JsonSyntaxException("");
                }
                return photo;
                
            } catch (JsonSyntaxException e) { /* ignored */ }

            // Check if is Place:
            try {
                if (jsonObject.toString().contains("mRouteData")) {
                    throw new JsonSyntaxException("");
                }
                
                Place place = mapper.fromJson(jsonObject.toString(), Place.class);
                if (place.getName() == null) {
                    throw new JsonSyntaxException("");
                }
                return place;
                
            } catch (JsonSyntaxException e) { /* ignored */ }

            // Turns "no type matched" into the same null result as malformed JSON.
            throw new JSONException(""); // neither type matched
            
        } catch (JSONException e) {
            return null;
        }
    }
    
    /**
     * Copies each extracted image temp file to its destination and deletes the temp file,
     * returning the full-size destination path, or null if there was none or a name did not fit.
     */
    private static String copyPhotos(ArrayList<File> files, String pathFromJson) {
        String picturePath = null; // Destination path of the imported .jpeg photo
        // Keeps the text after the last "/": "/dir/IMG_1.jpeg" gives "IMG_1.jpeg"; with no slash
        // lastIndexOf is -1 and the whole string is kept.
        String photoName = pathFromJson.substring(pathFromJson.lastIndexOf("/") + 1);
        int len;
        byte[] buffer = new byte[1024];
        
        for (File file: files) {
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            
            String tempFileName = file.getName();
            String destinationFileName = null;
            
            // These tests rely on the temp names from extractEntries: ".thumb_…jpeg" for
            // thumbnails and "photo…jpeg" for full-size images.
            if (tempFileName.contains(".jpeg") && tempFileName.contains(".thumb_")) {
                // Thumbnail
                destinationFileName = PhotoUtils.getThumbnailDir() + ".thumb_" + photoName;

            } else if (tempFileName.contains(".jpeg")) {
                // Full-size photo
                destinationFileName = PhotoUtils.getPicturePath(photoName);
                picturePath = destinationFileName;
            }
            // A file that is neither kind ends the whole copy with null, leaving any later temp
            // files in place.
            if (destinationFileName == null || destinationFileName.isEmpty()) {
                return null;
            }
            
            // Check if we must import the pro or the lite version:
            if (AppState.state == 2 && destinationFileName.contains("free")) {
                destinationFileName = destinationFileName.replace("free", "pro");
            } else if (AppState.state == 1 && destinationFileName.contains("pro")) {
                destinationFileName = destinationFileName.replace("pro", "free");
            }

            // Create file components:
            try {
                fileInputStream  = new FileInputStream(file);
                File destinationFile = new File(destinationFileName);
                fileOutputStream = new FileOutputStream(destinationFile);

                // Copy tempFile to destination:
                while ((len = fileInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.flush();
            } catch (IOException e) {
                // A failed copy clears the result built so far.
                picturePath = null;
            } finally {
                if (fileInputStream != null) {
                    try { fileInputStream.close(); } catch (IOException e) { /* ignored */ }
                }
                if (fileOutputStream != null) {
                    try { fileOutputStream.close(); } catch (IOException e) { /* ignored */ }
                }
                // The extracted temp file has been copied to its place
                file.delete();
            }
        }
        return picturePath;
    }
    
    /**
     * Lines are joined without separators; JSON treats line breaks as whitespace, so the parsed
     * result is the same. Bytes are decoded with the platform default charset.
     */
    private static String readText(File file) {
        BufferedReader streamReader = null;
        FileInputStream dataFileStream = null;
        StringBuilder responseStrBuilder = new StringBuilder();

        try {
            dataFileStream = new FileInputStream(file);
            streamReader = new BufferedReader(new InputStreamReader(dataFileStream));
            
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                responseStrBuilder.append(inputStr);
            }

        } catch (Exception e) {
            // Any read failure yields null instead of partial text.
            return null;
            
        } finally {
            if (dataFileStream != null) {
                try { dataFileStream.close(); } catch (IOException e) { /* ignored */ }
            }
            if (streamReader != null) {
                try { streamReader.close(); } catch (IOException e) { /* ignored */ }
            }
        }
        
        return responseStrBuilder.toString(); 
    }
}
