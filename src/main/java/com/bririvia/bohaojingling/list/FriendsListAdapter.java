/*
 * Lists friends by name, each with a check box showing the friend's mChecked flag. Rows are cached
 * in a ViewHolder when inflated and filled by bindView. The adapter uses the caller's list
 * directly.
 */
package com.bririvia.bohaojingling.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;

import java.util.ArrayList;

public class FriendsListAdapter extends BaseAdapter {
    private ArrayList<Friend> mFriendList = new ArrayList<Friend>();
    private LayoutInflater inflater;
    private Context context;

    private int[] mCheckBoxTextResouce = {
        R.string.close,
        R.string.nearby,
        R.string.remote
    };

    public static class Friend {
        public String userId;
        /**
         * 用户名称
         */
        public String userName;
        /**
         * 是否选中
         */
        public boolean mChecked;
    }

    /*
     * 列表行视图的控件缓存
     */
    class ViewHolder {
        /**
         * 用户名标签
         */
        TextView friendName;
        /**
         * 备注标签
         */
        TextView distanceDescr;
        /**
         * 选择框标签
         */
        CheckBox checkbox;
    }

    public FriendsListAdapter(Context context, ArrayList<Friend> mFriendList) {
        this.context = context;
        // Keeps the caller's list, not a copy, so the caller's changes appear after
        // notifyDataSetChanged; a null list would fail in getCount.
        this.mFriendList = mFriendList;
        inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return mFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A holder is created only when a row is inflated; recycled rows reuse it from the view's
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_list_row, null);
            ViewHolder holder = new ViewHolder();
            TextView textView = (TextView) convertView.findViewById(R.id.friend_list_text);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.friend_list_checkbox);
            TextView textViewDistanceDescr = (TextView) convertView.findViewById(R.id.friend_list_descr);
            holder.checkbox = checkBox;
            holder.friendName = textView;
            holder.distanceDescr = textViewDistanceDescr;
            convertView.setTag(holder);
        }
        bindView(convertView, pos);
        return convertView;
    }

    /*
     * 将好友数据填充到行视图
     */
    public void bindView(View view, int pos) {
        // Fills only the check state and the name. The view must come from getView so that its tag
        // holds a ViewHolder.
        Friend f = mFriendList.get(pos);
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.checkbox.setChecked(f.mChecked);
        vh.friendName.setText(f.userName);
    }
}
