/*
 * Keeps a navigation stack's entries in a per-session SQLite table, one row per tag, so a stack
 * can save, update, reload and drop its frames through the StackCallback methods.
 * SessionFrameCodec encodes and decodes the rows, each row is stamped with the clock's current
 * time, and rows are read back newest first. The flag set through setPersistent is stored with
 * each saved row and remembered per tag in tagFlags, and updateState reuses it when it
 * re-serializes that tag's state. Database errors are logged and turned into no-ops, a zero count
 * or a null entry rather than thrown.
 */
package com.cisco.veop.sf_ui.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.storage.db.BaseDatabaseHelper;
import com.cisco.veop.sf_sdk.storage.db.DatabaseContext;
import com.cisco.veop.sf_ui.utils.StackFactory.StackCallback;
import com.cisco.veop.sf_ui.utils.StackFactory.StackEntry;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationSessionStore extends BaseDatabaseHelper implements StackCallback {
    /**
     * Each session name gets its own database; for example, "home" gives navigation_session_home.
     */
    private static final String SESSION_NAME_FORMAT = "navigation_session_%s";
    private static final int DB_VERSION = 1;
    private static final int MODE_DEFAULT = 0;

    /**
     * The only table; every query uses element 0.
     */
    private final List<String> tableNames = Arrays.asList("t_session_frames");
    /**
     * The first value of element 0 is used as the SELECT column list in load and loadAt.
     */
    private final List<Pair<String, String>> columnProjections = Arrays.asList(SessionFrameCodec.FRAME_COLUMNS);
    /**
     * c_tag is UNIQUE, so save with CONFLICT_REPLACE replaces any earlier row for the same tag
     * instead of adding a second one.
     */
    private final List<String> columnDefinitions = Arrays.asList("c_time INTEGER DEFAULT 0, c_mode INTEGER DEFAULT 0," +
        " c_tag TEXT UNIQUE NOT NULL, c_class TEXT DEFAULT '', c_params BLOB DEFAULT NULL, c_state BLOB DEFAULT NULL");

    /**
     * Passed to the codec for each row written by save, so a change affects only rows saved
     * afterwards.
     */
    private boolean persistent = false;
    /**
     * Flag last used to save each tag, held in memory only; updateState needs it and delete drops
     * it.
     */
    private final Map<String, Boolean> tagFlags = new HashMap<>();

    public NavigationSessionStore(Context context, String sessionName) {
        super(new DatabaseContext(context), String.format(SESSION_NAME_FORMAT, sessionName), DB_VERSION);
        // Only the rows saved while persistent are left for the stack to restore.
        clearTransientRows();
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public int count() {
        String countSql = "SELECT COUNT(*) FROM " + tableNames.get(0);
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = db.rawQuery(countSql, null);
            // An empty result leaves the count at 0, as does any logged failure.
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                result = cursor.getInt(0);
            }
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void save(StackEntry entry) {
        try {
            // The row time comes from the shared clock, and load and loadAt order by it.
            ContentValues contentValues = SessionFrameCodec.toContentValues(Clock.getInstance().now(), persistent, entry);
            insertRow(tableNames.get(0), SQLiteDatabase.CONFLICT_REPLACE, contentValues);
            // Recorded only after the insert succeeds, so a failed save leaves any earlier flag
            // for the tag in place.
            tagFlags.put(entry.tag, persistent);
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    @Override
    public void updateState(String tag, Map<String, Serializable> state) {
        String updateSql = "UPDATE " + tableNames.get(0) + " SET c_state=? WHERE c_tag=?";
        // Only tags saved through this instance have a flag, so state for an unsaved tag is not
        // written.
        Boolean flag = tagFlags.get(tag);
        if (flag == null) {
            return;
        }
        // The state is encoded with the same flag that was used when the tag was saved.
        Object serializedState = SessionFrameCodec.serializeState((Serializable) state, flag.booleanValue());
        Object[] queryArgs = {serializedState, tag};
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(updateSql, queryArgs);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void delete(String tag) {
        String deleteSql = "DELETE FROM " + tableNames.get(0) + " WHERE c_tag =?";
        String[] queryArgs = {tag};
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(deleteSql, queryArgs);
            // The flag is dropped only if the delete ran without error.
            tagFlags.remove(tag);
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    @Override
    public StackEntry load(String tag) {
        String tableName = tableNames.get(0);
        // Tags are unique, so this picks the one row for the tag or none; the ORDER BY and LIMIT
        // do not choose between several rows.
        String selectSql =
            "SELECT " + columnProjections.get(0).first + " FROM " + tableName + " WHERE c_tag =? ORDER BY " +
                "c_time" + " DESC LIMIT 1";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        StackEntry result = null;
        try {
            cursor = db.rawQuery(selectSql, new String[]{tag});
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                result = SessionFrameCodec.fromCursor(cursor);
            }
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public StackEntry loadAt(int position) {
        String tableName = tableNames.get(0);
        // position counts back from the newest row: with rows saved at times 100, 200 and 300,
        // position 0 returns the 300 row, 2 returns the 100 row and 3 returns null.
        String selectSql = "SELECT " + columnProjections.get(0).first + " FROM " + tableName +
            " ORDER BY " + "c_time" + " DESC LIMIT 1 OFFSET " + position;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        StackEntry result = null;
        try {
            cursor = db.rawQuery(selectSql, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                result = SessionFrameCodec.fromCursor(cursor);
            }
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void clear() {
        // Removes every row but leaves tagFlags untouched, so a later updateState for a cleared
        // tag matches no row.
        String deleteSql = "DELETE FROM " + tableNames.get(0);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(deleteSql);
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    @Override
    public void closeSession() {
        close();
    }

    // Drops the rows written with c_mode=1 by an earlier session.
    private void clearTransientRows() {
        String deleteSql = "DELETE FROM " + tableNames.get(0) + " WHERE c_mode=1";
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(deleteSql);
        } catch (Exception exception) {
            ErrorLogger.logException(exception);
        }
    }

    @Override
    protected List<String> getTableNames() {
        return tableNames;
    }

    @Override
    protected List<Pair<String, String>> getColumnProjections() {
        return columnProjections;
    }

    @Override
    protected List<String> getColumnDefinitions() {
        return columnDefinitions;
    }

    /**
     * No indexes or triggers are declared for the table.
     */
    @Override
    protected List<String> getIndexDefinitions() {
        return null;
    }

    @Override
    protected List<String> getTriggerDefinitions() {
        return null;
    }
}
