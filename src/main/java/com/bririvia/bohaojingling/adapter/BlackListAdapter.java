/*
 * List adapter for black list rows: each row shows a name and number plus two toggle icons for
 * blocking SMS and calls, set from the person's stored pattern bits. Toggling an icon rebuilds the
 * pattern from both icons' Boolean tags and replaces the person's CommunicationRule row through
 * ContactsDBReader, deleting first and then inserting. The delete button and the OK of the
 * long-press dialog both delete the rule and post a message to the activity's handler. Rows come
 * from the list given to setList and are read by position.
 */
package com.bririvia.bohaojingling.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.BlackListActivity;
import com.bririvia.bohaojingling.BlackListActivity.PeopleInList;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;

import java.util.ArrayList;

public class BlackListAdapter extends BaseAdapter implements OnClickListener,
		OnLongClickListener {
	/**
	 * Backing rows; setList replaces the whole list, so getCount and getItem reflect whatever list
	 * was set last.
	 */
	ArrayList<PeopleInList> mPeopleList = new ArrayList<PeopleInList>();
	BlackListActivity mContext;
	
	private LayoutInflater mInflater;

	public BlackListAdapter(BlackListActivity context) {

		mContext = context;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mPeopleList.size();
	}

	/**
	 * Keeps the caller's list by reference and sends no change notification.
	 */
	public void setList(ArrayList<PeopleInList> list) {
		mPeopleList = list;
	}

	@Override
	public PeopleInList getItem(int position) {
		return mPeopleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions; the contact id goes on the row view itself in getView.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View res;
		// A recycled row is reused when offered; all its state below is set again, since it may
		// still carry another person's tags and listeners.
		if (convertView == null) {
			res = mInflater.inflate(R.layout.black_list_row, parent, false);
		} else {
			res = convertView;
		}
		TextView nameTextView = ((TextView) res
				.findViewById(R.id.list_contact_name));
		TextView numberTextView = ((TextView) res
				.findViewById(R.id.list_contact_phonenumber));
		final PeopleInList people = getItem(position);
		if (people != null) {
			nameTextView.setText(people.contactName);
			numberTextView.setText(people.phoneNumber);
		}
		
		final int pattern = people.pattern;
		final ImageView smsButton = (ImageView) res
				.findViewById(R.id.blacklist_sms);
		// Each icon's tag holds its current toggle state as a Boolean; both start off here so a
		// recycled row does not keep the previous person's state.
		smsButton.setTag(false);
		smsButton.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.block_message_disable));
		final ImageView teleButton = (ImageView) res
				.findViewById(R.id.blacklist_telephony);
		teleButton.setTag(false);
		teleButton.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.block_phone_disable));
		/*
		 * if people info already exist in CommunicationRule then set to specific image
		 */
		if((pattern & 0x10)!=0){
			//record exist -- block sms
			smsButton.setTag(true);
			// Bit 0x10 of the stored pattern turns the SMS icon on and bit 0x04 turns the call
			// icon on; e.g. 0x54 sets both icons, 0x40 neither.
			smsButton.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.block_message));
		}
		if((pattern & 4)!=0){
			//record exist -- block telephony
			teleButton.setTag(true);
			teleButton.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.block_phone));
		}
		final LinearLayout layout = (LinearLayout) res.findViewById(R.id.normal_content);
		
        final Button deleteBtn = (Button) res.findViewById(R.id.whitelist_delete);
        // The person rides on the button's tag, and the listener reads it back from the clicked
        // view.
        deleteBtn.setTag(people);
        deleteBtn.setOnClickListener(new OnClickListener() {
        		@Override
        		public void onClick(View v){
        			PeopleInList people = (PeopleInList) v.getTag();
        			ContactsDBReader.deleteCommunicationRule(
           					mContext.getContentResolver(),
           					people.phoneNumber, people.contactName);
           			// After the rule is deleted the activity's handler gets a message with arg1
           			// 100 and arg2 2; the long-press dialog sends the same pair.
           			Message msg2 = mContext.mHandler.obtainMessage();
           			msg2.arg1 = 100;
        			msg2.arg2 = 2;
        			mContext.mHandler.sendMessage(msg2);
        		}
        });
		
        // The long contact id is narrowed to int to serve as the row's view id; a value of -1
        // makes the toggle listeners delete by number and name instead of by id.
        int contactId = (int) people.contactId;
        res.setId(contactId);// for long click menu
        res.setTag(people);// for long click menu
        res.setOnLongClickListener(this);
		/*
		 * if sms icon tagged to true then set block flag to true otherwise set
		 * it false and then write it to tag
		 */
		smsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				
				// The tag is flipped and the icon swapped before the rule is written, so the new
				// SMS state is the inverse of smsB.
				boolean smsB = (Boolean) smsButton.getTag();
				if (smsB) {
					//set to false
					smsButton.setTag(false);
					smsButton.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.block_message_disable));
				}else{
					//set to true
					smsButton.setTag(true);
					smsButton.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.block_message));
				}
					
				boolean smsBlock = (smsB)?false:true; 
					
				boolean teleBlock = (Boolean) teleButton.getTag();
				// Built from both new states: SMS adds 0x10, calls add 0x04, and 0x40 is set in
				// every branch; e.g. turning SMS on while calls are on gives 0x54, turning both
				// off gives 0x40.
				int pattern = 0;
				// set pattern code and write data to CommunicationRule table
				if (smsBlock && teleBlock) {
					pattern = pattern | 0x10 | 0x04 | 0x40;
				} else if (smsBlock) {
					pattern = pattern | 0x10 | 0x40;
				} else if (teleBlock) {
					pattern = pattern | 0x04 | 0x40;
				} else {
					pattern = pattern | 0x40;
				}

				// Deleting before inserting leaves a single rule per person; contactId here is the
				// int captured when the row was bound.
				if (contactId != -1) {
					// delete rule first and make no duplicates
					ContactsDBReader.deleteCommunicationRule(
							mContext.getContentResolver(), contactId);
				} else {
					ContactsDBReader.deleteCommunicationRule(
							mContext.getContentResolver(), people.phoneNumber,
							people.contactName);
				}
				// The insert uses the person's long contactId and runs unconditionally, so turning
				// both icons off still leaves a rule holding pattern 0x40.
				ContactsDBReader.insertCommunicationRule(
						mContext.getContentResolver(), people.phoneNumber,
						people.contactId, people.contactName, pattern);
			}
		});
		teleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Same steps as the SMS listener with the roles swapped: the call icon flips, its
				// new state is the inverse of teleB, and the SMS state is read from its tag as is.
				boolean teleB = (Boolean) teleButton.getTag();
				if (teleB) {
					//set to false
					teleButton.setTag(false);
					teleButton.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.block_phone_disable));
				}else{
					//set to true
					teleButton.setTag(true);
					teleButton.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.block_phone));
				}
				boolean telephonyBlock = (teleB)?false:true;
					
				boolean smsBlock = (Boolean) smsButton.getTag();
				int pattern = 0;
				// set pattern code and write data to CommunicationRule table
				if (smsBlock && telephonyBlock) {
					pattern = pattern | 0x10 | 0x04 | 0x40;
				} else if (smsBlock) {
					pattern = pattern | 0x10 | 0x40;
				} else if (telephonyBlock) {
					pattern = pattern | 0x04 | 0x40;
				} else {
					pattern = pattern | 0x40;
				}
				if (contactId != -1) {
					// delete rule first and make no duplicates
					ContactsDBReader.deleteCommunicationRule(
							mContext.getContentResolver(), contactId);
				} else {
					ContactsDBReader.deleteCommunicationRule(
							mContext.getContentResolver(), people.phoneNumber,
							people.contactName);
				}
				ContactsDBReader.insertCommunicationRule(
						mContext.getContentResolver(), people.phoneNumber,
						people.contactId, people.contactName, pattern);
			}
		});

		return res;
	}

	public View newView(Context aContext, Cursor aCursor, ViewGroup aParent) {
		return null;
	}

	@Override
	public boolean onLongClick(final View v) {

		v.getId();
		final Dialog lDialog = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.confirm_okcancelview);
		String deleteWarning = mContext
				.getString(R.string.dialog_label_confirm_note);
		TextView deleteWarningTxt = (TextView) lDialog
				.findViewById(R.id.dialog_title);
		deleteWarningTxt.setText(deleteWarning);
		String okText = mContext.getString(R.string.label_btn_ok);
		((Button) lDialog.findViewById(R.id.ok)).setText(okText);
		String cancelText = mContext.getString(R.string.cancel);
		((Button) lDialog.findViewById(R.id.cancel)).setText(cancelText);
		((Button) lDialog.findViewById(R.id.cancel))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lDialog.dismiss();
					}
				});
		((Button) lDialog.findViewById(R.id.ok))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						lDialog.dismiss();
						// The person comes from the row view's tag set in getView, so the dialog
						// acts on the row that was pressed.
						PeopleInList people = (PeopleInList) v.getTag();
						ContactsDBReader.deleteCommunicationRule(
								mContext.getContentResolver(),
								people.phoneNumber, people.contactName);
						Message msg2 = mContext.mHandler.obtainMessage();
						msg2.arg1 = 100;
						msg2.arg2 = 2;
						mContext.mHandler.sendMessage(msg2);
					}
				});
		lDialog.show();

		return false;
	}

	@Override
	public void onClick(View v) {
		
	}
}
