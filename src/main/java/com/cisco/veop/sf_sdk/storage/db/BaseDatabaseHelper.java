package com.cisco.veop.sf_sdk.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import java.util.List;

/**
 * An SQLite database described by lists: table i is created with column definition i, then the
 * index and trigger statements run. A new version drops the tables and creates them again.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
    public BaseDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        List<String> tableNames = getTableNames();
        List<String> columnDefinitions = getColumnDefinitions();
        for (int i = 0; i < tableNames.size(); i++) {
            db.execSQL("CREATE TABLE " + tableNames.get(i) + " (" + columnDefinitions.get(i) + ")");
        }
        execAll(db, getIndexDefinitions());
        execAll(db, getTriggerDefinitions());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String tableName : getTableNames()) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
        onCreate(db);
    }

    protected long insertRow(String table, int conflictAlgorithm, ContentValues values) {
        return getWritableDatabase().insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    private static void execAll(SQLiteDatabase db, List<String> statements) {
        if (statements != null) {
            for (String statement : statements) {
                db.execSQL(statement);
            }
        }
    }

    protected abstract List<String> getTableNames();

    /**
     * Per table, the column list its queries select and the table it belongs to.
     */
    protected abstract List<Pair<String, String>> getColumnProjections();

    protected abstract List<String> getColumnDefinitions();

    /** null when there are none */
    protected abstract List<String> getIndexDefinitions();

    /** null when there are none */
    protected abstract List<String> getTriggerDefinitions();
}
