/*
 * Stores short status texts in the state_table table of the database opened by
 * ContactsSearchDBHelper, with each row keyed by a state_id column. Each method opens its own
 * readable or writable database, runs one statement, and closes the cursor and database in a
 * finally block, so callers hold no connection between calls. SQLException is logged and
 * swallowed, so failures show up only as default return values: 0 from insertData and getCount,
 * and an empty or partial list from queryData.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDBHelper;

import java.util.ArrayList;

public class StateDBOperation {
    /**
     * Used to open the database on every call; no database handle is kept in a field.
     */
    ContactsSearchDBHelper contactsSearchDBHelper;
    private static String TAG = "StateDBOperation";

    public StateDBOperation(Context aContext) {
        contactsSearchDBHelper = new ContactsSearchDBHelper(aContext);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which gives -1 when the insert fails, or
     * 0 when opening the database throws.
     */
    public long insertData(String word) {
        long l = 0;
        SQLiteDatabase sqliteDatabase = null;
        try {
            sqliteDatabase = contactsSearchDBHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("state_text", word);
            l = sqliteDatabase.insert(
                    "state_table", null,
                    contentValues);
        } catch (SQLException e) {
            Log.e(TAG, "Error inserting " + e);
        } finally {
            if (sqliteDatabase != null)
                sqliteDatabase.close();
        }
        return l;
    }

    public void deleteAllStatusData() {
        SQLiteDatabase sqliteDatabase = null;
        try {
            sqliteDatabase = contactsSearchDBHelper.getWritableDatabase();
            // A null where clause and null arguments make this delete every row of the table.
            sqliteDatabase.delete("state_table",
                    null, null);
        } catch (SQLException e) {
            Log.e(TAG, "Error inserting " + e);
        } finally {
            if (sqliteDatabase != null)
                sqliteDatabase.close();
        }
    }

    /**
     * Reads every row in query order into StateDataHolder objects, looking the columns up by name
     * for each row. A table of three rows gives three holders; an empty table gives an empty list.
     */
    public ArrayList<MyStateListAdapter.StateDataHolder> queryData() {
        ArrayList<MyStateListAdapter.StateDataHolder> list = new ArrayList<MyStateListAdapter.StateDataHolder>();
        SQLiteDatabase sqliteDatabase = null;
        Cursor cursor = null;
        try {
            sqliteDatabase = contactsSearchDBHelper.getReadableDatabase();
            String sql = "select * from state_table";
            cursor = sqliteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String stateText = cursor.getString(cursor
                        .getColumnIndex("state_text"));
                int stateId = cursor.getInt(cursor
                        .getColumnIndex("state_id"));
                MyStateListAdapter.StateDataHolder hodler = new MyStateListAdapter.StateDataHolder();
                hodler.stateId = stateId;
                hodler.stateText = stateText;
                list.add(hodler);
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error queryData: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                sqliteDatabase.close();
            }
        }
        return list;
    }

    /**
     * Returns the first row of state_table in query order. The holder is created before the
     * database is opened, so a normal return is never null. On an empty table or a logged
     * SQLException, it is the freshly constructed holder with no row copied into it.
     */
    public MyStateListAdapter.StateDataHolder getFirstStatus() {
        MyStateListAdapter.StateDataHolder hodler = null;
        SQLiteDatabase sqliteDatabase = null;
        Cursor cursor = null;
        try {
            hodler = new MyStateListAdapter.StateDataHolder();
            sqliteDatabase = contactsSearchDBHelper.getReadableDatabase();
            String sql = "select * from state_table";
            cursor = sqliteDatabase.rawQuery(sql, null);
            int stateTextIndex = cursor
                    .getColumnIndex("state_text");
            int stateIdIndex = cursor
                    .getColumnIndex("state_id");
            while (cursor.moveToNext()) {
                hodler.stateId = cursor.getInt(stateIdIndex);
                hodler.stateText = cursor.getString(stateTextIndex);
                // Leaves the loop after the first row, so at most one row is copied.
                break;
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error queryData: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                sqliteDatabase.close();
            }
        }
        return hodler;
    }

    public void deleteData(Integer id) {
        SQLiteDatabase sqliteDatabase = null;
        try {
            sqliteDatabase = contactsSearchDBHelper.getWritableDatabase();
            // Deletes only the rows whose state_id equals id, passed as a bound argument.
            sqliteDatabase.delete("state_table",
                    "state_id=?",
                    new String[] { id.toString() });
        } catch (SQLException e) {
            Log.e(TAG, "Error deleteData: " + e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.close();
            }
        }
    }

    public void update(Integer id, String word) {
        SQLiteDatabase sqliteDatabase = null;
        try {
            sqliteDatabase = contactsSearchDBHelper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("state_text", word);
            // Replaces state_text on the rows matching id; no row is inserted when none matches.
            sqliteDatabase.update("state_table",
                    value, "state_id=?",
                    new String[] { id.toString() });
        } catch (SQLException e) {
            Log.e(TAG, "Error update: " + e);
        } finally {
            if (sqliteDatabase != null) {
                sqliteDatabase.close();
            }
        }
    }

    public int getCount() {
        int count = 0;
        SQLiteDatabase sqliteDatabase = null;
        Cursor cursor = null;
        try {
            sqliteDatabase = contactsSearchDBHelper.getReadableDatabase();
            String sql = "select count(*) from state_table";
            cursor = sqliteDatabase.rawQuery(sql, null);
            // count(*) always yields exactly one row, so reading column 0 after moveToFirst gives
            // the total, for example 0 for an empty table.
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (SQLException e) {
            Log.e(TAG, "Error getCount: " + e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (sqliteDatabase != null) {
                sqliteDatabase.close();
            }
        }
        return count;
    }
}
