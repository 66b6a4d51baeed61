/*
 * Rebuilds the photos, places, route points and routes tables in place through four independent
 * static methods, each taking an open database. Every method runs the same four statements: rename
 * the live table aside, create a fresh table under the original name, copy all rows across, then
 * drop the renamed copy. None of them opens a transaction, so what a failed step leaves behind
 * depends on how the caller wraps the call.
 */
package com.zenmerel.android.navicompass.data;

import android.database.sqlite.SQLiteDatabase;

// Each migration recreates a table with its current schema and copies the old rows over.
public final class DatabaseMigrations {
	
	public static void migratePhotos(SQLiteDatabase db) {
		// Renaming first frees the name table_photos for the new definition while the old rows
		// stay readable under the new name.
		db.execSQL("ALTER TABLE table_photos RENAME TO table_photos_old;");
		db.execSQL("CREATE TABLE table_photos ("
				+ "'id' INTEGER NOT NULL, 'name' TEXT NOT NULL, 'latitude' REAL NOT NULL, "
				+ "'longitude' REAL NOT NULL, 'altitude' REAL NOT NULL, "
				+ "'file_path' TEXT NOT NULL, 'timestamp' INTEGER NOT NULL, "
                + "'timemod' INTEGER NOT NULL, PRIMARY KEY ('id'));");
		// SELECT * copies by position, so the old table must have exactly these eight columns in
		// this order; a different count makes execSQL throw, the drop below never runs, and
		// table_photos_old remains beside an empty table_photos.
		db.execSQL("INSERT INTO table_photos SELECT * FROM table_photos_old;");
		db.execSQL("DROP TABLE table_photos_old;");
	}
	
	public static void migratePlaces(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE table_places RENAME TO table_places_old;");
		db.execSQL("CREATE TABLE table_places ("
				+ "'id' INTEGER NOT NULL, 'name' TEXT NOT NULL, 'latitude' REAL NOT NULL, "
				+ "'longitude' REAL NOT NULL, 'altitude' REAL NOT NULL, 'timestamp' INTEGER NOT NULL, "
                + "'timemod' INTEGER NOT NULL, PRIMARY KEY ('id'));");
		db.execSQL("INSERT INTO table_places SELECT * FROM table_places_old;");
		db.execSQL("DROP TABLE table_places_old;");
	}
    
    public static void migrateRoutePoints(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE table_route_points RENAME TO table_route_points_old;");
        db.execSQL("CREATE TABLE table_route_points ("
                + "`id` INTEGER UNIQUE, "
                + "`latitude` REAL NOT NULL, "
                + "`longitude` REAL NOT NULL, "
                + "`altitude` REAL NOT NULL, "
                + "`speed` REAL NOT NULL, "
                + "`timestamp` INTEGER NOT NULL, "
                + "`route_id` INTEGER NOT NULL, "
                + "PRIMARY KEY(`id`), "
                + "FOREIGN KEY(`route_id`) REFERENCES `table_routes`(`id`) "
                + "ON DELETE SET NULL);");
        // Rows copy position for position into id, latitude, longitude, altitude, speed,
        // timestamp, route_id, so the old table's columns must line up the same way.
        db.execSQL("INSERT INTO table_route_points SELECT * FROM table_route_points_old;");
        db.execSQL("DROP TABLE table_route_points_old;");
    }
    
    public static void migrateRoutes(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE table_routes RENAME TO table_routes_old;");
        db.execSQL("CREATE TABLE table_routes ("
                + "`id` INTEGER UNIQUE, "
                + "`name` TEXT NOT NULL, "
                + "`latitude` REAL NOT NULL,"
                + "`longitude` REAL NOT NULL,"
                + "`altitude` REAL NOT NULL, "
                + "`distance` REAL NOT NULL, "
                + "`start_time` INTEGER NOT NULL, "
                + "`end_time` INTEGER NOT NULL,"
                + "`timestamp` INTEGER NOT NULL,"
                + "`timemod` INTEGER NOT NULL, "
                + "PRIMARY KEY(`id`));");
        db.execSQL("INSERT INTO table_routes SELECT * FROM table_routes_old;");
        db.execSQL("DROP TABLE table_routes_old;");
    }
	
}
