/*
 * Lists contact groups for GroupOperationActivity, each row with a title, a member count and a
 * check box. The groups are copied from ContactsDBReader.mGroupList. When the activity's
 * mWhichActivity is "tab_contact_group", the list is bracketed by an "all contacts" row (-101) and
 * a "no group" row (-102). The activity gets the touch, long-click and click events of every row
 * and can read the row's ViewHolder tag. Two id lists are kept. mSelectedGroup is the caller's
 * list: it decides which boxes start checked, and the add and remove methods edit it.
 * mGroupChecked is filled by the check box listeners.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bririvia.bohaojingling.GroupOperationActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupOperationListAdapter extends BaseAdapter {

    private Context mContext = null;
    private GroupOperationActivity mGroupOpActivity = null;
    /**
     * A fresh copy of the map's values, in the map's iteration order.
     */
    public List<GroupInfo> mGroupList;
    private boolean mItemChecked;
    /**
     * Ids whose box is currently checked, kept without duplicates by the listener.
     */
    ArrayList<Long> mGroupChecked = new ArrayList<Long>(); 
    /**
     * The caller's own list object, so additions and removals here are visible to the caller. It
     * may be null, and then every method below leaves it alone.
     */
    ArrayList<Long> mSelectedGroup; 
    private LayoutInflater mLayoutInflater;
    
    /**
     * itemChecked turns on the initial checking of rows whose id is in groupId.
     */
    public GroupOperationListAdapter(GroupOperationActivity context, boolean itemChecked, ArrayList<Long> groupId) {
        mContext = context;
        mGroupOpActivity = context;
        mLayoutInflater = LayoutInflater.from(context);
        mGroupList = new ArrayList<GroupInfo>(ContactsDBReader.mGroupList.values());
        if(mGroupOpActivity.mWhichActivity != null && mGroupOpActivity.mWhichActivity.equals("tab_contact_group")){
			GroupInfo gInfo = new GroupInfo();
			gInfo.mGroupID = -101;
			gInfo.mGroupTitle = context.getString(R.string.allcontacts_displayname);
			GroupInfo gInfo1 = new GroupInfo();
			gInfo1.mGroupID = -102;
			gInfo1.mGroupTitle = context.getString(R.string.nogroup_displayname);
			mGroupList.add(0, gInfo);
			mGroupList.add(gInfo1);
		}
        mItemChecked = itemChecked;
        mSelectedGroup = groupId;
    }

    /**
     * Rebuilds from ContactsDBReader. Here the added entries get ids -101 and -102, as in the
     * constructor.
     */
    public void freshGroupList() {
        mGroupList= new ArrayList<GroupInfo>(ContactsDBReader.mGroupList.values());
       if(mGroupOpActivity.mWhichActivity != null && mGroupOpActivity.mWhichActivity.equals("tab_contact_group")){
    	   	GroupInfo gInfo = new GroupInfo();
			gInfo.mGroupID = -101;
			gInfo.mGroupTitle = mContext.getString(R.string.allcontacts_displayname);
			GroupInfo gInfo1 = new GroupInfo();
			gInfo1.mGroupID = -102;
			gInfo1.mGroupTitle = mContext.getString(R.string.nogroup_displayname);
			mGroupList.add(0, gInfo);
			mGroupList.add(gInfo1);
       }
    }
    
    /**
     * Adds the id only if it is absent, so the list never holds it twice.
     */
    public void addSelectedGroupId(long id){
    	if(mSelectedGroup != null){
    		if(!mSelectedGroup.contains(id)){
        		mSelectedGroup.add(id);
        	}
    	}
    	
    }
    public void removeFromSelectedGroup(long id){
    	if(mSelectedGroup != null){
    		if(mSelectedGroup.contains(id)){
        		// id is a long, so the call boxes it and resolves to remove(Object), which removes
        		// the value and not an index.
        		mSelectedGroup.remove(id);
        	}
    	}
    }
    /**
     * Same effect as removeFromSelectedGroup; only the selection list changes, and mGroupList
     * still shows the group.
     */
    public void deleteGroup(long id){
    	if(mSelectedGroup != null){
    		if(mSelectedGroup.contains(id)){
        		mSelectedGroup.remove(id);
        	}
    	}
    	
    }
    @Override
    public int getCount() {
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList != null ? mGroupList.get(position) : null;
    }

    /**
     * Returns the whole displayed list itself, not only checked groups and not a copy.
     */
    public List<GroupInfo> getCurrentSelectGroup(){
    	return mGroupList;
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when freshGroupList reorders or resizes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupInfo item = (GroupInfo) mGroupList.get(position);
        // convertView is ignored and every call inflates a new row, so each row gets fresh
        // listeners and a fresh holder.
        View view = mLayoutInflater.inflate(R.layout.group_operation_list_item, null);
        view.setOnTouchListener(mGroupOpActivity);
        view.setOnLongClickListener(mGroupOpActivity);
        ViewHolder holder = new ViewHolder();
        holder.labelView = (TextView) view.findViewById(R.id.group_operation_label);
        holder.labelView.setText(item.mGroupTitle);
        holder.valueView = (TextView) view.findViewById(R.id.group_operation_value);
        // Only in "tab_contact_group" mode are the first and last positions the added rows, whose
        // counts come from ContactsDBReader.
        if(mGroupOpActivity.mWhichActivity != null && mGroupOpActivity.mWhichActivity.equals("tab_contact_group")&&position == 0){
        	holder.valueView.setText(String.format(mContext.getResources().getString(
	        		R.string.label_bulksms_aleadyhave), ContactsDBReader.ALL_CONTACTS_NUMBER));
        }else if(mGroupOpActivity.mWhichActivity != null && mGroupOpActivity.mWhichActivity.equals("tab_contact_group")
        		&& position == mGroupList.size()-1){
        	holder.valueView.setText(String.format(mContext.getResources().getString(
	        		R.string.label_bulksms_aleadyhave), ContactsDBReader.mNoGroupsSet.size()));
        }else {
        	holder.valueView.setText(String.format(mContext.getResources().getString(
	        		R.string.label_bulksms_aleadyhave), item.mMembersCount));
		}
        holder.checkBox = (CheckBox) view.findViewById(R.id.group_operation_sel);
        // The listener is attached before setChecked, so checking a preselected row here also adds
        // its id to mGroupChecked, once only.
        holder.checkBox.setOnCheckedChangeListener(new InerlCheckedChangeListener(position));
        holder.checkBox.refreshDrawableState();
        // A row starts checked only when checking is enabled, a selection list exists and it
        // contains the row's id. Otherwise the box is forced off, which also drops the id from
        // mGroupChecked.
        if(mItemChecked && mSelectedGroup != null && mSelectedGroup.contains(item.mGroupID)){
        	holder.checkBox.setChecked(true);
        }else {
        	holder.checkBox.setChecked(false);
		}
        holder.checkBox.refreshDrawableState();
        // Id and title are kept on the tag so handlers that receive the row view can tell which
        // group it is.
        holder.groupId = item.mGroupID;
        holder.groupTitle = item.mGroupTitle;
        view.setTag(holder);
        View view1 = view.findViewById(R.id.group_operation);
        // Clicks go through the inner view with id group_operation, not the whole row.
        view1.setOnClickListener(mGroupOpActivity);
        return view;
    }

    public final class ViewHolder {
        public TextView labelView;
        public TextView valueView;
        public CheckBox checkBox;
        public long groupId;
        public String groupTitle;
    }

    private class InerlCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Fixed when the row is built, and looked up in mGroupList only when the box changes.
         */
        private int position;

        public InerlCheckedChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            GroupInfo item = mGroupList.get(position);
            if (isChecked) {
                if (!mGroupChecked.contains(item.mGroupID)) {
                    mGroupChecked.add(item.mGroupID);
                }
            } else if (mGroupChecked.contains(item.mGroupID)) {
                mGroupChecked.remove(item.mGroupID);
            }

        }
    }

}
