/*
 * Shows contact groups in a list. setData adds an "all contacts" row at the start and a "no group"
 * row at the end. The counts on those two rows come from static ContactsDBReader fields, while the
 * other rows use each group's mMembersCount. A check image marks the row whose title equals the
 * selected group name.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader.GroupInfo;

import java.util.ArrayList;

public class GroupListViewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private TextView mGroupname;
	ArrayList<GroupInfo> mGroupList;
	private String mSelectedGroup;
	private Context mContext;

	public GroupListViewAdapter(Context context){
		inflater = LayoutInflater.from(context);
		mContext = context;
		
	}
	/**
	 * Changes the caller's list in place: the entry with id -101 goes to index 0 and the entry
	 * with id -102 to the end. Calling it again with the same list adds them again. selectedGroup
	 * must not be null, because getView calls equals on it.
	 */
	public void setData(ArrayList<GroupInfo> data, String selectedGroup) {
		mGroupList = data;
		mSelectedGroup = selectedGroup;
		GroupInfo gInfo = new GroupInfo();
		gInfo.mGroupID = -101;
		gInfo.mGroupTitle = mContext.getString(R.string.allcontacts_displayname);
		GroupInfo gInfo1 = new GroupInfo();
		gInfo1.mGroupID = -102;
		gInfo1.mGroupTitle = mContext.getString(R.string.nogroup_displayname);
		mGroupList.add(0, gInfo);
		mGroupList.add(gInfo1);
		notifyDataSetChanged();
    }
	@Override
	public int getCount() {
		
		// setData must run before the list is shown, because mGroupList starts null.
		return mGroupList.size();
	}
	@Override
	public GroupInfo getItem(int position) {
		return mGroupList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Returns the group id rather than the position, so the two added rows report -101 and
		// -102.
		return (mGroupList == null || mGroupList.size() == 0) ? -1 : mGroupList.get(position).mGroupID;
	}

	public View newView(Context aContext, Cursor aCursor, ViewGroup aParent) {
		return inflater.inflate(R.layout.display_list_item, aParent, false);

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder =null;
		// A new row builds its holder once; a recycled row reuses the holder stored in its tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.display_list_item, null);
			holder = new GroupViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.list_item_groupname);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.list_item_gourpcount);
			holder.selected = (ImageView) convertView.findViewById(R.id.check_selected);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		GroupInfo group = getItem(position);
		// This relies on setData's layout, where the first position is the all-contacts entry and
		// the last position is the no-group entry.
		if (position == 0) {
			holder.tv_name.setText(group.mGroupTitle);
			holder.tv_count.setText(String.format(
					mContext.getResources().getString(R.string.human_count),
					ContactsDBReader.ALL_CONTACTS_NUMBER));
		}else if(position == mGroupList.size() - 1){
			holder.tv_name.setText(group.mGroupTitle);
			holder.tv_count.setText(String.format(
					mContext.getResources().getString(R.string.human_count),
					ContactsDBReader.mNoGroupsSet.size()));
		}else {
			holder.tv_name.setText(group.mGroupTitle);
			holder.tv_count.setText(String.format(
					mContext.getResources().getString(R.string.human_count),
					group.mMembersCount));

		}
		
		// Selection is matched by title, so two groups with the same title would both show the
		// check.
		if(mSelectedGroup.equals(group.mGroupTitle)){
        	holder.selected.setImageResource(R.drawable.check_mark_setting);
        }else {
        	holder.selected.setImageResource(R.drawable.transbg);
		}

		return convertView;
	}
	
	class GroupViewHolder {
		public TextView tv_name;
		public TextView tv_count;
		public ImageView selected;
	}

}
