package com.bririvia.bohaojingling;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import com.bririvia.bohaojingling.chat.CcMsgStructure;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ResultListManager;
import com.bririvia.bohaojingling.list.AmazingListView;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialerContactsActivity extends FragmentActivity implements View.OnClickListener, View.OnLongClickListener,
		View.OnKeyListener, OnLongPressListener, KeyListener, ServiceConnection,
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener, DialerMainGroup.OnChangeListener,
		AbsListView.OnScrollListener {
	private CallLogObserver mCallLogObserver;
	private boolean mFirstQuery = true;
	private LayoutInflater mLayoutInflater;
	private ArrayList<Long> mSelectedListContactId;
	private ResultListManager mListManager = null;
	public ListStatus mListStatus;
	private AmazingListView mContactsListView;
	private ContactEntryAdapter mContactEntryAdapter;
	private Context mContext;
	private Long mGroupID;
	public PreferenceUtil mPreferenceUtil;
	public boolean mIfShowPeopleNoPhone = true;
	public int mSortByProperty = 0;
	private ArrayList<Long> mAllContactId = new ArrayList<Long>();
	public static int sCloudSearch = 100;
	int contactedPeople = 0;
	private final class BackgroundQueryHandler extends AsyncQueryHandler {
		public BackgroundQueryHandler(ContentResolver cr) {
			super(cr);
		}

		protected void onDeleteComplete(int token, Object cookie, int result) {
		}

		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// This count covers only the current cursor and is rebuilt on every query. It decides
			// where the two sections split.
			int contactedPeople = 0;
			// afterQueryComplete runs only for the first result this activity receives.
			if (mFirstQuery) {
				afterQueryComplete();
				mFirstQuery = false;
			}
			if (cursor != null) {
				// The call log observer stays registered only while the call log is the list on
				// screen.
				if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG)
					getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
				else{
					getContentResolver().unregisterContentObserver(mCallLogObserver);
				}
				if (Constants.IS_START_UP) {
					startUp(cursor);
				} else {
					mAllContactId.clear();
					if(ContactsDBReader.mGroupList == null){
						ContactsDBReader.resetAllContactsNumber(mContext);
					}
					try {
						// Rewinds the cursor so the walk always starts at the first row, whatever
						// position it was left at.
						cursor.moveToPosition(-1);
						while (cursor.moveToNext()) {
							// Column 0 is read as the contact id and column 3 as the dial count.
							long contactId = cursor.getLong(0);
							mAllContactId.add(contactId);
							final int contactedNumber = cursor.getInt(3);
							if(contactedNumber > 0){
								contactedPeople++;
							}
						}
						// This is the same list object, not a copy. The section lists below are
						// views over it too, so the next query's clear() changes all of them.
						mSelectedListContactId = mAllContactId;
					} finally {
						cursor.close();
					}
					List<Pair<String,List<Long>>> res = new ArrayList<Pair<String,List<Long>>>();
					// Sort mode 1 puts everything in one section titled like "name(12)". Mode 2
					// splits contacted from uncontacted contacts. Any other value leaves res
					// empty.
					if(mSortByProperty == 1){
						String title = getSections()[0] + "(" + mAllContactId.size() + ")";
						Pair<String,List<Long>> sectionPair = new Pair<String,List<Long>>(title,mAllContactId);
						res.add(sectionPair);					
					}else if(mSortByProperty == 2){
						if(contactedPeople > 0){
							String title = getSections()[0] + "(" + contactedPeople + ")";
							// This split assumes the cursor returns every contact with a dial
							// count above zero before all the others. With 12 rows of which 4 were
							// dialled, rows 0 to 3 become the first section and rows 4 to 11 the
							// second.
							Pair<String,List<Long>> sectionPair = new Pair<String,List<Long>>(title,mAllContactId.subList(0, contactedPeople));
							res.add(sectionPair);
							title = getSections()[1] + "(" + (mAllContactId.size()-contactedPeople) + ")";
							Pair<String,List<Long>> sectionPair1 = new Pair<String,List<Long>>(title,mAllContactId.subList(contactedPeople,mAllContactId.size()));
							res.add(sectionPair1);		
						}else{
							String title = getSections()[1] + "(" + mAllContactId.size() + ")";
							Pair<String,List<Long>> sectionPair = new Pair<String,List<Long>>(title,mAllContactId);
							res.add(sectionPair);		
						}										
					}
					HashMap<Long, Integer> contactId2DistStatus = (HashMap<Long, Integer>) mPreferenceUtil
							.getCloudContact("contact_id_2_dist_status");
					// Batch mode swaps content without a pinned header. Call log mode leaves the
					// adapter untouched.
					if (mListStatus == ListStatus.ENUM_SHOW_BATCH_OPERATION) {
						mContactEntryAdapter.changeContent(res);
						mContactsListView.setAdapter(mContactEntryAdapter);
						mContactEntryAdapter.notifyDataSetChanged();
					} else if (mListStatus != ListStatus.ENUM_SHOW_CALL_LOG) {						
						mContactEntryAdapter.changeContent(res);
						mContactEntryAdapter.notifyDataSetChanged();
						mContactEntryAdapter.setCloudUserData(contactId2DistStatus);
						mContactsListView.setPinnedHeaderView(mLayoutInflater.inflate(R.layout.item_composer_header, mContactsListView, false));
						mContactsListView.setAdapter(mContactEntryAdapter);

					}
					String filterText = getFilterText();
					if (!TextUtils.isEmpty(filterText)) {
						// A null group or -101 uses list flag 1, and any other group uses flag 3.
						if(mGroupID == null || mGroupID.longValue() == -101L){
							mListManager.setListFlag(1);
						}else{
							mListManager.setListFlag(3);
						}						
						mContactEntryAdapter.setCurrentSearchText(filterText);
						if (mListManager != null)
							mListManager.onRefresh(filterText, mIfShowPeopleNoPhone);
					}
				}
			}
		}

	}

	public enum ListStatus {
		ENUM_SHOW_CONTACT_INFO,ENUM_SHOW_GROUP_INFO, ENUM_SHOW_CALL_LOG, ENUM_SHOW_PICK_NAME, ENUM_SHOW_SEND_NAMECARD,ENUM_SHOW_BATCH_OPERATION,ENUM_SHOW_CLOUD_CONTACT,ENUM_SHOW_CITY_GROUP,ENUM_SHOW_LAST_NAME_GROUP;
	}

	public static class CloudContactCard{
		public String gid;
		public String contactName;
		public String contactPhoneNumber;
		public String contactRemarks;
		public String contactNameCard;
	}

	public static class PhoneNumItem implements Serializable{
		public String label;
		public String phoneNum;
	}

	public static class CloudContact {
		public long gid;
		public String contactName;
		public String contactUrl;
		public String contactRemarks;
		public long contactId;
		public int contactedCount;
		public ArrayList<PhoneNumItem> contactPhoneNum;
		/**
		 * These stay -1 unless a cloud search result fills them in.
		 */
		public int keyCount = -1;
		public int keyStartLocation = -1;
		public int keyType = -1;
	}

	public static class CloudGroup implements Serializable {

		public long groupId;
		public String groupName;
		public long creator_uid;
		public int groupType;		
		public int memberCount;
		public int contactCount;
		// 口令
		public String verifyCode;
		public long updateTime;
		// 是否创建者
		public int isCreator;
		public String groupDesc;
		public int position;

		public String toString() {
			return "[" + groupId + ", " + groupName + "]";
		}
	}

	static class GetContactListMsg extends CcMsgStructure {
		private Message mmCallback;

		public GetContactListMsg(Message callback) {
			this.mmCallback = callback;
		}

		@Override
		public void onReceive(JSONObject data) {
			ArrayList<CloudContact> contactList = new ArrayList<CloudContact>();
			try {
				JSONArray jContactList = data.getJSONArray("data");
				for (int i = 0; i < jContactList.length(); i++) {
					JSONObject jContact = jContactList.getJSONObject(i);
					CloudContact contact = new CloudContact();
					contact.gid = jContact.getLong("group_id");
					contact.contactName = jContact.getString("contact_name");
					contact.contactUrl = jContact.getString("contact_url");
					contact.contactRemarks = jContact.getString("contact_remarks");
					contact.contactedCount = jContact.getInt("contact_dialcount");
					String jNumListStr = jContact.getString("contact_phoneNumber");
					contact.contactPhoneNum = new ArrayList<PhoneNumItem>();
					// An empty phone string leaves the contact with no numbers instead of failing
					// the parse.
					if (!TextUtils.isEmpty(jNumListStr)) {
						JSONArray jNumListArr = new JSONArray(jNumListStr);
						PhoneNumItem phoneItem = null;
						// The phone field is a flat array of label and number pairs. For example,
						// ["mobile","123","home","456"] gives two items. An odd length throws on
						// the last getString(j + 1).
						for (int j = 0; j < jNumListArr.length(); j += 2) {
							phoneItem = new PhoneNumItem();
							phoneItem.label = jNumListArr.getString(j);
							phoneItem.phoneNum = jNumListArr.getString(j + 1);
							contact.contactPhoneNum.add(phoneItem);
						}
					}
					contact.contactId = jContact.getLong("contact_id");
					contactList.add(contact);
				}
				// A Message can be sent only once, so each path returns right after sending.
				if (mmCallback != null) {
					mmCallback.obj = contactList;
					mmCallback.sendToTarget();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Parse failures still deliver whatever contacts were read before the error, flagged
			// with arg1 = -1.
			if (mmCallback != null) {
				mmCallback.arg1 = -1;
				mmCallback.obj = contactList;
				mmCallback.sendToTarget();
			}
		}

		@Override
		public void onError(int error, Object ret) {
			// The error code goes in arg1, and obj keeps whatever it held before.
			if (mmCallback != null) {
				mmCallback.arg1 = error;
				mmCallback.sendToTarget();
			}
		}
	}
	class CallLogObserver extends ContentObserver
	  {
	    public CallLogObserver(Handler handler)
	    {
	      super(handler);
	    }

	    public void onChange(boolean selfChange)
	    {
	      super.onChange(selfChange);
	      // Any call log change reloads the call log list with an empty filter.
	      mListManager.freshCallLogList("");
	    }
	  }
	static class CloudSearchMsg extends CcMsgStructure {
		private Message mmCallback;

		public CloudSearchMsg(Message callback) {
			this.mmCallback = callback;
		}

		@Override
		public void onReceive(JSONObject data) {
			try {
				final ArrayList<CloudContact> contactList = new ArrayList<CloudContact>();
				JSONArray jContactList = data.getJSONObject("data").getJSONArray("result");
				for (int i = 0; i < jContactList.length(); i++) {
					JSONObject jContact = jContactList.getJSONObject(i);
					CloudContact contact = new CloudContact();
					contact.keyStartLocation = jContact.getInt("key_startLocation");
					contact.keyCount = jContact.getInt("key_count");
					contact.keyType = jContact.getInt("key_type");
					contact.contactName = jContact.getString("contact_name");
					contact.contactUrl = jContact.getString("contact_url");
					contact.contactRemarks = jContact.getString("contact_remarks");
					contact.contactId = jContact.getLong("contact_id");
					contact.contactedCount = jContact.getInt("contact_dialcount");
					String jNumListStr = jContact.getString("contact_phoneNumber");
					// Unlike the plain contact list, the phone string is always parsed here, so an
					// empty one throws and fails the whole result.
					JSONArray jNumListArr = new JSONArray(jNumListStr);
					contact.contactPhoneNum = new ArrayList<PhoneNumItem>();
					PhoneNumItem phoneItem = null;
					for (int j = 0; j < jNumListArr.length(); j += 2) {
						phoneItem = new PhoneNumItem();
						phoneItem.label = jNumListArr.getString(j);
						phoneItem.phoneNum = jNumListArr.getString(j + 1);
						contact.contactPhoneNum.add(phoneItem);
					}
					contactList.add(contact);
				}
				// The value 101 marks the search as interrupted. The result is dropped, no
				// callback is sent, and the flag stays at 101.
				if (sCloudSearch == 101) {
					Log.i("DialerContactsActivity", "cloud search interrupt...");
					return;
				}
				// Resets the flag so later results are delivered.
				sCloudSearch = 100;
				if (mmCallback != null) {
					mmCallback.obj = contactList;
					mmCallback.sendToTarget();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mmCallback != null) {
				mmCallback.arg1 = -1;
				mmCallback.sendToTarget();
			}
		}

		@Override
		public void onError(int error, Object ret) {
			if (mmCallback != null) {
				mmCallback.arg1 = error;
				mmCallback.sendToTarget();
			}
		}
	}

}
