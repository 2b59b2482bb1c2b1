/*
 * Creates the single templates table on first open and keeps it at schema version 1, with
 * TemplateDAO reading and writing through this helper. The column names here are the strings that
 * single-column updates and lookups pass, such as scheduling_status or notification_id, so
 * renaming one breaks those calls.
 */
package com.belrorio.notificationgenerator.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates the templates table that TemplateDAO writes and reads.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "templates.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which changes nothing, so a new column
     * needs migration code there before the version goes up.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * AUTOINCREMENT keeps SQLite from reusing a deleted row's id, so an alarm still carrying that
     * id never reaches a newer template. Dates are INTEGER ms since the epoch and icons raw BLOB
     * bytes.
     */
    private static final String CREATE_TABLE_TEMPLATES = "CREATE TABLE templates ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "name TEXT, "
            + "description TEXT, "
            + "enabled INTEGER, "
            + "notification_package_name TEXT, "
            + "notification_title TEXT, "
            + "notification_text_lines TEXT, "
            + "notification_text TEXT, "
            + "notification_sub_text TEXT, "
            + "notification_ticker_text TEXT, "
            + "notification_large_icon BLOB, "
            + "notification_small_icon BLOB, "
            + "notification_id INTEGER, "
            + "notification_post_time INTEGER, "
            + "scheduling_status INTEGER, "
            + "scheduling_date_start INTEGER, "
            + "scheduling_date_end INTEGER, "
            + "scheduling_repeat INTEGER, "
            + "scheduling_interval INTEGER, "
            + "scheduling_interval_multiplier INTEGER, "
            + "scheduling_auto_task INTEGER, "
            + "scheduling_id INTEGER)";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database has no schema yet, on its first open
        // for reading or writing.
        db.execSQL(CREATE_TABLE_TEMPLATES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists, so there is nothing to migrate.
    }
}
