package com.zenmerel.android.navicompass.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmerel.android.navicompass.helpers.TimeUtils;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * RecordStore manages the records by using the helper DatabaseHelper for simple reading/writing processes.
 */

public final class RecordStore {
    /**
     * Predefined SQL statements
     */
    private static final String INSERT_PLACE        = "INSERT INTO %s VALUES(%s, '%s', %f, %f, %f, %d, %d);";
    /**
     * Positional values must follow the table's column order: id, name, lat, lon, alt, path,
     * timestamp, timemod.
     */
    private static final String INSERT_PHOTO        = "INSERT INTO %s VALUES(%s, '%s', %f, %f, %f, '%s', %d, %d);";
    private static final String DELETE_PLACE        = "DELETE FROM %s WHERE id = %d;";
    private static final String DELETE_PHOTO        = "DELETE FROM %s WHERE id = %d;";
    private static final String UPDATE_PLACE        = "UPDATE %s SET name = '%s', timemod = %d WHERE id = %d;";
    private static final String UPDATE_PHOTO        = "UPDATE %s SET name = '%s', timemod = %d WHERE id = %d;";
    private static final String SELECT_PHOTOS       = "SELECT * FROM %s ORDER BY timestamp ASC;";
    private static final String SELECT_PLACES       = "SELECT * FROM %s ORDER BY timestamp ASC;";
    private static final String SELECT_LAST_ID      = "SELECT last_insert_rowid()";
    /**
     * The real database
     */
    private SQLiteDatabase database;

    /**
     * Create a new RecordStore from the DatabaseHelper and readable/writable permissions.
     * @param helper DatabaseHelper
     * @param writable Boolean
     */
    public RecordStore(DatabaseHelper helper, boolean writable) {
        if (writable) {
            this.database = helper.getWritableDatabase();
        } else {
            this.database = helper.getReadableDatabase();
        }
    }

    /**
     * Doubles single quotes so that a value can be placed inside a quoted SQL string literal.
     * @param value String
     * @return String
     */
    private static String escapeQuotes(String value) {
        // Needed because names are formatted straight into SQL text. Null passes through and ends
        // up as the text 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Close active database instance.
     */
    public void close() {
        if (this.database != null) {
            this.database.close();
        }
    }

    /**
     * Load last saved photos from database to RAM
     * @return LinkedHashMap<Integer, Photo>
     */
    public LinkedHashMap<Integer, Photo> loadPhotos() {
        // Locale.US keeps %f using a dot as the decimal mark, which SQL needs; a comma would break
        // the statement.
        String sql = String.format(Locale.US, SELECT_PHOTOS, "table_photos");
        Cursor cursor = this.database.rawQuery(sql, null);
        LinkedHashMap<Integer, Photo> photos = new LinkedHashMap<>();
        // An empty table returns an empty map. Map keys are row ids, and insertion order follows
        // the timestamp ascending order of the query.
        if (cursor.moveToFirst()) {
            do {
                Photo photo = new Photo();
                // Column indexes assume the schema order of table_photos. A schema change means
                // updating these indexes.
                photo.setPosition(cursor.getInt(0));
                photo.setName(cursor.getString(1));
                photo.setLatitude(cursor.getDouble(2));
                photo.setLongitude(cursor.getDouble(3));
                photo.setAltitude(cursor.getDouble(4));
                photo.setFilePath(cursor.getString(5));
                photo.setTimestamp(cursor.getLong(6));
                photo.setTimeMod(cursor.getLong(7));
                photos.put(photo.getPosition(), photo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return photos;
    }

    /**
     * Load last saved places from database to RAM
     * @return LinkedHashMap<Integer, Place>
     */
    public LinkedHashMap<Integer, Place> loadPlaces() {
        String sql = String.format(Locale.US, SELECT_PLACES, "table_places");
        Cursor cursor = this.database.rawQuery(sql, null);
        LinkedHashMap<Integer, Place> placeItems = new LinkedHashMap<>();

        if (cursor.moveToFirst()) {
            do {
                Place place = new Place();
                place.setPosition(cursor.getInt(0));
                place.setName(cursor.getString(1));
                place.setLatitude(cursor.getDouble(2));
                place.setLongitude(cursor.getDouble(3));
                place.setAltitude(cursor.getDouble(4));
                place.setTimestamp(cursor.getLong(5));
                place.setTimeMod(cursor.getLong(6));
                placeItems.put(place.getPosition(), place);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return placeItems;
    }

    /**
     * Inserting a Place record to the database.
     * @param place Place
     */
    public void insertPlace(Place place) {
        // Passing null for the first %s writes the literal null, so SQLite assigns the row id
        // itself.
        String sql = String.format(Locale.US, INSERT_PLACE,
                "table_places",
                null,
                escapeQuotes(place.getName()),
                place.getLatitude(),
                place.getLongitude(),
                place.getAltitude(),
                place.getTimestamp(),
                place.getTimeMod());
        this.database.execSQL(sql);
    }

    /**
     * Inserting a Photo record to the database.
     * @param photo Photo
     */
    public void insertPhoto(Photo photo) {
        String sql = String.format(Locale.US, INSERT_PHOTO,
                "table_photos",
                null,
                escapeQuotes(photo.getName()),
                photo.getLatitude(),
                photo.getLongitude(),
                photo.getAltitude(),
                escapeQuotes(photo.getFilePath()),
                photo.getTimestamp(),
                photo.getTimeMod());
        this.database.execSQL(sql);
    }

    /**
     * Deleting a Photo record from the database by specified id.
     * @param id int
     */
    public void deletePhoto(int id) {
        String sql = String.format(Locale.US, DELETE_PHOTO,
                "table_photos",
                id);
        this.database.execSQL(sql);
    }

    /**
     * Renaming a Photo record by specified id.
     * @param id int
     * @param name String
     */
    public void renamePhoto(int id, String name) {
        long ms = TimeUtils.now();
        String sql = String.format(Locale.US, UPDATE_PHOTO,
                "table_photos",
                escapeQuotes(name),
                ms,
                id);
        this.database.execSQL(sql);
    }

    /**
     * Deleting a Place record from the database by specified id.
     * @param id int
     */
    public void deletePlace(int id) {
        String sql = String.format(Locale.US, DELETE_PLACE,
                "table_places",
                id);
        this.database.execSQL(sql);
    }

    /**
     * Renaming a Place record by specified id.
     * @param id int
     * @param name String
     */
    public void renamePlace(int id, String name) {
        long ms = TimeUtils.now();
        String sql = String.format(Locale.US, UPDATE_PLACE,
                "table_places",
                escapeQuotes(name),
                ms,
                id);
        this.database.execSQL(sql);
    }

    /**
     * Insert Place record and return the generated row id.
     * @param place Place
     * @return int
     */
    public int insertPlaceGetId(Place place) {
        // Unlike insertPlace, this sets timemod to now, so the stored value differs from the
        // place's original timestamp.
        place.setTimeMod(TimeUtils.now());
        String sql = String.format(Locale.US, INSERT_PLACE,
                "table_places",
                null,
                escapeQuotes(place.getName()),
                place.getLatitude(),
                place.getLongitude(),
                place.getAltitude(),
                place.getTimestamp(),
                place.getTimeMod());
        this.database.execSQL(sql);
        // Get the last inserted id
        Cursor cursor = this.database.rawQuery(SELECT_LAST_ID, null);
        cursor.moveToFirst();
        // Row ids are 64-bit in SQLite. getInt narrows them to int.
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * Insert Photo record and return the generated row id.
     * @param photo Photo
     * @return int
     */
    public int insertPhotoGetId(Photo photo) {
        photo.setTimeMod(TimeUtils.now());
        String sql = String.format(Locale.US, INSERT_PHOTO,
                "table_photos",
                null,
                escapeQuotes(photo.getName()),
                photo.getLatitude(),
                photo.getLongitude(),
                photo.getAltitude(),
                escapeQuotes(photo.getFilePath()),
                photo.getTimestamp(),
                photo.getTimeMod());
        this.database.execSQL(sql);
        // Get the last inserted id
        Cursor cursor = this.database.rawQuery(SELECT_LAST_ID, null);
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }
}
