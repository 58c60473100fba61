/*
 * Keeps a one-table SQLite key/value registry in which each name maps to one text value. The
 * schema version comes from the length of the migration list. Each read or write opens the
 * database and closes it again before returning.
 */
package com.renlalin.vpnsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String MIGRATIONS[] = {
    };
    /**
     * With the array empty the version is 1. Adding one statement raises it to 2, which makes
     * SQLiteOpenHelper call onUpgrade on databases that already exist.
     */
    private static final int DATABASE_VERSION = MIGRATIONS.length + 1;
    /**
     * Because name is the primary key, the table holds at most one row per name.
     */
    private static final String CREATE_STATEMENT =

            "CREATE TABLE registry (name TEXT PRIMARY KEY, value TEXT)";

    protected static final String DATABASE_NAME = "registry.db";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs every migration between the two versions in order; going from 1 to 3 runs
        // MIGRATIONS[0] then MIGRATIONS[1].
        for (int i = oldVersion + 1; i <= newVersion; i ++) {
            db.execSQL(MIGRATIONS[i - 2]);
        }
    }

    public String getRegistryValue(String name) {

        SQLiteDatabase db = getReadableDatabase();
        // The name is passed as a bound argument rather than built into the SQL text. When no row
        // matches, moveToFirst is false and null is returned.
        Cursor cursor = db.rawQuery("SELECT value FROM registry WHERE name = ?", new String[] {name});
        String ret = null;
        try {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(0);
            }
        } catch (Exception e) {
            // value stays null when the lookup fails
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // Closed on every read, so the next call reopens it through the helper.
        db.close();

        return ret;
    }

    public void setRegistryValue(String name, String value) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // replace performs an insert-or-replace on the primary key, so writing an existing name
        // overwrites its value instead of adding a second row.
        db.replace("registry", null, values);

        db.close();
    }
}
