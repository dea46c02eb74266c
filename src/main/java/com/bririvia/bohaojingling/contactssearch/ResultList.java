/*
 * Links a list view to a ContactsSearchEngine: refresh passes each key to the engine, and the
 * engine's callbacks, which arrive on its search thread, are moved to the UI thread. Id results go
 * to the activity's changeResult, while a cursor result installs the adapter and a pinned header
 * once per resume. Lifecycle calls are passed on to the engine, and mListActive and mListDisplayed
 * control when doDisplayResult may run.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ResultList extends ContactsSearchList implements OnQueryCompleteListener {
    public static final int RESULT_ITEM_MENU_ID_SEND_MSG = 0x01;
    public static final int RESULT_ITEM_MENU_ID_EDIT_BEFORE_CALL = 0x02;
    public static final int RESULT_ITEM_MENU_ID_ADD_TO_CONTACT = 0x03;
    public static final int RESULT_ITEM_MENU_ID_VIEW_CONTACT = 0x04;

    private boolean mListActive = false;
    private ContactEntryAdapter mSearchAdapter;
    private boolean mListDisplayed = false;
    private ContactsSearchEngine mSmartSearch;
    Resources resource;

    ResultList(DialerContactsActivity ctx, ListView listview) {
        super(ctx, listview);

        // This object is the engine's listener, so both onQueryComplete overloads receive its
        // results.
        mSmartSearch = new ContactsSearchEngine(mActivity, this);

        resource = mActivity.getApplicationContext().getResources();
    }

    public void onPause() {
        mListActive = false;
        mListDisplayed = false;
        mSmartSearch.pause();
    }

    public void onResume() {
        mListActive = true;
        mListDisplayed = false;
        mSmartSearch.resume();
    }

    public void onDestroy() {
        if (mSearchAdapter != null) {
            mSearchAdapter.destroy();
        }
        mSmartSearch.destroy();
    }

    /**
     * If the activity is finishing, the cursor is closed here; otherwise display is posted to the
     * UI thread and the cursor is not passed along.
     */
    public void onQueryComplete(Cursor c) {
        searchOver();
        if (!mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {// 在主线程执行
                    doDisplayResult();
                }

            });
        } else {//释放数据
            if (c != null)
                c.close();
        }
    }


    /**
     * Unboxes in list order, so [3, 7] becomes {3, 7}; a null element throws NullPointerException.
     */
    int[] toIntArray(ArrayList<Integer> list){
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list)
            ret[i++] = e.intValue();
        return ret;
    }

    public void onQueryComplete(final LinkedHashSet<Long> contactId) {
        // Results that arrive before the first refresh, while the status is still NONE, are
        // dropped.
        if (mStatus != SearchStatus.ENUM_SEARCH_NONE) {
            searchOver();
            if (!mActivity.isFinishing()) {
                // Posted to the UI thread because the engine calls this on its search thread; the
                // set is final so the runnable can capture it.
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {// 在主线程执行
                        mActivity.changeResult(contactId);
                    }

                });
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    /**
     * The parent runs first so the status is BEGIN before the engine can report a result.
     */
    public void refresh(String keyword, boolean ifShowPeopleNoPhone) {
        super.refresh(keyword, ifShowPeopleNoPhone);
        mSmartSearch.sendSearchMessage(keyword, ifShowPeopleNoPhone);
    }

    private void doDisplayResult() {
        // Shows the list at most once per resume: onResume resets mListDisplayed, and onPause
        // clears mListActive so nothing is shown while paused.
        if (!mListActive || mListDisplayed) {
            return;
        }
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(mSearchAdapter);
        View v = mInflater.inflate(R.layout.item_composer_header, mListView, false);
        mListView.setPinnedHeaderView(v);
        mListDisplayed = true;
    }

    public ContactsSearchEngine getSmartSearchEngineForTest() {
        return mSmartSearch;
    }
}
