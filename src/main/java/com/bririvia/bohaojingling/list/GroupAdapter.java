/*
 * Shows each group's name in a single text row, reading the caller's list through getCount,
 * getItem and bindView. Groups count as equal when their gid is equal.
 */
package com.bririvia.bohaojingling.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {
    private LayoutInflater inflate;

    private ArrayList<GroupItem> datas;
    private Context context;

    /**
     * Replaces the list reference without notifying the view; the caller must call
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<GroupItem> datas) {
        this.datas = datas;
    }

    public GroupAdapter(Context context, ArrayList<GroupItem> datas) {
        this.datas = datas;
        this.context = context;
        inflate = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is made only on inflation; recycled rows take it back from the tag.
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.shurenquan_item, null);
            ViewHolder holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.shurenquan_item_title);
            convertView.setTag(holder);
        }
        bindView(position, convertView);
        return convertView;
    }

    public void bindView(int pos, View view) {
        ViewHolder vh = (ViewHolder) view.getTag();
        GroupItem item = datas.get(pos);

        vh.tv.setText(item.name);

    }

    class ViewHolder {
        public TextView tv;
    }

    public static class GroupItem {
        /**
         * Only gid is compared; a null argument gives false.
         */
        @Override
        public boolean equals(Object o) {
            GroupItem item = (GroupItem) o;
            return item != null && item.gid == gid;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit gid into an int so that it agrees with equals; for example, gid 5
            // gives 5.
            return (int) (gid ^ (gid >>> 32));
        }

        public long _id;
        public long gid;
        public String name;
        public long uid;
        public long creator;
        public long version;
    }
}
