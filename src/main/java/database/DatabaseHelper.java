/*
 * Owns the SQLite file heart_rate.db. Every read goes through query, which maps rows back to
 * MeasurementRecord using the same column-to-field pairing that insert writes. Reads return either
 * all records newest first or a time range in a chosen order. Each public method opens the
 * database, does one operation and closes it again.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.MeasurementRecord;

/**
 * The saved measurements: table "bpm", where mood and status hold the two chosen option texts,
 * label the confidence (or the manual label) and cat the time in milliseconds.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Version 1; raising it runs onUpgrade.
        super(context, "heart_rate.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bpm(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mood TEXT, " +
                "status TEXT, " +
                "bpm INTEGER, " +
                "label TEXT, " +
                "cat INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated: any version change recreates an empty table, and every saved
        // measurement is lost.
        db.execSQL("DROP TABLE IF EXISTS bpm");
        onCreate(db);
    }

    public void insert(MeasurementRecord record) {
        ContentValues values = new ContentValues();
        values.put("mood", record.getTrend());
        values.put("status", record.getLevel());
        values.put("bpm", record.getBpm());
        values.put("label", record.getNote());
        // The record's own timestamp is ignored; cat is always the insertion time.
        values.put("cat", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        db.insert("bpm", null, values);
        db.close();
    }

    public List<MeasurementRecord> getAllRecords() {
        // Newest first, with date labels, since timeLabels is false.
        return query(null, null, "cat DESC", false);
    }

    /**
     * Records with cat from "from" to "to", ordered by cat ("ASC" or "DESC"); timeLabels makes
     * each record's label the time of day instead of the date.
     */
    public List<MeasurementRecord> getRecordsBetween(long from, long to, String order, boolean timeLabels) {
        // BETWEEN includes both ends, so a record at a day's last second counts. Any order other
        // than DESC in any case, null included, gives ASC, and only one of the two fixed words
        // reaches the SQL.
        return query("cat BETWEEN ? AND ?", new String[]{String.valueOf(from), String.valueOf(to)},
                "cat " + ("DESC".equalsIgnoreCase(order) ? "DESC" : "ASC"), timeLabels);
    }

    public void deleteRecord(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // An id with no row deletes nothing and raises no error.
        db.delete("bpm", "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    private List<MeasurementRecord> query(String selection, String[] args, String orderBy, boolean timeLabels) {
        List<MeasurementRecord> records = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("bpm", null, selection, args, null, null, orderBy);
        // The finally closes the cursor and the database even when getColumnIndexOrThrow throws
        // for a missing column.
        try {
            while (cursor.moveToNext()) {
                MeasurementRecord record = new MeasurementRecord();
                record.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                // mood was written from getTrend and is read back into the primary value that
                // getTrend returns, so the three texts survive a save and load unchanged.
                record.setPrimaryValue(cursor.getString(cursor.getColumnIndexOrThrow("mood")));
                record.setSecondaryValue(cursor.getString(cursor.getColumnIndexOrThrow("status")));
                record.setBpm(cursor.getInt(cursor.getColumnIndexOrThrow("bpm")));
                record.setConfidence(cursor.getString(cursor.getColumnIndexOrThrow("label")));
                record.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("cat")));
                // Every record of one query gets the same label mode.
                record.setTimeLabels(timeLabels);
                records.add(record);
            }
        } finally {
            cursor.close();
            db.close();
        }
        return records;
    }
}
