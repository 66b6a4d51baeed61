package com.zenmerel.android.navicompass.data;

import android.location.Location;

import com.zenmerel.android.navicompass.helpers.TimeUtils;

/**
 * RecordFactory creates appropriate records from the given data.
 */

public final class RecordFactory {
    /**
     * Using the Location and the given name creates new place filled with the according values.
     * @param name name of the place
     * @return New Place.
     * @param location Location
     */
    public static Place createPlace(String name, Location location) {
        // The place takes its name directly, while photos derive their name from a file path.
        Place place = new Place();
        place.setName(name);
        place.setLatitude(location.getLatitude());
        place.setLongitude(location.getLongitude());
        place.setAltitude(location.getAltitude());
        // One timestamp serves as both creation and modification time, so a new record starts out
        // unmodified.
        long timestamp = TimeUtils.now();
        place.setTimestamp(timestamp);
        place.setTimeMod(timestamp);
        return place;
    }

    /**
     * Using the Location and the photo file path creates new photo filled with the according values.
     * @param path file path of the photo
     * @return New Photo.
     * @param location Location
     */
    public static Photo createPhoto(String path, Location location) {
        Photo photoItem = new Photo();
        // Takes the text between the last slash and ".jpeg". Example: "/a/b/IMG_1.jpeg" gives
        // "IMG_1". A path without ".jpeg" makes substring throw.
        photoItem.setName(path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".jpeg")));
        photoItem.setLatitude(location.getLatitude());
        photoItem.setLongitude(location.getLongitude());
        photoItem.setAltitude(location.getAltitude());
        photoItem.setFilePath(path);
        long timestamp = TimeUtils.now();
        photoItem.setTimestamp(timestamp);
        photoItem.setTimeMod(timestamp);
        return photoItem;
    }
}
