/*
 * Base for sectioned list adapters. Subclasses build the rows; this class uses the SectionIndexer
 * methods to decide whether a row shows its section header, and which state the pinned header of
 * AmazingListView should be in. Registered as the list's scroll listener, it passes each scroll's
 * first visible position to configureHeaderView.
 */
package com.bririvia.bohaojingling.list;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * 分组列表的适配器基类。每行由 getAmazingView 生成，再由 bindSectionHeader 决定是否显示所在组的
 * 组头（组的第一行显示）。AmazingListView 顶部的固定组头按 getPinnedHeaderState 显示：
 * 0 隐藏，1 显示，2 被下一组推上去。
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
    protected static final String TAG = "AmazingAdapter";

    protected int nameColor = Color.BLACK;
    protected int jobTitleColor = Color.DKGRAY;
    protected int phoneColor = Color.DKGRAY;
    /**
     * setColor gives this field and highLightColorBck the same value.
     */
    protected int hightLightColor = 0xff0000ff;
    protected int highLightColorBck = 0xff0000ff;
    protected int headerColor = 0xf1b6bfc6;
    protected int headerTextColor = Color.BLACK;

    public void setColor(int nameColor, int jobTitleColor, int phoneColor, int highLightColor,
            int headerColor, int headerTextColor) {
        this.nameColor = nameColor;
        this.jobTitleColor = jobTitleColor;
        this.phoneColor = phoneColor;
        this.hightLightColor = highLightColor;
        this.highLightColorBck = highLightColor;
        this.headerColor = headerColor;
        this.headerTextColor = headerTextColor;
    }

    /** 行（组头/联系人/页脚）最多三种布局 */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        int section = getSectionForPosition(position);
        // Only the first row of a section gets its header: if section 2 starts at position 15, row
        // 15 shows the header and row 16 does not. A row whose section is -1 never does.
        bindSectionHeader(view, position, section != -1 && getPositionForSection(section) == position);
        return view;
    }

    /**
     * Example: the next section starts at 15. With 14 as the first visible row, this returns 2 and
     * the header is pushed up; with 13, it returns 1. A negative position or an empty adapter
     * returns 0. When getPositionForSection returns -1 past the last section, the result stays 1.
     */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getCount() == 0) {
            return 0;
        }
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof AmazingListView) {
            ((AmazingListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /**
     * alpha runs from 0 to 255; AmazingListView passes a smaller value while the header is being
     * pushed away.
     */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    protected abstract void onNextPageRequested(int page);
}
