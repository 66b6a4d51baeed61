/*
 * Turns raw values in meters, meters per second, degrees and microtesla into display strings,
 * always with US number formatting so the decimal mark is a point. Unit codes are ints: for
 * distance, 0 is km, 2 is mile, 3 is yard and anything else is m. formatDistanceAuto stores its
 * chosen code (using 1 for m) in SettingsStore.distanceUnit, so calling it changes shared state.
 * Durations are delegated to TimeUtils, and roundTo feeds the EXIF tagging in PhotoUtils.
 */
package com.zenmerel.android.navicompass.helpers;

import android.location.Location;

import com.zenmerel.android.navicompass.settings.SettingsStore;

import java.text.DecimalFormat;
import java.util.Locale;

public final class UnitFormatter {

    public static String formatBearing(float bearing, String bearingCode) {
        // The bearing is rounded to whole degrees, so 45.6 with code "NE" gives "46° NE".
        return String.format(Locale.US, "%.0f° %s", bearing, bearingCode);
    }

    public static String formatMagneticField(float magField) {
        return String.format(Locale.US, "%.0f \u00b5T", magField);
    }

    public static String formatAltitude(double altitude, int unit) {
        if (unit == 0) {
            return String.format(Locale.US, "%.0f m", altitude);
        } else {
            // Converts with 3.2808399 feet per meter; unit 0 gives meters and every other value
            // gives feet.
            return String.format(Locale.US, "%.0f feet", altitude * 3.2808399);
        }
    }

    public static String formatSpeed(float speed, int unit) {
        if (unit == 0) {
            // Input is in m/s: ×3.6 gives km/h and ×2.23693629 gives mph, so 10 m/s shows as 36.0
            // km/h or 22.4 mph. Any unit other than 0 and 2 shows whole m/s.
            return String.format(Locale.US, "%.1f km/h", speed * 3.6F);
        } else if (unit == 2) {
            return String.format(Locale.US, "%.1f mph", (float) (speed * 2.23693629));
        } else {
            return String.format(Locale.US, "%.0f m/s", speed);
        }
    }

    /**
     * Gives the same output as formatAltitude, but picks the unit with a boolean instead of a
     * code.
     */
    public static String formatAltitudeUnit(double altitude, boolean imperialUnits) {
        if (imperialUnits) {
            return String.format(Locale.US, "%.0f feet", altitude * 3.2808399);
        } else {
            return String.format(Locale.US, "%.0f m", altitude);
        }
    }

    public static double roundTo(double value, int fractionDigits) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(fractionDigits);
        decimalFormat.setMinimumFractionDigits(fractionDigits);
        decimalFormat.setGroupingUsed(false);
        // define separator as point always
        String formatted = decimalFormat.format(value);
        if (formatted.contains(",")) {
            formatted = formatted.replace(",", ".");
        }
        return Double.parseDouble(formatted);
    }

    public static String[] formatCoordinates(double latitude, double longitude, int coordFormat) {
        String[] coordinates = new String[2];
        StringBuilder stringBuilder = new StringBuilder();
        if (coordFormat == 0) {
            // format latitude
            String[] coord = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS).split(":");
            stringBuilder.append(coord[0]).append("\u00B0 ").append(coord[1]).append("' ");
            // The seconds part may use the locale's decimal comma, so it is normalized to a point
            // before parsing.
            coord[2] = coord[2].replace(",", ".");
            float seconds = Float.parseFloat(coord[2]);
            stringBuilder.append(String.format(Locale.US, "%.3f", seconds)).append("\"");
            if (latitude < 0) {
                stringBuilder.append("  S");
            } else {
                stringBuilder.append("  N");
            }
            coordinates[0] = stringBuilder.toString();
            // format longitude
            stringBuilder = new StringBuilder();
            coord = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS).split(":");
            stringBuilder.append(coord[0]).append("\u00B0 ").append(coord[1]).append("' ");
            coord[2] = coord[2].replace(",", ".");
            seconds = Float.parseFloat(coord[2]);
            stringBuilder.append(String.format(Locale.US, "%.3f", seconds)).append("\"");
            if (longitude < 0) {
                stringBuilder.append("  W");
            } else {
                stringBuilder.append("  E");
            }
            coordinates[1] = stringBuilder.toString();
        } else {
            // format latitude DD.dddd
            stringBuilder.append(String.format(Locale.US, "%.6f", Math.abs(latitude)));
            if (latitude < 0) {
                stringBuilder.append("  S");
            } else {
                stringBuilder.append("  N");
            }
            coordinates[0] = stringBuilder.toString();
            // format longitude DD.dddd
            stringBuilder = new StringBuilder();
            stringBuilder.append(String.format(Locale.US, "%.6f", Math.abs(longitude)));
            if (longitude < 0) {
                stringBuilder.append("  W");
            } else {
                stringBuilder.append("  E");
            }
            coordinates[1] = stringBuilder.toString();
        }
        return coordinates;
    }

    /**
     * Unit 0 is km, 3 is yard, 2 is mile (1609.344 m), and anything else is m.
     */
    public static String formatDistance(float distance, int unit) {
        if (unit == 0) {
            return String.format(Locale.US, "%.1f km", distance / 1000);
        } else if (unit == 3) {
            return String.format(Locale.US, "%.0f yard", distance * 1.09361F);
        } else if (unit == 2) {
            return String.format(Locale.US, "%.1f mile", distance / 1609.344F);
        } else {
            return String.format(Locale.US, "%.0f m", distance);
        }
    }

    // Picks metric or imperial unit by distance and stores the chosen unit
    public static String formatDistanceAuto(float distance) {
        // Metric output switches to km at 1000 m, and imperial output switches to miles at
        // 1609.344 m. For example, 1500 m in imperial units shows as 1640 yard.
        if (!SettingsStore.imperialUnits) {
            if (distance >= 1000) {
                SettingsStore.distanceUnit = 0;
                return String.format(Locale.US, "%.1f km", distance / 1000);
            } else {
                SettingsStore.distanceUnit = 1;
                return String.format(Locale.US, "%.0f m", distance);
            }
        } else {
            if (distance >= 1609.344F) {
                SettingsStore.distanceUnit = 2;
                return String.format(Locale.US, "%.1f mile", distance / 1609.344F);
            } else {
                SettingsStore.distanceUnit = 3;
                return String.format(Locale.US, "%.0f yard", distance * 1.09361F);
            }
        }
    }

    /**
     * A start of 0 means not started; format 1 shows a placeholder with seconds and other formats
     * show one without.
     */
    public static String formatDuration(long startMillis, long endMillis, int timeFormat) {
        // timeFormat only chooses the zero placeholder shown when startMillis is 0; a started
        // duration is formatted with SettingsStore.durationFormat instead.
        if (timeFormat == 1) {
            if (startMillis == 0) {
                return "00:00:00";
            } else {
                return TimeUtils.formatElapsed(startMillis, endMillis, SettingsStore.durationFormat);
            }
        } else {
            if (startMillis == 0) {
                return "00:00";
            } else {
                return TimeUtils.formatElapsed(startMillis, endMillis, SettingsStore.durationFormat);
            }
        }
    }
}
