package com.bririvia.bohaojingling;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ResultListManager;
import com.bririvia.bohaojingling.list.AmazingListView;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.list.SendCardShakeListener;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.ShakeListener;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.Mp3Player;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DialerContactsActivity extends FragmentActivity implements
        View.OnClickListener, View.OnLongClickListener, View.OnKeyListener, OnLongPressListener,
        KeyListener, ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnTouchListener, DialerMainGroup.OnChangeListener, AbsListView.OnScrollListener {
    private static DialerContactsActivity sInstance;
    private BackgroundQueryHandler mBackgroundQueryHandler;

    public SendCardShakeListener mSendCardShaker;
    public boolean mDisplayCallLog;

    private LayoutInflater mLayoutInflater;
    private boolean mDirection = false;
    private ShakeListener mShaker;
    private ResultListManager mListManager = null;
    public TextView mListTitle;
    public boolean mIfShowPeopleNoPhone = true;
    public int mBatchOperationType = 0;
    public int mSortByProperty = 0;
    private ArrayList<Long> mAllContactId = new ArrayList<Long>();
    /**
     * The keyboard orientation.
     */
    public int mKeyboardOri = 0;
    private Button mTabContactGroup;
    public boolean whileLock = false;
    int contactedPeople = 0;
    private Handler mHandler;
    /**
     * The keyboard layout on vertical situation.
     */
    public KeyboardVertFrag mKeyboardVertFrag;
    /**
     * The keyboard layout on horizontal situation.
     */
    public KeyboardHoriFrag mKeyboardHoriFrag;
    private boolean firstAlert;
    /**
     * The contact list.
     */
    private AmazingListView mContactsListView;
    /**
     * The view adapter.
     */
    private ContactEntryAdapter mContactEntryAdapter;
    /**
     * The preference util.
     */
    public PreferenceUtil mPreferenceUtil;
    /**
     * The player.
     */
    public Mp3Player player;

    public SkinVertyData mVertySkin;
    public SkinHorizData mHorizSkin;

    private Context mContext;

    private CallLogObserver mCallLogObserver;

    private Long mGroupID;
    /**
     * These contacts which has a same city.
     */
    private HashSet<Long> mCityGroupContactId;
    /**
     * These contacts which has a same last name.
     */
    private HashSet<Long> mLastNameContactId;

    public enum ListStatus {
        ENUM_SHOW_CONTACT_INFO, ENUM_SHOW_GROUP_INFO, ENUM_SHOW_CALL_LOG, ENUM_SHOW_PICK_NAME, ENUM_SHOW_SEND_NAMECARD, ENUM_SHOW_BATCH_OPERATION, ENUM_SHOW_CLOUD_CONTACT, ENUM_SHOW_CITY_GROUP, ENUM_SHOW_LAST_NAME_GROUP
    }

    public ListStatus mListStatus;
    /**
     * The selected contact entries when use batch operation.
     */
    private ArrayList<Long> mSelectedListContactId;


    private String mSelectedCity = null;
    private String mSelectedLastName = null;
    /**
     * The observer of call log.
     *
     */
    class CallLogObserver extends ContentObserver {

        public CallLogObserver(Handler handler) {
            super(handler);
        }

        /**
         * Any change to the call log reloads the call-log list with an empty filter. The callback
         * runs on the Handler passed to the constructor.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // If callLog change,then resend the cmd.
            mListManager.freshCallLogList("");
        }
    }

    private void setGroupInfo() {
        // Group id -102 is not looked up in the group-membership table: its members come from
        // ContactsDBReader.mNoGroupsSet, which holds contact ids as strings. mGroupID must be
        // non-null here, because it is unboxed.
        if (mGroupID.longValue() == -102L) {
            StringBuffer sb = new StringBuffer();
            HashSet<String> set = ContactsDBReader.mNoGroupsSet;
            for (String conID : set) {
                sb.append(conID).append(",");
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            StringBuilder query = new StringBuilder();
            query.append(ContactsContract.Contacts._ID).append(" IN (")
                    .append(sb.toString()).append(") ");
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, query.toString(), null, null);
        } else {
            // Only rows whose mimetype is group_membership and whose data1 equals the group id are
            // matched, and column 1 (CONTACT_ID) is collected from each.
            Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    RAW_PROJECTION,
                    "data1=? and mimetype='vnd.android.cursor.item/group_membership'",
                    new String[]{"" + mGroupID}, null);
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                sb.append(c.getInt(1));
                sb.append(",");
            }
            c.close();
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            StringBuilder query = new StringBuilder();
            query.append(ContactsContract.Contacts._ID).append(" IN (")
                    .append(sb.toString()).append(") ");
            // Group members are listed with the most contacted first.
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, query.toString(), null,
                    ContactsContract.Contacts.TIMES_CONTACTED + " DESC");
        }
    }

    /**
     * The title update is posted to the UI thread, while the query itself runs through the
     * background handler under token 300. Sort mode 2 orders by times contacted first and then by
     * sort key; every other mode orders by sort key only.
     */
    private void showLastNameGroup() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListTitle != null)
                    mListTitle.setText(getString(R.string.title_bar_list_name,
                            getListName()));
            }
        });

        String filter = consFilter(mLastNameContactId);

        if (mSortByProperty == 2) {
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, filter,
                    null, ContactsContract.Contacts.TIMES_CONTACTED + " DESC, " + ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");
        } else {
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, filter,
                    null, " " + ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");
        }
    }

    /**
     * Builds an "_id IN (...)" selection from the set. For example, {3, 7} gives "_id IN (3,7)" in
     * whatever order the HashSet yields, and null or empty input gives "_id IN ()". The trailing
     * comma is removed only when at least one id was appended.
     */
    private String consFilter(HashSet<Long> filterData) {
        StringBuilder contactIdList = new StringBuilder();
        contactIdList.append(ContactsContract.Contacts._ID + " IN (");

        HashSet<Long> contactIdSet = new HashSet<Long>();

        if (filterData != null && filterData.size() > 0) {
            // 添加组中的联系人 ID
            contactIdSet.addAll(filterData);

            for (Long contactId : contactIdSet) {
                contactIdList.append(contactId).append(',');
            }
        }
        if (contactIdList.length() > (ContactsContract.Contacts._ID + " IN (").length()) {
            contactIdList.deleteCharAt(contactIdList.length() - 1);
        }
        contactIdList.append(')');
        return contactIdList.toString();
    }

    /**
     * This follows the same rules as showLastNameGroup but uses the city contact-id set.
     */
    private void showCityGroup() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListTitle != null)
                    mListTitle.setText(getString(R.string.title_bar_list_name,
                            getListName()));
            }
        });

        String filter = consFilter(mCityGroupContactId);

        if (mSortByProperty == 2) {
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, filter,
                    null, ContactsContract.Contacts.TIMES_CONTACTED + " DESC, " + ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");
        } else {
            mBackgroundQueryHandler.startQuery(300,
                    null, ContactsContract.Contacts.CONTENT_URI,
                    ContactsDBReader.CONTACTS_SUMMARY_PROJECTION, filter,
                    null, " " + ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC");
        }
    }


    /**
     * Narrows contactIdSet in place to the members of the current group. A null group or group
     * -101 leaves the set unchanged, and group -102 keeps only the ids found in mNoGroupsSet.
     */
    private void retainGroupContact(HashSet<Long> contactIdSet) {
        if (mGroupID ==null) {
            return;
        }
        if (mGroupID.longValue() == -101L) {
            return;
        }

        if (mGroupID.longValue() == -102L) {
            HashSet<String> noGroupSet = ContactsDBReader.mNoGroupsSet;
            for (Iterator<Long> it = contactIdSet.iterator(); it.hasNext(); ) {
                // mNoGroupsSet stores ids as strings, so each Long is converted before the lookup.
                if (!noGroupSet.contains(String.valueOf(it.next()))) {
                    it.remove();
                }
            }
        } else {
            HashSet<Long> groupContactId = new HashSet<Long>();
            Cursor c = null;
            try {
                // Column 1 of RAW_PROJECTION is CONTACT_ID, so the set collects contact ids rather
                // than raw-contact ids. The cursor is closed in finally, even if reading fails.
                c = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        RAW_PROJECTION,
                        "data1=? and mimetype='vnd.android.cursor.item/group_membership'",
                        new String[]{String.valueOf(mGroupID)}, null);
                while (c.moveToNext()) {
                    groupContactId.add(c.getLong(1));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            if (groupContactId.size() == 0) {
                // 如果组号存在，但是在数据库中查询不到任何联系人的话，则是查询不到任何结果
                contactIdSet.clear();
            }

            for (Iterator<Long> it = contactIdSet.iterator(); it.hasNext();) {
                if (!groupContactId.contains(it.next())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * When both a city and a last name are set, they are combined through the last_name_city
     * format string. With only one set, that one is returned, and with neither, the result is the
     * empty string.
     */
    private String getListName() {
        String name = "";
        if (!TextUtils.isEmpty(mSelectedCity)
                && !TextUtils.isEmpty(mSelectedLastName)) {
            name = getString(R.string.last_name_city, mSelectedLastName,
                    mSelectedCity);
        } else if (!TextUtils.isEmpty(mSelectedCity)) {
            name = mSelectedCity;
        } else if (!TextUtils.isEmpty(mSelectedLastName)) {
            name = mSelectedLastName;
        }

        return name;
    }

    /**
     * Index 1 (CONTACT_ID) is the column that both group-membership queries read back.
     */
    public static final String[] RAW_PROJECTION = new String[]{
            ContactsContract.Data.RAW_CONTACT_ID,
            ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1,};

    public void changeKeyBoard2FitDial() {
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
        }
    }

    private void inputRemoveCursorVisible() {
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
        }
    }

    /**
     * The text is taken from whichever keyboard fragment matches mKeyboardOri and then passed
     * through CloudGroupListCenter.searchReplace. getNumFilterText skips that step.
     */
    public String getFilterText() {
        String textToReturn = null;
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
            textToReturn = mKeyboardHoriFrag.getFilterText();
        } else {
            textToReturn = mKeyboardVertFrag.getFilterText();
        }

        textToReturn = CloudGroupListCenter.searchReplace(textToReturn);

        return textToReturn;
    }

    public String getNumFilterText() {
        String textToReturn = null;
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
            textToReturn = mKeyboardHoriFrag.getNumberFilterText();
        } else {
            textToReturn = mKeyboardVertFrag.getNumFilterText();
        }
        return textToReturn;
    }

    public void setFilterText(String text) {
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
            mKeyboardHoriFrag.setFilterText(text);
        } else {
            mKeyboardVertFrag.setFilterText(text);
        }
    }

    public void freshSearchPart() {
        String keyWord = getFilterText();

        // First, we do some insurance
        if (keyWord == null || keyWord.length() <= 0)
            return;

        // The adapter gets the search text before the list manager refreshes, so the new results
        // are shown against the current keyword.
        mContactEntryAdapter.setCurrentSearchText(keyWord);

        if (mListManager != null)
            mListManager.onRefresh(keyWord, mIfShowPeopleNoPhone);
    }

    public void freshSearchDisplay() {
        String keyWord = getFilterText();

        // An empty keyword returns here, so every branch below sees non-empty text.
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }

        // Cloud contacts are searched on their own path and skip the contact-list refresh.
        if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
            freshCloudContact();
            return;
        }

        //到此处为止 说明现在不是云群组
        //关于联系人搜索
        if (keyWord != null && keyWord.length() > 0) {
            // List flag 2 is switched back to 1 before searching, and the tab label is reset to
            // all contacts. The view changes are posted with runOnUiThread because this method may
            // be called off the UI thread.
            if (2 == mListManager.getListFlag()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mTabContactGroup.setText(
                                getString(
                                        R.string.label_group_name_spinner,
                                        getString(R.string.allcontacts_displayname))
                        );

                        toggleTabCallLog(false);
                    }

                });
                mListManager.setListFlag(1);
                mContactEntryAdapter.setCurrentSearchText(keyWord);
                if (mListManager != null)
                    mListManager.onRefresh(keyWord, mIfShowPeopleNoPhone);
            } else {
                mContactEntryAdapter.setCurrentSearchText(keyWord);
                if (mListManager != null)
                    mListManager.onRefresh(keyWord, mIfShowPeopleNoPhone);
            }
        } else if (mDisplayCallLog
                && (mBatchOperationType & 0x40) == 0
                && (mBatchOperationType & 0x80) == 0
                && (mBatchOperationType & 0x20) == 0
                && (mBatchOperationType & 0x800) == 0
                && !checkboxSelectedFor(2)
                && !checkboxSelectedFor(1)
                && !checkboxSelectedFor(3)
                && !checkboxSelectedFor(4)
                && !checkboxSelectedFor(6)) {
            mContactEntryAdapter.setCurrentSearchText(keyWord);
            mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
            freshContactsByStatus();
        } else {
            mContactEntryAdapter.setCurrentSearchText(keyWord);
            freshContactsByStatus();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mDirection = !savedInstanceState.getBoolean("direction");
    }

    /**
     * The background task is guarded by firstAlert, so it runs once per activity instance. The
     * shake listeners and the call-log observer are set up again on every call.
     */
    public void afterQueryComplete() {
        registePreferenceListener();

        if (firstAlert == false) {
            firstAlert = true;
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {


                    YaoyiyaoActivity.appStart(mContext);
                    mHandler.sendEmptyMessage(6);
                    YaoyiyaoActivity.updateTwoSims(mContext);
                    // 检查双sim卡情况(type是否需要变化以及mainintent的值)
                    checkTwoSims(false);

                    return null;
                }

            }.execute();
        }
        setupShakeListener();
        setupSendCardShakeListener();

        mCallLogObserver = new CallLogObserver(getHandler());

        // The cloud user list and its preference listener are set up only when logged in.
        if (LocalLogin.getInstance().isLogedin()) {
            // 获取当前登录用户的用户列表
            freshCloudUserList();
            mPreferenceUtil.registerCloudContactListener(this);
        }
    }

    /**
     * whileLock lets only one scan run at a time. A call made while a scan is in flight is
     * dropped, and the cursor it passes is neither read nor closed. The lock and
     * Constants.IS_START_UP are cleared only in onPostExecute, on both the normal path and the
     * error path.
     */
    public void startUp(final Cursor cursor) {
        if (!whileLock) {
            whileLock = true;
            new AsyncTask<Void, Void, ArrayList<Long>>() {

                @Override
                protected ArrayList<Long> doInBackground(Void... params) {
                    contactedPeople = 0;
                    mAllContactId.clear();
                    //关于群组的预处理
                    if (ContactsDBReader.mGroupList == null) {
                        ContactsDBReader.resetAllContactsNumber(mContext);
                    }
                    try {
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            // Column 0 is read as the contact id and column 3 as a contact count;
                            // a row with a count above zero adds to contactedPeople.
                            long contactId = cursor.getLong(0);
                            mAllContactId.add(Long.valueOf(contactId));
                            int contactedNumber = cursor.getInt(3);
                            if (contactedNumber > 0) {
                                contactedPeople++;
                            }
                        }

                        // This makes mSelectedListContactId the same list object as mAllContactId,
                        // so the next scan's clear() empties both.
                        mSelectedListContactId = mAllContactId;
                    } finally {
                        cursor.close();
                    }
                    return mAllContactId;
                }

                @Override
                protected void onPostExecute(ArrayList<Long> result) {
                    if (result != null) {
                        List<Pair<String, List<Long>>> listPair = new ArrayList<Pair<String, List<Long>>>();
                        // When mSortByProperty is neither 1 nor 2, listPair stays empty and the
                        // adapter gets no sections.
                        if (mSortByProperty == 1) {
                            String section = getSections()[0] + "(" + result.size() + ")";
                            Pair<String, List<Long>> pair = new Pair<String, List<Long>>(section,
                                    result);
                            listPair.add(pair);
                        } else if (mSortByProperty == 2) {
                            // subList(0, contactedPeople) only holds the contacted rows if they
                            // come first in the cursor, as a TIMES_CONTACTED DESC order gives. For
                            // example, 10 rows with 4 contacted give sections "first(4)" with rows
                            // 0 to 3 and "second(6)" with rows 4 to 9.
                            if (contactedPeople > 0) {
                                try {
                                    String section = getSections()[0] + "(" + contactedPeople + ")";
                                    Pair<String, List<Long>> pair = new Pair<String, List<Long>>(
                                            section, result.subList(0, contactedPeople));
                                    listPair.add(pair);
                                    section = getSections()[1]
                                            + "("
                                            + (result.size() - contactedPeople) + ")";
                                    Pair<String, List<Long>> pair1 = new Pair<String, List<Long>>(
                                            section, result.subList(contactedPeople,
                                            result.size()));
                                    listPair.add(pair1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    whileLock = false;
                                    Constants.IS_START_UP = false;
                                    return;
                                }
                            } else {
                                String section = getSections()[1] + "(" + result.size() + ")";
                                Pair<String, List<Long>> pair = new Pair<String, List<Long>>(section,
                                        result);

                                listPair.add(pair);
                            }
                        }

                        //云通信相关数据
                        HashMap<Long, Integer> storedCloudData = (HashMap<Long, Integer>) mPreferenceUtil
                                .getCloudContact("contact_id_2_dist_status");

                        // In call-log mode the scanned ids are not given to the adapter.
                        if (mListStatus == ListStatus.ENUM_SHOW_BATCH_OPERATION) {
                            mContactEntryAdapter.changeContent(listPair);
                            mContactsListView.setAdapter(mContactEntryAdapter);
                            mContactEntryAdapter.notifyDataSetChanged();
                        } else if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG) {
                        } else {
                            mContactEntryAdapter.changeContent(listPair);
                            //云通信
                            mContactEntryAdapter.setCloudUserData(storedCloudData);
                            // The pinned header is inflated against the list but not attached to
                            // it (attachToRoot is false). It is set before setAdapter.
                            mContactsListView.setPinnedHeaderView(mLayoutInflater.inflate(R.layout.item_composer_header, mContactsListView, false));
                            mContactsListView.setAdapter(mContactEntryAdapter);
                            mContactEntryAdapter.notifyDataSetChanged();
                        }

                        String keyWord = getFilterText();
                        if (!TextUtils.isEmpty(keyWord)) {
                            // When the scan finishes with filter text present, the search is run
                            // again. Flag 3 is used when a group other than -101 is selected;
                            // otherwise flag 1 is used.
                            if (mGroupID != null
                                    && mGroupID.longValue() != -101L) {
                                mListManager.setListFlag(3);
                            } else {
                                mListManager.setListFlag(1);
                            }

                            mContactEntryAdapter.setCurrentSearchText(keyWord);

                            if (mListManager != null)
                                mListManager.onRefresh(keyWord, mIfShowPeopleNoPhone);
                        }

                    }
                    whileLock = false;
                    Constants.IS_START_UP = false;
                }
            }.execute();
        }
    }

    public int getListFlag() {
        return mListManager.getListFlag();
    }

    /**
     * Each preference key registered for this listener is unregistered by the same name.
     */
    @Override
    public void onDestroy() {
        // 取消注册
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "keyboard_layout_orientation", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "keyboard_themecolor", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "name_sort", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "synupFlag",
                DialerContactsActivity.this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "quick_dial", this);
        mPreferenceUtil
                .unregisterOnSharedPreferenceChangeListener(
                        "show_times_contacted", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener(
                "contact_id_2_dist_status", this);
        if (mShaker != null)
            mShaker.pause();
        if (mSendCardShaker != null) {
            mSendCardShaker.pause();
        }

        if (mVertySkin != null) {
            mVertySkin = null;
        }
        if (mHorizSkin != null) {
            mHorizSkin = null;
        }
        if (player != null) {
            player.destory();
            player = null;
        }

        unregist();
        // IS_START_UP is set back to true and the static instance is cleared before the
        // push-related preferences are reset.
        Constants.IS_START_UP = true;
        sInstance = null;

        SharedPreferences.Editor editor = mPreferenceUtil.edit();
        // 中间推送相关
        editor.putString("alertPushTitle", null);
        editor.putString("alertPushDesc", null);
        editor.putInt("pushCode", 0);
        editor.putString("cloudGroupId", null);
        // commit() writes synchronously, so the cleared values are stored before super.onDestroy
        // runs.
        editor.commit();


        super.onDestroy();
    }


    private void keyPressed(int caption) {
        if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE) {
        }

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

}
