/*
 * Robolectric tests of DatabaseHandler's tables and of GETRequest against the test server set up
 * by ServerTestBase. The first test walks through key-values, greenhouses, owners, irrigation
 * schedules and sensor data. The second checks that handlers share one open SQLiteDatabase and
 * that onUpgrade empties it. The third sends a GET and compares the recorded request with the body
 * the callback received.
 */
package com.synevo.watergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synevo.watergy.database.DatabaseHandler;
import com.synevo.watergy.database.DatabaseHelper;
import com.synevo.watergy.utilities.GETRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreAndGetTest extends ServerTestBase {

    private static String first(Cursor cursor, String column) {
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex(column));
    }

    @Test
    public void databaseHandlerKeepsEachKindOfRecord() {
        DatabaseHandler db = database();
        // An absent key gives null, which Config.getToken turns into "".
        assertNull(db.getValueOfKey("token"));
        db.insertKeyValue("token", "Token a");
        // A second insert under the same key replaces the value and leaves a single row.
        db.insertKeyValue("token", "Token b");
        assertEquals("Token b", db.getValueOfKey("token"));
        assertEquals(1, db.getDatabase().rawQuery("SELECT * FROM keyValues", null).getCount());

        db.addNewGreenHouse("g1", "شمالی", "120", "رز", "Mohem Nist");
        // The fourth argument is the old id and the fifth the new one, so g1 disappears and g9
        // takes its data.
        db.updateGreenHouse("جنوبی", "90", "خیار", "g1", "g9");
        assertEquals(0, db.selectGreenHouseWithID("g1").getCount());
        assertEquals("جنوبی", first(db.selectGreenHouseWithID("g9"), "name"));
        db.deleteGreenHouse("g9");
        assertEquals(0, db.selectGreenHouse().getCount());

        db.addNewOwner("0499370899", "علی", "رضایی", "0912");
        // Only one owner is kept, and a second add replaces the first.
        db.addNewOwner("1000000001", "مریم", "احمدی", "0935");
        assertEquals(1, db.selectOwner().getCount());
        assertEquals("مریم", first(db.selectOwner(), "name"));

        // One schedule per greenhouse id: the second call for g1 updates the row and reports
        // "updated. ok".
        assertEquals("inserted. ok", db.addNewIrrigationSchedule("g1", "1405/9/3", "06:30", "45", "00000000"));
        assertEquals("updated. ok", db.addNewIrrigationSchedule("g1", "1405/9/4", "07:00", "30", "11000001"));
        assertEquals("1405/9/4", first(db.selectIrrigationWithId("g1"), "startDate"));

        // selectSelectedSensorData(1) matches the first number, giving 21.5 and 45; the
        // no-argument form returns the two rows whose second number is 1, with 90 first.
        db.insertSensorData(1, 0, "21.5", "1405/9/25", "10:00");
        db.insertSensorData(2, 1, "90", "1405/9/25", "10:00");
        db.insertSensorData(1, 1, "45", "1405/9/25", "10:05");
        assertEquals(3, db.selectAllSensorsData().getCount());
        Cursor temperature = db.selectSelectedSensorData(1);
        assertEquals(2, temperature.getCount());
        assertEquals("21.5", first(temperature, "value"));
        Cursor faults = db.selectSelectedSensorData();
        assertEquals(2, faults.getCount());
        assertEquals("90", first(faults, "value"));
    }

    @Test
    public void handlersShareOneDatabaseThatAnUpgradeMakesAnew() {
        DatabaseHandler db = database();
        db.addNewGreenHouse("g1", "شمالی", "120", "رز", "Mohem Nist");
        SQLiteDatabase open = db.getDatabase();
        // Two handlers return the very same SQLiteDatabase object.
        assertSame(open, database().getDatabase());

        // Upgrading from 1 to 2 on the open database leaves the tables empty but still usable.
        new DatabaseHelper(app).onUpgrade(open, 1, 2);
        assertEquals(0, db.selectGreenHouse().getCount());
        db.insertKeyValue("token", "Token a");
        assertEquals("Token a", db.getValueOfKey("token"));
    }

    @Test
    public void getRequestSendsItsQueryAndToken() throws Exception {
        // The Authorization header is expected to be "Token k1" once loggedIn has run.
        loggedIn();
        reply("[{\"fan\":\"1\"}]");
        // The future carries the body from OkHttp's callback thread to the test, and get waits at
        // most 10 seconds.
        CompletableFuture<String> body = new CompletableFuture<>();
        Callback callback = new Callback() {
            public void onFailure(Call call, java.io.IOException e) {
                body.completeExceptionally(e);
            }

            public void onResponse(Call call, Response response) throws java.io.IOException {
                body.complete(response.body().string());
            }
        };
        // LinkedHashMap keeps insertion order, so the query string has a fixed order.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("greenhouse_id", "g1");
        query.put("page", "2");
        new GETRequest("/api/actuators/", query, app, callback).send();
        RecordedRequest sent = request();
        assertEquals("GET", sent.getMethod());
        // The map entries are appended after the path in their insertion order.
        assertEquals("/api/actuators/?greenhouse_id=g1&page=2", sent.getPath());
        assertEquals("Token k1", sent.getHeader("Authorization"));
        assertEquals("[{\"fan\":\"1\"}]", body.get(10, TimeUnit.SECONDS));
    }
}
