/*
 * Gives the app's SQLite tables small read and write methods for key–value settings, sensor
 * readings, greenhouses, their irrigation schedules and one owner. Every query goes through the
 * static database field. Cursor-returning methods leave the cursor open for the caller to close;
 * the key–value lookups close their own cursors with try-with-resources. Several writes report the
 * outcome as a status string, "ok" or the exception text, instead of throwing.
 */
package com.synevo.watergy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The helper and database are static: every instance shares the application's one helper, made by
 * the first constructor, and the database from the latest open(). Queries need some instance to
 * have called open() first.
 */
public class DatabaseHandler {

    private final String TAG = "databaseHandler";
    private static DatabaseHelper dbHelper;
    private static SQLiteDatabase database;
    private static Context application;

    public DatabaseHandler (Context context) {
        // The application context is compared by reference, so constructing from any activity of
        // the same process reuses the existing helper.
        if (dbHelper == null || application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            dbHelper = new DatabaseHelper(application);
        }
    }

    public void open () throws SQLException {
        // The first call creates the database file, or upgrades it, through DatabaseHelper; it
        // throws if the database cannot be opened.
        database = dbHelper.getWritableDatabase();
    }

    public void close () {
        // Closes the database that every instance shares, so queries fail until some instance
        // calls open() again.
        dbHelper.close();
    }

    public SQLiteDatabase getDatabase () {
        // Reopens before returning, so the caller always gets the database from the latest open.
        open();
        return  database;
    }


    public int getKeyId(String key) {
        String query = "SELECT id FROM keyValues WHERE key = ?";
        try (Cursor id = database.rawQuery(query, new String[] { String.valueOf(key) })) {
            // With no row, moveToFirst just returns false and getCount is 0, giving -1; with
            // several rows for the same key, the first one is used.
            id.moveToFirst();

            if (id.getCount() > 0) {
                return id.getInt(0);
            }else {
                return -1;
            }
        }
    }

    public String getValueOfKey(String key) {
        String query = "SELECT value FROM keyValues WHERE key = ?";
        try (Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(key) })) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                return cursor.getString(0);
            }else {
                return null;
            }
        }

    }

    public void insertKeyValue(String key, String value) {
        // Insert-or-update by key: an unknown key gets a new row, while a known key, say with id
        // 4, has its value replaced by UPDATE ... WHERE id = 4.
        int id = getKeyId(key);

        if (id == -1) {
            String query = "INSERT INTO keyValues (key, value) VALUES(?, ?) ";
            database.execSQL(query, new Object[] { key, value });

            Log.i(TAG, "key: " + key + " value: " + value + " inserted" );

        }else {
            String query = "UPDATE keyValues ";
                query+="SET  value = ? ";
                // The id comes from getKeyId as an int, so it is joined into the SQL text while
                // the value stays bound.
                query+="WHERE id = " + id;

            database.execSQL(query, new Object[] { value });

            Log.i(TAG, "key: " + key + " value: " + value + " updated" );
        }

    }

    public void insertSensorData(int parameter_id, int isFault, String value, String date, String time) {
        String query = "INSERT INTO sensorData (parameter_id, isFault, value, date, time) VALUES(" + parameter_id
                + ", " + isFault + " ,  ?, ?, ?)";

        database.execSQL(query, new Object[] { value, date, time });
        Log.i(TAG, "parameter id : " + parameter_id + " value: " + value + " inserted" );
    }

    public Cursor selectAllSensorsData() {

        // data_id is AUTOINCREMENT, so this order matches insertion order.
        String query = "SELECT * FROM sensorData ORDER BY data_id; ";
        Cursor cursor = database.rawQuery(query, null);

        return cursor;
    }

    public Cursor selectSelectedSensorData (int parameter_id) {

        String query = "SELECT * FROM sensorData WHERE parameter_id = " + parameter_id + " ORDER BY data_id; ";
        Cursor cursor = database.rawQuery(query, null);

        return cursor;
    }

    public Cursor selectSelectedSensorData () {

        // The overload with no argument returns only the rows marked isFault = 1.
        String query = "SELECT * FROM sensorData WHERE isFault = 1 ORDER BY data_id; ";
        Cursor cursor = database.rawQuery(query, null);

        return cursor;
    }

    public Cursor selectGreenHouseWithID(String id) {
        String query = "SELECT * FROM greenHouse WHERE greenHouse_id = ? ;";
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(id) });

        return cursor;
    }

    public void updateGreenHouse(String name, String space, String type, String Id, String newID) {
        ContentValues cv=new ContentValues();

        cv.put("name", name);
        cv.put("space", space);
        cv.put("type", type);
        // SQLite column names ignore case, so this writes greenHouse_id and can move the row to a
        // new key; rows matching the old Id get newID.
        cv.put("greenhouse_id",newID);

        database.update("greenHouse", cv, "greenHouse_id=?", new String[] { String.valueOf(Id) });
    }

    public String addNewOwner(String N_ID, String name, String fname, String phone) {
        try {
            // delete previous information
            database.delete("owner", null, null);

            ContentValues cv=new ContentValues();

            cv.put("owner_id", N_ID);
            cv.put("name", name);
            cv.put("fname",fname);
            cv.put("phone", phone);

            database.insert("owner", null, cv);

            return "ok";

        } catch (Exception e) {
            // Failures come back as the exception's text instead of being thrown, so callers must
            // compare the result with "ok".
            String message = e.toString();
            return message;
        }
    }

    public String addNewGreenHouse(String greenID, String name, String space, String type, String ownerName) {

        try {
            ContentValues cv=new ContentValues();

            cv.put("greenHouse_id", greenID);
            cv.put("name",name);
            cv.put("type", type);
            cv.put("space", space);
            cv.put("ownerName",  ownerName);

            database.insert("greenHouse", null, cv);

            return "ok";

        } catch (Exception e) {
            String message = e.toString();
            return message;
        }

    }

    /**
     * One schedule per greenhouse: insert when greenID has none, update its row when it has one.
     */
    public String addNewIrrigationSchedule(String greenID, String startDate, String startTime, String length, String repeat) {

        try {
            // FOR THE FIRST ADD WE NEED TO CHECK IF PREVIOUS RECORD EXIST OR NOT; IF IT EXIST ALSO IT SHOULD BE UPDATED.

            Cursor cursor = selectIrrigationWithId(greenID);
            // The existing rows for this greenhouse are counted, and the cursor is closed before
            // any insert or update.
            cursor.moveToFirst();

            int size = cursor.getCount();
            cursor.close();


            if (size == 0 ) {

                ContentValues cv=new ContentValues();

                cv.put("greenHouse_id",  greenID);
                cv.put("startDate", startDate);
                cv.put("irrigationLength", length);
                cv.put("startTime", startTime);
                cv.put("repeat",  repeat);

                database.insert("irrigationSchedule", null, cv);

                return "inserted. ok";
            }else if (size == 1) {

                updateIrrigationSchedule( greenID,  startDate,  startTime,  length,  repeat);
                return "updated. ok";

            }else {
                // greenHouse_id is the primary key of irrigationSchedule, so a count above 1
                // cannot come from that table's own rows; this branch returns "Error".
                return "Error";
            }

        } catch (Exception e) {
            String message = e.toString();
            return message;
        }

    }


    public Cursor selectIrrigationWithId(String id) {
        String query = "SELECT * FROM irrigationSchedule WHERE greenHouse_id = ? ;";
        Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(id) });

        return cursor;
    }

    public void updateIrrigationSchedule(String g_id, String startDate, String startTime, String length, String repeat) {
        ContentValues cv=new ContentValues();

        cv.put("startDate", startDate);
        cv.put("startTime", startTime);
        cv.put("irrigationLength", length);
        cv.put("repeat", repeat);

        // The key stays unchanged; only the four schedule fields of the matching row are replaced.
        database.update("irrigationSchedule", cv, "greenHouse_id=?", new String[] { String.valueOf(g_id) });
    }

    public void deleteGreenHouse (String ghID) {

        // Only the greenHouse table is touched; an unknown ghID deletes nothing and does not
        // throw.
        database.delete("greenHouse","greenHouse_id=?", new String[] { ghID });

    }

    /**
     * addNewOwner clears the table before it inserts, so this returns at most one row when that
     * method is the only writer.
     */
    public Cursor selectOwner () {

        String query = "SELECT * FROM owner ";
        Cursor cursor = database.rawQuery(query, null);

        return cursor;
    }


    public Cursor selectGreenHouse () {

        String query = "SELECT * FROM greenHouse; ";
        Cursor cursor = database.rawQuery(query, null);

        return cursor;
    }






}
