package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.ContactsCleanUp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Lists contacts that share numbers, taken from the first map of the "duplicate" extra, and merges
 * them in the background when the user asks.
 */
public class ActivityContactsCleanResult extends Activity implements
		View.OnClickListener {
	private ListView mContactsNames;
	private MyAdatper mAdapter;
	private Button mBtnBack;
	private Button mBtnCombine;
	private TextView mCombineResult;
	private ContactsCleanUp mContactsCleanUp;
	// 所有重复的号码
	private ArrayList<Map<Long, ArrayList<String>>> duplicateContacts;
	// 需要查看的重复号码的用户id
	private ArrayList<Long> mIds;
	/**
	 * Contact id to its repeated numbers. Stays null when the extra is missing or empty, and the
	 * list then shows no rows.
	 */
	private Map<Long, ArrayList<String>> mContacts;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted from onPostExecute once combineContacts has returned.
			case 333:
				mCombineResult.setText("整理完成!");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContactsCleanUp = new ContactsCleanUp(this);
		setContentView(R.layout.activity_show_result);
		getIntentData();
		initView();
	}

	// 初始化组件
	private void initView() {
		mCombineResult = (TextView) findViewById(R.id.tv_info);
		mContactsNames = (ListView) findViewById(R.id.lv_duplicateitem);
		mAdapter = new MyAdatper();
		mContactsNames.setAdapter(mAdapter);
		mBtnBack = (Button) findViewById(R.id.btn_ok);
		mBtnCombine = (Button) findViewById(R.id.btn_kill);
		mBtnBack.setOnClickListener(this);
		mBtnCombine.setOnClickListener(this);
	}

	/**
	 * Only element 0 is read, because ActivityContactsCleanUp always sends a one-element list.
	 * mIds takes the map's key order, so list position n maps to the n-th key.
	 */
	public void getIntentData() {
		duplicateContacts = (ArrayList<Map<Long, ArrayList<String>>>) getIntent()
				.getSerializableExtra("duplicate");
		mIds = new ArrayList<Long>();
		if (duplicateContacts != null && duplicateContacts.size() > 0) {
			mContacts = duplicateContacts.get(0);
			long id;
			for (Iterator<Long> iterator = mContacts.keySet().iterator(); iterator
					.hasNext();) {
				id = iterator.next();
				mIds.add(id);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			finish();
			break;
		case R.id.btn_kill:
			// The list is swapped for the status text, which stays blank until message 333 fills
			// it in.
			mContactsNames.setVisibility(View.GONE);
			mCombineResult.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					mContactsCleanUp.combineContacts(mContacts);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Runs on the main thread after the merge; the handler then writes the done
					// text.
					mHandler.sendEmptyMessage(333);
				}
			}.execute();

			break;
		default:
			break;
		}

	}

	public class ViewHolder {
		public TextView tvContactName;
		public Button showDuplicatecontactInfo;
	}

	class MyAdatper extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public MyAdatper() {
		}

		@Override
		public int getCount() {
			return mIds != null ? mIds.size() : 0;
		}

		@Override
		public Long getItem(int position) {
			// The -1 is never bound, since getCount is 0 whenever mIds is null.
			return mIds == null ? new Long(-1) : mIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder keeps the two child views on a recycled row, so findViewById runs only
			// when a row is inflated.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.duplicate_contact_item,
						null);
				holder = new ViewHolder();
				holder.tvContactName = (TextView) convertView
						.findViewById(R.id.duplicate_contact_name);
				holder.showDuplicatecontactInfo = (Button) convertView
						.findViewById(R.id.show_duplicate_contact_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			long id = getItem(position);
			String contactName = ContactsDBReader.getContactNameByContactId(
					getContentResolver(), id);
			holder.tvContactName.setText(contactName);
			// Every id in mIds is a key of mContacts, so the lookup finds the list read from the
			// extra.
			ArrayList<String> numbers = mContacts.get(id);
			holder.showDuplicatecontactInfo.setText(numbers.size() + "重复个号码");
			return convertView;
		}
	}
}
