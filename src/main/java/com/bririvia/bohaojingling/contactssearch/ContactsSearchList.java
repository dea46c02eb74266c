/*
 * Base class for search result lists: it holds the activity, inflater, resources and the list
 * view, and tracks a search status. refresh marks a search as begun and shows the list, and
 * searchOver marks it finished. The click, key, scroll and lifecycle hooks are empty defaults for
 * subclasses to override.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.list.AmazingListView;

/**
 * Search List 基类
 */
public abstract class ContactsSearchList implements View.OnClickListener,
        View.OnKeyListener, AbsListView.OnScrollListener {

    public enum SearchStatus {
        ENUM_SEARCH_NONE, ENUM_SEARCH_BEGIN, ENUM_SEARCH_OVER,
    }; /* search 状态 */

    protected AmazingListView mListView; /* 列表ListView */
    protected DialerContactsActivity mActivity; // 上下文
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected Resources mResources;

    /**
     * NONE until the first refresh, then BEGIN on each refresh and OVER when a result arrives.
     */
    public SearchStatus mStatus = SearchStatus.ENUM_SEARCH_NONE;
    private static final String TAG = "ContactsSearchList";

    /**
     * The list view must be an AmazingListView, otherwise the cast throws ClassCastException.
     */
    public ContactsSearchList(DialerContactsActivity ctx, ListView listview) {
        mListView = (AmazingListView)listview;
        mActivity = ctx;
        mInflater = mActivity.getLayoutInflater();
        mContext = ctx;
        mResources = mContext.getResources();
    }

    /**
     * Both branches show the list, so the visibility does not depend on whether the keyword is
     * empty.
     */
    public void refresh(String keyword, boolean ifShowPeopleNoPhone) {
        mStatus = SearchStatus.ENUM_SEARCH_BEGIN;
    	if (TextUtils.isEmpty(keyword)) {
	        //未输入时，联系人列表可见
	        mListView.setVisibility(View.VISIBLE);

    	} else {
    		//有输入时，联系人列表也可见，不过显示的是搜索结果列表
	        mListView.setVisibility(View.VISIBLE);
    	}
    }

    public void searchOver() {
        mStatus = SearchStatus.ENUM_SEARCH_OVER;
    }

    public void clear() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * The activity references are dropped; mListView and mInflater are still held.
     */
    public void onDestroy() {
        mResources = null;
        mContext = null;
        mActivity = null;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
