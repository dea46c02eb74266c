/*
 * Wraps reads, deletes and updates on the system call-log content provider. Synchronous methods
 * return a cursor or a row count directly. queryAsync runs the same query through an
 * AsyncQueryHandler and hands the cursor to the OnQueryCompleteListener given at construction. If
 * release() has cleared that listener first, the handler closes the cursor instead. Every ID-based
 * method builds an "_id IN (...)" clause from the given IDs, and the column-index constants are
 * positions in CALL_LOG_PROJECTION.
 */
package com.bririvia.bohaojingling.calllog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executor;

public class CallLogDBOperation {

    public static final boolean DEBUG = false;
    public static final String TAG = "CallLogDBOperation";
    /**
     * These indexes must stay in step with the order of CALL_LOG_PROJECTION; for example, index 1
     * reads Calls.NUMBER because NUMBER is the second entry.
     */
    public static final int ID_COLUMN_INDEX = 0;
    public static final int NUMBER_COLUMN_INDEX = 1;
    public static final int DATE_COLUMN_INDEX = 2;
    public static final int DURATION_COLUMN_INDEX = 3;
    public static final int CALL_TYPE_COLUMN_INDEX = 4;
    public static final int CALLER_NAME_COLUMN_INDEX = 5;
    public static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 6;
    public static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 7;
    /**
     * The order of this array fixes the positions used by the *_COLUMN_INDEX constants, and
     * getCallLogProjection hands out a copy of it.
     */
    public static String[] CALL_LOG_PROJECTION = new String[]{android.provider.CallLog.Calls._ID,
            android.provider.CallLog.Calls.NUMBER,
            android.provider.CallLog.Calls.DATE,
            android.provider.CallLog.Calls.DURATION,
            android.provider.CallLog.Calls.TYPE,
            android.provider.CallLog.Calls.CACHED_NAME,
            android.provider.CallLog.Calls.CACHED_NUMBER_TYPE,
            android.provider.CallLog.Calls.CACHED_NUMBER_LABEL};
    public static final String EXTRAS_KEY_CALLS_IDS = "ids";
    public static final String EXTRAS_KEY_CALLS_COUNT = "count";
    private boolean mSyncEnable = true;
    private ContentResolver mContentResolver;
    private OnQueryCompleteListener mListener;
    private Runnable mCommandQuery;

    public CallLogDBOperation(ContentResolver resolver) {
        mContentResolver = resolver;
    }

    public CallLogDBOperation(ContentResolver resolver, OnQueryCompleteListener listener) {
        this(resolver);
        mListener = listener;
    }

    /**
     * 设置异步执行
     *
     * @param enable
     */
    public void enableAsync(boolean enable) {
        mSyncEnable = enable;
    }

    /**
     * A new handler is made on each call, so the result is delivered on the calling thread's
     * Looper, and that thread must have one. The query uses token 1, no cookie, no selection and
     * the provider's default sort order.
     */
    public void queryAsync() {
        BackgroundQueryHandler bh = new BackgroundQueryHandler(mContentResolver);
        bh.startQuery(1, null, android.provider.CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null, null,
                android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    private Cursor querySync(String selection, String[] selectionArgs) {
        Log.d(TAG, "querySync: " + Thread.currentThread());
        Cursor c = mContentResolver.query(android.provider.CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, selection,
                selectionArgs, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
        return c;
    }

    /**
     * Returns null for a null or empty array. For ids {3, 7} the builder holds "_id IN (3,7," and
     * the last comma is then replaced, giving "_id IN (3,7)".
     */
    public Cursor querySyncByIds(long[] ids) {
        Cursor c = null;
        if (ids == null || ids.length == 0) {
            return c;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(android.provider.CallLog.Calls._ID).append(" IN (");
        for (long id : ids) {
            sb.append(String.valueOf(id)).append(",");
        }
        // The empty check above guarantees at least one trailing comma to overwrite here.
        sb.setCharAt(sb.length() - 1, ')');
        c = mContentResolver.query(android.provider.CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, sb.toString(),
                null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
        // Groups by number, keeping the first row in sort order for each number.
        if (c != null) {
            // Each copied value is stored as a string, because every column is read with getString
            // below.
            MatrixCursor grouped = new MatrixCursor(CALL_LOG_PROJECTION);
            HashSet<String> numbers = new HashSet<String>();
            try {
                while (c.moveToNext()) {
                    // HashSet.add returns false for a number already seen, so only the first row
                    // per number in sort order is copied. All rows with a null number collapse
                    // into one.
                    if (numbers.add(c.getString(NUMBER_COLUMN_INDEX))) {
                        Object[] row = new Object[CALL_LOG_PROJECTION.length];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = c.getString(i);
                        }
                        grouped.addRow(row);
                    }
                }
            } finally {
                // The provider cursor is closed even if copying fails; the caller owns and must
                // close the returned MatrixCursor.
                c.close();
            }
            c = grouped;
        }
        return c;
    }

    /**
     * Returns null if the provider query returns null. The first pass over the whole log sets
     * count, missingCount and the duration sums. If time is not -1, a second query restricted to
     * date >= time replaces the durations. Example: incoming 60 at date 100, outgoing 30 at date
     * 200 and one missed call at date 300, with time 150, give count 3, missingCount 1,
     * incomingDur 0 and outGoingDur 30.
     */
    public static CallLogDurationInfo queryAlldurationByTime(Context c, long time) {
        CallLogDurationInfo info = null;
        Cursor cursor;
        long i_count = 0;
        long o_count = 0;
        int miss_count = 0;
        long type;
        long duration;
        cursor = c.getContentResolver().query(
                android.provider.CallLog.Calls.CONTENT_URI,
                CALL_LOG_PROJECTION, null, null, null);
        if (cursor != null) {
            info = new CallLogDurationInfo();
            info.count = cursor.getCount();
            try {
                if (cursor.getCount() > 0) {
                    boolean ret = cursor.moveToFirst();
                    while (ret) {
                        type = cursor
                                .getInt(cursor
                                        .getColumnIndex(android.provider.CallLog.Calls.TYPE));
                        duration = cursor
                                .getLong(cursor
                                        .getColumnIndex(android.provider.CallLog.Calls.DURATION));
                        // Any type other than incoming, outgoing or missed is skipped and adds to
                        // no total.
                        switch ((int) type) {
                            case android.provider.CallLog.Calls.INCOMING_TYPE:
                                i_count += duration;
                                break;
                            case android.provider.CallLog.Calls.OUTGOING_TYPE:
                                o_count += duration;
                                break;
                            case android.provider.CallLog.Calls.MISSED_TYPE:
                                miss_count++;
                                break;
                            default:
                                break;
                        }
                        ret = cursor.moveToNext();
                    }
                }
                info.missingCount = miss_count;
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
            // A time of -1 means no date filter, so the whole-log sums become the durations.
            if (time == -1) {
                info.incomingDur = i_count;
                info.outGoingDur = o_count;
            } else {
                // The accumulators are reset so that only rows matching the date filter are
                // summed.
                i_count = 0;
                o_count = 0;
                // The time is compared against the DATE column as a string argument. Missed calls
                // are not recounted, so missingCount stays a whole-log figure.
                cursor = c.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION,
                        "date >=?", new String[]{String.valueOf(time)}, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
                try {
                    if (cursor.getCount() > 0) {
                        boolean ret = cursor.moveToFirst();
                        while (ret) {
                            type = cursor
                                    .getInt(cursor
                                            .getColumnIndex(android.provider.CallLog.Calls.TYPE));
                            duration = cursor
                                    .getLong(cursor
                                            .getColumnIndex(android.provider.CallLog.Calls.DURATION));
                            switch ((int) type) {
                                case android.provider.CallLog.Calls.INCOMING_TYPE:
                                    i_count += duration;
                                    break;
                                case android.provider.CallLog.Calls.OUTGOING_TYPE:
                                    o_count += duration;
                                    break;
                                default:
                                    break;
                            }
                            ret = cursor.moveToNext();
                        }
                        // These are set only when rows matched; with no match the durations keep
                        // their initial 0.
                        info.incomingDur = i_count;
                        info.outGoingDur = o_count;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }

        }

        return info;
    }

    /**
     * Same IN clause as querySyncByIds, but without grouping by number. The caller must close the
     * returned cursor, and the method returns null for a null or empty list.
     */
    public static Cursor queryByIds(Context c, ArrayList<Long> ids) {
        Cursor cursor = null;
        if (ids == null || ids.size() == 0) {
            return cursor;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(android.provider.CallLog.Calls._ID).append(" IN (");
        // Each Long is unboxed to long, so a null element throws a NullPointerException.
        for (long id : ids) {
            sb.append(String.valueOf(id)).append(",");
        }
        sb.setCharAt(sb.length() - 1, ')');
        cursor = c.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION,
                sb.toString(), null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);

        return cursor;
    }

    /**
     * Returns -1 without touching the provider for null or empty input, which tells that case
     * apart from a delete that matched 0 rows. Otherwise it returns the provider's deleted-row
     * count.
     */
    public int deleteByIds(int[] ids) {
        int deleteCount = -1;
        if (ids == null || ids.length == 0) {
            return deleteCount;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(android.provider.CallLog.Calls._ID).append(" IN (");
        for (long id : ids) {
            sb.append(String.valueOf(id)).append(",");
        }
        sb.setCharAt(sb.length() - 1, ')');
        deleteCount = mContentResolver.delete(android.provider.CallLog.Calls.CONTENT_URI, sb.toString(), null);
        return deleteCount;
    }

    /**
     * Static form of the same delete, using the given Context's resolver instead of the stored
     * one.
     */
    public static int deleteByIds(Context c, long[] ids) {
        int deleteCount = -1;
        if (ids == null || ids.length == 0) {
            return deleteCount;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(android.provider.CallLog.Calls._ID).append(" IN (");
        for (long id : ids) {
            sb.append(String.valueOf(id)).append(",");
        }
        sb.setCharAt(sb.length() - 1, ')');
        deleteCount = c.getContentResolver()
                .delete(android.provider.CallLog.Calls.CONTENT_URI, sb.toString(), null);
        return deleteCount;
    }

    /**
     * List form of the static delete, with the same -1 result for null or empty input.
     */
    public static int deleteByIds(Context c, ArrayList<Long> ids) {
        int deleteCount = -1;
        if (ids == null || ids.size() == 0) {
            return deleteCount;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(android.provider.CallLog.Calls._ID).append(" IN (");
        for (Long id : ids) {
            sb.append(String.valueOf(id)).append(",");
        }
        sb.setCharAt(sb.length() - 1, ')');
        deleteCount = c.getContentResolver()
                .delete(android.provider.CallLog.Calls.CONTENT_URI, sb.toString(), null);
        return deleteCount;
    }

    /**
     * The id is concatenated into the selection. The return value is the number of rows the
     * provider deleted.
     */
    public int deleteById(int id) {
        return mContentResolver.delete(android.provider.CallLog.Calls.CONTENT_URI, android.provider.CallLog.Calls._ID + " = " + id, null);
    }

    /**
     * A null selection deletes every call-log row, and the deleted count is not returned.
     */
    public void deleteAll() {
        mContentResolver.delete(android.provider.CallLog.Calls.CONTENT_URI, null, null);
    }

    /**
     * An SQLiteException is swallowed and yields 0, so a result of 0 can mean either no matching
     * rows or a failed update.
     */
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        int updateCount = 0;
        try {
            updateCount = mContentResolver.update(android.provider.CallLog.Calls.CONTENT_URI, values, selection, selectionArgs);
        } catch (SQLiteException e) {
        }
        return updateCount;
    }

    /**
     * Clearing the listener makes a still-pending async query close its cursor in
     * BackgroundQueryHandler instead of delivering it.
     */
    public void release() {
        mListener = null;
    }

    public static String[] getCallLogProjection() {
        return CALL_LOG_PROJECTION.clone();
    }

    /**
     * count and missingCount always cover the whole log, while the two durations may be limited by
     * the time filter. Durations are in seconds, the unit of the DURATION column.
     */
    public static class CallLogDurationInfo {
        public int count;
        public long incomingDur = 0;
        public long outGoingDur = 0;
        public int missingCount;

        /**
         * For example, incomingDur 60 and outGoingDur 30 give 90.
         */
        public long getTotalDur() {
            return incomingDur + outGoingDur;
        }
    }

    /**
     * The implementation receives ownership of the cursor and is responsible for closing it.
     */
    public interface OnQueryCompleteListener {
        void onQueryComplete(Cursor cursor);
    }

    /**
     * Runs commands on one worker thread, which is started in the constructor. execute keeps only
     * the latest command, and tryStop makes the worker leave its loop.
     */
    static class UiUpdaterExecutor
            implements Executor {

        private boolean mFinish = false;
        private Runnable mCommand;
        private int mQueue = 0;
        private Object mLock = new Object();
        private Runnable runner = new Runnable() {
            public void run() {
                while (true) {
                    if (mFinish) break;
                    boolean doExecute = false;
                    synchronized (mLock) {
                        if (mQueue <= 0) {
                            try {
                                // Sleeps until execute or tryStop notifies. An interrupt is
                                // ignored, and the loop then checks mFinish and mQueue again.
                                mLock.wait();
                            } catch (InterruptedException ignore) {
                            }
                        } else {
                            mQueue--;
                            doExecute = true;
                        }
                    }
                    // The command runs outside the lock, so execute can post a newer command while
                    // it is running.
                    if (doExecute) mCommand.run();
                }

            }
        };

        public UiUpdaterExecutor() {
            new Thread(runner, "CallLogDBOperation.UiUpdaterExecutor").start();
        }

        public void execute(Runnable command) {
            mCommand = command;
            synchronized (mLock) {
                // mQueue is set to 1 rather than incremented, so several execute calls made before
                // the worker wakes up result in a single run of the last command.
                mQueue = 1;
                mLock.notifyAll();
            }
        }

        public void tryStop() {
            mFinish = true;
            synchronized (mLock) {
                mLock.notifyAll();
            }
        }
    }

    /**
     * Kept as an inner class so it can read the outer mListener at delivery time rather than at
     * query time.
     */
    class BackgroundQueryHandler extends AsyncQueryHandler {
        public BackgroundQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Log.d(TAG, "onQueryComplete: " + Thread.currentThread());
            if (mListener != null) {
                mListener.onQueryComplete(cursor);
            } else if (cursor != null) {
                // Listener was released before the query finished
                cursor.close();
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {

        }
    }

}
