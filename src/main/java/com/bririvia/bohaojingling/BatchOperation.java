/*
 * Shows a slide-up menu of batch actions and reports the chosen one to the activity that started
 * it through the result code, leaving the caller to do the work. Import/export instead opens
 * ImportExportActivity for request 36 and hides this menu until it returns, then passes its result
 * on. DeleteTask is a separate task that holds DialerContactsActivity weakly, shows a progress
 * dialog over it, and then shows a pluralised toast with the number of selected contacts.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bririvia.bohaojingling.util.WeakAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BatchOperation extends Activity implements View.OnClickListener {
	
	public static final long DISPLAY_BUTTON_CANCEL = 103;
	protected static final int RES_DISPLAY_CANCEL = R.layout.display_group_cancel_button_item; 
	protected static final int RES_DISPLAY_RED_BUTTON = R.layout.display_group_calllog_button_item;
	protected static final int RES_FIELD = R.layout.display_group_button_item;
	
	/**
	 * Root of the menu; it slides in on creation and slides out on Back.
	 */
	private LinearLayout mLayout;
	final int SIM_DIALOG = 0;
	Button mSimManage;
	String mString; 
	public int flag =0; 
	String mContactName;
	long mContactID;
	long mPhotoID;
	TelephonyManager mTelephonyManager;
	String[] mPhoneNumber;
	Button mCancel;
	int mActionFlag;
	Context context;
	Button mBatchDelete;
	Button mBatchAddGroup;
	Button mBatchSendSms;
	Button mBatchSendCard;
	protected LayoutInflater mInflater;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.batch_operation);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (LinearLayout) findViewById(R.id.batch_operation_layout);
		
		Animation slide = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		slide.setDuration(200);

		
		mBatchDelete = (Button) findViewById( R.id.batch_operation_delete );
		mBatchDelete.setOnClickListener(this);
		// The caller picks the delete label: a true extra names call-log deletion, otherwise the
		// generic delete text is shown.
		if( getIntent().getBooleanExtra( "batch_operation_delete_calllog", false ) ){
			mBatchDelete.setText( R.string.batch_operation_delete_call_log );
		}
		else{
			mBatchDelete.setText( R.string.batch_operation_delete );
		}
		
		mBatchAddGroup = (Button) findViewById( R.id.batch_operation_addgroup );
		mBatchAddGroup.setOnClickListener(this);
		mBatchAddGroup.setText(getString( R.string.batch_operation_addgroup ));
		
		mBatchSendSms = (Button) findViewById( R.id.batch_operation_sendsms );
		mBatchSendSms.setOnClickListener(this);
		mBatchSendSms.setText(getString( R.string.batch_operation_sendsms ));
		mBatchSendCard = (Button) findViewById( R.id.batch_operation_sendcard );
		mBatchSendCard.setOnClickListener(this);
		mBatchSendCard.setText(getString( R.string.batch_operation_sendcard ));
		mSimManage = (Button) findViewById( R.id.batch_importexport );
		mSimManage.setOnClickListener(this);
		mSimManage.setText(getString( R.string.batch_importexport ));

		
		mCancel = (Button) findViewById(R.id.batch_operation_cancel);
		mCancel.setOnClickListener(this);

		mLayout.startAnimation(slide);
		
		context=this;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event of a press is handled; held-key repeats are not. Both paths
		// return false, and the superclass handler is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Animation slide = AnimationUtils.loadAnimation(this, R.anim.search_bar_exit);
			slide.setDuration(800);
			mLayout.startAnimation(slide);
			finish();
			return false;
		}
		return false;
	}



	@Override
	public void onClick(View view) {
		// The result code is the whole contract with the caller: 5 add to group, 6 send SMS, 7
		// send card, 4 delete, with no data intent attached.
		switch( view.getId() ){
		case R.id.batch_operation_addgroup:
			setResult(5);
			finish();
			break;
		case R.id.batch_operation_sendsms:
			setResult(6);
			finish();
			break;
		case R.id.batch_operation_sendcard:
			setResult(7);
			finish();
			break; 
		case R.id.batch_importexport:
			Intent intent=new Intent(BatchOperation.this, ImportExportActivity.class );
			startActivityForResult(intent, 36);
			// The menu is hidden rather than finished so that it is still alive to receive the
			// import/export result in onActivityResult and pass it on.
			setVisible(false);
			break;
		case R.id.batch_operation_delete:
			setResult(4);
			finish();
			break;
		case R.id.batch_operation_cancel:
			// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
			finish();
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 28 is treated like add-to-group and reported as result 5.
		case 28:
			setResult(5);
			finish();
			break;
		case 36:
			// A resultCode of 0 is RESULT_CANCELED. Only other outcomes are forwarded, as code 36
			// with the child's data; the menu finishes either way.
			if(resultCode!=0)
				setResult(36, data);
			finish();
			break;
		}
	}
	
	
	/**
	 * WeakAsyncTask holds the target and passes it to each hook as aTarget. The id set and its
	 * size are fixed in the constructor, so later changes to the caller's map do not change the
	 * count shown in the toast.
	 */
	public static class DeleteTask extends WeakAsyncTask<Void, Integer, Void, DialerContactsActivity> {
		private ProgressDialog mProgress = null;
		private final Set<Long> mAllContactIdsToDelete;
		private final int mTotalCountContactsToDelete;

		public DeleteTask(DialerContactsActivity aTarget, HashMap<Long, String> selContacts) {
			super(aTarget);

			mAllContactIdsToDelete = getContactIdsToDelete(selContacts);
			mTotalCountContactsToDelete = mAllContactIdsToDelete.size();
		}

		@Override
		protected void onPreExecute(DialerContactsActivity aTarget) {
			mProgress = new ProgressDialog(aTarget);
			mProgress.setIcon(android.R.drawable.ic_dialog_info);
			mProgress.show();
		}

		@Override
		protected Void doInBackground(DialerContactsActivity aTarget, Void... aParams) {
			return null;
		}
		
		/**
		 * Copies the map's keys into a new HashSet sized to the key count. Each key is unboxed
		 * into a long, so the keys must be non-null.
		 */
		private Set<Long> getContactIdsToDelete(HashMap<Long, String> contactsId) {

			// collect the selected contact IDs (the map keys)
			Set<Long> contactIdSet = contactsId.keySet();
			Iterator<Long> it = contactIdSet.iterator();
			HashSet<Long> contactIds = new HashSet<Long>(contactIdSet.size());

			while (it.hasNext()) {
				long contactId = it.next();
				contactIds.add(contactId);
			}

			return contactIds;
		}
		
		protected void onPostExecute(DialerContactsActivity aTarget, Void aResult) {
			// When the target is already finishing, neither the dismissal nor the toast happens.
			// Any exception from dismiss is swallowed so the toast still appears.
			if (!aTarget.isFinishing()) {
				try {
					mProgress.dismiss();
				} catch (Exception e) {
					
				}

				// The plural form is picked from the count taken at construction; for example, 3
				// selected contacts selects the resource's quantity entry for 3.
				CharSequence toastStr = aTarget.getResources().getQuantityText(R.plurals.spb_strings_delete_contact_deleted_txt, mTotalCountContactsToDelete);
				Toast.makeText(aTarget, toastStr, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
