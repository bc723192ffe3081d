/*
 * Stores event history, geocoded addresses and serialized car data for each user in a local SQLite
 * database. Every public method opens the database through a reference count, runs one insert,
 * delete or query, then closes it, so overlapping calls share one writable connection and only the
 * last close shuts it. Queries go through private fetch helpers that return a cursor already moved
 * to its first row. The public readers walk that cursor into holder objects and close it before
 * releasing the database. Car records are stored as marshalled Parcelable bytes and unmarshalled
 * on read.
 */
package com.pelritec.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelritec.core.android.helper.ParcelableHelper;
import com.pelritec.core.android.holder.AddressHolder;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.prilevel.androidtools.holder.DateTimeHolder;

import java.util.ArrayList;
import java.util.List;

public class MasterDBAdapter {

    private static final String DATABASE_NAME = "cipdata";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, where each step is
     * keyed on the old version.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String TABLE_EVENTS_HISTORY = "events_history";

    private static final String KEY_ID = "_id";
    private static final String KEY_CAR_ID = "car_id";
    private static final String KEY_EVENT = "event";
    private static final String KEY_TIME = "time";

    private static final String TABLE_EVENTS_HISTORY_CREATE =
            "create table "+ TABLE_EVENTS_HISTORY +" (" +
                    "_id integer primary key autoincrement, " +
                    KEY_CAR_ID + " integer not null, " +
                    KEY_EVENT + " integer not null, " +
                    KEY_TIME + " integer not null);";


    private static final String TABLE_ADDRESS = "address";

    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_ADDRESS = "address";

    /**
     * Addresses are keyed by the exact latitude and longitude pair, so a second insert for the
     * same point fails and insert returns -1.
     */
    private static final String TABLE_ADDRESS_CREATE =
            "create table "+ TABLE_ADDRESS +" (" +
                    KEY_LAT + " double not null, " +
                    KEY_LNG + " double not null, " +
                    KEY_ADDRESS + " text not null, " +
                    "PRIMARY KEY ("+ KEY_LAT +", "+ KEY_LNG +"));";


    private static final String TABLE_CARS = "cars";

    private static final String KEY_USERNAME = "username";
    private static final String KEY_DATA = "data";

    /**
     * One row per user and car id; data holds the whole CarDataHolder as Parcel bytes.
     */
    private static final String TABLE_CARS_CREATE =
            "create table "+ TABLE_CARS +" (" +
                    KEY_USERNAME + " text not null, " +
                    KEY_CAR_ID + " integer not null, " +
                    KEY_DATA + " blob not null, " +
                    "PRIMARY KEY ("+ KEY_USERNAME +", "+ KEY_CAR_ID +"));";

    private DatabaseHelper _dbHelper;
    private SQLiteDatabase _db;
    /**
     * Number of callers currently holding the database from open(); 0 means _db is closed or has
     * not been opened yet.
     */
    private int _openedCount = 0;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(TABLE_EVENTS_HISTORY_CREATE);
                db.execSQL(TABLE_ADDRESS_CREATE);
                db.execSQL(TABLE_CARS_CREATE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Steps apply cumulatively from the old version: upgrading from 1 creates address, then
         * cars, then empties cars, while upgrading from 3 only runs the delete and clears every
         * stored car.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(oldVersion < 2) {
                db.execSQL(TABLE_ADDRESS_CREATE);
            }

            if(oldVersion < 3) {
                db.execSQL(TABLE_CARS_CREATE);
            }

            if(oldVersion < 4) {
                db.delete(TABLE_CARS, null, null);
            }
        }
    }

    MasterDBAdapter(Context ctx) {
        _dbHelper = new DatabaseHelper(ctx);
    }

    /**
     * Only the first of overlapping opens calls getWritableDatabase, and later ones return the
     * same _db. Every open() needs exactly one matching close().
     */
    private synchronized SQLiteDatabase open() {
        _openedCount++;
        if(_openedCount == 1) {
            _db = _dbHelper.getWritableDatabase();
        }

        return _db;
    }

    /**
     * The last matching close() closes _db. Both methods are synchronized on this adapter, so the
     * count and the handle change together.
     */
    private synchronized void close() {
        _openedCount--;
        if(_openedCount == 0) {
            _db.close();
        }
    }

    /**
     * Deletes every row whose car id, event code and timestamp all equal the holder's, and reports
     * true when at least one row was removed.
     */
    public boolean deleteRecordEventHistory(EventHolder eventHolder) {
        int count = open().delete(TABLE_EVENTS_HISTORY, KEY_CAR_ID +" = "+ eventHolder.getCarId() +
                " and "+ KEY_EVENT +" = "+ eventHolder.getEvent() +
                " and "+ KEY_TIME +" = "+ eventHolder.getTime().getTimestamp(), null);
        close();

        return count > 0;
    }

    /**
     * Returns the new row id, or -1 if the insert fails; _id comes from SQLite autoincrement.
     */
    public long createRecordEventsHistory(EventHolder eventHolder) {
        ContentValues data = new ContentValues();
        data.put(KEY_CAR_ID, eventHolder.getCarId());
        data.put(KEY_EVENT, eventHolder.getEvent());
        data.put(KEY_TIME, eventHolder.getTime().getTimestamp());

        long id = open().insert(TABLE_EVENTS_HISTORY, null, data);
        close();

        return id;
    }

    /**
     * String.valueOf turns a null username into the text "null", so such a call removes rows
     * stored under that literal name.
     */
    public void deleteRecordCars(String username) {
        open().delete(TABLE_CARS, KEY_USERNAME +" = ?", new String[] {String.valueOf(username)});
        close();
    }

    public long createRecordCar(String username, CarDataHolder carDataHolder) {
        ContentValues data = new ContentValues();
        data.put(KEY_USERNAME, username);
        data.put(KEY_CAR_ID, carDataHolder.getId());
        // These Parcel bytes are what getCars and getCar later unmarshall with
        // CarDataHolder.CREATOR.
        ParcelableHelper parcelableHelper = new ParcelableHelper();
        data.put(KEY_DATA, parcelableHelper.marshall(carDataHolder));

        long id = open().insert(TABLE_CARS, null, data);
        close();

        return id;
    }

    /**
     * Selects only the distinct data blobs for the user, at most limit rows; limit is passed as
     * text to the LIMIT clause.
     */
    private Cursor fetchRecordCars(SQLiteDatabase db, String username, int limit) throws SQLException {
        Cursor cursor =
            db.query(true, TABLE_CARS, new String[] {KEY_DATA},
                KEY_USERNAME + "=?",
                new String[] {String.valueOf(username)}, null, null, null, String.valueOf(limit));

        if(cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Same as fetchRecordCars but narrowed by car id; the primary key makes this match at most one
     * row.
     */
    private Cursor fetchRecordCar(SQLiteDatabase db, String username, int carId) throws SQLException {
        Cursor cursor =
                db.query(true, TABLE_CARS, new String[] {KEY_DATA},
                        KEY_USERNAME + "=? and "+KEY_CAR_ID+"=" + carId,
                        new String[] {String.valueOf(username)}, null, null, null, null);

        if(cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Cache write paired with getAddress; the result is the SQLite row id, or -1 when the insert
     * fails.
     */
    public long createRecordAddress(AddressHolder addressHolder) {
        ContentValues data = new ContentValues();
        data.put(KEY_LAT, addressHolder.getLat());
        data.put(KEY_LNG, addressHolder.getLng());
        data.put(KEY_ADDRESS, addressHolder.getAddress());

        long id = open().insert(TABLE_ADDRESS, null, data);
        close();

        return id;
    }

    /**
     * Newest first, only events strictly after timeFrom. The page size is fixed at 50 from offset,
     * so offset 100 returns rows 101 to 150.
     */
    private Cursor fetchRecordsEventsHistory(SQLiteDatabase db, int carId, long timeFrom, int offset) throws SQLException {
        Cursor cursor =
            db.query(true, TABLE_EVENTS_HISTORY,
                new String[] {KEY_ID, KEY_CAR_ID, KEY_EVENT, KEY_TIME},
                KEY_CAR_ID+"=" + carId+
                    " and "+ KEY_TIME +">"+ timeFrom,
                null, null, null, KEY_TIME +" desc",
                    offset +",50");

        if(cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Matches on exact equality: the doubles are written into the SQL text in their Java string
     * form, so only a point stored with the same values is found.
     */
    private Cursor fetchRecordAddress(SQLiteDatabase db, double lat, double lng) throws SQLException {
        Cursor cursor =
            db.query(true, TABLE_ADDRESS,
                new String[] {KEY_LAT, KEY_LNG, KEY_ADDRESS},
                KEY_LAT +"="+ lat +" and "+ KEY_LNG +"="+ lng,
                null, null, null, null,null);

        if(cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Rebuilds each car from its blob in query order. Rows whose unmarshall gives null are left
     * out, so the list can be shorter than the rows read; no rows gives an empty list.
     */
    public List<CarDataHolder> getCars(String username, int limit) {
        List<CarDataHolder> list = new ArrayList<>();

        Cursor cursor = fetchRecordCars(open(), username, limit);
        cursor.moveToFirst();
        CarDataHolder carData;
        ParcelableHelper helper;
        while(!cursor.isAfterLast()) {
            helper = new ParcelableHelper();
            carData = helper.unmarshall(
                    cursor.getBlob(0), CarDataHolder.CREATOR);
            if (carData != null) {
                list.add(carData);
            }

            cursor.moveToNext();
        }
        cursor.close();
        close();

        return list;
    }

    /**
     * Returns null when no row matches both the user and the car id.
     */
    public CarDataHolder getCar(String username, int carId) {
        SQLiteDatabase db = open();
        Cursor cursor = fetchRecordCar(db, username, carId);
        CarDataHolder carData = null;
        if(cursor.moveToFirst()) {
            carData = new ParcelableHelper()
                    .unmarshall(cursor.getBlob(0), CarDataHolder.CREATOR);
        }
        cursor.close();
        close();

        return carData;
    }

    /**
     * Column indexes follow the projection in fetchRecordsEventsHistory: 1 is car id, 2 is event,
     * 3 is the timestamp stored by createRecordEventsHistory.
     */
    public List<EventHolder> getEventsHistory(int carId, long timeFrom, int offset) {
        List<EventHolder> eventsList = new ArrayList<>();

        Cursor cursor = fetchRecordsEventsHistory(open(), carId, timeFrom, offset);
        cursor.moveToFirst();
        EventHolder eventHolder;
        while(!cursor.isAfterLast()) {
            eventHolder = new EventHolder();
            eventHolder.setCarId(cursor.getInt(1));
            eventHolder.setEvent(cursor.getInt(2));
            eventHolder.setTime(new DateTimeHolder(cursor.getLong(3)));
            eventsList.add(eventHolder);

            cursor.moveToNext();
        }
        cursor.close();
        close();

        return eventsList;
    }

    /**
     * Always returns a holder. Its fields and empty flag are set only when a cached row exists;
     * otherwise it stays as newly constructed.
     */
    public AddressHolder getAddress(double lat, double lng) {
        AddressHolder addressHolder = new AddressHolder();

        Cursor cursor = fetchRecordAddress(open(), lat, lng);
        if(cursor.moveToFirst()) {
            addressHolder.setLat(cursor.getDouble(0));
            addressHolder.setLng(cursor.getDouble(1));
            addressHolder.setAddress(cursor.getString(2));
            addressHolder.setEmpty(false);
        }
        cursor.close();
        close();

        return addressHolder;
    }

}
