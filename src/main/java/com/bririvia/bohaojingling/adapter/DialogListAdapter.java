/*
 * Holds an array of labels and renders each one into an inflated row, reusing convertView when it
 * is given; setData replaces the array and refreshes the list.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;

/**
 * 对话框里的按钮列表: 每行一个按钮文字.
 */
public class DialogListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty so getCount works before setData; after setData(null), getCount would throw a
     * NullPointerException.
     */
    private String[] mData = new String[0];

    public DialogListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(String[] data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public String getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so the same id can name a different label after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_dialog_list, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_item_btn)).setText(mData[position]);
        return view;
    }
}
