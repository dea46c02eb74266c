package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bririvia.bohaojingling.util.ContactsCleanUp;
import com.bririvia.bohaojingling.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.Map;

/**
 * Scans all contacts for repeated numbers, reports how many were found, and passes the result to
 * ActivityContactsCleanResult.
 */
public class ActivityContactsCleanUp extends Activity implements
		View.OnClickListener {
	private TextView mTvResult;
	private Button mBtnCombine;
	private Button mBtnBack;
	// 所有重复的号码
	private ArrayList<Map<Long, ArrayList<String>>> duplicateContacts;
	private Map<Long, ArrayList<String>> mContacts;
	private RoundProgressBar mDoProgress;

	private ContactsCleanUp mContactsCleanUp;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Progress text comes in obj and is shown only when arg1 is 0.
			case 102:
				if (msg.arg1 == 0) {
					mTvResult.setText("正在处理第" + (String) msg.obj + "个联系人");
				}
				break;
			// Reply to the message given to syncClearOneContact. A null from getSameNumberContacts
			// counts as a failure, not as "none found".
			case 333:
				if (msg.arg1 == 0) {
					Map<Long, ArrayList<String>> result = (Map<Long, ArrayList<String>>) msg.obj;
					mContacts = mContactsCleanUp.getSameNumberContacts(result);
					if (mContacts != null) {
						if (mContacts.size() > 0) {
							mTvResult.setText("您有" + mContacts.size() + "个联系人有重复号码");
							mBtnCombine.setEnabled(true);
						} else {
							// 隐藏线条
							findViewById(R.id.line).setBackgroundColor(
									getResources().getColor(R.color.viewback));
							mTvResult.setText("未检测到您的联系人有重复号码");
							mBtnCombine.setVisibility(View.INVISIBLE);
						}
					} else {
						mTvResult.setText("获取数据失败!");
					}
				} else {
					mTvResult.setText("获取数据失败!");
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_clean_up);
		mTvResult = (TextView) findViewById(R.id.tv_result);
		mBtnCombine = (Button) findViewById(R.id.btn_combine);
		mDoProgress = (RoundProgressBar) findViewById(R.id.do_progress);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mBtnCombine.setOnClickListener(this);
		// Enabled only after the scan finds at least one contact, so mContacts is set before
		// onClick forwards it.
		mBtnCombine.setEnabled(false);
		mContactsCleanUp = new ContactsCleanUp(this);
		mContactsCleanUp.syncClearOneContact(mHandler.obtainMessage(333),
				mDoProgress);
		mTvResult.setText("正在扫描所有联系人，请耐心等待...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_combine:
			Intent intent = new Intent(ActivityContactsCleanUp.this,
					ActivityContactsCleanResult.class);
			// Wrapped in a list so it travels as one Serializable extra; the result screen reads
			// element 0.
			duplicateContacts = new ArrayList<Map<Long, ArrayList<String>>>();
			duplicateContacts.add(mContacts);
			intent.putExtra("duplicate", duplicateContacts);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
