/*
 * Shows the call log as a list with one entry per number, on top of ContactsSearchList. refresh()
 * starts an async query through CallLogDBOperation, whose result comes back to onQueryComplete on
 * the thread that called refresh. When the activity's list flag is 2, the method installs the
 * adapter and a pinned header. An AsyncTask then folds the rows into one CallLogItem per stripped
 * number in the background and passes them to CallLogAdapter. onDestroy releases the adapter and
 * the DB helper, so a query result that arrives late is closed rather than shown.
 */
package com.bririvia.bohaojingling.calllog;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.ContactsSearchList;
import com.bririvia.bohaojingling.util.PhoneNumberArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CallLogList extends ContactsSearchList implements CallLogDBOperation.OnQueryCompleteListener {

    private static final String TAG = "CallLogList";
    private CallLogAdapter mAdapter;
    /**
     * Holds the first call-log id of each displayed group, in display order, and is refilled after
     * each completed query.
     */
    private ArrayList<Long> mAllDisplayCallLogId = new ArrayList<Long>();
    private boolean mShowCallLog = true;
    private CallLogDBOperation mCallLogDB;
    private int mLayout;
    private Thread mThread;
    private SharedPreferences mPrefs;
    /**
     * A value of 1 selects call_log_list_item_v as the item layout; any other value selects
     * call_log_list_item.
     */
    int mKeyboardOrientation = 0;
    public HashMap<String, PhoneToContact> mPhoneMap = new HashMap<String, PhoneToContact>();

    public CallLogList(DialerContactsActivity a, ListView l) {
        super(a, l);
        mKeyboardOrientation = a.mKeyboardOri;
        if (mKeyboardOrientation == 1) {
            mLayout = R.layout.call_log_list_item_v;
        } else {
            mLayout = R.layout.call_log_list_item;
        }
        mCallLogDB = new CallLogDBOperation(mActivity.getContentResolver(), this);
        mAdapter = new CallLogAdapter(mActivity, mCallLogDB, mLayout);
        CallLogAdapter.setFormattingType(-1);
    }

    /**
     * The layout is chosen from the activity's current mKeyboardOri and pushed to the existing
     * adapter.
     */
    public void setCallLogLayout(int KeyboardOrientation) {
        mKeyboardOrientation = ((DialerContactsActivity) mActivity).mKeyboardOri;
        if (mKeyboardOrientation == 1) {
            mLayout = R.layout.call_log_list_item_v;
        } else {
            mLayout = R.layout.call_log_list_item;
        }

        mAdapter.setViewResource(mLayout);
    }

    public CallLogAdapter getCallLogAdapter() {
        return mAdapter;
    }

    /**
     * Returns the live list, so its contents change whenever a query completes.
     */
    public ArrayList<Long> getAllCallLogId() {
        return mAllDisplayCallLogId;
    }

    @Override
    public void onResume() {
        if (mAdapter != null)
            mAdapter.mPreDrawListener = null;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The DB helper is released after the adapter, which clears its listener so any pending query
     * closes its own cursor.
     */
    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.destroy();
        }
        if (mCallLogDB != null) {
            mCallLogDB.release();
        }
        super.onDestroy();
    }

    @Override
    public void refresh(String key, boolean isKeyboardFillContact) {
        super.refresh(key, isKeyboardFillContact);
        if (mCallLogDB != null) {
            mCallLogDB.queryAsync();
        }
    }

    @Override
    public void onQueryComplete(final Cursor cursor) {
        // The cursor is closed on every early return so it does not leak.
        if (mStatus == SearchStatus.ENUM_SEARCH_NONE || cursor == null) {
            Log.e(TAG, "onQueryComplete cursor:" + cursor + " mStatus:" + mStatus);
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // searchOver runs before the activity check, so it is called even when the result is then
        // dropped.
        searchOver();
        if (mActivity == null || mActivity.isFinishing()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        // The result is shown only when the list flag is 2; otherwise the cursor is just closed.
        if (mActivity.getListFlag() == 2) {
            mListView.setAdapter(mAdapter);
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View header = inflater.inflate(R.layout.item_composer_header, mListView, false);
            mListView.setPinnedHeaderView(header);
            // Cleared on the UI thread here and refilled on the UI thread once the background
            // pass has finished.
            mAllDisplayCallLogId.clear();
            mAdapter.setLoading(false);

            // The cursor is read and closed entirely inside doInBackground, and the map built
            // there is used only by this task.
            new AsyncTask<Void, Void, LinkedHashMap<String, CallLogItem>>() {
                @Override
                protected LinkedHashMap<String, CallLogItem> doInBackground(Void... params) {
                    LinkedHashMap<String, CallLogItem> callLogMap = new LinkedHashMap<String, CallLogItem>();
                    try {
                        // Rewinding to before the first row makes sure every row is read, wherever
                        // the cursor was left.
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            parseCursorData(cursor, callLogMap);
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                    return callLogMap;
                }

                @Override
                protected void onPostExecute(LinkedHashMap<String, CallLogItem> calllogMap) {
                    // The list is cleared again here, so if two tasks overlap, the one that
                    // finishes last sets the final contents.
                    mAllDisplayCallLogId.clear();
                    for (CallLogItem item : calllogMap.values()) {
                        mAllDisplayCallLogId.add(item.id);
                    }
                    // LinkedHashMap keeps the order in which keys were first seen, so groups keep
                    // the query's sort order.
                    mAdapter.changeData(calllogMap.values().toArray());
                    mAdapter.notifyDataSetChanged();
                    mActivity.afterQueryComplete();
                }
            }.execute();

        } else {
            cursor.close();
        }
    }

    /**
     * Groups rows under the number after PhoneNumberArea.stripShortNumber, so numbers that strip
     * to the same string share one item. For three such rows, the first creates the item with
     * count 1 and the other two add their ids, leaving count 3 and three ids in realCallLogIdList.
     * The item keeps the first row's date, type, duration and cached fields.
     */
    private void parseCursorData(Cursor cursor, LinkedHashMap<String, CallLogItem> callLogMap) {
        String number = cursor.getString(CallLogDBOperation.NUMBER_COLUMN_INDEX);
        String peroneNumberLocal = PhoneNumberArea.stripShortNumber(number);
        boolean isNew = true;
        CallLogItem item = callLogMap.get(peroneNumberLocal);
        if (null != item) {
            isNew = false;
            item.realCallLogIdList.add(cursor.getLong(CallLogDBOperation.ID_COLUMN_INDEX));
            item.increaseCount();
        }
        if (isNew) {
            CallLogItem c = new CallLogItem();
            c.id = cursor.getLong(CallLogDBOperation.ID_COLUMN_INDEX);
            c.realCallLogIdList.add(c.id);
            c.number = number;
            c.date = cursor.getLong(CallLogDBOperation.DATE_COLUMN_INDEX);
            c.duration = cursor.getInt(CallLogDBOperation.DURATION_COLUMN_INDEX);
            c.type = cursor.getInt(CallLogDBOperation.CALL_TYPE_COLUMN_INDEX);
            c.cachedName = cursor.getString(CallLogDBOperation.CALLER_NAME_COLUMN_INDEX);
            c.cachedNumberType = cursor.getString(CallLogDBOperation.CALLER_NUMBERTYPE_COLUMN_INDEX);
            c.cachedNumberLabel = cursor.getString(CallLogDBOperation.CALLER_NUMBERLABEL_COLUMN_INDEX);
            c.count = 1;
            callLogMap.put(peroneNumberLocal, c);
        }
    }

    /**
     * Returns -1 when there is no adapter, which tells that case apart from an empty list.
     */
    public int getCallLogCount() {
        return mAdapter != null ? mAdapter.getCount() : -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void updateListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    class PhoneToContact {
        long contactId;
        long photoId;
    }

    /**
     * One displayed group. id and the detail fields come from the group's first row,
     * realCallLogIdList holds every row id in the group, and count equals that list's size.
     */
    static class CallLogItem {
        long id;
        String number;
        long date;
        int duration;
        int type;
        String cachedName;
        String cachedNumberType;
        String cachedNumberLabel;

        int count;

        ArrayList<Long> realCallLogIdList = new ArrayList<Long>();

        void increaseCount() {
            count++;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append('[')
                    .append("id=")
                    .append(id)
                    .append(',')
                    .append("number=")
                    .append(number)
                    .append(',')
                    .append("date=")
                    .append(date)
                    .append(',')
                    .append("duration=")
                    .append(duration)
                    .append(',')
                    .append("type=")
                    .append(type)
                    .append(',')
                    .append("cachedName=")
                    .append(cachedName)
                    .append(',')
                    .append("cachedNumberType=")
                    .append(cachedNumberType)
                    .append(',')
                    .append("cachedNumberLabel=")
                    .append(cachedNumberLabel)
                    .append(',')
                    .append("count=")
                    .append(count)
                    .append(']');
            return sb.toString();
        }
    }
}
