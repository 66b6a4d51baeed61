/*
 * Holds one saved photo's name, coordinates, file path and timestamp, and formats them into a
 * multi-line text summary. Fields with a Gson SerializedName annotation map to JSON keys prefixed
 * with m, while the transient fields (list position, modification time, selection flag) are
 * skipped by Java serialization and by Gson's default handling, so they come back as 0 or false
 * after deserialization.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;

import com.zenmerel.android.navicompass.helpers.TimeUtils;
import com.zenmerel.android.navicompass.helpers.UnitFormatter;
import com.zenmerel.android.navicompass.services.LocationService;
import com.zenmerel.android.navicompass.settings.SettingsStore;

import java.io.Serializable;

public final class Photo implements Serializable {

	private transient int position;

	@com.google.gson.annotations.SerializedName("mName")
    private String name;

	@com.google.gson.annotations.SerializedName("mLatitude")
    private Double latitude;

	@com.google.gson.annotations.SerializedName("mLongitude")
    private Double longitude;

	@com.google.gson.annotations.SerializedName("mAltitude")
    private Double altitude;

	@com.google.gson.annotations.SerializedName("mFilePath")
    private String filePath;

	@com.google.gson.annotations.SerializedName("mTimestamp")
    private long timestamp;

    private transient long timeMod;

	private transient boolean selected = false;

	public void setPosition(int position) {
		this.position = position;
	}

    public void setName(String name) {
        this.name = name;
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

	public Double getAltitude() {
		return altitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTimeMod(long timeMod) {
		this.timeMod = timeMod;
	}

	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	/**
	 * Builds Latitude, Longitude and Altitude lines, an optional Address line, then the date and
	 * the time of day from the same timestamp, with no newline after the time.
	 */
	public static String describe(Context context, Photo photo) {
		StringBuilder builder = new StringBuilder();
		// Element 0 holds the formatted latitude and element 1 the longitude, matching the lines
		// appended below.
		String[] coordinates = UnitFormatter.formatCoordinates(photo.getLatitude(), photo.getLongitude(),
				1);
		String address = LocationService.getAddressFromLocation(context,
				photo.getLatitude(), photo.getLongitude());
		builder.append("Latitude: ");
		builder.append(coordinates[0]);
		builder.append("\n");
		builder.append("Longitude: ");
		builder.append(coordinates[1]);
		builder.append("\n");
		builder.append("Altitude: ");
		// Altitude units follow the static imperialUnits setting as read at call time.
		builder.append(UnitFormatter.formatAltitudeUnit(photo.getAltitude(), SettingsStore.imperialUnits));
		builder.append("\n");
		// The Address line appears only when the lookup returns a non-null string with
		// non-whitespace content.
		if(address != null && address.trim().length() > 0) {
			builder.append("Address: ");
			builder.append(address);
			builder.append("\n");
		}
		builder.append(TimeUtils.formatDate(photo.getTimestamp(), "dd/MM/yyyy"));
		builder.append("\n");
		builder.append(TimeUtils.formatTimestamp(photo.getTimestamp(), "HH:mm:ss"));
		return builder.toString();
	}
}
