/*
 * Backs the cloud-group list in DialerContactsActivity. It runs in one of two modes: a single
 * notice row showing a text, or one row per CloudGroup. updateCloudGroupNoticeItem switches to
 * notice mode, and updateCloudGroupList switches back. getView reuses group rows through a holder
 * and binds the type icon, name, id and summary. It styles each row by list size, by the
 * activity's static selectedGroup and by position. A row's action area opens a dialog on the
 * activity and records the clicked group in selectedGroup.
 */
package com.bririvia.bohaojingling.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.DialerContactsActivity.CloudGroup;
import com.bririvia.bohaojingling.R;

import java.util.ArrayList;

public class CloudGroupAdapter extends BaseAdapter {
	/**
	 * getItemViewType returns one of these two values, and getView draws a notice row for 101 and
	 * a group row for 103.
	 */
	public static final int ITEM_TYPE_NOTICE = 101;
	public static final int ITEM_TYPE_CLOUD_GROUP_ITEM = 103;
	
	public static final int GROUP_TYPE_PUBLIC = 0;
	public static final int GROUP_TYPE_PRIVATE = 1;
	/**
	 * 128 is bit 7, the bit that getGroupTypeDrawable tests.
	 */
	public static final int GROUP_TYPE_YELLOWPAGE = 128;
	
	private ArrayList<CloudGroup> mCloudGroupList = new ArrayList<CloudGroup>();
	private LayoutInflater mLayoutInflater;
	private DialerContactsActivity mContext;
	/**
	 * When true, the adapter shows exactly one notice row and ignores the group list. Only
	 * updateCloudGroupNoticeItem sets this flag, and only updateCloudGroupList clears it.
	 */
	private boolean mShowCloudGroupNoticeItem = false;
	private String mCloudGroupNoticeItemText = null;
	
	public CloudGroupAdapter(DialerContactsActivity context){
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public ArrayList<CloudGroup> getCloudGroupList() {
		return mCloudGroupList;
	}
	
	/**
	 * Clears the current list before switching modes, and that list may be the object a caller
	 * passed to updateCloudGroupList.
	 */
	public void updateCloudGroupNoticeItem(String notice) {
		mCloudGroupList.clear();
		mShowCloudGroupNoticeItem = true;
		mCloudGroupNoticeItemText = notice;
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the caller's list object itself, not a copy. A later clear here also empties the
	 * caller's list.
	 */
	public void updateCloudGroupList(ArrayList<CloudGroup> groupList) {
		mCloudGroupList = groupList;
		mShowCloudGroupNoticeItem = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Leaves the notice flag as it is, so in notice mode the single notice row stays.
	 */
	public void clearCloudGroupList() {
		mCloudGroupList.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every position gets the same type, because notice rows and group rows never appear
		// together.
		return ((mShowCloudGroupNoticeItem) ? 
                ITEM_TYPE_NOTICE : ITEM_TYPE_CLOUD_GROUP_ITEM);
	}
	
	@Override
	public int getCount() {
		// Notice mode always counts one row; a null list, possible after
		// updateCloudGroupList(null), counts zero.
		return (mShowCloudGroupNoticeItem) ? 1 : 
			((mCloudGroupList != null)? mCloudGroupList.size() :0);
	}

	@Override
	public CloudGroup getItem(int position) {
		// Returns null for the notice row, so callers must check the result before using it.
		return (ITEM_TYPE_CLOUD_GROUP_ITEM == getItemViewType(position) &&
				mCloudGroupList != null)?
				mCloudGroupList.get(position) : null; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if(ITEM_TYPE_CLOUD_GROUP_ITEM == getItemViewType(position)) {
			final CloudGroup group = getItem(position);
			ViewHodler viewHolder;
			// A recycled view without a holder tag, such as a notice row, is not reused; a new
			// group row is inflated instead.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHodler) convertView.getTag();
			} else {
				viewHolder = new ViewHodler();
				convertView = mLayoutInflater.inflate(R.layout.yunhaomagroup_item, null);
				
				viewHolder.groupType = (ImageView)convertView.findViewById(R.id.group_type);
				viewHolder.groupName = (TextView)convertView.findViewById(R.id.group_name);
				viewHolder.groupId = (TextView)convertView.findViewById(R.id.group_id);
				viewHolder.groupSummary = (TextView)convertView.findViewById(R.id.group_summary);
				viewHolder.nextAction = (LinearLayout)convertView.findViewById(R.id.next_action);
				
				convertView.setTag(viewHolder);
			}
	        
			// The click listener is set again on every bind, so a recycled row points at its
			// current position; when nextAction returns false, the area is hidden.
			final boolean showAction = nextAction(group, viewHolder.nextAction, position);
			viewHolder.nextAction.setVisibility((showAction)?View.VISIBLE:View.GONE);
			
			viewHolder.groupType.setImageDrawable(getGroupTypeDrawable(group.groupType));
			viewHolder.groupName.setText(group.groupName);
			viewHolder.groupId.setText(mContext.getString(R.string.label_group_id, group.groupId));
			viewHolder.groupSummary.setText(mContext.getString(R.string.label_group_summary, group.contactCount, group.memberCount));
			
			// A list with a single group always gets the list_bg_sel style. Otherwise, the group
			// whose id matches the activity's static selectedGroup is drawn in white.
			if(getCount() == 1){
				viewHolder.groupName.setTextColor(0xFF2F5C7D);
				viewHolder.groupId.setTextColor(0xFFA6A6A6);
				viewHolder.groupSummary.setTextColor(0xFF2F5C7D);
				convertView.setBackgroundResource(R.drawable.list_bg_sel);
			} else if(DialerContactsActivity.selectedGroup != null &&
					DialerContactsActivity.selectedGroup.groupId == group.groupId) {
				viewHolder.groupName.setTextColor(0xFFFFFFFF);
				viewHolder.groupId.setTextColor(0xFFFFFFFF);
				viewHolder.groupSummary.setTextColor(0xFFFFFFFF);
				convertView.setBackgroundResource(R.drawable.centersel_pressed);
			} else {
				viewHolder.groupName.setTextColor(0xFF2F5C7D);
				viewHolder.groupId.setTextColor(0xFFA6A6A6);
				viewHolder.groupSummary.setTextColor(0xFF2F5C7D);
				// With two groups, position 0 gets the top background and position 1 the bottom
				// one; the center background appears only from three rows up.
				if (position == 0) {
					convertView.setBackgroundResource(R.drawable.yaoyiyao_frient_item_topsel);
				} else if (position == getCount() - 1) {
					convertView.setBackgroundResource(R.drawable.yaoyiyao_frient_item_bottomsel);
				} else {
					convertView.setBackgroundResource(R.drawable.yaoyiyao_frient_item_centersel);
				}
			}
		   view = convertView;
		} else {
		   // The notice row is inflated fresh on each call and convertView is ignored.
		   view = bindCloudGroupNoticeItem(parent);
		}
		return view;
	}
	
	/**
	 * Returns whether the action area should show. A creator (isCreator 1) gets the create-group
	 * dialog, another group with a nonzero creator_uid gets the cloud-meeting dialog, and any
	 * other group gets no action.
	 */
	private boolean nextAction(final CloudGroup group, LinearLayout actionView, final int position) {
		boolean ret = true;
		if(group.isCreator == 1) {
			actionView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// At click time the group is looked up again by position and stored, with its
					// position, in selectedGroup, which getView uses for highlighting.
					DialerContactsActivity.selectedGroup = getItem(position);
					DialerContactsActivity.selectedGroup.position = position;
					mContext.showCreateGroupDialog(group.groupName, DialerContactsActivity.selectedGroup);
				}});
		}  else if (group.creator_uid != 0) {
			actionView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					DialerContactsActivity.selectedGroup = getItem(position);
					DialerContactsActivity.selectedGroup.position = position;
					mContext.showCloudMeetingDialog(group.groupName, group);
				}});
		} else {
			ret = false;
		}
		return ret;
	}
	
	private Drawable getGroupTypeDrawable(int groupType){
		Resources res = mContext.getResources();
		// Bit 7 picks the public icon; otherwise 1 picks private and anything else picks share.
		// Example: 129 >> 7 = 1 and 1 % 2 = 1, so public; 1 >> 7 = 0, so private; 0 gives share.
		return ((groupType>>7)%2 == 1)?
				res.getDrawable(R.drawable.yunhaomagroup_public) :
					(groupType == 1)?res.getDrawable(R.drawable.yunhaomagroup_private):
						res.getDrawable(R.drawable.yunhaomagroup_share);
	}
	
	private View bindCloudGroupNoticeItem(ViewGroup parent) {
        // Passing the parent with false takes layout params from the parent without attaching the
        // view to it.
        View convertView = mLayoutInflater.inflate(R.layout.title, parent, false);
        TextView textView = (TextView) convertView.findViewById(R.id.title);
        textView.setText(mCloudGroupNoticeItemText);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(R.drawable.list_bg_sel);
        return convertView;
	}

	/**
	 * Stored as the tag of group rows, so the findViewById lookups run once per inflated row.
	 */
	static class ViewHodler {
		TextView groupName;
		TextView groupId;
		TextView groupSummary;
		ImageView groupType;
		LinearLayout nextAction;
	}
}
