/*
 * Lists the user's cloud backups of the phone's contacts, creates new backups, and restores or
 * deletes a chosen one. onCreate takes a partial wake lock, logs in for a session id and asks the
 * server for the backup history. The list, delete and restore requests each build a JSON envelope
 * of body, sid and method and send it through the shared async HTTP client. Each reply comes back
 * as a Message to mHandler, whose what code picks the branch. A restore decompresses the card data
 * and, on a worker thread, turns each JSON card into a NameCardContact, skips any that already
 * exist locally, and inserts the rest with importOneContact.
 */
package com.bririvia.bohaojingling;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.DataBin.NameCardContact;
import com.bririvia.bohaojingling.chat.AbsMsgStructure;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.engine.observer.FreshContactObserver;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import com.bririvia.bohaojingling.task.UploadContactsTask;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.AllDialogUtil.DialogOnClickListener;
import com.bririvia.bohaojingling.util.CloudGroupUtil;
import com.bririvia.bohaojingling.util.NotificationUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份与恢复:
 * 将手机中的通讯录备份到云端，或从云端备份恢复联系人。
 */
public class BackupActivity extends ListActivity implements
		OnClickListener, OnItemClickListener ,OnItemLongClickListener{

	private static final String TAG = "BackupActivity";
	private static final boolean D = false;

	// for Notification
	
	private NotificationManager nm;

	/**
	 * Shared client from getInstance; every request PUT in this class goes through it, and replies
	 * arrive through the AbsMsgStructure callbacks below.
	 */
	private AsynHttpClient mAsynHttpClient;

	/**
	 * Set to this in onCreate. GetBackupDataMessage uses it for its content resolver queries and
	 * importOneContact calls.
	 */
	Context mContext;

	private ImageButton mAddBackup;
	private ListView mListView;
	/**
	 * Spinner inside the list footer. It is made visible when a list or delete request starts, and
	 * mHandler hides it first thing on every reply of any kind.
	 */
	private View waitView;

	/**
	 * Its done listener reloads the backup list. mHandler triggers that path by calling
	 * getPrivateGroup after a successful add.
	 */
	private CloudGroupUtil mCloudGroupUtil;

	/**
	 * Session id read once in onCreate after the login call. It is sent as "sid" in every envelope
	 * built here and passed to UploadContactsTask.
	 */
	private String mSid;
			
	/**
	 * One map per backup, holding the create time, the formatted count text and the backup id.
	 * mHandler rebuilds it from the history reply, and the adapter and onItemClick read it by
	 * position.
	 */
	private List<Map<String, String>> mBackupItemList;
	private BackupListAdapter mListAdapter;
	

	public static int SAVE_CONTACTS = R.drawable.add_contact;
	public static int UPLOAD_CONTACTS = R.drawable.backup;
	/**
	 * Restore progress dialog. It is created before the data request, its max is set to the card
	 * count by saveContact, it is stepped once per card on the UI thread, and it is dismissed when
	 * GET_BACKUP arrives.
	 */
	private ProgressDialog mGetBackupDataDlg;
	/**
	 * Held from onCreate until onDestroy, so uploads and imports keep running while the screen is
	 * off.
	 */
	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters below: waitView must exist before getBackupList shows it, and the login
		// must finish before mSid is read from the singleton.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.backup_activity);

		/*
		 * 保持CPU唤醒
		 */
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps only the CPU running; the screen and keyboard may still turn
		// off.
		mWakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "My Tag"); // 设置保持唤醒
		mWakeLock.acquire();
		
		
		mContext = this;

		mCloudGroupUtil = new CloudGroupUtil(this);
		// After a new backup has been handled by getPrivateGroup, this listener fetches the
		// history again so the new backup appears.
		mCloudGroupUtil.setDoneListener(new CloudGroupUtil.DoneListener() {
			
			@Override
			public void done() {
				getBackupList();
			}
		});
		
		
		LocalLogin.getInstance().login(this);
		// Read right after login() because the session id lives on the LocalLogin singleton. If
		// login has not produced one, requests go out with whatever value is there.
		mSid = LocalLogin.getInstance().mSid;

		mAsynHttpClient = AsynHttpClient.getInstance(this);

		mAddBackup = (ImageButton) this.findViewById(R.id.add_backup);
		mAddBackup.setOnClickListener(this);

		mListView = getListView();

		
		
		LayoutInflater inflater = getLayoutInflater();
		View footerView = inflater.inflate(R.layout.backup_bottom, null);
		waitView = footerView.findViewById(R.id.backup_waitview);
		// The footer takes the list position just past the last backup. onItemClick filters it out
		// by comparing the position with the list size.
		mListView.addFooterView(footerView);
		
		
		mBackupItemList = new ArrayList<Map<String,String>>();

		mListAdapter = new BackupListAdapter();
		// The adapter is bound while the list is still empty; the GET_BACKUP_LIST reply fills
		// mBackupItemList and sets the adapter again.
		setListAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		getBackupList();

		nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen's resume and pause to the analytics agent so it can time the session;
		// the two calls must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The isHeld check keeps a lock that is not held from being released, which the platform
		// rejects with an exception.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		super.onDestroy();
	}

	/**
	 * Id of the row last tapped. onItemClick sets it before launching the operations screen, and
	 * onActivityResult uses it for either restore or delete.
	 */
	private String backupId;
	
	/**
	 * Request code used to recognize the operations screen's result in onActivityResult.
	 */
	private static final int BACKUP_REQUESTCODE = 999;
	/**
	 * Row marked selected while the operations screen is open; onActivityResult clears the mark
	 * whatever the result.
	 */
	private View mCurFocusView;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Result code 100 means restore: the progress dialog is created first so saveContact can
		// set its max. Result code 101 means delete. Any other code, such as a plain back press,
		// only clears the row selection.
		switch (requestCode) {
		case BACKUP_REQUESTCODE:
			if (resultCode == 100){
				createGetBackupDataDlg(mContext);
				getBackup(backupId);
			}else if(resultCode == 101){
				//删除 backupId
				deleteBackup(backupId);							
			}
			
			if(mCurFocusView != null)
			mCurFocusView.setSelected(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a non-cancelable horizontal progress dialog, so the user cannot leave it while
	 * contacts are being written. Its max is filled in later by saveContact, once the number of
	 * cards is known.
	 */
	private void createGetBackupDataDlg(Context context){
		mGetBackupDataDlg = new ProgressDialog(context);
		mGetBackupDataDlg.setTitle(getString(R.string.backup_dlg_title));
		mGetBackupDataDlg.setMessage(getString(R.string.backup_dlg_msg));
		mGetBackupDataDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mGetBackupDataDlg.setCancelable(false);
		mGetBackupDataDlg.setIcon(android.R.drawable.ic_dialog_info);
		mGetBackupDataDlg.show();
	}
	
	@Override
	protected void onPrepareDialog(int id,Dialog dialog,Bundle datas){
		onCreateDialog(id, datas);
	}

	
	/**
	 * Requests the backup history; the body is empty because the server only needs the session and
	 * method. The reply is delivered as GET_BACKUP_LIST.
	 */
	private void getBackupList() {

	    waitView.setVisibility(View.VISIBLE);
	    
		JSONObject msg;
		JSONObject msgBody;

		msg = new JSONObject();
		msgBody = new JSONObject();

		try {
			msg.put("body", msgBody);

			msg.put("sid", mSid);

			msg.put("method", METHOD_GET_BACKUP_HISTORY);

		} catch (JSONException e) {
			// A JSON failure is only logged, and the request is still sent with whatever fields
			// were added before it.
			Log.e(TAG, "JSONException: ", e);
		}

		// The Message is obtained from mHandler, so the reply is handled on the UI thread. Its
		// arg1 starts at 0, which mHandler reads as success unless a callback overwrites it.
		GetBackupHistoryMessage getBackupList = new GetBackupHistoryMessage(
				mHandler.obtainMessage(GET_BACKUP_LIST));

		getBackupList.mContent = msg;
		mAsynHttpClient.executeHttpPut(getBackupList);

	}


	//删除 备份
	private void deleteBackup(String backupId){
		
        waitView.setVisibility(View.VISIBLE);
		
		JSONObject msg;
		JSONObject msgBody;

		msg = new JSONObject();
		msgBody = new JSONObject();

		try {
			msgBody.put(KEY_BACKUP_ID, backupId);
			msg.put("body", msgBody);

			msg.put("sid", mSid);

			msg.put("method", METHOD_DELETE_BACKUP);

		} catch (JSONException e) {
			Log.e(TAG, "JSONException: ", e);
		}

		DeleteBackupMessage deleteBackup = new DeleteBackupMessage(
				mHandler.obtainMessage(DELETE_BACKUP), backupId);
		deleteBackup.mContent = msg;

		mAsynHttpClient.executeHttpPut(deleteBackup);
	
	}
	
	/**
	 * Sends an add-backup envelope that the caller built completely. The reply arrives as
	 * ADD_BACKUP, which closes mAddBackupWaitDlg and refreshes groups on success.
	 */
	public void httpSend(JSONObject msg) {
		AddBackupMessage addBackup = new AddBackupMessage(
				mHandler.obtainMessage(ADD_BACKUP));
		addBackup.mContent = msg;
		
		mAsynHttpClient.executeHttpPut(addBackup);
	}

	
	/**
	 * Asks for confirmation before uploading all local contacts. Confirming reads every contact
	 * id; if there are none it shows a toast. Otherwise it opens a progress dialog whose max is
	 * the number of ids and starts UploadContactsTask with the ids and session.
	 */
	private void confirmAddBackup() {
		String backUpTitle = getString(R.string.backup_confirm_dlg_title);
		String backUpConfirm = getString(R.string.backup_confirm_dlg_message);
		String okBtn = getString(R.string.ok);
		String cancelBtn = getString(R.string.cancel);

		new CloudGroupUtil(this);

		AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
		dialogUtil.titleMsgBtnStyle(backUpTitle, backUpConfirm, okBtn,
				cancelBtn);
		
		dialogUtil.setOnDialogListener(new DialogOnClickListener() {

			@Override
			public void onConfirmClick(Dialog lDialog) {
				lDialog.dismiss();
				mContactIdArr = ContactsDBReader.getAllContactsId(BackupActivity.this);
				// A null result and an empty array are both treated as "no contacts to back up",
				// so no upload or dialog is started.
				if(mContactIdArr == null || mContactIdArr.length == 0){
					Toast.makeText(BackupActivity.this, R.string.backup_no_contact, Toast.LENGTH_LONG).show();
				}else{
				// mAddBackupWaitDlg and mContactIdArr are public fields, so code outside this
				// class can reach the dialog and the id list; mHandler dismisses the dialog on
				// ADD_BACKUP.
				mAddBackupWaitDlg = new ProgressDialog(BackupActivity.this);
				mAddBackupWaitDlg.setMax(mContactIdArr.length);
				mAddBackupWaitDlg.setTitle(R.string.add_backup_alart);
				mAddBackupWaitDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mAddBackupWaitDlg.setCancelable(false);
				mAddBackupWaitDlg.setIcon(android.R.drawable.ic_dialog_info);
				mAddBackupWaitDlg.show();

				//开始上传联系人进行备份
					new UploadContactsTask(BackupActivity.this,
							mContactIdArr, mSid).execute();

				}
				
				
				
			}

			@Override
			public void onCancelClick(Dialog lDialog) {
				lDialog.dismiss();
			}

		});

	}

	@Override
	public void onClick(View v) {

		// The back button closes the screen with a slide-out animation; the add button goes
		// through confirmation before any upload starts.
		switch (v.getId()) {
		case R.id.backup_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.add_backup: {
			confirmAddBackup();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's two text views in the row's tag, so a recycled row is rebound without another
	 * findViewById.
	 */
	class ViewHolder {
		/** 服务器下发的备份创建时间 */
		TextView text1;
		
		/** 服务器下发的联系人数量 */
		TextView text2;

	}

	/**
	 * Counts only the backup maps. The footer is added by the ListView itself and is not part of
	 * this adapter's positions.
	 */
	class BackupListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBackupItemList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mBackupItemList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the id, because backups are identified through the map's
			// BackupId instead.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A new row is inflated only when no recycled view is offered, and it gets its
			// ViewHolder tag at once, because bindView depends on that tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.backup_list_item, null);

				ViewHolder vh = new ViewHolder();
				vh.text1 = (TextView) convertView.findViewById(android.R.id.text1);
				vh.text2 = (TextView) convertView.findViewById(android.R.id.text2);

				convertView.setTag(vh);
			}

			bindView(position, convertView);
			return convertView;
		}

		/**
		 * Copies the create time and the already formatted count text of the map at pos into the
		 * cached views.
		 */
		public void bindView(int pos, View convertView) {
			ViewHolder vh = (ViewHolder) convertView.getTag();
			
			Map<String, String> item = mBackupItemList.get(pos);
			
			vh.text1.setText(item.get(KEY_CREATE_TIME));
			vh.text2.setText(item.get(KEY_CONTACT_COUNT));
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The footer sits at position == size and is ignored. For example, with 3 backups, taps at
		// positions 0 to 2 open the operations screen and a tap at position 3 does nothing.
		if(position < mBackupItemList.size()){
			mCurFocusView = v;
			mCurFocusView.setSelected(true);
			
			Map<String, String> item = mBackupItemList.get(position);
			String createTime = item.get(KEY_CREATE_TIME);
			// Saved in the field, because the Intent only carries the create time and the result
			// comes back without an id.
			backupId = item.get(KEY_BACKUP_ID);			
			//打开备份操作页面
			
	        Intent intent = new Intent(this, BackupOpertionActivity.class);
	        intent.putExtra(KEY_CREATE_TIME, createTime);
	        startActivityForResult(intent, BACKUP_REQUESTCODE);

		}
	}
	
	/**
	 * Name of the array in the history reply's body.
	 */
	private static final String KEY_HISTORY_INFO = "HistoryInfo";

	/**
	 * These names are both the JSON field names in each history item and the keys of the row maps;
	 * KEY_CREATE_TIME is also the Intent extra name.
	 */
	public static final String KEY_CREATE_TIME = "CreateTime";
	private static final String KEY_CONTACT_COUNT = "ContactCount";
	private static final String KEY_BACKUP_ID = "BackupId";
		
	/**
	 * Static, so it holds only the reply Message and no reference to the activity. On success obj
	 * is the HistoryInfo array and arg1 stays 0; a malformed reply sets arg1 to -1, and a
	 * transport error copies the error code.
	 */
	static class GetBackupHistoryMessage extends AbsMsgStructure {

		private Message mmCallback;

		public GetBackupHistoryMessage(Message callback) {
			this.mmCallback = callback;
		}
		
		@Override
		public void onReceive(JSONObject data) {
			try {

				// A reply with no body object or no HistoryInfo array throws JSONException here
				// and is reported as -1.
				JSONArray historyInfo = data.getJSONObject("body").getJSONArray(
						KEY_HISTORY_INFO);

				if (mmCallback != null) {
					mmCallback.obj = historyInfo;
					mmCallback.sendToTarget();
				}
			} catch (JSONException e) {
				// 关闭读取界面，显示提示信息
				if (mmCallback != null) {
					mmCallback.arg1 = -1;
					mmCallback.sendToTarget();
				}
				Log.e(TAG, "JSONException: ", e);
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

	/**
	 * Any received reply counts as success; its content is not inspected. The Message carries back
	 * the backup id given at construction, so mHandler knows which rows to remove.
	 */
	static class DeleteBackupMessage extends AbsMsgStructure {

		private Message mmCallback;
		private String mmBackupId;
		public DeleteBackupMessage(Message callback, String backupId) {
			this.mmCallback = callback;
			this.mmBackupId = backupId;
		}

		@Override
		public void onReceive(JSONObject data) {
           
			if(mmCallback != null){
				mmCallback.obj = mmBackupId;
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

	/**
	 * On success the Message is sent unchanged, so arg1 is 0 and obj is null; only errors set
	 * arg1.
	 */
	static class AddBackupMessage extends AbsMsgStructure {

		private Message mmCallback;

		public AddBackupMessage(Message callback) {
			this.mmCallback = callback;

		}

		@Override
		public void onReceive(JSONObject data) {
           
			if(mmCallback != null){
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


	/**
	 * Ids of all local contacts read at confirmation; its length is the upload progress maximum.
	 */
	public long[] mContactIdArr;

    public ProgressDialog mAddBackupWaitDlg;

    /**
     * What codes that tell mHandler which request a reply belongs to.
     */
    private static final int GET_BACKUP_LIST = 1000;
	private static final int DELETE_BACKUP = 1002;
	private static final int ADD_BACKUP = 1003;
	private static final int GET_BACKUP = 1004;
	
	/**
	 * Server method names sent in the "method" field of the envelope.
	 */
	private static final String METHOD_DELETE_BACKUP = "App.ContactsBackup/DeleteBackup";
	private static final String METHOD_GET_BACKUP_DATA = "App.ContactsBackup/GetBackupData";
	private static final String METHOD_GET_BACKUP_HISTORY = "App.ContactsBackup/GetBackupHistory";
	
	/**
	 * Created as a field while the activity is built on the main thread, so every reply is handled
	 * on the UI thread. Each branch treats arg1 == 0 as success and anything else as a failure
	 * code.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

            waitView.setVisibility(View.GONE);            
			
            AllDialogUtil dialogUtil = AllDialogUtil.getInstance(BackupActivity.this);
            
			switch (msg.what) {

			case GET_BACKUP_LIST: {
				if (msg.arg1 == 0) {

					// The list is cleared only on success, so a failed refresh keeps the rows
					// already shown.
					mBackupItemList.clear();
					
					JSONArray historyList = (JSONArray) msg.obj;
					// A history item that lacks any of the three fields throws inside the try, is
					// logged and skipped, and the remaining items are still added.
					for (int i = 0; i < historyList.length(); i++) {
						try {
							JSONObject jItem = historyList.getJSONObject(i);
							Map<String, String> itemMap = new HashMap<String, String>();
							itemMap.put(KEY_CREATE_TIME, jItem.getString(KEY_CREATE_TIME));
							// The count is stored already formatted through a string resource, so
							// the map holds display text, not the raw number.
							itemMap.put(KEY_CONTACT_COUNT, getString(R.string.backup_item_count, jItem.getString(KEY_CONTACT_COUNT)));
							itemMap.put(KEY_BACKUP_ID, jItem.getString(KEY_BACKUP_ID));
							
							mBackupItemList.add(itemMap);
						} catch (JSONException e) {
							Log.e(TAG, "JSONException", e);
						}
					}
					// With no backups the list is hidden and the user is offered the first backup
					// right away.
					if(mBackupItemList.size() == 0){
						mListView.setVisibility(View.GONE);
						
						confirmAddBackup();
					}else{
						mListView.setVisibility(View.VISIBLE);
					}
					// Setting the same adapter again makes the ListView redraw from the rebuilt
					// list.
					setListAdapter(mListAdapter);
					
				} else {
					Toast.makeText(BackupActivity.this,
							R.string.network_server_error, Toast.LENGTH_LONG)
							.show();
				}
			}
				break;
			
			case DELETE_BACKUP:{
					if(msg.arg1 ==0){
						String backupId = (String)msg.obj;
						//删除当前的选项
						Iterator<Map<String, String>> iterator = mBackupItemList.iterator();
						while(iterator.hasNext()){
							Map<String, String> item = iterator.next();
							if(item.get(KEY_BACKUP_ID).equals(backupId)){
								iterator.remove();
							}
						}
						mListAdapter.notifyDataSetChanged();
						// When the last backup is removed, the list is hidden to match the empty
						// state after loading.
						if(mBackupItemList.size() == 0)
						mListView.setVisibility(View.GONE);
						
						Toast.makeText(BackupActivity.this,
								R.string.delete_success, Toast.LENGTH_LONG)
								.show();
					}else{
						Toast.makeText(BackupActivity.this,
								R.string.network_server_error, Toast.LENGTH_LONG)
								.show();
					}
				}		
			break;
			case ADD_BACKUP:
				// On success getPrivateGroup runs, and its done listener reloads the history. On
				// failure a one-button dialog is shown; in both cases the upload progress dialog
				// is closed below.
				if(msg.arg1 == 0){
					//调用 getPrivateGroup
					mCloudGroupUtil.getPrivateGroup();
				}else{
					dialogUtil.titleMsgBtnStyle("提示",
							getString(R.string.add_backup_fail), "确定");
					dialogUtil.setOnDialogListener(new DialogOnClickListener() {

						@Override
						public void onConfirmClick(Dialog lDialog) {
							lDialog.dismiss();
						}

						@Override
						public void onCancelClick(Dialog lDialog) {
							
						}

					});
				}
				
				//停止显示进度条
				if(mAddBackupWaitDlg != null && mAddBackupWaitDlg.isShowing())
				mAddBackupWaitDlg.dismiss();
				
				break;
			case GET_BACKUP:{
					// On success obj is the Integer count of contacts actually inserted, which the
					// message reports. Cards skipped as duplicates or failed inserts are not
					// counted, so 10 cards with 2 duplicates show 8.
					if (msg.arg1 == 0 ){
						Integer count = (Integer)msg.obj;
						dialogUtil.titleMsgBtnStyle("提示",
								getString(R.string.backup_dlg_title_success, count), "确定");
						dialogUtil.setOnDialogListener(new DialogOnClickListener() {

							@Override
							public void onConfirmClick(Dialog lDialog) {
								lDialog.dismiss();
							}

							@Override
							public void onCancelClick(Dialog lDialog) {
								
							}

						});
						
					}else{
						dialogUtil.titleMsgBtnStyle("提示",
								getString(R.string.backup_dlg_title_fail), "确定");
						dialogUtil.setOnDialogListener(new DialogOnClickListener() {

							@Override
							public void onConfirmClick(Dialog lDialog) {
								lDialog.dismiss();
							}

							@Override
							public void onCancelClick(Dialog lDialog) {
								
							}

						});
						
					}
					// The restore dialog is closed only after the result dialog is set up, so the
					// user never sees a gap between them.
					if(mGetBackupDataDlg != null && mGetBackupDataDlg.isShowing()){
						mGetBackupDataDlg.dismiss();
					}
					// Clears the flag that importOneContact set to true before each insert, now
					// that the whole restore has finished.
					FreshContactObserver.LOCAL_SAVE = false;
				}
				
				break;
			default:
				break;
			}
		}
	};

	
	private static Vector<String> backupIds = new Vector<String>();
	public static Vector<long[]> currentIdArr = new Vector<long[]>();

	
	/**
	 * Inserts one contact as a single batch. The first operation creates an empty raw contact, and
	 * every later one fills the raw contact id by back reference to it. It returns true only when
	 * applyBatch returns results, and false on RemoteException or OperationApplicationException.
	 */
	public static boolean importOneContact(Context c,NameCardContact contact) {
		// Set before any write and cleared by mHandler when the restore ends.
		FreshContactObserver.LOCAL_SAVE = true;
		
		ContentValues values = new ContentValues();
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI);
		builder.withValues(values);
		operationList.add(builder.build());				

		builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		// Back reference 0 means "the id produced by operation 0", the raw contact inserted just
		// above.
		builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);//
		builder.withValue(ContactsContract.Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE);
		builder.withValue(StructuredName.DISPLAY_NAME, contact.displayName);
		builder.withValue(StructuredName.GIVEN_NAME,contact.firstName);
		builder.withValue(StructuredName.FAMILY_NAME, contact.lastName);
		builder.withValue(StructuredName.MIDDLE_NAME, contact.middleName);
		operationList.add(builder.build());		

		if (contact.phoneArray.size() > 0) {
			Iterator<NameCardContact.KeyValue> it = contact.phoneArray.iterator();
			while (it.hasNext()) {
				NameCardContact.KeyValue obj = it.next();
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Phone.RAW_CONTACT_ID, 0);
				builder.withValue(Phone.MIMETYPE,Phone.CONTENT_ITEM_TYPE);

				String label = obj.key;
				// Phone labels are compared ignoring case. Known labels map to built-in types, and
				// any other label becomes TYPE_CUSTOM with its text kept; for example, a key
				// "Assistant" is stored as a custom type labelled "Assistant".
				if (label.equalsIgnoreCase("_$!<Mobile>!$_")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
				} else if (label.equalsIgnoreCase("iPhone")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
				} else if (label.equalsIgnoreCase("_$!<Main>!$_")) {
					builder.withValue(Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
				} else if (label.equalsIgnoreCase("_$!<HomeFAX>!$_")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_FAX_HOME);
				} else if (label.equalsIgnoreCase("_$!<WorkFAX>!$_")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
				} else if (label.equalsIgnoreCase("_$!<Pager>!$_")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_PAGER);
				} else if (label.equalsIgnoreCase("_$!<Work>!$_")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
				} else if (label.equalsIgnoreCase("_$!<Home>!$_")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
				} else if (label.equalsIgnoreCase("_$!<Other>!$_")) {
					builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
				} else {
					builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
					builder.withValue(Phone.LABEL, label);
				}
				builder.withValue(Phone.NUMBER, obj.value);
				operationList.add(builder.build());
			}
		}
		// EMAIL
		if (contact.emailArray.size() > 0) {
			Iterator<NameCardContact.KeyValue> it = contact.emailArray
					.iterator();
			while (it.hasNext()) {
				NameCardContact.KeyValue obj = it.next();
				builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Email.RAW_CONTACT_ID, 0);
				builder.withValue(Email.MIMETYPE,
						Email.CONTENT_ITEM_TYPE);

				String label = obj.key;
				// Email labels follow the same case-insensitive rule as phones, with a smaller set
				// of built-in types; anything else is kept as a custom label.
				if (label.equalsIgnoreCase("_$!<Work>!$_")) {
					builder.withValue(Email.TYPE, Email.TYPE_WORK);
				} else if (label.equalsIgnoreCase("_$!<Home>!$_")) {
					builder.withValue(Email.TYPE, Email.TYPE_HOME);
				} else if (label.equalsIgnoreCase("_$!<Other>!$_")) {
					builder.withValue(Email.TYPE, Email.TYPE_OTHER);
				} else {
					builder.withValue(Email.LABEL, obj.key);
					builder.withValue(Email.TYPE,
							Email.TYPE_CUSTOM);
				}
				builder.withValue(Email.DATA, obj.value);
				operationList.add(builder.build());
			}
		}
		// ORG
		if (!StringUtil.isEmpty(contact.jobTitle)
				|| !StringUtil.isEmpty(contact.department)
				|| !StringUtil.isEmpty(contact.organization)) {
			builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(
					Organization.RAW_CONTACT_ID, 0);
			builder.withValue(Organization.MIMETYPE,
					Organization.CONTENT_ITEM_TYPE);
			builder.withValue(Organization.TYPE,
					Organization.TYPE_WORK);
			if (!StringUtil.isEmpty(contact.jobTitle)) {
				builder.withValue(Organization.TITLE,
						contact.jobTitle);
			}
			if (!StringUtil.isEmpty(contact.department)) {
				builder.withValue(Organization.DEPARTMENT,
						contact.department);
			}
			if (!StringUtil.isEmpty(contact.organization)) {
				builder.withValue(Organization.COMPANY,
						contact.organization);
			}
			operationList.add(builder.build());
		}
		// NOTE
		if (!StringUtil.isEmpty(contact.note)) {
			String note = contact.note;
			builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(Note.RAW_CONTACT_ID, 0);
			builder.withValue(Note.MIMETYPE, Note.CONTENT_ITEM_TYPE);

			builder.withValue(Note.NOTE, note);
			operationList.add(builder.build());
		}

		// group_membership
		boolean b = false;

		if (contact.groupNameArray != null) {
			// Group titles are compared exactly against the cached map from ContactsDBReader. If
			// that map is null, no membership rows are added for this contact.
			HashMap<String, ContactsDBReader.GroupInfo> groupList = ContactsDBReader.mGroupList;
			for (int i = 0; i < contact.groupNameArray.length; i++) {
				String groupName = contact.groupNameArray[i];
				if (groupList != null) {
					Set<String> groupIdSet = groupList.keySet();
					for (Iterator<String> it = groupIdSet.iterator(); it.hasNext();) {
						String groupIdKey = (String)it.next();
						ContactsDBReader.GroupInfo group = groupList.get(groupIdKey);
						if (group.mGroupTitle.equals(groupName)) {
							builder = ContentProviderOperation
									.newInsert(Data.CONTENT_URI);
							builder.withValueBackReference(
									GroupMembership.RAW_CONTACT_ID, 0);
							builder.withValue(Note.MIMETYPE,
									GroupMembership.CONTENT_ITEM_TYPE);
							builder.withValue(
									GroupMembership.GROUP_ROW_ID,
									group.mGroupID);
							operationList.add(builder.build());
							b = true;
							break;
						}
					}

					// An unmatched, non-empty name gets a new group. Its row id goes into the
					// membership row, and contact counts are reset after the group is created.
					if (!b && groupName != null && groupName.length() > 0) {
						long newGroupId = ContactsDBReader.createGroup(
								c.getContentResolver(), groupName);
						ContactsDBReader.resetAllContactsNumber(c);
						builder = ContentProviderOperation
								.newInsert(Data.CONTENT_URI);
						builder.withValueBackReference(
								GroupMembership.RAW_CONTACT_ID, 0);
						builder.withValue(Note.MIMETYPE,
								GroupMembership.CONTENT_ITEM_TYPE);
						builder.withValue(
								GroupMembership.GROUP_ROW_ID,
								newGroupId);
						operationList.add(builder.build());
					}
				}
			}
		}

		// URL
		if (contact.urlArray.size() > 0) {
			Iterator<NameCardContact.KeyValue> it = contact.urlArray.iterator();
			while (it.hasNext()) {
				NameCardContact.KeyValue obj = it.next();
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(Website.RAW_CONTACT_ID, 0);
				builder.withValue(Website.MIMETYPE, Website.CONTENT_ITEM_TYPE);

				String label = obj.key;
				// URL labels are compared case-sensitively, unlike the phone and email labels
				// above.
				if (label.equals("_$!<HomePage>!$_")) {
					builder.withValue(Website.TYPE, Website.TYPE_HOMEPAGE);
				} else if (label.equals("_$!<Home>!$_")) {
					builder.withValue(Website.TYPE, Website.TYPE_HOME);
				} else if (label.equals("_$!<Work>!$_")) {
					builder.withValue(Website.TYPE, Website.TYPE_WORK);
				} else if (label.equals("_$!<Other>!$_")) {
					builder.withValue(Website.TYPE, Website.TYPE_OTHER);
				} else {
					builder.withValue(Website.LABEL, obj.key);
					builder.withValue(Website.TYPE, Website.TYPE_CUSTOM);
				}
				builder.withValue(Website.URL, obj.value);
				operationList.add(builder.build());
			}
		}

		// 地址
		if (contact.address != null) {
			Iterator<String> it = contact.address.keySet().iterator();
			while (it.hasNext()) {
				String label = (String) it.next();
				String[] value = (String[]) contact.address.get(label);
				if (value != null) {
					builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(
							StructuredPostal.RAW_CONTACT_ID, 0);
					builder.withValue(Note.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE);

					// value: {内容, "Street", 内容, "City", 内容, "State", 内容, "ZIP",
					// 内容, "Country", 内容, "CountryCode"}
					for (int i = 0; i < value.length - 1; i++) {
						String item = value[i++];
						String itemLabel = value[i];
						if (itemLabel.equals("Street")) {
							builder.withValue(StructuredPostal.STREET, item);
						} else if (itemLabel.equals("City")) {
							builder.withValue(StructuredPostal.CITY, item);
						} else if (itemLabel.equals("State")) {
							builder.withValue(StructuredPostal.REGION, item);
						} else if (itemLabel.equals("ZIP")) {
							builder.withValue(StructuredPostal.POSTCODE, item);
						} else if (itemLabel.equals("Country")) {
							builder.withValue(StructuredPostal.COUNTRY,
									item);
						} else if (itemLabel.equals("CountryCode")) {

						}
					}

					// Address labels map to built-in types by exact match; any other label is
					// stored with TYPE_CUSTOM.
					if (label.equals("_$!<Work>!$_")) {
						builder.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_WORK);
					} else if (label.equals("_$!<Home>!$_")) {
						builder.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_HOME);
					} else if (label.equals("_$!<Other>!$_")) {
						builder.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_OTHER);
					} else {
						builder.withValue(StructuredPostal.LABEL,
								label);
						builder.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_CUSTOM);
					}
					operationList.add(builder.build());
				}
			}
		}

		// MeetAddress
		if (contact.sharedAddress != null) {
			String label = "MeetAddress";
			String[] value = contact.sharedAddress;
			if (value != null) {

				// value: {内容, "Street", 内容, "City", 内容, "State", 内容, "ZIP",
				// 内容, "Country", 内容, "CountryCode"}
				builder = ContentProviderOperation
						.newInsert(Data.CONTENT_URI);
				builder.withValueBackReference(
						StructuredPostal.RAW_CONTACT_ID, 0);
				builder.withValue(Note.MIMETYPE,
						StructuredPostal.CONTENT_ITEM_TYPE);

				for (int i = 0; i < value.length - 1; i++) {
					String item = value[i++];
					String itemLabel = value[i];

					if (!StringUtil.isEmpty(itemLabel)) {
						if (itemLabel.equals("Street")) {
							builder.withValue(StructuredPostal.STREET, item);
						} else if (itemLabel.equals("City")) {
							builder.withValue(StructuredPostal.CITY, item);
						} else if (itemLabel.equals("State")) {
							builder.withValue(StructuredPostal.REGION, item);
						} else if (itemLabel.equals("ZIP")) {
							builder.withValue(StructuredPostal.POSTCODE, item);
						} else if (itemLabel.equals("Country")) {
							builder.withValue(StructuredPostal.COUNTRY,
									item);
						} else if (itemLabel.equals("CountryCode")) {

						}
					}
				}

				builder.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_CUSTOM);
				builder.withValue(StructuredPostal.LABEL,label);
				operationList.add(builder.build());
			}
		}

		try {
			// applyBatch runs the operations in order as one batch. res[0] is the raw contact
			// insert, and the last segment of its Uri is the new raw contact id.
			ContentProviderResult[] res = c.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
			if (res != null) {
				ContentProviderResult result = res[0];
				Uri resultUri = result.uri;
				String rawContactId = resultUri.getLastPathSegment();

				ContactsDBReader.getContactIdByRaw(c.getContentResolver(),rawContactId);
				return true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * Requests one backup's card data. The reply is handled by GetBackupDataMessage and reported
	 * to mHandler as GET_BACKUP.
	 */
	private void getBackup(String backupId) {
		JSONObject msg;
		JSONObject msgBody;

		msg = new JSONObject();
		msgBody = new JSONObject();

		try {
			msgBody.put(KEY_BACKUP_ID, backupId);
			msg.put("body", msgBody);

			msg.put("sid", mSid);

			msg.put("method", METHOD_GET_BACKUP_DATA);

		} catch (JSONException e) {
			Log.e(TAG, "JSONException: ", e);
		}

		GetBackupDataMessage getBackupData = new GetBackupDataMessage(this,
				mHandler.obtainMessage(GET_BACKUP));
		getBackupData.mContent = msg;

		mAsynHttpClient.executeHttpPut(getBackupData);
	}

	
	/**
	 * Inner, not static, because it reaches the activity's dialog, handler and context. onReceive
	 * decompresses the body's CardInfo and hands the text to saveContact on a new thread, so the
	 * inserts do not run on the callback's thread.
	 */
	class GetBackupDataMessage extends AbsMsgStructure {
		
		public GetBackupDataMessage(Context context, Message callback) {
			mmContext = context;
			this.mmCallback = callback;

		}
    	private int updateCount = 0;
		private Context mmContext;
		private Message mmCallback;

		
		@Override
		public void onReceive(JSONObject data) {
			try {

				// A reply without body.CardInfo lands in the catch and reports -1, so the restore
				// dialog is closed with the failure message.
				final String cardInfo = data.getJSONObject("body").getString(
						"CardInfo");
				
				final String cotactData = StringUtil.decompressByGzip(cardInfo);
				
		        new Thread(){
		            public void run(){
		            	
		    			saveContact(cotactData);
		            }
		        }.start();
			
			} catch (JSONException e) {
				Log.e(TAG, "GetBackupDataMessage : ", e);

				if (mmCallback != null) {
					mmCallback.arg1 = -1;
					mmCallback.sendToTarget();
				}
			}
		}

		@Override
		public void onError(int error, Object ret) {

			if (mmCallback != null) {
				mmCallback.arg1 = error;
				mmCallback.sendToTarget();
			}

		}		
		
		/**
		 * Converts every card, inserts the ones jsonToObject does not reject, and always finishes
		 * by sending the success Message with the count, even when parsing stops partway. In that
		 * case the count covers only the cards handled before the error.
		 */
		private int saveContact(String contactList) {

			int saveCount = 0;
			JSONArray jInfos;
			try {
				jInfos = new JSONArray(contactList);

				int length = jInfos.length();
				
				// The card count becomes the progress maximum, so one step per card fills the bar
				// exactly.
				if(mGetBackupDataDlg != null)
				mGetBackupDataDlg.setMax(length);
				
				for (int i = 0; i < length; i++) {
					NameCardContact contact = jsonToObject(jInfos.getJSONObject(i));
				
					// jsonToObject returns null for a card that matches an existing contact, and
					// such a card is skipped without counting.
					if (contact != null
							&& importOneContact(mContext, contact))
						saveCount++;
					
					String info = "已保存" + i + "条" ;
					// Progress is stepped through mHandler so the dialog is touched on the UI
					// thread. Every card, skipped or not, advances it by one.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(mGetBackupDataDlg != null)
							mGetBackupDataDlg.incrementProgressBy(1);
						}
					});
				}
				
			} catch (JSONException e) {
				Log.e(TAG, "JSONException", e);
			} catch (ParseException e) {
				Log.e(TAG, "ParseException", e);
			}
			
			if (mmCallback != null) {
				mmCallback.obj = saveCount;
				mmCallback.sendToTarget();
			}

			return saveCount;
		}
		
		/**
		 * Plain fields are Base64 strings decoded as UTF-8. List fields are JSON array strings of
		 * Base64 entries that alternate value and label. The duplicate check runs after names,
		 * phones, emails and company are read but before nickname, note, addresses, URLs and
		 * groups, so those later fields play no part in it. Returns null for a duplicate.
		 */
		public NameCardContact jsonToObject(JSONObject nameCard) throws JSONException,
		ParseException {

			NameCardContact contact = new NameCardContact();
			ArrayList<String> phoneNumberList = new ArrayList<String>();
			boolean havePhone = false;
			if (nameCard.has("dphones")) {
				JSONParser parser = new JSONParser();
				String dphones = nameCard.getString("dphones");
				if (!StringUtil.isEmpty(dphones)) {
					org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser
							.parse(dphones);
					int arraySize = 0;
					if (array != null) {
						arraySize = array.size();
					}
					if (arraySize > 0) {
						havePhone = true;
						arraySize = array.size();
						String[] phonesArray = new String[arraySize];
						for (int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++) {
							phonesArray[arrayIndex] = EncodingUtils.getString(
									Base64.decode(array.get(arrayIndex)
											.toString(), Base64.NO_WRAP),
									HTTP.UTF_8);
						}
						// Reads the decoded entries as value and label pairs; the index also
						// advances inside the body. For example, four entries give two phones,
						// with entries 0 and 2 as numbers and 1 and 3 as labels, and a fifth
						// unpaired entry is dropped.
						for (int count = 0; count < arraySize - 1; count++) {
							NameCardContact.KeyValue obj = new NameCardContact.KeyValue();
							obj.value = phonesArray[count];
							phoneNumberList.add(obj.value);
							obj.key = phonesArray[++count];
							contact.phoneArray.add(obj);
						}
					}
				}
			}

			boolean haveName = false;
			// The mere presence of any name key sets haveName, even when it decodes to an empty
			// string.
			if (nameCard.has("firstname")) {
				String firstName = nameCard
						.getString("firstname");
				firstName = EncodingUtils.getString(
						Base64.decode(firstName, Base64.NO_WRAP), HTTP.UTF_8);
				contact.firstName = firstName;
				haveName = true;
			}
			if (nameCard.has("middlename")) {
				String middleName = nameCard
						.getString("middlename");
				middleName = EncodingUtils.getString(
						Base64.decode(middleName, Base64.NO_WRAP), HTTP.UTF_8);
				contact.middleName = middleName;
				haveName = true;
			}
			if (nameCard.has("lastname")) {
				String lastName = nameCard
						.getString("lastname");
				lastName = EncodingUtils.getString(
						Base64.decode(lastName, Base64.NO_WRAP), HTTP.UTF_8);
				contact.lastName = lastName;
				haveName = true;
			}

			boolean haveEmail = false;
			ArrayList<String> emailList = new ArrayList<String>();
			if (nameCard.has("demails")) {
				JSONParser parser = new JSONParser();
				String demails = nameCard.getString("demails");
				if (!StringUtil.isEmpty(demails)) {
					org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser
							.parse(demails);
					int arraySize = 0;
					if (array != null) {
						arraySize = array.size();
					}
					if (arraySize > 0) {
						haveEmail = true;
						String[] emailArray = new String[arraySize];
						for (int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++) {
							emailArray[arrayIndex] = EncodingUtils.getString(
									Base64.decode(array.get(arrayIndex)
											.toString(), Base64.NO_WRAP),
									HTTP.UTF_8);
						}
						for (int count = 0; count < arraySize - 1; count++) {
							NameCardContact.KeyValue obj = new NameCardContact.KeyValue();
							obj.value = emailArray[count];
							emailList.add(obj.value);
							obj.key = emailArray[++count];
							contact.emailArray.add(obj);
						}
					}
				}
			}

			if (nameCard.has("jobtitle")) {
				String jobtitle = nameCard.getString("jobtitle");
				jobtitle = EncodingUtils.getString(
						Base64.decode(jobtitle, Base64.NO_WRAP), HTTP.UTF_8);
				if (!StringUtil.isEmpty(jobtitle))
					contact.jobTitle = jobtitle;
			}
			if (nameCard.has("organization")) {
				String organization = nameCard
						.getString("organization");
				organization = EncodingUtils.getString(
						Base64.decode(organization, Base64.NO_WRAP),
						HTTP.UTF_8);
				if (!StringUtil.isEmpty(organization))
					contact.organization = organization;
			}
			if (nameCard.has("department")) {
				String department = nameCard
						.getString("department");
				department = EncodingUtils.getString(
						Base64.decode(department, Base64.NO_WRAP), HTTP.UTF_8);
				if (!StringUtil.isEmpty(department))
					contact.department = department;
			}
			// 用手机号、邮箱或姓名在本地通讯录中查找，
			// 若已存在完全相同的联系人，则返回null，不再导入。
			HashSet<Long> contactIdSet = new HashSet<Long>();
			if (havePhone) {
				for (String phoneNumber : phoneNumberList) {
					// Empty numbers are not used for lookup, but they remain in phoneNumberList
					// and take part in the list comparison.
					if (TextUtils.isEmpty(phoneNumber)) {
						continue;
					}
					HashSet<Long> contactsIdTmp = ContactsDBReader.getContactIdByPhoneNumber(mmContext, phoneNumber);
					if (contactsIdTmp != null) {
						contactIdSet.addAll(contactsIdTmp);
					}
				}
				
				for (Long contactId : contactIdSet) {
					HashSet<Long> rawContactIdSet = ContactsDBReader
							.getRawContactIdSet(
									BackupActivity.this
											.getContentResolver(),
									contactId);
					// 如果同一个raw_contact_id中电话、姓名、邮箱、公司和职位都相同，就不将其插入到本地联系人
					for (Long rawContactId : rawContactIdSet) {
						Cursor c = null;
						try {
							c = mContext.getContentResolver().query(
									this.getContactDataUri(rawContactId),
									ContactsDBReader.DATA_PROJECTION,
									null,// selection
									null, // selectionArg
									null);
							// Each comparison rewinds the cursor first, so one query serves all of
							// them; the && chain stops at the first mismatch.
							if (c != null && this.compPhoneNum(c, phoneNumberList) && this.compName(c, contact) && this.compEmail(c, emailList) && this.compCompanyInfo(c, contact)) {
								return null;
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} finally {
							// The cursor is closed on every path, including the early return of
							// null for a duplicate.
							if (c != null) {
								c.close();
							}
						}
					}
				}
			} else if (haveEmail) {
				for (String email : emailList) {
					HashSet<Long> contactsIdTmp = ContactsDBReader
							.getContactIdByEmail(mmContext, email);
					if (contactsIdTmp != null) {
						contactIdSet.addAll(contactsIdTmp);
					}
				}
				for (Long contactId : contactIdSet) {
					HashSet<Long> rawContactIdSet = ContactsDBReader
							.getRawContactIdSet(
									BackupActivity.this.getContentResolver(),
									contactId);
					// 如果同一个raw_contact_id中也存在相同的邮箱又相同的姓名、公司和职位，就不将其插入到本地联系人
					for (Long rawContactId : rawContactIdSet) {
						Cursor c = null;
						try {
							c = mContext.getContentResolver()
									.query(this
											.getContactDataUri(rawContactId),
											ContactsDBReader.DATA_PROJECTION,
											null, null, null);
							if (c != null && this.compName(c, contact) && this.compEmail(c, emailList) && this.compCompanyInfo(c, contact)) {
								return null;
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} finally {
							if (c != null) {
								c.close();
							}
						}
					}
				}
			} else if (haveName) {
				// Candidates come from the first name when it is non-empty, otherwise from the
				// last name; a card with only a middle name finds no candidates and is imported.
				if (!StringUtil.isEmpty(contact.firstName)) {
					HashSet<Long> contactsIdTmp = ContactsDBReader
							.getContactIdByFirstName(mmContext,
									contact.firstName);
					if (contactsIdTmp != null) {
						contactIdSet.addAll(contactsIdTmp);
					}
				} else if (!StringUtil.isEmpty(contact.lastName)) {
					HashSet<Long> contactsIdTmp = ContactsDBReader
							.getContactIdByLastName(mmContext,
									contact.lastName);
					if (contactsIdTmp != null) {
						contactIdSet.addAll(contactsIdTmp);
					}
				}
				for (Long contactId : contactIdSet) {
					HashSet<Long> rawContactIdSet = ContactsDBReader
							.getRawContactIdSet(
									BackupActivity.this.getContentResolver(),
									contactId);
					// 如果同一个raw_contact_id中也存在相同的邮箱又相同的姓名、公司和职位，就不将其插入到本地联系人
					for (Long rawContactId : rawContactIdSet) {
						Cursor c = null;
						try {
							c = mContext.getContentResolver()
									.query(this.getContactDataUri(rawContactId),
											ContactsDBReader.DATA_PROJECTION,
											null, null, null);
							if (c != null && this.compName(c, contact) && this.compEmail(c, emailList) && this.compCompanyInfo(c, contact)) {
								return null;
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} finally {
							if (c != null) {
								c.close();
							}
						}
					}
				}
			}

			if (nameCard.has("nickname")) {
				String nickName = nameCard
						.getString("nickname");
				nickName = EncodingUtils.getString(
						Base64.decode(nickName, Base64.NO_WRAP), HTTP.UTF_8);
				contact.nickName = nickName;
			}
			if (nameCard.has("note")) {
				String note = nameCard.getString("note");
				note = EncodingUtils.getString(
						Base64.decode(note, Base64.NO_WRAP), HTTP.UTF_8);
				if (!StringUtil.isEmpty(note))
					contact.note = note;
			}

			/** 地址daddresses = [[地址项...], label, [地址项...], label, ...] */
			if (nameCard.has("daddresses")) {
				JSONParser parser = new JSONParser();
				String address = nameCard
						.getString("daddresses");
				if (!StringUtil.isEmpty(address)) {
					org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser
							.parse(address);
					int arraySize = 0;
					if (array != null) {
						arraySize = array.size();
					}
					int count = 0;
					contact.address = new HashMap<String, String[]>();
					if (arraySize > 0 && (arraySize % 2) == 0) {

						while (count < arraySize) {
							org.json.simple.JSONArray innerArray = (org.json.simple.JSONArray) parser
									.parse(array.get(count).toString());
							String[] addressArray = new String[innerArray
									.size()];
							for (int inner = 0; inner < innerArray.size(); inner++) {
								addressArray[inner] = EncodingUtils.getString(
										Base64.decode(innerArray.get(inner)
												.toString(), Base64.NO_WRAP),
										HTTP.UTF_8);
							}
							String label = EncodingUtils.getString(Base64
									.decode(array.get(count + 1).toString(),
											Base64.NO_WRAP), HTTP.UTF_8);
							// Keys are labels, so a later address with the same label replaces an
							// earlier one.
							contact.address.put(label, addressArray);
							count += 2;
						}
					} else {
						Log.e(TAG, "contact addr err: " + arraySize);
					}

				}
			}
			if (nameCard.has("durls")) {
				JSONParser parser = new JSONParser();
				String durls = nameCard.getString("durls");
				if (!StringUtil.isEmpty(durls)) {
					org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser
							.parse(durls);
					int arraySize = 0;
					if (array != null) {
						arraySize = array.size();
					}
					if (arraySize > 0) {
						String[] urlArray = new String[arraySize];
						for (int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++) {
							urlArray[arrayIndex] = EncodingUtils.getString(
									Base64.decode(array.get(arrayIndex)
											.toString(), Base64.NO_WRAP),
									HTTP.UTF_8);
						}
						// URLs use the same value and label pairing as phones and emails, dropping
						// an unpaired last entry.
						for (int count = 0; count < arraySize - 1; count++) {
							NameCardContact.KeyValue obj = new NameCardContact.KeyValue();
							obj.value = urlArray[count];
							obj.key = urlArray[++count];
							contact.urlArray.add(obj);
						}
					}
				}
			}

			// 分组：本地不存在的分组先创建
			if (nameCard.has("dgroups")) {
				JSONParser parser = new JSONParser();
				String dgroups = nameCard.getString("dgroups");
				if (!StringUtil.isEmpty(dgroups)) {
					org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser
							.parse(dgroups);
					int arraySize = 0;
					if (array != null) {
						arraySize = array.size();
					}
					if (arraySize > 0) {
						contact.groupNameArray = new String[arraySize];
						for (int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++) {
							contact.groupNameArray[arrayIndex] = array.get(
									arrayIndex).toString();
						}
						
						
						boolean b;
						HashMap<String, ContactsDBReader.GroupInfo> groupList = ContactsDBReader.mGroupList;
						for (int i = 0; i < contact.groupNameArray.length; i++) {
							   String groupName = contact.groupNameArray[i];
							   b = false;
							   if (groupList != null) {
									Set<String> groupIdSet = groupList.keySet();
									for(Iterator<String> it=groupIdSet.iterator(); it.hasNext();){
									   String groupIdKey = (String)it.next();
									   ContactsDBReader.GroupInfo group = groupList.get(groupIdKey);
									   if (group.mGroupTitle.equals(groupName)) {
										   b = true;
										   break;
									   }
									}
									if (!b) {
										ContactsDBReader.createGroup(mmContext.getContentResolver(),groupName);
										ContactsDBReader.getGroupHash(mmContext.getContentResolver());
									}
							   }
						}
						
					}
				}
			}

			return contact;
		}
		/**
		 * 获取raw contact下data目录的Uri
		 * 
		 * @param rawContactId
		 *            :联系人的raw_contact_id
		 * @return Uri
		 */
		private Uri getContactDataUri(final Long rawContactId) {
			final Uri contactUri = ContentUris.withAppendedId(
					RawContacts.CONTENT_URI, rawContactId);
			final String dataDir = "data";
			return Uri.withAppendedPath(contactUri, dataDir);
		}
	    
		/*
		 * 判断联系人的邮箱列表和名片数据的邮箱列表是否完全相同
		 */
		private boolean compEmail(Cursor c,
				ArrayList<String> nameCardEmailList) {
			  c.moveToPosition(-1);
			  ArrayList<String> cEmailList = new ArrayList<String>();
			  int iEmail = c.getColumnIndex(CommonDataKinds.Email.DATA);
			  int iMimeType = c.getColumnIndex(ContactsContract.Data.MIMETYPE);
			  while (c.moveToNext()) {
			   if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(c.getString(iMimeType))) {
			    cEmailList.add(c.getString(iEmail));
			   }
			  }
			  if (cEmailList.equals(nameCardEmailList)) {
				  return true;
			  }
			  return false;
		}

		/**
		 * 判断联系人的电话号码和名片数据的电话号码是否都相同
		 * 
		 * @param c
		 *            :查找的手机联系人游标
		 * @param list
		 *            :名片的电话号码列表
		 * @return boolean true:全部都相同；false:存在不同的
		 */
		private boolean compPhoneNum(Cursor c, ArrayList<String> list) {
			  c.moveToPosition(-1);
			  ArrayList<String> phoneNumList = new ArrayList<String>();
			  int iPhoneNum = c.getColumnIndex(Phone.NUMBER);
			  int iMimeType = c.getColumnIndex(ContactsContract.Data.MIMETYPE);
			  while (c.moveToNext()) {
			   if (Phone.CONTENT_ITEM_TYPE.equals(c.getString(iMimeType))) {
			    phoneNumList.add(c.getString(iPhoneNum));
			   }
			  }
			  if (phoneNumList.equals(list)) {
			   return true;
			  }
			  return false;
		}

		/**
		 * Treats null and "" as equal. For example, (null, "") gives true, ("", "x") gives false,
		 * and ("x", "x") gives true.
		 */
		private boolean isStrEqual(final String s1, final String s2) {
			return TextUtils.isEmpty(s1) ? (TextUtils.isEmpty(s2) ? true : false) : s1.equals(s2);
		}

		/**
		 * Reads only the first StructuredName row. When none exists, all three names stay null,
		 * which matches a card whose names are all empty or null.
		 */
		private boolean compName(final Cursor c, final NameCardContact contact) {
			c.moveToPosition(-1);
			int iGivenName = c.getColumnIndex(StructuredName.GIVEN_NAME);
			int iMiddleName = c.getColumnIndex(StructuredName.MIDDLE_NAME);
			int iFamilyName = c.getColumnIndex(StructuredName.FAMILY_NAME);
			int iMimeType = c.getColumnIndex(Data.MIMETYPE);
			String givenName, middleName, familyName;
			givenName = middleName = familyName = null;
			while (c.moveToNext()) {
				if (StructuredName.CONTENT_ITEM_TYPE.equals(c.getString(iMimeType))) {
					givenName = c.getString(iGivenName);
					middleName = c.getString(iMiddleName);
					familyName = c.getString(iFamilyName);
					break;
				}
			}

			if (isStrEqual(familyName, contact.lastName)
				&& isStrEqual(middleName, contact.middleName)
				&& isStrEqual(givenName, contact.firstName)) {
				return true;
			}
			return false;
		}
		
		/**
		 * Same pattern as compName, using the first Organization row's title, company and
		 * department.
		 */
		private boolean compCompanyInfo(Cursor c, NameCardContact contact) {
			c.moveToPosition(-1);
			int iTitle = c.getColumnIndex(Organization.TITLE);
			int iCompany = c.getColumnIndex(Organization.COMPANY);
			int iDepartment = c.getColumnIndex(Organization.DEPARTMENT);
			int iMimeType = c.getColumnIndex(Data.MIMETYPE);

			String title, company, department;
			title = company = department = null;
			while (c.moveToNext()) {
				if (Organization.CONTENT_ITEM_TYPE.equals(c.getString(iMimeType))) {
					title = c.getString(iTitle);
					company = c.getString(iCompany);
					department = c.getString(iDepartment);
					break;
				}
			}

			if (isStrEqual(title, contact.jobTitle)
				&& isStrEqual(company, contact.organization)
				&& isStrEqual(department, contact.department)) {
				return true;
			}
			return false;
		}
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unconsumed, so no long-click action is taken.
		return false;
	}
	
	
	
	/**
	 * Builds an ongoing progress notification showing i of j, with an integer percentage i*100/j.
	 * For example, 3 of 8 shows 37%. j must be non-zero. isSend chooses between the sending and
	 * receiving title.
	 */
	public Notification createProcessNotification(String s,int i,int j,boolean isSend) {
		
		Notification notification = new Notification();
		
		notification.icon = R.drawable.icon;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.tickerText = s;
		notification.when = System.currentTimeMillis();
		Intent intent = new Intent();
		// The PendingIntent wraps an empty Intent, so tapping the notification opens no particular
		// screen.
		notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		RemoteViews rv =new RemoteViews(getPackageName(), R.layout.notify_view);
		notification.contentView = rv;
		
		rv.setProgressBar(R.id.progress, j, i, false);
		rv.setTextViewText(R.id.progress_tv,  String.valueOf(i*100/j) +"%");
		if(isSend){
			String title = getString(R.string.sending_card_txt);
		   rv.setTextViewText(R.id.progress_title,  title);
		}else{
			String title = getString(R.string.receiving_card_txt);
			   rv.setTextViewText(R.id.progress_title,  title);
		}
		
		
		
		return notification;
	}
	/**
	 * Auto-cancelling notification announcing the start of a send or a save, with the same text as
	 * ticker, title and content.
	 */
	public Notification createStartNotification(boolean isSend) {
		String s;
		if(isSend){
			s = getString(R.string.sending_card_txt);
		}else{
			s = "存储联系人开始...";
		}
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = s;
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);
		return NotificationUtil.setLatestEventInfo(this, notification, s, s, intent);
	}
	
	/**
	 * Auto-cancelling notification that reports the finished upload or save together with its
	 * count i.
	 */
	public Notification createFinishNotification(boolean isSend,int i) {
		String s;
		if(isSend){
			s = "上传联系人完毕，共:" + i + "人";
		}else{
			s = "存储联系人完毕,共:" + i + "人";
		}
		Notification notification = new Notification();
		notification.icon = R.drawable.icon;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = s;
		PendingIntent intent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);
		return NotificationUtil.setLatestEventInfo(this, notification, s, s, intent);
	}

}
