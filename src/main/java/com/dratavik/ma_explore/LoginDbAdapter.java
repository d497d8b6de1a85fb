package com.dratavik.ma_explore;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One row per day the player logged in on; a day is time / MainActivity.ONE_DAY_TIME_IN_MS.
 */
public class LoginDbAdapter {
    private static final String TABLE = "login";
    private final SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDb;

    public LoginDbAdapter(Context context) {
        mHelper = new SQLiteOpenHelper(context, "login.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (day INTEGER PRIMARY KEY, received INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public LoginDbAdapter open() {
        mDb = mHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mHelper.close();
    }

    /**
     * Records the login of that time's day.
     *
     * @return the number of consecutive login days up to it, or 0 when its award was received
     */
    public int login(long time) {
        long day = time / MainActivity.ONE_DAY_TIME_IN_MS;
        ContentValues values = new ContentValues();
        values.put("day", day);
        mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (count("day = ? AND received = 1", day) > 0) {
            return 0;
        }
        int days = 1;
        while (count("day = ?", day - days) > 0) {
            days++;
        }
        return days;
    }

    /**
     * Marks the award of that time's day received; returns the number of days marked.
     */
    public int receiveAward(long time) {
        ContentValues values = new ContentValues();
        values.put("received", 1);
        return mDb.update(TABLE, values, "day = ?",
                new String[]{String.valueOf(time / MainActivity.ONE_DAY_TIME_IN_MS)});
    }

    private long count(String where, long day) {
        return DatabaseUtils.queryNumEntries(mDb, TABLE, where, new String[]{String.valueOf(day)});
    }
}
