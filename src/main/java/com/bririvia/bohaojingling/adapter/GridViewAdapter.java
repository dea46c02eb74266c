/*
 * setData copies one page out of the full icon list into mData, and the BaseAdapter methods then
 * work on that slice only. Positions are therefore relative to the page, while getItemId returns
 * each icon's own id.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;

import java.util.ArrayList;

/**
 * 功能页一页的图标格子: 只显示第 pageIndex 页的那 pageSize 个图标, 每项的 id 是 IconsAndName.id.
 */
public class GridViewAdapter extends BaseAdapter {

    public static class IconsAndName {
        public int id;
        public String name;
        public int res_id;
    }

    private LayoutInflater mInflater;
    private int mPageSize;
    private ArrayList<IconsAndName> mData = new ArrayList<IconsAndName>();

    public GridViewAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Must be set before setData; with the default of 0, every page comes out empty.
     */
    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public void setData(ArrayList<IconsAndName> data, int pageIndex) {
        mData.clear();
        // Example: with pageSize 8, pageIndex 2 and 20 icons, start is 16 and end is min(24, 20) =
        // 20, so the last page shows 4 icons. A start beyond data.size() makes subList throw.
        int start = pageIndex * mPageSize;
        int end = Math.min(start + mPageSize, data.size());
        // The elements are copied out of the subList view, so the page does not change if the
        // source list later changes.
        mData.addAll(data.subList(start, end));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public IconsAndName getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the icon id rather than the position, so a click can identify the icon whatever
        // page it is on.
        return mData.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_gridview, parent, false);
        }
        IconsAndName item = getItem(position);
        ((ImageView) view.findViewById(R.id.iv_item_icon)).setImageResource(item.res_id);
        ((TextView) view.findViewById(R.id.tv_item_name)).setText(item.name);
        return view;
    }
}
