/*
 * Defines the database file name, version and schema for the app. SQLiteOpenHelper runs onCreate
 * the first time the file is opened, and onUpgrade when DB_VERSION is higher than the version
 * stored in the file. onCreate builds six tables in one pass, and onUpgrade drops the same six and
 * rebuilds them.
 */
package com.synevo.watergy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "greenhouse_app";
    /**
     * Raising this number makes the next open run onUpgrade, which discards all stored data.
     */
    private static final int DB_VERSION = 1;

    private static final String TAG = "databaseHelper class";

    public DatabaseHelper (Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate (SQLiteDatabase db) {

        db.execSQL("create table greenHouse (" + "greenHouse_id TEXT PRIMARY KEY NOT NULL, "
                + "name TEXT"
                + ", address TEXT"
                + ",space INTEGER"
                + ",ownerName TEXT "
                + ", type TEXT "
                + ");");

        // greenHouse_id is the primary key here, which allows at most one schedule per greenhouse.
        db.execSQL("create table irrigationSchedule (greenHouse_id TEXT PRIMARY KEY NOT NULL,"
                + " startDate TEXT, startTime TEXT "
                + ", irrigationLength TEXT"
                + ",repeat TEXT "
                + ");");


        db.execSQL("create table owner (owner_id TEXT PRIMARY KEY NOT NULL,"
                + "name TEXT"
                + ", fname TEXT"
                + ", phone TEXT "
                + ");");


        // data_id grows with each insert, so the handler's ORDER BY data_id returns readings in
        // insertion order.
        db.execSQL("create table sensorData (data_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "parameter_id INTEGER" +
                ", isFault INTEGER" +
                ", value TEXT" +
                ", date TEXT" +
                ", time TEXT" +
                " );");


        // FOR SAVING OTHERS DATA TYPES

        db.execSQL("create table keyValues (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,key TEXT, value TEXT);");
        // keyValues has no unique constraint on key; one row per key holds only while writes go
        // through insertKeyValue's lookup.
        db.execSQL("create table infos (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,title TEXT, description TEXT);");

        Log.i(TAG, "database has been created;");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are made anew, so an upgrade starts from an empty database.
        for (String table : new String[] {"greenHouse", "irrigationSchedule", "owner", "sensorData", "keyValues", "infos"})
            db.execSQL("DROP TABLE IF EXISTS " + table);
        // Runs after the drops, so the rebuilt schema matches a fresh install.
        onCreate(db);
    }


}
