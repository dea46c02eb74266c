/*
 * Routes search refreshes to one of two lists that share a single ListView: a contacts result list
 * or a call log list, chosen by an integer mode flag set at construction or through setListFlag.
 * Callers refresh through onRefresh, clear both lists' search status through cancelSearch, and
 * release both through onDestroy, after which no other method may be called because the lists are
 * nulled.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.widget.ListView;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.calllog.CallLogList;

public class ResultListManager {
    
    private static final String TAG = "ResultListManager";
    ContactsSearchList mLastList;
    CallLogList mCallsList;
    ContactsSearchList mResultList;
    DialerContactsActivity mActivity;
    

    /**
     * Mode flag: 1 or 3 selects the contacts result list and 2 the call log list; any other value
     * makes onRefresh and the batch methods do nothing.
     */
    int mFlag;

    public int getListFlag() {
        return mFlag;
    }

    public void setListFlag(int flag) {
        this.mFlag = flag;
    }

    public void cancelSearch() {
    	mCallsList.mStatus = ContactsSearchList.SearchStatus.ENUM_SEARCH_NONE;
    	mResultList.mStatus = ContactsSearchList.SearchStatus.ENUM_SEARCH_NONE;
    }

    public void onRefresh(String string,boolean if_show_blocked_number) {
        // 1 and 3 show the contacts result list, 2 the call log list
        if(mFlag == 1 
        		|| mFlag == 3) {
        	freshResultList(string,if_show_blocked_number);
        } else if(mFlag == 2) {
        	freshCallLogList(string);
        }
    }

    public ResultListManager(DialerContactsActivity activity,ListView mList,int flag) {
        mCallsList = new CallLogList(activity,mList);
        // Built as ResultList so that the cast in getResultList holds.
        mResultList = new ResultList(activity,mList);
        mFlag = flag;
        mActivity = activity;
    }

    public void freshResultList(String pattle,boolean if_show_blocked_number) {
    	mResultList.onResume();
    	mResultList.refresh(pattle,if_show_blocked_number);
    } 
    /**
     * The layout is set from the activity's keyboard orientation before onResume and refresh run.
     */
    public void freshCallLogList(String string) {    
		if(mCallsList !=null)
			mCallsList.setCallLogLayout(mActivity.mKeyboardOri);
    	mCallsList.onResume();
    	mCallsList.refresh(string,true);
    }

    public void onDestroy() {
        mLastList = null;

        mCallsList.onDestroy();
        mCallsList = null;

        mResultList.onDestroy();
        mResultList = null;
    }

    public ResultList getResultList() {
        return  (ResultList)mResultList;
    }

    public CallLogList getCallLogList() {
        return mCallsList;
    }

    public void enterBatchOperation() {
        if(mFlag == 2) {
            mCallsList.updateListView();
        }
    }

    public void quitBatchOperation() {
        if(mFlag == 2) {
            mCallsList.updateListView();
        }
    }

    public void toggleSelectAll() {
        if(mFlag == 2) {
            mCallsList.updateListView();
        }
    }

}
