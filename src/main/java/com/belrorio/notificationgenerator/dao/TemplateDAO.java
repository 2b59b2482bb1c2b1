/*
 * Stores notification templates in the SQLite "templates" table and keeps their scheduled alarms
 * in step with those rows. The constructor opens a writable database through DBHelper, and every
 * method then works on that one shared handle until close() is called. Rows are written by
 * createTemplate or the updateTemplate variants and read back as Template objects built by
 * cursorToTemplate. The alarm methods read the scheduling columns and pass them to AlarmReceiver.
 * The delete methods cancel a row's alarm by its scheduling id before removing the row.
 */
package com.belrorio.notificationgenerator.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.notificationgenerator.model.Template;
import com.belrorio.notificationgenerator.receiver.AlarmReceiver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method assumes the handle opened in the constructor is still open; calling any of them
 * after close() works on a closed database.
 */
public class TemplateDAO {

    public static final String TAG = TemplateDAO.class.getSimpleName();

    // Database fields
    private SQLiteDatabase mDatabase;
    /**
     * Opens the database that is kept in mDatabase; close() closes both this helper and the
     * database.
     */
    private DBHelper mDbHelper;
    /**
     * The 22 columns of a template row, used as the projection when createTemplate reads back the
     * row it just inserted. cursorToTemplate looks up each of these names, so a column added here
     * also needs a matching read there.
     */
    private String[] mAllColumns = {
            "_id",
            "name",
            "description",
            "enabled",
            "notification_package_name",
            "notification_title",
            "notification_text_lines",
            "notification_text",
            "notification_sub_text",
            "notification_ticker_text",
            "notification_large_icon",
            "notification_small_icon",
            "notification_id",
            "notification_post_time",
            "scheduling_status",
            "scheduling_date_start",
            "scheduling_date_end",
            "scheduling_repeat",
            "scheduling_interval",
            "scheduling_interval_multiplier",
            "scheduling_auto_task",
            "scheduling_id"
    };

    /**
     * Kept so that deleteTemplate and deleteAllTemplates can cancel alarms without taking a
     * context argument.
     */
    private Context mContext;

    /**
     * Opens the database right away, so an instance is ready for queries as soon as it is built.
     */
    public TemplateDAO(Context context) {
        mDbHelper = new DBHelper(context);
        mContext = context;
        // A failure to open is only printed, not rethrown, so the object is still returned and
        // mDatabase may be unset.
        try {
            open();
        } catch(SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called again after close() to reopen the same helper's database.
     */
    public void open() throws SQLException {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
        mDatabase.close();
    }

    /**
     * Inserts one row from the given values and returns it as stored, so the caller gets the new
     * _id together with any defaults the table applies.
     */
    public Template createTemplate(
            String templateName,
            String templateDescription,
            int templateEnabled,
            String notificationPackageName,
            String notificationTitle,
            String notificationTextLines,
            String notificationText,
            String notificationSubText,
            String notificationTickerText,
            byte[] notificationLargeIcon,
            byte[] notificationSmallIcon,
            int notificationId,
            long notificationPostTime,
            int schedulingStatus,
            long schedulingDateStart,
            long schedulingDateEnd,
            int schedulingRepeat,
            int schedulingInterval,
            long schedulingIntervalMultiplier,
            int schedulingConfirmTask,
            int schedulingId
    ) {
        // The column keys here must match mAllColumns. The schedulingConfirmTask argument is
        // stored in the scheduling_auto_task column.
        ContentValues values = new ContentValues();
        values.put("name", templateName);
        values.put("description", templateDescription);
        values.put("enabled", templateEnabled);
        values.put("notification_package_name", notificationPackageName);
        values.put("notification_title", notificationTitle);
        values.put("notification_text_lines", notificationTextLines);
        values.put("notification_text", notificationText);
        values.put("notification_sub_text", notificationSubText);
        values.put("notification_ticker_text", notificationTickerText);
        values.put("notification_large_icon", notificationLargeIcon);
        values.put("notification_small_icon", notificationSmallIcon);
        values.put("notification_id", notificationId);
        values.put("notification_post_time", notificationPostTime);
        values.put("scheduling_status", schedulingStatus);
        values.put("scheduling_date_start", schedulingDateStart);
        values.put("scheduling_date_end", schedulingDateEnd);
        values.put("scheduling_repeat", schedulingRepeat);
        values.put("scheduling_interval", schedulingInterval);
        values.put("scheduling_interval_multiplier", schedulingIntervalMultiplier);
        values.put("scheduling_auto_task", schedulingConfirmTask);
        values.put("scheduling_id", schedulingId);

        // insert returns the new row id, or -1 if the insert failed.
        long insertId = mDatabase.insert("templates", null, values);
        // Reads the row back by its new id. If the insert failed, insertId is -1, the query
        // matches nothing, and cursorToTemplate returns null because the cursor has 0 rows.
        Cursor cursor = mDatabase.query("templates", mAllColumns,
                "_id = " + insertId, null,
                null, null, null);
        // Places the cursor on the single matching row before it is converted.
        cursor.moveToFirst();
        Template newTemplate = cursorToTemplate(cursor);
        cursor.close();

        return newTemplate;
    }

    /**
     * Sets one column of one row to a number. The value and id are put into the SQL text as
     * digits, and key must name an existing column. For example, value 0, id 7 and key "enabled"
     * give "UPDATE templates SET enabled = 0 WHERE _id = 7".
     */
    public void updateTemplate(int value, long id, String key) {
        String updateQuery = "UPDATE templates SET " + key + " = " + String.valueOf(value) + " WHERE _id = " + String.valueOf(id);
        mDatabase.execSQL(updateQuery);
    }

    /**
     * The value is written as a plain number, for example value 1500 gives "SET key = 1500".
     */
    public void updateTemplate(long value, long id, String key) {
        String updateQuery = "UPDATE templates SET " + key + " = " + String.valueOf(value) + " WHERE _id = " + String.valueOf(id);
        mDatabase.execSQL(updateQuery);
    }

    /**
     * Replaces every column except _id of the row whose _id equals templateId with the given
     * values.
     */
    public int updateTemplate(
            String templateName,
            String templateDescription,
            int templateEnabled,
            String notificationPackageName,
            String notificationTitle,
            String notificationTextLines,
            String notificationText,
            String notificationSubText,
            String notificationTickerText,
            byte[] notificationLargeIcon,
            byte[] notificationSmallIcon,
            int notificationId,
            long notificationPostTime,
            int schedulingStatus,
            long schedulingDateStart,
            long schedulingDateEnd,
            int schedulingRepeat,
            int schedulingInterval,
            long schedulingIntervalMultiplier,
            int schedulingConfirmTask,
            int schedulingId,
            long templateId
    ) {
        ContentValues values = new ContentValues();
        values.put("name", templateName);
        values.put("description", templateDescription);
        values.put("enabled", templateEnabled);
        values.put("notification_package_name", notificationPackageName);
        values.put("notification_title", notificationTitle);
        values.put("notification_text_lines", notificationTextLines);
        values.put("notification_text", notificationText);
        values.put("notification_sub_text", notificationSubText);
        values.put("notification_ticker_text", notificationTickerText);
        values.put("notification_large_icon", notificationLargeIcon);
        values.put("notification_small_icon", notificationSmallIcon);
        values.put("notification_id", notificationId);
        values.put("notification_post_time", notificationPostTime);
        values.put("scheduling_status", schedulingStatus);
        values.put("scheduling_date_start", schedulingDateStart);
        values.put("scheduling_date_end", schedulingDateEnd);
        values.put("scheduling_repeat", schedulingRepeat);
        values.put("scheduling_interval", schedulingInterval);
        values.put("scheduling_interval_multiplier", schedulingIntervalMultiplier);
        values.put("scheduling_auto_task", schedulingConfirmTask);
        values.put("scheduling_id", schedulingId);

        // Returns the number of rows changed: 1 when templateId exists and 0 when it does not. The
        // id is passed as a bound argument, not written into the SQL text.
        return mDatabase.update("templates", values, "_id = ?",
                new String[] { String.valueOf(templateId) });
    }

    /**
     * A null template does nothing. Otherwise the alarm is cancelled using the scheduling id held
     * by the Template object, and then the row is deleted by its id.
     */
    public void deleteTemplate(Template template) {
        if (template == null)
            return;
        // Cancelling goes first, so the template's alarm is not left registered after its row is
        // gone.
        AlarmReceiver.cancelAlarms(mContext, template.getSchedulingId());
        long id = template.getId();
        mDatabase.delete("templates", "_id = " + id, null);
    }

    /**
     * Cancels the alarm of every stored row and then empties the table.
     */
    public void deleteAllTemplates() {
        // This has to run before the DELETE, because cancelAlarms reads the scheduling ids from
        // the rows that are about to be removed.
        cancelAlarms(mContext);
        mDatabase.execSQL("DELETE FROM templates");
    }

    /**
     * Returns the template with the given _id, or null if there is no such row.
     */
    public Template getTemplate(long id) {
        String query = "SELECT * FROM templates WHERE _id = " + String.valueOf(id);
        Cursor cursor = mDatabase.rawQuery(query, null);
        // moveToFirst is already false for an empty cursor, so a missing id returns null.
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            Template template = cursorToTemplate(cursor);
            cursor.close();
            return template;
        }

        cursor.close();
        return null;
    }

    /**
     * Returns every template, or an empty list if the table is empty, because an empty cursor is
     * already past its last row.
     */
    public List<Template> getAllTemplates() {
        List<Template> templates = new ArrayList<>();

        // Active schedules come first. For example, rows with scheduling_status 1 come before rows
        // with 0, and within each status the earliest scheduling_date_start comes first.
        String query = "SELECT * FROM templates"
                + " ORDER BY "
                + "scheduling_status" + " DESC , "
                + "scheduling_date_start" + " ASC ";
        Cursor cursor = mDatabase.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Template template = cursorToTemplate(cursor);
            templates.add(template);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();


        return templates;
    }

    /**
     * Returns the _id of a row whose name equals templateName, or -1 if no row has that name. If
     * several rows share the name, the id of the first row the query returns is used.
     */
    public long templateExists(String templateName) {
        Cursor cursor = mDatabase.query("templates",
                new String[] { "_id" },
                "name = ?",
                new String[]{ templateName },
                null,
                null,
                null
        );
        // A match reads only the _id column, since that is the only column in the projection.
        if  (cursor.moveToFirst() && cursor.getCount() != 0) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            cursor.close();
            return id;
        }
        cursor.close();
        return -1;
    }

    /**
     * Reports whether any template targets the given package name; the number of matching rows is
     * not returned.
     */
    public boolean appExists(String packageName) {
        Cursor cursor = mDatabase.query("templates",
                new String[] { "_id" },
                "notification_package_name = ?",
                new String[]{ packageName },
                null,
                null,
                null
        );
        if  (cursor.moveToFirst() && cursor.getCount() != 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Reads the named column from every row as an int, in query order, with no filter and no
     * removal of duplicates. The column name is put into the SQL text, so it must be a real
     * column.
     */
    public ArrayList<Integer> getIds(String column) {

        ArrayList<Integer> ids = new ArrayList<>();

        String query = "SELECT " + column + " FROM templates";

        Cursor cursor = mDatabase.rawQuery(query, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getInt(cursor.getColumnIndex(column)));
            cursor.moveToNext();
        }

        cursor.close();
        return ids;
    }

    /**
     * Collects only positive scheduling ids; rows whose scheduling_id is 0 or negative are skipped
     * by the WHERE clause.
     */
    public ArrayList<Integer> getSchedulingIds() {
        ArrayList<Integer> ids = new ArrayList<>();

        String query = "SELECT scheduling_id"
                + " FROM templates"
                + " WHERE scheduling_id > 0";

        Cursor cursor = mDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getInt(cursor.getColumnIndex("scheduling_id")));
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    /**
     * Registers an alarm again for each row with scheduling_status 1 and leaves rows with any
     * other status alone.
     */
    public void setAlarms(Context context) {
        String query = "SELECT * FROM templates"
                + " WHERE scheduling_status = 1";
        Cursor cursor = mDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The arguments are passed in the order AlarmReceiver.setAlarm expects, with the row's
            // _id last so the alarm can be tied back to its template. scheduling_auto_task is
            // passed in the slot after the interval multiplier.
            AlarmReceiver.setAlarm(
                    context,
                    cursor.getLong(cursor.getColumnIndex("scheduling_date_start")),
                    cursor.getLong(cursor.getColumnIndex("scheduling_date_end")),
                    cursor.getInt(cursor.getColumnIndex("scheduling_interval")),
                    cursor.getLong(cursor.getColumnIndex("scheduling_interval_multiplier")),
                    cursor.getInt(cursor.getColumnIndex("scheduling_auto_task")),
                    cursor.getInt(cursor.getColumnIndex("scheduling_repeat")),
                    cursor.getInt(cursor.getColumnIndex("scheduling_id")),
                    cursor.getLong(cursor.getColumnIndex("_id"))
            );
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Cancels alarms for every row, whatever its scheduling_status, by passing each row's
     * scheduling_id to AlarmReceiver.
     */
    public void cancelAlarms(Context context) {
        String query = "SELECT * FROM templates";
        Cursor cursor = mDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AlarmReceiver.cancelAlarms(
                    context,
                    cursor.getInt(cursor.getColumnIndex("scheduling_id"))
            );
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Builds a Template from the cursor's current row, so the caller must have moved the cursor
     * onto a row. It returns null for a null cursor, an empty cursor, or a cursor without an _id
     * column.
     */
    private Template cursorToTemplate(Cursor cursor) {
        // An empty result, such as a missing id in createTemplate, ends here with null.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }

        Template template = new Template();

        try {
            // _id is the only required column. Every other column is copied only if the cursor has
            // it, so a projection with fewer columns leaves those fields at the Template defaults.
            int columnId = cursor.getColumnIndex("_id");
            if (columnId != -1) {
                template.setId(cursor.getLong(columnId));
            } else
                return null;

            // Text columns are read with getString, so a NULL in the database becomes null in the
            // template.
            int columnName = cursor.getColumnIndex("name");
            if (columnName != -1) {
                template.setName(cursor.getString(columnName));
            }

            int columnDescription = cursor.getColumnIndex("description");
            if (columnDescription != -1) {
                template.setDescription(cursor.getString(columnDescription));
            }

            int columnEnabled = cursor.getColumnIndex("enabled");
            if (columnEnabled != -1) {
                template.setEnabled(cursor.getInt(columnEnabled));
            }

            int columnNotificationPackageName = cursor.getColumnIndex("notification_package_name");
            if (columnNotificationPackageName != -1) {
                template.setNotificationPackageName(cursor.getString(columnNotificationPackageName));
            }

            int columnNotificationTitle = cursor.getColumnIndex("notification_title");
            if (columnNotificationTitle != -1) {
                template.setNotificationTitle(cursor.getString(columnNotificationTitle));
            }

            int columnNotificationTextLines = cursor.getColumnIndex("notification_text_lines");
            if (columnNotificationTextLines != -1) {
                template.setNotificationTextLines(cursor.getString(columnNotificationTextLines));
            }

            int columnNotificationText = cursor.getColumnIndex("notification_text");
            if (columnNotificationText != -1) {
                template.setNotificationText(cursor.getString(columnNotificationText));
            }

            int columnNotificationSubText = cursor.getColumnIndex("notification_sub_text");
            if (columnNotificationSubText != -1) {
                template.setNotificationSubText(cursor.getString(columnNotificationSubText));
            }

            int columnNotificationTickerText = cursor.getColumnIndex("notification_ticker_text");
            if (columnNotificationTickerText != -1) {
                template.setNotificationTickerText(cursor.getString(columnNotificationTickerText));
            }

            // The icons are read as raw blobs, the same byte arrays that createTemplate and
            // updateTemplate store.
            int columnNotificationLargeIcon = cursor.getColumnIndex("notification_large_icon");
            if (columnNotificationLargeIcon != -1) {
                template.setNotificationLargeIcon(cursor.getBlob(columnNotificationLargeIcon));
            }

            int columnNotificationSmallIcon = cursor.getColumnIndex("notification_small_icon");
            if (columnNotificationSmallIcon != -1) {
                template.setNotificationSmallIcon(cursor.getBlob(columnNotificationSmallIcon));
            }

            int columnNotificationId = cursor.getColumnIndex("notification_id");
            if (columnNotificationId != -1) {
                template.setNotificationId(cursor.getInt(columnNotificationId));
            }

            int columnNotificationPostTime = cursor.getColumnIndex("notification_post_time");
            if (columnNotificationPostTime != -1) {
                template.setNotificationPostTime(cursor.getLong(columnNotificationPostTime));
            }

            int columnSchedulingStatus = cursor.getColumnIndex("scheduling_status");
            if (columnSchedulingStatus != -1) {
                template.setSchedulingStatus(cursor.getInt(columnSchedulingStatus));
            }

            int columnSchedulingDateStart = cursor.getColumnIndex("scheduling_date_start");
            if (columnSchedulingDateStart != -1) {
                template.setSchedulingDateStart(cursor.getLong(columnSchedulingDateStart));
            }

            int columnSchedulingDateEnd = cursor.getColumnIndex("scheduling_date_end");
            if (columnSchedulingDateEnd != -1) {
                template.setSchedulingDateEnd(cursor.getLong(columnSchedulingDateEnd));
            }

            int columnSchedulingRepeat = cursor.getColumnIndex("scheduling_repeat");
            if (columnSchedulingRepeat != -1) {
                template.setSchedulingRepeat(cursor.getInt(columnSchedulingRepeat));
            }

            int columnSchedulingInterval = cursor.getColumnIndex("scheduling_interval");
            if (columnSchedulingInterval != -1) {
                template.setSchedulingInterval(cursor.getInt(columnSchedulingInterval));
            }

            int columnSchedulingIntervalMultiplier = cursor.getColumnIndex("scheduling_interval_multiplier");
            if (columnSchedulingIntervalMultiplier != -1) {
                template.setSchedulingIntervalMultiplier(cursor.getLong(columnSchedulingIntervalMultiplier));
            }

            // The scheduling_auto_task column is read into the template's confirm-task field,
            // matching how createTemplate stores it.
            int columnSchedulingConfirmTask = cursor.getColumnIndex("scheduling_auto_task");
            if (columnSchedulingConfirmTask != -1) {
                template.setSchedulingConfirmTask(cursor.getInt(columnSchedulingConfirmTask));
            }

            int columnSchedulingId = cursor.getColumnIndex("scheduling_id");
            if (columnSchedulingId != -1) {
                template.setSchedulingId(cursor.getInt(columnSchedulingId));
            }

        } catch (Exception e) {
            // A read error is only printed, so the caller gets a partly filled template rather
            // than an exception.
            e.printStackTrace();
        }

        // Every field whose column was present and read without error has been set at this point.
        return template;
    }
}
