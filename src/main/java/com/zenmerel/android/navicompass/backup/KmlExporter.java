package com.zenmerel.android.navicompass.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.zenmerel.android.navicompass.data.Photo;
import com.zenmerel.android.navicompass.data.Place;
import com.zenmerel.android.navicompass.free.R;
import com.zenmerel.android.navicompass.helpers.StorageUtils;
import com.zenmerel.android.navicompass.helpers.TimeUtils;
import com.zenmerel.android.navicompass.helpers.UnitFormatter;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlSerializer;

public final class KmlExporter {

    ///////////////////////////////////////////////////////////////////////////
    // Async KML exporter. Callback receives the result and the exported item type
    ///////////////////////////////////////////////////////////////////////////

    public interface ExportListener {
        /**
         * mode is 0 for a Place and 1 for a Photo; it stays -1 when the parameter was neither.
         */
        void onExportFinished(boolean success, int mode);
    }

    /**
     * Exports one Place or Photo passed as the first parameter; further parameters are ignored.
     */
    public static final class ExportTask extends AsyncTask<Object, Void, Boolean> {
        private ExportListener listener;
        private WeakReference<Context> contextRef;
        private int mode = -1;

        public ExportTask(Context c) {
            this.contextRef = new WeakReference<>(c);
            // The context must implement ExportListener or this cast throws ClassCastException;
            // the listener is held strongly while the context itself is only weakly referenced.
            this.listener = (ExportListener) c;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                // Fixed 800 ms delay before every export, even when the work itself is fast.
                Thread.sleep(800);
                Object item = params[0];
                if (item instanceof Place) {
                    mode = 0;
                    // If the context has been collected, contextRef.get() returns null and the export fails
                    // inside the exporter on the first context call.
                    return KmlExporter.exportPlace(this.contextRef.get(), (Place)item);
                }
                if (item instanceof Photo) {
                    mode = 1;
                    return KmlExporter.exportPhoto(this.contextRef.get(), (Photo)item);
                }
            }
            catch (InterruptedException ex) {}
            // Reached for any parameter that is neither a Place nor a Photo, or when the delay is
            // interrupted; the export is then reported as failed.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            this.listener.onExportFinished(success, this.mode);
            // Dropping the listener after the single callback releases the strong reference to the
            // context.
            this.listener = null;
        }
    }

    /**
     * Builds a one-placemark KML document for the place in memory, writes it to a temp file and
     * zips it; returns false on any formatting or IO failure.
     */
    public static boolean exportPlace(Context c, Place place) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String label = place.getName();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "kml");

            // attach kml namespaces
            serializer.attribute(null, "xmlns", "http://www.opengis.net/kml/2.2");
            serializer.attribute(null, "xmlns:gx", "http://www.google.com/kml/ext/2.2");

            // document element
            serializer.startTag(null, "Document");

                // pin icon style
                serializer.startTag(null, "Style");
                serializer.attribute(null, "id", "icon");
                    serializer.startTag(null, "IconStyle");
                        serializer.startTag(null, "Icon");
                            serializer.startTag(null, "href");
                            serializer.text(c.getString(R.string.kml_url_marker_place_icon));
                            serializer.endTag(null, "href");
                        serializer.endTag(null, "Icon");
                    serializer.endTag(null, "IconStyle");
                serializer.endTag(null, "Style");

                // destination data element
                serializer.startTag(null, "Placemark");
                    // destination name
                    serializer.startTag(null, "name");
                    serializer.text(label);
                    serializer.endTag(null, "name");

                    // description compound element <Coordinates, Altitude, Address (?), Date, Time>
                    serializer.startTag(null, "description");
                        String[] loc = UnitFormatter.formatCoordinates(place.getLatitude(), place.getLongitude(), 1);
                        if (loc == null || loc.length < 2) {
                            // Returning here leaves the serializer half written; nothing is saved.
                            return false;
                        }
                        serializer.text("Latitude: " + loc[0] + "\n");
                        serializer.text("Longitude: " + loc[1] + "\n");
                        // altitude
                        serializer.text("Altitude: " +
                                UnitFormatter.formatAltitudeUnit(place.getAltitude(),
                                        SettingsStore.imperialUnits) + "\n");
                        // reverse geocoding address
                        String address = LocationService.getAddressFromLocation(c,
                                place.getLatitude(),
                                place.getLongitude());

                        if (address != null && !address.isEmpty()) {
                            serializer.text("Address: " + address + "\n");
                        }
                        // Date
                        serializer.text(TimeUtils.formatDate(place.getTimestamp(), "dd/MM/yyyy") + "\n");
                        // Time
                        serializer.text(TimeUtils.formatTimestamp(place.getTimestamp(), "HH:mm:ss") + "\n");
                    serializer.endTag(null, "description");

                    // flags to show/hide the info window on screen
                    serializer.startTag(null, "gx:balloonVisibility");
                    // 0 keeps the info balloon hidden when the file is opened.
                    serializer.text(String.valueOf(0));
                    serializer.endTag(null, "gx:balloonVisibility");

                    // assign the pin icon for this element
                    serializer.startTag(null, "styleUrl");
                    serializer.text("#icon");
                    serializer.endTag(null, "styleUrl");

                    // point element with the data elements <coordinates>
                    serializer.startTag(null, "Point");

                        serializer.startTag(null, "coordinates");
                        // KML orders coordinates as longitude, latitude, altitude; Locale.US
                        // forces '.' as the decimal separator, e.g. "23.319941,42.697708,0".
                        // Altitude is always written as 0 here even though the description
                        // includes the real one.
                        serializer.text(String.format(Locale.US, "%f,%f,0",
                                place.getLongitude(), place.getLatitude()));
                        serializer.endTag(null, "coordinates");

                    serializer.endTag(null, "Point");
                    // end of data tag
                serializer.endTag(null, "Placemark");

            // end of document tag
            serializer.endTag(null, "Document");
            // end of kml tag
            serializer.endTag(null, "kml");

            serializer.endDocument();

            String xml = writer.toString();

            // write single destination to file and zip it
            final File f = writeTempKml(xml, "place_");

            // The zip is written under the export directory as "place_" plus the place name, with
            // characters that file names cannot hold replaced by '_', plus ".7zip". The content is
            // a plain zip archive regardless of the extension.
            return f != null && zipKmlFile(c, f, StorageUtils.getKmlExportDir() + "/place_"
                    + place.getName().replaceAll("[\\\\/:*?\"<>|]", "_") + ".7zip");
        }
        catch (IOException ex) {
            return false;
        }
    }

    /**
     * Same layout as exportPlace but for a Photo, with the photo icon and "photo_" file names.
     */
    public static boolean exportPhoto(Context c, Photo photo) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String label = photo.getName();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "kml");

            // attach kml namespaces
            serializer.attribute(null, "xmlns", "http://www.opengis.net/kml/2.2");
            serializer.attribute(null, "xmlns:gx", "http://www.google.com/kml/ext/2.2");

            // document element
            serializer.startTag(null, "Document");

                // pin icon style
                serializer.startTag(null, "Style");
                serializer.attribute(null, "id", "icon");
                serializer.startTag(null, "IconStyle");
                serializer.startTag(null, "Icon");
                serializer.startTag(null, "href");
                serializer.text(c.getString(R.string.kml_url_marker_photo_icon_n));
                serializer.endTag(null, "href");
                serializer.endTag(null, "Icon");
                serializer.endTag(null, "IconStyle");
                serializer.endTag(null, "Style");

                // destination data element
                serializer.startTag(null, "Placemark");
                    // destination name
                    serializer.startTag(null, "name");
                    serializer.text(label);
                    serializer.endTag(null, "name");

                    // description compound element <Coordinates, Altitude, Address (?), Date, Time>
                    serializer.startTag(null, "description");
                        String[] loc = UnitFormatter.formatCoordinates(photo.getLatitude(), photo.getLongitude(), 1);
                        if (loc == null || loc.length < 2) {
                            return false;
                        }
                        serializer.text("Latitude: " + loc[0] + "\n");
                        serializer.text("Longitude: " + loc[1] + "\n");
                        // altitude
                        serializer.text("Altitude: " +
                                UnitFormatter.formatAltitudeUnit(photo.getAltitude(),
                                        SettingsStore.imperialUnits) + "\n");
                        // reverse geocoding address
                        String address = LocationService.getAddressFromLocation(c,
                                photo.getLatitude(),
                                photo.getLongitude());

                        if (address != null && !address.isEmpty()) {
                            serializer.text("Address: " + address + "\n");
                        }
                        // Date
                        serializer.text(TimeUtils.formatDate(photo.getTimestamp(), "dd/MM/yyyy") + "\n");
                        // Time
                        serializer.text(TimeUtils.formatTimestamp(photo.getTimestamp(), "HH:mm:ss") + "\n");
                    serializer.endTag(null, "description");

                    // flags to show/hide the info window on screen
                    serializer.startTag(null, "gx:balloonVisibility");
                    serializer.text(String.valueOf(0));
                    serializer.endTag(null, "gx:balloonVisibility");

                    // assign the pin icon for this element
                    serializer.startTag(null, "styleUrl");
                    serializer.text("#icon");
                    serializer.endTag(null, "styleUrl");

                    // point element with the data elements <coordinates>
                    serializer.startTag(null, "Point");

                    serializer.startTag(null, "coordinates");
                    serializer.text(String.format(Locale.US, "%f,%f,0",
                            photo.getLongitude(), photo.getLatitude()));
                    serializer.endTag(null, "coordinates");

                    serializer.endTag(null, "Point");
                    // end of data tag
                serializer.endTag(null, "Placemark");

            // end of document tag
            serializer.endTag(null, "Document");
            // end of kml tag
            serializer.endTag(null, "kml");

            serializer.endDocument();

            String xml = writer.toString();

            // write single destination to file and zip it
            final File f = writeTempKml(xml, "photo_");

            // Same name rule as for places: "photo_" plus the photo name plus ".7zip".
            return f != null && zipKmlFile(c, f, StorageUtils.getKmlExportDir() + "/photo_"
                    + photo.getName().replaceAll("[\\\\/:*?\"<>|]", "_") + ".7zip");
        }
        catch (IOException ex) {
            return false;
        }
    }

    /**
     * Returns the written temp file, or null on any failure; the prefix must be at least three
     * characters for File.createTempFile.
     */
    private static File writeTempKml(String xml, String prefix) {

        FileWriter fw = null;

        try {
            File path = new File(StorageUtils.getKmlExportDir().getAbsolutePath());

            if (!path.exists()) {
                // Only the last path component is created; a missing parent makes mkdir fail
                // silently, which later surfaces as a failed zip write.
                path.mkdir();
            }

            // The temp file goes to the system temp directory, not the export directory created
            // above, and it is never deleted after zipping.
            final File f = File.createTempFile(prefix, ".kml");

            fw = new FileWriter(f);
            fw.write(xml);
            fw.flush();

            return f;
        }
        catch (Exception ex) {
            return null;
        }
        finally {
            try {
                if (fw != null) {
                    fw.flush();
                    fw.close();
                    fw = null;
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Zips the single file f into zip_path as one entry named after the temp file; returns true
     * only if every step succeeded.
     */
    private static boolean zipKmlFile(Context c, File f, String zip_path) {
        byte[] buffer = new byte[1024];
        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        ZipEntry ze;
        int read = 0;

        try {
            // create file input stream
            fis = new FileInputStream(f);
            // create zip file output stream
            File zipFile = new File(zip_path);
            fos = new FileOutputStream(zipFile);
            // create zip stream
            zos = new ZipOutputStream(fos);
            // create a zip entry in the stream
            ze = new ZipEntry(f.getName());
            // mark the entry with a fixed identifier
            ze.setExtra("000-2658-9662-6516-5".getBytes(StandardCharsets.UTF_8));
            // commit the entry
            zos.putNextEntry(ze);

            // read all bytes from the temp KML file and write them to the zip stream
            while ((read = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, read);
            }

            // close the zip entry, then the zip stream, which writes the archive's directory
            zos.closeEntry();
            zos.flush();
            zos.close();

            // Makes the new archive visible to media scanning so it shows up to other apps.
            StorageUtils.scanMediaFile(c, zip_path);
            // mission completed
            return true;
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            // clear up
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException ex) {}
            try {
                if (zos != null) {
                    // Closing the zip stream also closes the underlying file stream, so fos needs
                    // no separate close; a second close does nothing.
                    zos.close();
                }
            }
            catch (IOException ex) {}
        }
    }
}
