/*
 * Groups contacts that have a phone number by the first character of their display name, with
 * lowercase letters folded to uppercase, and shows the groups in a grid. The grouping runs in an
 * AsyncTask that fills the adapter when done and saves the group count to preferences. Tapping a
 * group returns its key and contact-id set to the caller as the activity result.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bririvia.bohaojingling.adapter.LastNameGroup;
import com.bririvia.bohaojingling.adapter.LastNameGroupAdapter;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GroupLastNameActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "CityGroupActivity";
	
	private GridView mCityGroupListView;
	private LastNameGroupAdapter mLastNameGroupListAdapter;
	private ArrayList<LastNameGroup> mLastNameGroup = new ArrayList<LastNameGroup>();
	private TextView mNoticeMsg;
	private Button mBackBtn;
	private TextView mTitleView;
	/**
	 * Kept so onDestroy can cancel the load.
	 */
	private AsyncTask<Void, Void, ArrayList<LastNameGroup>> mAsynTask;
	private String mCheckedLastName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The caller's current choice, handed to the adapter.
		mCheckedLastName = intent.getStringExtra("checked_key");
		setContentView(R.layout.group_last_name_activity);
		initView();
	}
	
	private void initView() {
		mTitleView= (TextView) findViewById(R.id.head_title);
		mTitleView.setText(R.string.choose_last_name);
		mBackBtn = (Button)findViewById(R.id.btn_back);
		mBackBtn.setText(R.string.cancel);
		mBackBtn.setOnClickListener(this);
		mNoticeMsg = (TextView) findViewById(R.id.notice_msg);
		mCityGroupListView =  (GridView) findViewById(R.id.msg_list);
		mCityGroupListView.setOnItemClickListener(this);
		mLastNameGroupListAdapter = new LastNameGroupAdapter(this, mCheckedLastName);
		mCityGroupListView.setAdapter(mLastNameGroupListAdapter);
		
		mAsynTask = new AsyncTask<Void,Void,ArrayList<LastNameGroup>>(){
			
			private long timeMillis = 0;
			
			@Override
			protected void onPreExecute() {
				mNoticeMsg.setText(R.string.waiting);
				timeMillis = SystemClock.uptimeMillis();
			}
			
			@Override
			protected ArrayList<LastNameGroup> doInBackground(Void... params) {
				return parseCityGroupList();
			}
			
			@Override
			protected void onPostExecute(ArrayList<LastNameGroup> result) {
				// The cancelled check stops a load that finishes after onDestroy from touching the
				// views or preferences.
				if(!isCancelled()) {
					mLastNameGroup = result;
					mLastNameGroupListAdapter.updateCityGroup(mLastNameGroup);
					mNoticeMsg.setText(getString(R.string.last_name_summary, mLastNameGroupListAdapter.getCount()));
				
					// Stores the number of groups, not the number of contacts.
					PreferenceUtil.getInstance(GroupLastNameActivity.this).save(
							"last_name_total_count", mLastNameGroupListAdapter.getCount());
				}
			}
		}.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAsynTask!=null)mAsynTask.cancel(true);
	}
	
	private void backPressed(){
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public void onBackPressed() {
		backPressed();
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			backPressed();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns the group's key under "checked_key" and its HashSet of contact ids under
		// "selected_contact_id".
		LastNameGroup cityGroup = (LastNameGroup) parent.getAdapter().getItem(position);
		Intent intent = new Intent();
		intent.putExtra("checked_key", cityGroup.cityName);
		intent.putExtra("selected_contact_id", cityGroup.contactIdSet);
		setResult(Activity.RESULT_OK, intent);
		backPressed();
	}
	
	/**
	 * Uses the cursor's columns 0 = _ID and 1 = DISPLAY_NAME from the projection below. Names that
	 * are null or empty are skipped. For example, "li", "Lei" and "Wang" give key "L" with two ids
	 * and key "W" with one, and "L" is listed first. Characters that are not lowercase letters,
	 * such as CJK characters, are used as keys unchanged.
	 */
	private ArrayList<LastNameGroup> parseCityGroupList() {
		Cursor c = null;
		HashMap<String, HashSet<Long>> lastNameGroup = new HashMap<String, HashSet<Long>>();
		try {
			c = getContactIdCursor();
			while (c.moveToNext()) {
				String fullName = c.getString(1);
				if(fullName==null||fullName.length()==0)continue;
				char first = fullName.charAt(0);
				if (Character.isLowerCase(first)) {
					first = Character.toUpperCase(first);
				}
				String  co = String.valueOf(first);
				HashSet<Long> contactIdSet = lastNameGroup.get(co);
				if(contactIdSet==null) {
					contactIdSet = new HashSet<Long>();
					contactIdSet.add(c.getLong(0));
					lastNameGroup.put(co, contactIdSet);
				} else {
					contactIdSet.add(c.getLong(0));
				}
			}
		}finally{
			if(c!=null)c.close();
		}
		ArrayList<LastNameGroup>cityGroupList = new ArrayList<LastNameGroup>();
		Set<String> keySet = lastNameGroup.keySet();
		for(String key: keySet) {
			LastNameGroup cityGroup = new LastNameGroup();
			cityGroup.cityName = key; 
			cityGroup.contactIdSet = lastNameGroup.get(key);
			cityGroupList.add(cityGroup);
		}
		// Sorts groups by size, largest first; groups of equal size keep the HashMap's iteration
		// order.
		Collections.sort(cityGroupList, new Comparator<LastNameGroup>() {

			@Override
			public int compare(LastNameGroup city1, LastNameGroup city2) {
				return  city1.contactIdSet.size() > city2.contactIdSet.size() ? -1 :
					(city1.contactIdSet.size() < city2.contactIdSet.size() ? 1 : 0);
			}
		});
		return cityGroupList;
	}

	private Cursor getContactIdCursor() {
		Cursor c = getContentResolver().query(Contacts.CONTENT_URI, new String [] {Contacts._ID, Contacts.DISPLAY_NAME},
					Contacts.HAS_PHONE_NUMBER + "=1", null, null);
		
		return c;
	}
	
}
