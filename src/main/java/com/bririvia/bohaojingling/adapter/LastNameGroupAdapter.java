/*
 * Backs a single-choice list of name-initial groups. Each row is a CheckedTextView showing the
 * group key, checked when the key equals mCheckedCity. Data arrives through setData, which also
 * replaces the checked key, or through updateCityGroup, which keeps it. Both refresh the list.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.bririvia.bohaojingling.R;

import java.util.ArrayList;

public class LastNameGroupAdapter extends BaseAdapter {

    private ArrayList<LastNameGroup> mLastNameGroups;
    private LayoutInflater mmInflater;
    private Context mmContext;
    private String mCheckedCity;

    public LastNameGroupAdapter(Context c, String checkedCity) {
        mmContext = c;
        mmInflater = LayoutInflater.from(c);
        mCheckedCity = checkedCity;
    }

    public void setData(ArrayList<LastNameGroup> data, String checkedCity) {
        // Keeps the given list itself, so later changes to it by the caller show up after the next
        // notify.
        mLastNameGroups = data;
        mCheckedCity = checkedCity;
        notifyDataSetChanged();
    }

    /**
     * Null clears the current list in place, if a list has been set before.
     */
    public void updateCityGroup(ArrayList<LastNameGroup> lastNameGroups) {
        if (lastNameGroups != null) {
            mLastNameGroups = lastNameGroups;
        } else if (mLastNameGroups != null) {
            mLastNameGroups.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before any data is set the list has no rows.
        return mLastNameGroups != null ? mLastNameGroups.size() : 0;
    }

    @Override
    public LastNameGroup getItem(int position) {
        return mLastNameGroups != null ? mLastNameGroups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LastNameGroup cityGroup = getItem(position);
        CheckedTextView checkableItem;
        if (convertView == null) {
            convertView = mmInflater.inflate(R.layout.group_last_name_item, null);
            checkableItem = (CheckedTextView) convertView.findViewById(R.id.checkable_item);
            // The tag holds the CheckedTextView itself, so recycled rows skip findViewById.
            convertView.setTag(checkableItem);
        } else {
            checkableItem = (CheckedTextView) convertView.getTag();
        }
        checkableItem.setText(cityGroup.cityName);
        // A named row is checked only on an exact match: with mCheckedCity null, "A" stays
        // unchecked. A row with an empty key is checked when mCheckedCity is null or empty.
        if (!TextUtils.isEmpty(cityGroup.cityName)) {
            checkableItem.setChecked(cityGroup.cityName.equals(mCheckedCity));
        } else {
            checkableItem.setChecked(TextUtils.isEmpty(mCheckedCity));
        }
        return convertView;
    }
}
