/*
 * One activity serves two menus, and the launching intent's action picks which one: a group menu
 * (join, create, cancel) or a contact-sort menu (by name or by frequency). onCreate stores the
 * action in mAction once, inflates the matching layout and sends the clicks to onClick, which
 * branches on that same action. The sort choice is saved under preference key "name_sort" (1 =
 * name, 2 = frequency). Join and create open child activities for a result, and onActivityResult
 * passes their outcome up to this activity's caller and then finishes.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.util.PreferenceUtil;

public class MoreGroupOperationActivity extends Activity implements 
	View.OnClickListener{
	
	//-----constant-----
	public static final String ACTION_INTENT_MORE_GROUP = "com.bririvia.bohaojingling.action_intent_more_group";
	public static final String ACTION_INTENT_ORDER_CONTACTS = "com.bririvia.bohaojingling.action_intent_order_contacts";
	public static final int JOIN_GROUP_REQUEST = 105;
	public static final String NEW_INSERT_ARR = "new_insert_arr";
	public static final int RESULT_WELL = 1;

	//----instance-----
	private Button mCancel;
	private LinearLayout mOrderByName;
	private LinearLayout mOrderByFrequency;
	private Button mOrderCancel;
	private Button mCreateBtn, mJoinBtn;
	public String mGroupId;
	 private String mAction;
	 private LocalLogin mLocalLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mAction = intent.getAction();
		mLocalLogin = LocalLogin.getInstance();
		// Any other action leaves the activity with no content view and no listeners.
		if(ACTION_INTENT_MORE_GROUP.equals(mAction)){
		setContentView(R.layout.more_group_operation);
		mJoinBtn = (Button) findViewById(R.id.join_group);
		mCreateBtn = (Button) findViewById(R.id.create_group);
		mCancel = (Button) findViewById(R.id.cancel_group);

		// Create is offered only when LocalLogin reports a logged-in user; otherwise GONE removes
		// the button from the layout entirely.
		mCreateBtn.setVisibility(mLocalLogin.isLogedin() ? View.VISIBLE : View.GONE);
		mCreateBtn.setOnClickListener(this);
		mJoinBtn.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		}else if(ACTION_INTENT_ORDER_CONTACTS.equals(mAction)){
			setContentView(R.layout.order_contacts_activity);
			// 2 = order by frequency, 1 = order by name
			int sort = PreferenceUtil.getInstance(this).getInt("name_sort", 2);
			mOrderByName = (LinearLayout)findViewById(R.id.order_by_name);
			mOrderByFrequency = (LinearLayout)findViewById(R.id.order_by_frequency);
			Drawable drablble = getResources().getDrawable(R.drawable.check_mark_bulksms);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set here to
			// its minimum size or the mark would not show.
			drablble.setBounds(0, 0, drablble.getMinimumWidth(),
					drablble.getMinimumHeight());
			// The check mark goes on the stored choice and the other label gets five trailing
			// spaces; a stored value other than 1 or 2 shows no mark.
			if (sort == 2){
				((TextView)mOrderByName.findViewById(R.id.order_by_name_tv)).setText(getString(R.string.order_by_name_string)+"     ");
				((TextView)mOrderByFrequency.findViewById(R.id.order_by_frequency_tv)).setCompoundDrawables(null, null, drablble, null);
			}else if(sort == 1){
				((TextView)mOrderByFrequency.findViewById(R.id.order_by_frequency_tv)).setText(getString(R.string.order_by_frequency_string)+"     ");
				((TextView)mOrderByName.findViewById(R.id.order_by_name_tv)).setCompoundDrawables(null, null, drablble, null);
			}
			mOrderCancel = (Button)findViewById(R.id.order_cancel);
			mOrderByName.setOnClickListener(this);
			mOrderByFrequency.setOnClickListener(this);
			mOrderCancel.setOnClickListener(this);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every branch ends in finish(), so this menu never stays open once a child screen
		// returns.
		switch (requestCode) {
		case JOIN_GROUP_REQUEST:
			// RESULT_WELL (1) from CloudGroupList: its extras are copied into a fresh intent and
			// handed up with result code 101.
			if (resultCode == RESULT_WELL) {

				Bundle b = new Bundle();
				b = data.getExtras();
				Intent intent = new Intent();
				intent.putExtras(b);
				setResult(101, intent);
			}
			finish();
			break;
		case 102:
			// Codes 102 and 103 from CreateGroupActivity are passed up unchanged; any other code
			// leaves the result unset.
			if (resultCode == 102) {
				setResult(102);
			} else if (resultCode == 103) {
				setResult(103);
			}
			finish();
			break;
		default:
			finish();
			break;
		}
	}
	public void onClick(View v){
		final int id = v.getId();
		if(ACTION_INTENT_MORE_GROUP.equals(mAction)){
		switch (id) {
		case R.id.join_group: {
			Intent intent = new Intent(this, CloudGroupList.class);

			startActivityForResult(intent, JOIN_GROUP_REQUEST);
			break;

		}
		case R.id.create_group: {
			Intent intent = new Intent(this, CreateGroupActivity.class);
			
			intent.setAction("com.bririvia.bohaojingling.ACTION_GROUP_CREATE");

			startActivityForResult(intent, 102);
			break;

		}

		case R.id.cancel_group:
			finish();
			break;
		}
		}else if(ACTION_INTENT_ORDER_CONTACTS.equals(mAction)){
			PreferenceUtil prefUtil = PreferenceUtil.getInstance(this);
			switch(id){
			case R.id.order_by_frequency:
				prefUtil.save("name_sort", 2);
				// The result code is the clicked view's id, so the caller has to compare it
				// against R.id.order_by_frequency or R.id.order_by_name.
				setResult(id, null);
				finish();
				break;
			case R.id.order_by_name:
				prefUtil.save("name_sort", 1);
				setResult(id, null);
				finish();
				break;
			// order_cancel and any other view land here and finish without setting a result.
			default:
				finish();
				break;
			}
		}
	}
}
