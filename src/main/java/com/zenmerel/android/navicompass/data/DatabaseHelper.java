/*
 * Provides one shared SQLite helper for the app's database. The first time it is built, it copies
 * a prebuilt database file from the assets if none exists on disk. Later opens hand version
 * upgrades to schema migrations. Callers get it through getInstance and open readable or writable
 * handles from it.
 */
package com.zenmerel.android.navicompass.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app database, copies the bundled database from the assets if none exists yet and migrates it on upgrade.
 */

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance and then reused for every later caller.
     */
    private static DatabaseHelper instance;
    /**
     * Absolute path of the database file, computed in the constructor before initDatabase needs
     * it.
     */
    private static String databasePath;
    private AssetManager assets;
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "navicompass_database";

    /**
     * Passes on the application context, so the shared instance does not hold on to the Activity
     * that first asked for it.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (DatabaseHelper.instance == null) {
            DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext());
        }
        return DatabaseHelper.instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.assets = context.getAssets();
        File databaseFile = context.getDatabasePath(DATABASE_NAME);
        databasePath = databaseFile.getAbsolutePath();

        // The copy happens here, before any database handle is opened. The first
        // getReadableDatabase or getWritableDatabase call then opens the copied file and compares
        // its stored version with DATABASE_VERSION.
        initDatabase();
    }

    private void initDatabase() {
        // A file that already exists is never overwritten. If the copy fails with an IOException,
        // the exception is swallowed and construction still succeeds.
        if (!databaseExists()) {
            try {
                copyFromAssets();
            } catch (IOException ignored) {}
        }
    }

    private void copyFromAssets() throws IOException {
        // The databases folder does not exist yet on a fresh install of older systems.
        new File(databasePath).getParentFile().mkdirs();
        InputStream databaseInput = assets.open(DATABASE_NAME);
        FileOutputStream databaseOutput = new FileOutputStream(databasePath);
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read returns 0 or -1.
        while ((length = databaseInput.read(buffer)) > 0) {
            databaseOutput.write(buffer, 0, length);
        }
        databaseOutput.flush();
        databaseOutput.close();
        databaseInput.close();
    }

    private boolean databaseExists() {
        return new File(databasePath).exists();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The choice depends on newVersion, not oldVersion, so every upgrade that targets version
        // 2 runs all four migrations in this order.
        switch (newVersion) {
            case 1:
                break;
            case 2:
                DatabaseMigrations.migratePlaces(db);
                DatabaseMigrations.migratePhotos(db);
                DatabaseMigrations.migrateRoutes(db);
                DatabaseMigrations.migrateRoutePoints(db);
                break;
        }
    }

    /**
     * Keeps everything up to and including the last '/': "/a/databases/navicompass_database" gives
     * "/a/databases/".
     */
    public String getDatabaseDirectory() {
        String dbPath = databasePath;
        return dbPath.substring(0, dbPath.lastIndexOf("/") + 1);
    }
}
