/*
 * Packs one Place or one Photo into a temp zip archive that BackupReader.importArchive can read
 * back. The record is serialized with Gson, parsed into a JSONObject and written to a temp .json
 * file named after the record. It is then stored as a zip entry whose extra field holds the marker
 * string the reader requires. Place archives hold only the JSON; photo archives add the full-size
 * image and its thumbnail. JSON and I/O failures return null instead of throwing.
 */
package com.zenmerel.android.navicompass.backup;

import com.google.gson.Gson;

import com.zenmerel.android.navicompass.data.Photo;
import com.zenmerel.android.navicompass.data.Place;
import com.zenmerel.android.navicompass.helpers.PhotoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackupWriter {
    
    // ===========================================================
    // Public API
    // ===========================================================

    public static File exportPlace(Place place) {
        Gson mapper = new Gson();
        String strJson = mapper.toJson(place);
        
        try {
            // The Gson output goes through JSONObject, so the stored text is JSONObject's own
            // serialization of it.
            JSONObject jsonObject = new JSONObject(strJson);
            
            // The record name becomes the temp file prefix; createTempFile needs at least three
            // characters, so a name like "ab" throws and, through the catch in writeJsonFile,
            // yields null.
            File jsonFile = writeJsonFile(place.getName(), jsonObject.toString());
            
            // The archive itself is a temp file with the ".7zip" suffix, though its content is
            // plain zip.
            return zipFile(jsonFile, "place_");
            
        } catch (JSONException e) {
            return null;
        }
    }
    
    public static File exportPhoto(Photo photo) {
        Gson mapper = new Gson();
        String strJson = mapper.toJson(photo);
        
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            
            File jsonFile = writeJsonFile(photo.getName(), jsonObject.toString());
            
            String photoPath = photo.getFilePath();
            
            return zipWithThumbnail(jsonFile, photoPath);
            
        } catch (JSONException e) {
            return null;
        }
    }
    
    // ===========================================================
    // Helper methods
    // ===========================================================
    
    private static File writeJsonFile(String name, String json) {
        FileWriter fileWriter = null;
        File file = null;
        
        try {
            // A separator in the name fails the temp file on the device
            file = File.createTempFile(name.replace(File.separatorChar, '_'), ".json");
            
            // FileWriter encodes with the platform default charset.
            fileWriter = new FileWriter(file);
            fileWriter.write(json);
            fileWriter.flush();
            
        } catch (Exception e) {
            // A failed write returns null, and zipFile then fails on the null and returns null
            // too.
            file = null;
            
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (Exception e) { /* ignore */ }
            }
        }
        
        return file;
    }
    
    private static File zipFile(File file, String prefix) {
        File zipFile = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        ZipEntry zipEntry = null;
        byte[] buffer = new byte[1024];
        int len;
        
        try {
            fileInputStream = new FileInputStream(file);
            
            zipFile = File.createTempFile(prefix, ".7zip");
            fileOutputStream = new FileOutputStream(zipFile);
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            
            // The entry keeps the temp name, which contains ".json" as the reader requires.
            zipEntry = new ZipEntry(file.getName());
            // The marker must match the reader's comparison exactly; an entry without it makes the
            // reader reject the whole archive.
            zipEntry.setExtra("000-2658-9662-6516-5".getBytes(StandardCharsets.UTF_8));
            zipOutputStream.putNextEntry(zipEntry);

            while ((len = fileInputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, len);
            }
            zipOutputStream.closeEntry();
            zipOutputStream.flush();
            
        } catch (Exception e) {
            zipFile = null;
            
        } finally {
            if (fileInputStream != null) {
                try { fileInputStream.close(); } catch (IOException e) { /* ignored */ }
            }
            if (zipOutputStream != null) {
                try { zipOutputStream.close(); } catch (IOException e) { /* ignored */ }
            }
        }

        return zipFile;
    }

    
    /**
     * Writes the JSON entry first, then the photo and thumbnail; the reader identifies entries by
     * name, not by order.
     */
    private static File zipWithThumbnail(File jsonFile, String photoPath) {
        File zipFile = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zipOutputStream = null;
        ZipEntry zipEntry = null;
        byte[] buffer = new byte[1024];
        int len;
        
        try {
            fileInputStream = new FileInputStream(jsonFile);
            
            zipFile = File.createTempFile("photo_", ".7zip");
            fileOutputStream = new FileOutputStream(zipFile);
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            
            zipEntry = new ZipEntry(jsonFile.getName());
            zipEntry.setExtra("000-2658-9662-6516-5".getBytes(StandardCharsets.UTF_8));
            zipOutputStream.putNextEntry(zipEntry);

            while ((len = fileInputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, len);
            }
            zipOutputStream.closeEntry();
            
            // An IOException from here reaches the catch below, so a missing photo or thumbnail
            // makes the whole export null.
            addFileAndThumbnail(zipOutputStream, photoPath);
            
            zipOutputStream.flush();
            
        } catch (Exception e) {
            zipFile = null;
            
        } finally {
            if (fileInputStream != null) {
                try { fileInputStream.close(); } catch (IOException e) { /* ignored */ }
            }
            if (zipOutputStream != null) {
                try { zipOutputStream.close(); } catch (IOException e) { /* ignored */ }
            }
            if (fileOutputStream != null) {
                try { fileOutputStream.close(); } catch (IOException e) { /* ignored */ }
            }
        }

        return zipFile;
    }
    
    private static void addFileAndThumbnail(ZipOutputStream zipOutputStream, String filePath) throws IOException {
        ZipEntry zipEntry = null;
        FileInputStream fileInputStream = null;
        FileInputStream thumbInputStream = null;
        byte[] buffer = new byte[1024];
        int len;
        
        // The thumbnail is found by the rule the reader uses when restoring it: "/a/IMG_1.jpeg"
        // gives the thumbnail directory plus ".thumb_IMG_1.jpeg".
        String photoName = filePath.substring(filePath.lastIndexOf("/") + 1);
        String thumbPath = PhotoUtils.getThumbnailDir() + ".thumb_" + photoName;
        
        try {
            File file = new File(filePath);
            File thumbnail = new File(thumbPath);
            
            byte[] extraData = "000-2658-9662-6516-5".getBytes(StandardCharsets.UTF_8);
            
            fileInputStream = new FileInputStream(file);
            // Both files are opened before any entry is written, so a missing thumbnail fails
            // before the photo entry is added.
            thumbInputStream = new FileInputStream(thumbnail);
            
            // Add the original photo:
            zipEntry = new ZipEntry(file.getName());
            zipEntry.setExtra(extraData);
            zipOutputStream.putNextEntry(zipEntry);

            while ((len = fileInputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, len);
            }
            zipOutputStream.closeEntry();
            
            // Add the thumbnail:
            zipEntry = new ZipEntry(thumbnail.getName());
            zipEntry.setExtra(extraData);
            zipOutputStream.putNextEntry(zipEntry);
            
            while ((len = thumbInputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, len);
            }
            zipOutputStream.closeEntry();
        } finally {
            if (fileInputStream != null) {
                try { fileInputStream.close(); } catch (IOException e) { /* ignored */ }
            }
            if (thumbInputStream != null) {
                try { thumbInputStream.close(); } catch (IOException e) { /* ignored */ }
            }
        }
    }
}
