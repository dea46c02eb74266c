/*
 * Shows a list of group members as text rows that display only each member's name. getView
 * inflates a row once per recycled view and stores its TextView in a ViewHolder tag, and bindView
 * reads that tag to fill in the name for a position.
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

public class GroupMembersAdapter extends BaseAdapter{

	private Context context;
	/**
	 * The constructor keeps the caller's list by reference, so the caller's later changes appear
	 * on the next getCount and need notifyDataSetChanged to redraw.
	 */
	private ArrayList<GroupMemberItem> datas;
	private LayoutInflater inflate;
	
	
	public GroupMembersAdapter(Context context, ArrayList<GroupMemberItem> datas) {
		this.datas = datas;
		this.context = context;
		this.inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.shurenquan_chat_friends_item, null);
			ViewHolder holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.shurenquan_chat_friends_item_title);
			convertView.setTag(holder);
		}
		bindView(position, convertView);
		return convertView;
	}
	
	/**
	 * Expects a view created by getView, whose tag holds the ViewHolder.
	 */
	public void bindView(int pos, View view) { 
		ViewHolder vh = (ViewHolder) view.getTag();
		GroupMemberItem item = datas.get(pos);
		vh.tv.setText(item.name);
	}
	
	class ViewHolder {
		public TextView tv;
	}

	public static class GroupMemberItem {
		public long _id;
		public long uid;
		public long groupId;
		public String name;
		public String number;
	}

}
