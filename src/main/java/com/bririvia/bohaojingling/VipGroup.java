/*
 * Lets the user choose which contact groups are pinned, saving the choice in preferences as a mode
 * number plus, for individual groups, a colon-separated id list. onCreate builds the row list from
 * ContactsDBReader.mGroupList with an extra first row meaning every contact, restores the saved
 * mode into the two header checkboxes, the isAllContacts flag and mCheckedSet, and attaches
 * VipGroupAdapter. Clicks on headers and rows keep these selections mutually exclusive and call
 * notifyDataSetChanged, and the adapter redraws each row's checkbox from isAllContacts and
 * mCheckedSet. The back button and the system back key both write the state through saveSelect,
 * which closes the screen.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader.GroupInfo;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 置顶组
 * 
 */
public class VipGroup extends Activity implements OnClickListener, OnItemClickListener {
	private static final String TAG = "VipGroup";
	/** 返回 */
	private Button mVipGroupBack;
	private View mAllContacts;
	private CheckBox mAllContactsSel;
	private View mNobody;
	private CheckBox mNobodySel;
	private ListView mListView;

	private VipGroupAdapter mAdapter;
	private ArrayList<GroupInfo> groupList;

	/** saved the selected list while loading */
	private HashSet<Long> mCheckedSet = new HashSet<Long>();

	/**
	 * True when the first list row is selected; it differs from the all-contacts header checkbox
	 * and is saved as mode 1002.
	 */
	private boolean isAllContacts;

	DialerApp mDialerApp;
	PreferenceUtil mPreferenceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_group);
		mDialerApp = (DialerApp) getApplication();
		mPreferenceUtil = PreferenceUtil.getInstance(this);
		mVipGroupBack = (Button) findViewById(R.id.vip_group_back);
		mVipGroupBack.setOnClickListener(this);
		mAllContacts = findViewById(R.id.all_contacts);
		mAllContacts.setOnClickListener(this);
		mAllContactsSel = (CheckBox) findViewById(R.id.all_contacts_sel);
		mNobody = findViewById(R.id.nobody);
		mNobody.setOnClickListener(this);
		mNobodySel = (CheckBox) findViewById(R.id.nobody_sel);
		// Row order follows the shared map's iteration order; the adapter copies this same list,
		// so positions in groupList and the adapter match.
		groupList = new ArrayList<GroupInfo>(ContactsDBReader.mGroupList.values());
		// Row with id -1; onItemClick and bindView treat position 0 specially instead of using
		// this id.
		GroupInfo g = new GroupInfo();
		g.mGroupID = -1;
		g.mGroupTitle = getString(R.string.allcontacts_displayname);
		groupList.add(0, g);
		mAdapter = new VipGroupAdapter(this, groupList);

		// get saved mode
		int vipGroupMode = mPreferenceUtil.getInt("vip_group_mode", 1001);
		if (vipGroupMode == 1003) {
			mAllContactsSel.setChecked(true);
			mCheckedSet.clear();
			isAllContacts = false;
		} else if (vipGroupMode == 1001) {
			mNobodySel.setChecked(true);
			mCheckedSet.clear();
			isAllContacts = false;
		} else if (vipGroupMode == 1002) {
			isAllContacts = true;
			mCheckedSet.clear();
		} else {
			parseGroupIds(mPreferenceUtil, mCheckedSet);
		}

		// load list
		mListView = (ListView) findViewById(R.id.all_group_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Splits the saved string on ':' and adds each id; saveSelect writes a trailing colon, which
	 * split drops, so "3:7:" yields 3 and 7. A missing or empty value leaves the set unchanged,
	 * and a non-numeric piece throws NumberFormatException. Static and public, so it needs no
	 * activity instance.
	 */
	public static void parseGroupIds(PreferenceUtil pref, HashSet<Long> set) {
		String checkedIds = (String) pref.get("vip_group_group_ids", String.class);
		if (!TextUtils.isEmpty(checkedIds)) {
			String[] idStrArr = checkedIds.split(":");
			for (int i = 0; i < idStrArr.length; i++) {
				set.add(Long.parseLong(idStrArr[i]));
			}
		}
	}

	/**
	 * Checks in priority order: the two header checkboxes, then the first row, then individual
	 * groups. With nothing selected no preference is written and the previous choice stays; the
	 * activity finishes in every case.
	 */
	private void saveSelect() {
		// save select
		if (mAllContactsSel.isChecked()) {
			mPreferenceUtil.save("vip_group_mode", 1003);
			mPreferenceUtil.delete("vip_group_group_ids");
		} else if (mNobodySel.isChecked()) {
			mPreferenceUtil.save("vip_group_mode", 1001);
			mPreferenceUtil.delete("vip_group_group_ids");
		} else if (isAllContacts) {
			mPreferenceUtil.save("vip_group_mode", 1002);
			mPreferenceUtil.delete("vip_group_group_ids");
		} else if (mCheckedSet.size() > 0) {
			StringBuilder sb = new StringBuilder();
			Iterator<Long> iter = mCheckedSet.iterator();
			while (iter.hasNext()) {
				sb.append(iter.next()).append(':');
			}
			mPreferenceUtil.save("vip_group_mode", 1000);
			mPreferenceUtil.save("vip_group_group_ids", sb.toString());
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_group_back:
			saveSelect();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.all_contacts:
			// Clearing the other header, the set and the first-row flag leaves one kind of
			// selection; toggle lets a second click uncheck it, leaving none.
			mNobodySel.setChecked(false);
			mAllContactsSel.toggle();
			mCheckedSet.clear();
			isAllContacts = false;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.nobody:
			mAllContactsSel.setChecked(false);
			mNobodySel.toggle();
			mCheckedSet.clear();
			isAllContacts = false;
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		mAllContactsSel.setChecked(false);
		mNobodySel.setChecked(false);
		// The tag is the ViewHolder set in getView; its checkbox still shows the state before this
		// click, so a checked box means the group is being deselected.
		VipGroupAdapter.ViewHolder holder = (VipGroupAdapter.ViewHolder) v.getTag();
		CheckBox checkBox = holder.sel;

		if (pos == 0) { // select all contacts
			// Setting the box rather than toggling keeps the first row selected on repeated
			// clicks.
			isAllContacts = true;
			checkBox.setChecked(true); // dont call toggle
			mCheckedSet.clear();
		} else {
			isAllContacts = false;
			Long groupId = groupList.get(pos).mGroupID;
			if (!checkBox.isChecked()) {
				mCheckedSet.add(groupId);
			} else {
				mCheckedSet.remove(groupId);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// saveSelect already calls finish, so the transition is set before the default back
		// handling runs.
		saveSelect();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
	}

	public class VipGroupAdapter extends BaseAdapter {
		private ArrayList<GroupInfo> mmGroupList;
		private LayoutInflater mmInflater;
		private VipGroup mmContext;

		public VipGroupAdapter(VipGroup context, Collection<GroupInfo> groupList) {
			mmContext = context;
			// Copies the list, so later changes to groupList do not reach the adapter.
			mmGroupList = new ArrayList<GroupInfo>(groupList);
			mmInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mmGroupList == null ? 0 : mmGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return mmGroupList == null ? null : mmGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mmInflater.inflate(R.layout.vip_group_list_item, null);
			}
			// A new holder is made and tagged on every call, recycled views included, so
			// onItemClick always finds the holder of the row currently shown.
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.group_operation_label);
			holder.sel = (CheckBox) convertView.findViewById(R.id.checkable_item);
			convertView.setTag(holder);
			bindView(position, convertView);
			return convertView;
		}

		public void bindView(int pos, View convertView) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			GroupInfo group = mmGroupList.get(pos);
			holder.text.setText(group.mGroupTitle);
			// Row 0 mirrors isAllContacts and other rows mirror whether their group id is in
			// mCheckedSet, so notifyDataSetChanged redraws every checkbox from those two fields.
			if (pos == 0 && isAllContacts) {
				holder.sel.setChecked(true);
			} else if (pos == 0) {
				holder.sel.setChecked(false);
			} else {
				holder.sel.setChecked(mCheckedSet.contains(group.mGroupID));
			}
		}

		class ViewHolder {
			TextView text;
			CheckBox sel;
		}
	}
}
