/*
 * Stores reminders in an SQLite table and converts rows to and from Reminder objects. The helper
 * creates the table on first open, and the constructor keeps one writable connection that every
 * method uses until close. Callers key rows by reminder_id, not by the autoincrement id column:
 * saveReminder updates an existing row with that reminder_id or inserts a new one, and
 * deleteReminder removes rows by it.
 */
package app.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ReminderDatabase {

    private SQLiteDatabase db;
    private final Context appContext;

    public ReminderDatabase(Context context) {
        this.appContext = context.getApplicationContext();
        ReminderDbHelper dbHelper = new  ReminderDbHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the connection only while it is open, so a second call does nothing.
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public void deleteReminder(int reminderId) {
        // Removes every row that has this reminder_id; an unknown id deletes nothing.
        db.delete("reminders", "reminder_id = ?", new String[]{String.valueOf(reminderId)});
    }

    public ArrayList<Reminder> getAllReminders() {
        ArrayList<Reminder> reminderList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM reminders", null);
            // moveToFirst returns false for an empty table, and the method then returns an empty
            // list rather than null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int reminderId = cursor.getInt(cursor.getColumnIndexOrThrow("reminder_id"));
                    String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
                    String time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
                    String daysName = cursor.getString(cursor.getColumnIndexOrThrow("days_name"));
                    // saveReminder stores is_on as 1 or 0; any value other than 1 reads as
                    // disabled.
                    boolean isEnabled = cursor.getInt(cursor.getColumnIndexOrThrow("is_on")) == 1;

                    reminderList.add(new Reminder(reminderId, category, time, daysName, isEnabled));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reminderList;
    }

    public void saveReminder(Reminder reminder) {
        ContentValues values = new ContentValues();
        values.put("reminder_id", reminder.getReminderId());
        values.put("category", reminder.getCategory());
        values.put("time", reminder.getTime());
        values.put("days_name", reminder.getDaysName());
        values.put("is_on", reminder.isEnabled() ? 1 : 0);

        // Looks up the reminder_id first, so saving the same reminder again updates its row
        // instead of adding a second one.
        Cursor cursor = db.rawQuery("SELECT * FROM reminders WHERE reminder_id = ?", new String[]{String.valueOf(reminder.getReminderId())});
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                db.insert("reminders", null, values);
            } else {
                db.update("reminders", values, "reminder_id = ?", new String[]{String.valueOf(reminder.getReminderId())});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static class ReminderDbHelper extends SQLiteOpenHelper {

        ReminderDbHelper(Context context) {
            // Opens the database file reminder_my.db at schema version 1; raising the version
            // number runs onUpgrade.
            super(context, "reminder_my.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            String createTableQuery = "CREATE TABLE reminders(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "reminder_id INTEGER, " +
                    "category TEXT, " +
                    "time TEXT, " +
                    "days_name TEXT, " +
                    "is_on INTEGER)";
            database.execSQL(createTableQuery);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // An upgrade drops the table and recreates it empty, so every stored reminder is lost.
            database.execSQL("DROP TABLE IF EXISTS reminders");
            onCreate(database);
        }
    }
}
