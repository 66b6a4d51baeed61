/*
 * Holds one saved place's name, coordinates and timestamp and turns them into a multi-line text
 * summary. Gson-annotated fields use JSON keys prefixed with m; position, modification time and
 * the selection flag are transient, so Java serialization and Gson both leave them out and they
 * read back as 0 or false.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;

import com.zenmerel.android.navicompass.helpers.TimeUtils;
import com.zenmerel.android.navicompass.helpers.UnitFormatter;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsStore;

import java.io.Serializable;

public final class Place implements Serializable {

    private transient int position;

	@com.google.gson.annotations.SerializedName("mName")
    private String name;

	@com.google.gson.annotations.SerializedName("mLatitude")
    private Double latitude;

	@com.google.gson.annotations.SerializedName("mLongitude")
    private Double longitude;

	@com.google.gson.annotations.SerializedName("mAltitude")
    private Double altitude;

	@com.google.gson.annotations.SerializedName("mTimestamp")
    private long timestamp;

    private transient long timeMod;

    private transient boolean selected = false;
    
    public void setPosition(int position) {
        this.position = position;
    }

	public int getPosition() {
		return position;
	}

    public Double getLatitude() {
		return latitude;
	}

    public Double getLongitude() {
		return longitude;
	}

    public String getName() {
		return name;
	}

    public long getTimeMod() {
		return timeMod;
	}

	public long getTimestamp() {
		return timestamp;
	}

    public boolean isSelected() {
		return selected;
	}

    public void setName(String name) {
		this.name = name;
	}

    public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

    public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

    public Double getAltitude() {
		return altitude;
	}

    public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

    public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

    public void setTimeMod(long timeMod) {
		this.timeMod = timeMod;
	}

    public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}
	
	/**
	 * Output lines run Latitude, Longitude, Altitude, an Address line only for a non-blank lookup
	 * result, then date and time of day both formatted from timestamp; the string ends without a
	 * newline.
	 */
	public static String describe(Context context, Place place) {
		StringBuilder builder = new StringBuilder();
		// Index 0 is the latitude text, index 1 the longitude text.
		String[] coordinates = UnitFormatter.formatCoordinates(place.getLatitude(), place.getLongitude(),
				1);
        String address = LocationService.getAddressFromLocation(context,
                place.getLatitude(), place.getLongitude());
		builder.append("Latitude: ");
		builder.append(coordinates[0]);
		builder.append("\n");
		builder.append("Longitude: ");
		builder.append(coordinates[1]);
		builder.append("\n");
		builder.append("Altitude: ");
		// The unit choice reads the static imperialUnits flag each time describe runs, so changing
		// the setting changes later summaries.
		builder.append(UnitFormatter.formatAltitudeUnit(place.getAltitude(),
                SettingsStore.imperialUnits));
		builder.append("\n");
        if(address != null && address.trim().length() > 0) {
            builder.append("Address: ");
            builder.append(address);
            builder.append("\n");
        }
		builder.append(TimeUtils.formatDate(place.getTimestamp(), "dd/MM/yyyy"));
		builder.append("\n");
		builder.append(TimeUtils.formatTimestamp(place.getTimestamp(), "HH:mm:ss"));
		return builder.toString();
	}
    
}
