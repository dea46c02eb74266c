/*
 * Runs contact searches on one background HandlerThread: callers post either a search key or a
 * scope update, and SearchHandler routes them to searchImpl or updateSearchScope. searchImpl picks
 * a mode from the key's first character ('*' for fuzzy search, '+' or a digit for phone-number
 * lookups, anything else for name matching), merges name and phone hits in order, and passes the
 * contact ids to the listener. The static PinyinSearch new-input flag is shared state:
 * sendSearchMessage sets it, the handler clears it just before each search, and every loop checks
 * it so a superseded search stops early. mLastSearchText and mLastReturnNumber let a key that only
 * extends a long key with no hits skip searching. mLock guards creation and teardown of the
 * handler, and destroy quits the thread and drops the context and listener.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch.HighLightFormat;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch.SearchResult;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeMap;

public class ContactsSearchEngine {
    /**
     * Message what codes: queued SEARCH_TOKEN messages are replaced by the newest key, and an
     * UPDATE_TOKEN is put at the front of the queue.
     */
    private static final int SEARCH_TOKEN = 1;
    private static final int UPDATE_TOKEN = 2;
    /**
     * Held while mSearchHandler is created, used to post, or torn down, so the UI-thread callers
     * and destroy do not interleave on it.
     */
    private final Object mLock = new Object();
    /** Smart Search的入口上下文对象 */
    private DialerContactsActivity mContext;
    /**
     * Maps each contact id to the first raw contact id seen for it among visible-group phone rows;
     * rebuilt by every updateSearchScope.
     */
    private SparseIntArray mVisibleContacts;
    /**
     * Cleared at the start of every name search.
     */
    private SparseIntArray mMatchNameContacts;
    private OnQueryCompleteListener mListener;
    private SearchHandler mSearchHandler;
    private PinyinSearch mPinyinSearch;
    private PreferenceUtil mPreferenceUtil;
    /**
     * Messenger to the search service that the activity supplies; it can be null until that
     * service is bound, so resume and searchContact ask the activity again.
     */
    private Messenger mService;
    /**
     * Hit count of the last name search, or -1 after empty input. It is -1 while a search is
     * running and is set to the real count only if that search finishes.
     */
    int mLastReturnNumber;
    /**
     * Key of the last name search, used with mLastReturnNumber by the prefix shortcut in
     * searchContact; null after empty input.
     */
    String mLastSearchText = null;
    private static final String TAG = "ContactsSearchEngine";

    /**
     * The listener is called on the search thread, not the UI thread.
     */
    public ContactsSearchEngine(DialerContactsActivity context,
                                OnQueryCompleteListener listener) {
        mContext = context;
        mListener = listener;
        mPinyinSearch = PinyinSearch.getInstance(mContext.getApplicationContext());

        mVisibleContacts = new SparseIntArray();
        mMatchNameContacts = new SparseIntArray();
        mService = mContext.getSearchService();
        mPreferenceUtil = PreferenceUtil.getInstance(mContext);
    }


    public void pause() {
    }

    /**
     * Repeated on every resume so the service gets the current set of visible contacts.
     */
    public void resume() {
        // 恢复原先绑定的service
        if (mService == null) {
            mService = mContext.getSearchService();
        }
        // The update is only queued when a messenger exists, because updateSearchScope sends its
        // result to that service.
        if (mService != null) {
            // 提交一个更新搜索范围的异步请求
            sendUpdateMessage();
        }
    }

    /**
     * Pending messages are removed and the looper quit under the lock; context and listener are
     * then nulled, so a search already running returns at its next context check and its results
     * reach no listener.
     */
    public void destroy() {
        mVisibleContacts.clear();
        mMatchNameContacts.clear();
        synchronized (mLock) {
            if (mSearchHandler != null) {
                mSearchHandler.removeMessages(UPDATE_TOKEN);
                mSearchHandler.removeMessages(SEARCH_TOKEN);
                mSearchHandler.getLooper().quit();
                mSearchHandler = null;
            }
        }
        mListener = null;
        mContext = null;
    }

    /**
     * 查询与searchText匹配的联系人
     * @param searchText
     * @param ifShowPeopleNoPhone
     */
    private void searchImpl(String searchText, int ifShowPeopleNoPhone) {
        // Runs on the search thread. The highlight positions of the previous key are cleared
        // first, because searchContact fills them again for this key.
        mPinyinSearch.mContactIdPosition.clear();
        LinkedHashSet<Long> contactsId = null;
        TreeMap<Integer, ArrayList<Long>> contactedIdMap = null;
        // A local copy is used because destroy can null mContext on another thread while this
        // search runs.
        DialerContactsActivity context = mContext;
        if (context == null) {
            return;
        }
        PhoneNumberArea phoneNumberArea = PhoneNumberArea.getInstance(context.getApplicationContext());
        int sortBy = mPreferenceUtil.get("name_sort", Integer.class);
        // 排序方式为2时，另外收集按联系次数分组的联系人
        if (sortBy == 2) {
            // While contactedIdMap is null, the grouped pass near the end is skipped and results
            // keep their search order.
            contactedIdMap = new TreeMap<Integer, ArrayList<Long>>();
        }
        // Empty input resets the prefix shortcut and does not call the listener, so the list
        // receives no result for it.
        if (StringUtil.isEmpty(searchText)) {
            mLastSearchText = null;
            mLastReturnNumber = -1;
        } else {
            char firstChar = searchText.charAt(0);
            // 这几个前缀表示只查询哪种联系人
            if (firstChar == '*') {
                searchText = searchText.substring(1);
                if (!StringUtil.isEmpty(searchText)) {
                    contactsId = mPinyinSearch.serachForFuzzy(searchText, true);
                }
            } else {
                // A '+' key skips name matching and is looked up only as a phone number.
                if (firstChar != '+') {
                    contactsId = searchContact(searchText, ifShowPeopleNoPhone, contactedIdMap);
                }
                LinkedHashSet<Long> contactsIdPhoneNumber = null;
                // Phone lookup needs at least 3 characters: "12" skips it, "123" runs it.
                if (searchText.length() >= 3
                        && (firstChar == '+' || ((firstChar <= '9') && (firstChar >= '0')))) {
                    // The raw key goes first; the rewritten forms below are added so a number
                    // saved in either notation still matches.
                    ArrayList<String> searchCase = new ArrayList<String>();
                    searchCase.add(searchText);
                    String countryCode = phoneNumberArea.getCountryCode();
                    String internationalCode = phoneNumberArea.getInternationalCode();

                    // 处理001123456532这种输入
                    firstChar = searchText.charAt(0);
                    StringBuilder sb = null;
                    // If the international code were 00, "+86123" would also be tried as
                    // "0086123", and "0086123" would also be tried as "+86123".
                    if (firstChar == '+') {
                        if (sb == null) {
                            sb = new StringBuilder();
                        }
                        sb.append(internationalCode).append(searchText.substring(1));
                    } else if (searchText.indexOf(internationalCode) == 0) {
                        if (sb == null) {
                            sb = new StringBuilder();
                        }
                        sb.setLength(0);
                        sb.append("+").append(searchText.substring(internationalCode.length()));
                    }
                    // sb is non-null only when one of the two rewrites above applied.
                    if (sb != null && sb.length() > 0) {
                        searchCase.add(sb.toString());
                    }

                    // 处理只输入区号号码的情况
                    StringBuffer countryPhone = new StringBuffer();
                    // Only for country code 86 or 61 and a key starting with 0: the 0 is replaced
                    // by the international code, so with code 00 the key "0123" also tries
                    // "00123".
                    if ((countryCode.equals("86") || countryCode.equals("61"))
                            && firstChar == '0') {
                        countryPhone.setLength(0);
                        countryPhone.append(internationalCode).append(
                                searchText.substring(1));
                    }
                    if (countryPhone.length() > 0) {
                        searchCase.add(countryPhone.toString());
                    }

                    // Checked before the database query, so no content-resolver query runs for a
                    // key that is already outdated.
                    if (mPinyinSearch.mHaveNewInput) {
                        return;
                    }

                    contactsIdPhoneNumber = ContactsDBReader.getContactPeople(context.getContentResolver(),
                            searchCase, contactedIdMap);
                }

                if (mPinyinSearch.mHaveNewInput) {
                    return;
                }

                // Name hits come first and phone hits are appended; the LinkedHashSet keeps the
                // first position of a contact found both ways.
                if (contactsId == null && contactsIdPhoneNumber != null) {
                    contactsId = contactsIdPhoneNumber;
                } else if (contactsId != null && contactsIdPhoneNumber != null) {
                    contactsId.addAll(contactsIdPhoneNumber);
                }
            }

            // Nothing is reported if a newer key arrived, so a stale result cannot overwrite a
            // newer one in the list.
            if (!mPinyinSearch.mHaveNewInput) {
                LinkedHashSet<Long> temp = null;
                // TreeMap keys are ascending, so walking them from the end puts higher keys first:
                // with keys {1, 5}, the ids under 5 come before the ids under 1.
                if (contactedIdMap != null && contactedIdMap.size() > 0) {
                    temp = new LinkedHashSet<Long>();
                    Integer[] keys = new Integer[contactedIdMap.keySet().size()];
                    contactedIdMap.keySet().toArray(keys);
                    for (int i = keys.length - 1; i > -1; i--) {
                        if (mPinyinSearch.mHaveNewInput) {
                            return;
                        }
                        int contactedNumber = keys[i];
                        ArrayList<Long> contactedIdList = contactedIdMap.get(contactedNumber);
                        Iterator<Long> contactedIdListIt = contactedIdList.iterator();
                        while (contactedIdListIt.hasNext()) {
                            long contactId = contactedIdListIt.next();
                            temp.add(contactId);
                        }
                    }
                    contactedIdMap.clear();
                }

                // Grouped ids are added before the other hits, so a contact in both keeps its
                // grouped position.
                if (mListener != null) {
                    LinkedHashSet<Long> allContactsId = new LinkedHashSet<Long>();
                    if (temp != null)
                        allContactsId.addAll(temp);
                    if(contactsId != null)
                        allContactsId.addAll(contactsId);
                    // Called on the search thread; the receiver must move any UI work to the main
                    // thread.
                    mListener.onQueryComplete(allContactsId);
                }
            }
        }
    }

    /**
     * 查询是否有匹配的联系人
     * @param searchText
     * @param ifShowPeopleNoPhone
     * @param contactedIdMap
     * @return
     */
    private LinkedHashSet<Long> searchContact(String searchText, int ifShowPeopleNoPhone, TreeMap<Integer, ArrayList<Long>> contactedIdMap) {
        // Returns contact ids ordered by rank level, then match length, or null when skipped, cut
        // short by new input, or without hits. It also records the rank and length of each
        // contact's first hit in mContactIdPosition.
        TreeMap<Integer, TreeMap<Integer, TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>>> contactIdList = null;
        LinkedHashSet<Long> contactIds = null;
        mMatchNameContacts.clear();

        DialerContactsActivity context = mContext;
        // Picks up the service messenger if it was bound after construction.
        if (mService == null && context != null) {
            mService = context.getSearchService();
        }

        // If the previous key had more than 8 characters and found nothing, a key that adds one
        // character to it is not searched: after "123456789" gave 0 hits, "1234567890" returns
        // null at once. The stored key still advances, so the following character is skipped too.
        if (!StringUtil.isEmpty(mLastSearchText)
                && (mLastSearchText.length() > 8) && !StringUtil.isEmpty(searchText)
                && (searchText.length() == mLastSearchText.length() + 1)
                && searchText.startsWith(mLastSearchText) && (mLastReturnNumber == 0)) {
            mLastSearchText = searchText;
            return null;
        }


        // 先判断首字符是否是字母
        char fistCharacter = searchText.charAt(0);
        // Only a lowercase a–z first letter uses the letter index; digits, uppercase and all other
        // characters go to the T9 index.
        boolean isAllWord = (fistCharacter >= 'a' && fistCharacter <= 'z');

        if (isAllWord) {
            contactIdList = mPinyinSearch.getContactIndexListByZm(
                    searchText, ifShowPeopleNoPhone, contactedIdMap);
        } else {
            contactIdList = mPinyinSearch.getContactIndexListByT9(
                    searchText, ifShowPeopleNoPhone, contactedIdMap);
        }
        // Count is provisionally -1, so an aborted search does not look like an empty result to
        // the shortcut above.
        mLastSearchText = searchText;
        mLastReturnNumber = -1;

        //查询出来的contactIdList，根据联系人信息，针对联系人去重
        if (contactIdList != null || contactedIdMap != null) {
            if (mPinyinSearch.mHaveNewInput) {
                return null;
            }

            // Four nested levels: rank level ascending, match length from longest down, then the
            // Integer and String keys ascending.
            if (contactIdList != null) {
                Iterator<Integer> it = contactIdList.keySet().iterator();
                while (it.hasNext()) {
                    if (mPinyinSearch.mHaveNewInput) {
                        return null;
                    }
                    int rankLevel = it.next();
                    TreeMap<Integer, TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>>> rankLevelMap =
                            contactIdList.get(rankLevel);
                    if (contactIds == null) {
                        contactIds = new LinkedHashSet<Long>();
                    }

                    Integer[] keys = new Integer[rankLevelMap.keySet().size()];
                    rankLevelMap.keySet().toArray(keys);
                    // Walked from the last key down, so longer match lengths come first within a
                    // rank level.
                    for (int i = keys.length - 1; i > -1; i--) {
                        if (mPinyinSearch.mHaveNewInput) {
                            return null;
                        }
                        int matchnameLength = keys[i];
                        TreeMap<Integer, TreeMap<String, ArrayList<SearchResult>>> radioMap = rankLevelMap
                                .get(matchnameLength);
                        Iterator<Integer> keyResultIt = radioMap.keySet().iterator();
                        while (keyResultIt.hasNext()) {
                            if (mPinyinSearch.mHaveNewInput) {
                                return null;
                            }
                            Integer pinyin = (Integer) keyResultIt.next();
                            TreeMap<String, ArrayList<SearchResult>> pinyinTreemap = radioMap.get(pinyin);
                            Iterator<String> pinyinIt = pinyinTreemap.keySet().iterator();
                            while (pinyinIt.hasNext()) {
                                if (mPinyinSearch.mHaveNewInput) {
                                    return null;
                                }
                                String pinyinStr = pinyinIt.next();
                                ArrayList<SearchResult> objList = pinyinTreemap.get(pinyinStr);
                                Iterator<SearchResult> objListIt = objList.iterator();
                                while (objListIt.hasNext()) {
                                    if (mPinyinSearch.mHaveNewInput) {
                                        return null;
                                    }
                                    SearchResult obj = objListIt.next();
                                    // Only the first hit per contact is kept, which under this
                                    // ordering is its best rank and longest match.
                                    if (!mPinyinSearch.mContactIdPosition.containsKey(obj.contactId)) {
                                        HighLightFormat format = new HighLightFormat();
                                        format.rankLevel = obj.rankLevel;
                                        format.matchnameLength = obj.matchnameLength;
                                        mPinyinSearch.mContactIdPosition.put(obj.contactId, format);
                                    }
                                    contactIds.add(obj.contactId);
                                }
                            }
                        }
                    }
                }
                // Cleared after it has been copied into contactIds.
                contactIdList.clear();
            }

            if (mPinyinSearch.mHaveNewInput) {
                return null;
            } else {
                // The count of distinct contacts; it stays -1 when new input cut the search short,
                // so the shortcut never treats an unfinished search as empty.
                mLastReturnNumber = (contactIds != null) ? contactIds.size() : 0;
            }
        } else if (!mPinyinSearch.mHaveNewInput) {
            // Neither map exists and the search was not interrupted, so 0 is recorded and the
            // shortcut can apply to the next key.
            mLastReturnNumber = 0;
        }
        return contactIds;
    }

    /**
     * Runs on the search thread. It collects the contacts that have a phone row in a visible group
     * and sends their raw contact ids to the search service in a message with what set to 3.
     */
    private void updateSearchScope() {
        if (mContext == null) {
            return;
        }
        // 只取可见分组中带电话号码的联系人
        StringBuilder whereClause = new StringBuilder();
        // The filter keeps rows where IN_VISIBLE_GROUP is 1 and the MIME type is the phone item
        // type, so contacts without numbers are left out.
        whereClause.append(Data.IN_VISIBLE_GROUP).append("=1")
                .append(" AND ").append(Data.MIMETYPE).append("='")
                .append(CommonDataKinds.Phone.CONTENT_ITEM_TYPE).append("'");

        String[] cols = new String[]{CommonDataKinds.Phone.CONTACT_ID,
                CommonDataKinds.Phone.NAME_RAW_CONTACT_ID,
                Data.CONTACT_PRESENCE,};
        if (mContext == null) {
            return;
        }
        Cursor cursor = null;
        try {
            // Cleared before the query, so a failed query or send leaves an empty scope rather
            // than the old one.
            mVisibleContacts.clear();
            cursor = mContext.getContentResolver().query(Data.CONTENT_URI,
                    cols, whereClause.toString(), null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int contactId = cursor.getInt(0);
                    int rawContactId = cursor.getInt(1);

                    // -1 marks a contact not seen yet, so only its first raw contact id is kept;
                    // append falls back to an ordinary insert when ids arrive out of order.
                    if (mVisibleContacts.get(contactId, -1) == -1) {
                        mVisibleContacts.append(contactId, rawContactId);
                    }

                }

                // SparseIntArray keeps keys sorted, so the raw ids are sent in ascending
                // contact-id order.
                int size = mVisibleContacts.size();
                int[] result = new int[size];
                for (int i = 0; i < size; i++) {
                    int rawContactId = mVisibleContacts.valueAt(i);
                    result[i] = rawContactId;
                }

                // 把可见联系人的rawContactId发给搜索服务
                Message msg = Message.obtain(null, 3);
                msg.obj = result;
                // send throws RemoteException when the service process is gone; the catch below
                // swallows it.
                mService.send(msg);
            }

        } catch (Exception e) {
            // 查询或发送失败时忽略
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Classifies a raw key: a null or empty key is invalid, and a key whose first character is
     * lowercase a–z is all-word, the same test searchContact uses to choose the letter index over
     * T9.
     */
    public static class SearchKey {

        private boolean mIsAllWord = false;
        private String mKey;
        private String mNumber;
        private boolean mIsInvalid;

        public SearchKey(String key) {
            mKey = key;
            mIsInvalid = (!TextUtils.isEmpty(mKey)) ? false : true;
            if (!mIsInvalid) {
                char fistCharacter = mKey.charAt(0);
                if (fistCharacter >= 'a' && fistCharacter <= 'z') {
                    mIsAllWord = true;
                }
            }
        }

        public boolean isAllWord() {
            return mIsAllWord;
        }

        public boolean isInvalid() {
            return mIsInvalid;
        }

        public String getKey() {
            return mKey;
        }

        public String getNumber() {
            return mNumber;
        }

        public String toString() {
            return mKey;
        }
    }

    /**
     * Setting the flag makes a running search return early. Queued searches are dropped so only
     * the newest key runs; a pending scope update is kept.
     */
    public void sendSearchMessage(String key, boolean ifShowPeopleNoPhone) {
        // arg1 carries the flag as 1 or 0 because a Message holds the boolean only as an int.
        synchronized (mLock) {
            if (initSearchHandler()) {
                Message msg = mSearchHandler.obtainMessage(SEARCH_TOKEN);
                msg.obj = key;
                if (ifShowPeopleNoPhone) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 0;
                }
                // Set before the older request is removed, so a search already running on the
                // thread sees the flag at its next check and returns; the handler clears it just
                // before starting this key.
                PinyinSearch.setHaveNewInput(true);
                //移除以前的消息
                mSearchHandler.removeMessages(SEARCH_TOKEN);
                mSearchHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Sent to the front of the queue so the scope update runs before any search still waiting.
     */
    private void sendUpdateMessage() {
        synchronized (mLock) {
            if (initSearchHandler()) {
                Message msg = mSearchHandler.obtainMessage(UPDATE_TOKEN);
                mSearchHandler.removeMessages(UPDATE_TOKEN);
                mSearchHandler.sendMessageAtFrontOfQueue(msg);
            }
        }
    }

    /**
     * Callers hold mLock. It starts one background-priority thread the first time it is called and
     * reuses its handler after that.
     */
    private boolean initSearchHandler() {
        if (mSearchHandler == null) {
            HandlerThread thread = new HandlerThread(ContactsSearchEngine.class.getSimpleName(),
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            Looper looper = thread.getLooper();
            // getLooper waits until the thread has made its looper and returns null only if the
            // thread is no longer alive; the request is then dropped.
            if (looper == null) {
                return false;
            }
            mSearchHandler = new SearchHandler(looper, this);
        }
        return true;
    }

    /**
     * Holds the engine only weakly, so queued messages do not keep it alive; once it has been
     * collected, messages are ignored.
     */
    private static class SearchHandler extends Handler {
        private WeakReference<ContactsSearchEngine> mWeakRef;

        public SearchHandler(Looper looper, ContactsSearchEngine smartSearch) {
            super(looper);
            mWeakRef = new WeakReference<ContactsSearchEngine>(smartSearch);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactsSearchEngine smartSearch = mWeakRef.get();
            if (smartSearch == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE_TOKEN:
                    smartSearch.updateSearchScope();
                    break;
                case SEARCH_TOKEN:
                    String key = (String) msg.obj;
                    // Cleared right before the search, so only a sendSearchMessage that comes
                    // later can set it again and stop this search.
                    PinyinSearch.setHaveNewInput(false);
                    smartSearch.searchImpl(key, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }
}
