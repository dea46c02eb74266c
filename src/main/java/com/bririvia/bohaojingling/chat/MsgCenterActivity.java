/*
 * Shows the message list held by the MsgCenter singleton and turns a tap on a message into the
 * action its execCode selects. onCreate registers for change callbacks and hands the current list
 * to MsgListAdapter, onContentChange re-reads that list on the main thread, and onDestroy
 * unregisters. Taps go through execMsgItemAction: most codes open another screen, service, dialog
 * or link, and several then mark the item read through MsgCenter or delete it, followed by an
 * adapter refresh. One invite code can end the activity with a result carrying group details, and
 * the name-card path waits for onActivityResult before marking its item read.
 */
package com.bririvia.bohaojingling.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.NameCardChangeActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.ReceiveCardActivity;
import com.bririvia.bohaojingling.SelectPayActivity;
import com.bririvia.bohaojingling.Tongxingzheng;
import com.bririvia.bohaojingling.UpdateService;
import com.bririvia.bohaojingling.chat.MsgCenter.MsgDataItem;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;

import java.util.ArrayList;

/**
 * Handles three kinds of events: taps on list rows, content-change callbacks from MsgCenter, and
 * clicks on the back button.
 */
public class MsgCenterActivity extends Activity implements android.widget.AdapterView.OnItemClickListener, MsgCenter.OnContentChange, 
	View.OnClickListener {

	private TextView mEmptyMsg;
	private ListView mMsgListView;
	private MsgListAdapter mMsgListAdapter;
	private ArrayList<MsgDataItem> mDataList;
	private MsgCenter mMsgCenter;
	
	/**
	 * Id passed to showDialog; the Activity builds this dialog once through onCreateDialog and
	 * reuses it on later calls.
	 */
	private static final int SHOW_WELCOME_DIALOG = 1;
	/**
	 * Created while the activity is constructed on the main thread, so posted work runs on the UI
	 * thread whichever thread reports a change.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_center_activity);
		mEmptyMsg = (TextView) findViewById(R.id.empty_msg);
		mMsgListView = (ListView) findViewById(R.id.msg_list);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		mMsgCenter = MsgCenter.getInstance(this);
		// The listener keeps the list in step with MsgCenter until onDestroy. The adapter starts
		// with the same list instance that getDataList returns here.
		mMsgCenter.addContentChangeListener(this);
		mDataList = mMsgCenter.getDataList();
		
		// An empty list shows the placeholder text instead of the list view; the adapter is still
		// attached below so later changes can fill it.
		if (mDataList.size() == 0) {
			mEmptyMsg.setVisibility(View.VISIBLE);
			mMsgListView.setVisibility(View.GONE);
		} else {
			mEmptyMsg.setVisibility(View.GONE);
			mMsgListView.setVisibility(View.VISIBLE);
		}

		mMsgListAdapter = new MsgListAdapter(this, mDataList);
		mMsgListView.setAdapter(mMsgListAdapter);
		mMsgListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		mMsgCenter.removeContentChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the adapter's current list, so setting its fields changes what the
		// next refresh draws.
		MsgDataItem item = (MsgDataItem) parent.getAdapter().getItem(position);
		execMsgItemAction(item);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog lDialog;
		switch(id) {
		case SHOW_WELCOME_DIALOG:
			// Translucent, title-less dialog; the confirm button only hides it, so the managed
			// dialog can be shown again later.
			lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    lDialog.setContentView(R.layout.show_welcome);
		    lDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		    Button confirm = (Button)lDialog.findViewById(R.id.welcome_confirm_btn);
		    confirm.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(SHOW_WELCOME_DIALOG);
				}
			});
			break;
		default:
			lDialog = super.onCreateDialog(id);
			break;
		}
		return lDialog;
	}
	
	/**
	 * Dispatches on execCode; codes not listed reach default and do nothing. Where isReaded is
	 * checked, 0 means unread and 1 read, matching the row colours set in MsgListAdapter.
	 */
	private void execMsgItemAction(MsgDataItem item) {
		switch(item.execCode) {
		case 10005:
			showWelcome(item);
			break;
		case 10007:
			userBlockAction(item);
			break;
		case 10008:
			havePlugin(item);
			break;
		case 10004:
			// The update is started only for an unread item; tapping a read one does nothing.
			if (item.isReaded == 0) {
				updataApp(item);
			}
			break;
		case 10003:
			nameCardAction(item);
			break;
		case 41001:
		case 41002:
			if (item.isReaded == 1) {//已读：点击即删除
				mMsgCenter.deleteMsg(item.msgId);
			} else {//未读
				toTongXingZheng(item, item.execCode);
			}
			break;
		case 41003:
			if (item.isReaded == 1) {
				mMsgCenter.deleteMsg(item.msgId);
			} else {
				toSelectPay(item);
			}
			break;
		case 10006:
        	// Opens ReceiveCardActivity without changing the item's state.
        	Intent intent = new Intent(this, ReceiveCardActivity.class);
        	startActivity(intent);
	        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case 21001: {
			// 号码群邀请：确认加入后把群信息返回给调用方
			MsgCenter mMsgCenter = MsgCenter.getInstance(this);
			// flag is read once, before the dialog appears, and captured for the confirm handler;
			// if it is -1, confirming sets RESULT_CANCELED and the activity stays open.
			final long flag = mMsgCenter.typeMsgExist(0L, 21001);
			final MsgDataItem msgitem = item;
			// A read invite is deleted on tap and the dialog is never shown.
			if (item.isReaded == 1) {
				mMsgCenter.deleteMsg(item.msgId);
				break;
			}
			AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
			dialogUtil.titleMsgBtnStyle("云号码群通知",
					"您的好友邀请您加入号码群，是否立即加入？",
					"确定加入", "取消");
			dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
				@Override
				public void onConfirmClick(Dialog lDialog) {
					// When flag is not -1, the caller receives groupId, inviteCode and msgitemid
					// with RESULT_OK, and this screen closes.
					if (flag != -1) {
						String groupId = msgitem.cloudGroupId;
						String inviteCode = msgitem.cloudGroupInviteCode;
						Intent resultIntent = new Intent();
						resultIntent.putExtra("groupId", groupId);
						resultIntent.putExtra("inviteCode", inviteCode);
						resultIntent.putExtra("msgitemid", msgitem.msgId);
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					} else {
						setResult(Activity.RESULT_CANCELED);
					}
				}

				@Override
				public void onCancelClick(Dialog lDialog) {
					lDialog.dismiss();
				}
			});
			break;
		}
		default:
			break;
		}
	}
	
	// 跳转通行证页面
	private void toTongXingZheng(MsgDataItem item, int execCode) {
		//如果网络可用才允许跳转
		if (LocalLogin.getInstance().isNetworkEnable(this)) {
			Intent intent = new Intent(this, Tongxingzheng.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
		// The unread item is deleted whether or not the navigation happened, as long as
		// typeMsgExist does not return -1 for this execCode.
		MsgCenter mMsgCenter = MsgCenter.getInstance(this);
		long flag = mMsgCenter.typeMsgExist(0L, execCode);
		if (flag != -1 && item.isReaded == 0) {
			mMsgCenter.deleteMsg(item.msgId);
			mMsgListAdapter.notifyDataSetChanged();;
		}
	}
	
	// 请选择支付方式
	private void toSelectPay(MsgDataItem item) {
		// category is sent as the string "1"; afterwards the same delete-if-unread rule as in
		// toTongXingZheng applies for code 41003.
		Intent intent = new Intent(this,SelectPayActivity.class);
		intent.putExtra("category", "1");
		startActivity(intent);
		long flag = mMsgCenter.typeMsgExist(0L, 41003);
		if (flag != -1 && item.isReaded == 0) {
			mMsgCenter.deleteMsg(item.msgId);
			mMsgListAdapter.notifyDataSetChanged();;
		}
	}
	
	private void havePlugin(MsgDataItem item) {
		// The item is marked read in memory and through MsgCenter before the link opens, so its
		// row turns gray even when no browser is found.
		item.isReaded = 1;
		item.msgTypeDrawableId = R.drawable.ic_msg_readed;
		mMsgCenter.updateMsgReaded(item);
		mMsgListAdapter.notifyDataSetChanged();;
	   	// argList must hold at least two comma-separated fields, and the second is used as the
	   	// URI; for example "id,target" gives "target".
	   	String[] args = item.argList.split(",");
	   	boolean isHaveInstalled = false;
		getPackageManager();
	  	if(!isHaveInstalled){
	  		try {
				Intent intent = new Intent(); 
				intent.setAction("android.intent.action.VIEW"); 
				Uri content_url = Uri.parse(args[1]); 
				intent.setData(content_url); 
				startActivity(intent); 
			} catch (ActivityNotFoundException e) { 
		        Toast.makeText(this, R.string.no_browser, Toast.LENGTH_LONG) 
		        .show(); 
			} 
		}else{
			Toast.makeText(this, R.string.twosims_installed, Toast.LENGTH_LONG).show();
		}
    }
    
	private void userBlockAction(final MsgDataItem item) {
		item.isReaded = 1;
		item.msgTypeDrawableId = R.drawable.ic_msg_readed;
		mMsgCenter.updateMsgReaded(item);
		mMsgListAdapter.notifyDataSetChanged();;
	   	// The title shows the contact name looked up from phoneNum. The positive slot carries the
	   	// cancel label and only dismisses; the negative slot carries the ok label and places the
	   	// call.
	   	new AlertDialog.Builder(
	    		MsgCenterActivity.this)
	    		.setTitle(getString(R.string.msg_center_reply_to,ContactsDBReader.getDisplayNameByNumber(this, item.phoneNum))).setPositiveButton(R.string.cancel,
	    			new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog,
	    						int whichButton) {
	    					dialog.dismiss();
	    				}
	    			})
	    		.setNegativeButton(R.string.ok,
	    			new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog,
						int whichButton) {
						 CommonCodeUtil.launchCallByNumber(MsgCenterActivity.this, item.phoneNum);
	    				}
	    			}).show();
    }

    /**
     * Shows the welcome dialog, then marks an unread item read through updateMsg when typeMsgExist
     * does not return -1 for code 10005.
     */
    public void showWelcome(final MsgDataItem item){//欢迎页面
		showDialog(SHOW_WELCOME_DIALOG);
		MsgCenter mc = MsgCenter.getInstance(this);
		long flag = mc.typeMsgExist(0L, 10005);
		if (flag != -1 && item.isReaded == 0) {
			item.isReaded = 1;
			item.msgTypeDrawableId = R.drawable.ic_msg_readed;
			mc.updateMsg(item);
			mMsgListAdapter.notifyDataSetChanged();;
		}
	}
    
    /**
     * Passes the app name resource as titleId. The item is marked read as soon as the service
     * start is requested, not after the update finishes.
     */
    public void updataApp(MsgDataItem item){//版本更新
		Intent updateIntent = new Intent(this,UpdateService.class);
		updateIntent.putExtra("titleId",R.string.app_name);
		startService(updateIntent);
		MsgCenter mMsgCenter = MsgCenter.getInstance(this);
		long flag = mMsgCenter.typeMsgExist(0L, 10004);
		if (flag != -1 && item.isReaded == 0) {
			item.isReaded = 1;
			item.msgTypeDrawableId = R.drawable.ic_msg_readed;
			mMsgCenter.updateMsg(item);
			mMsgListAdapter.notifyDataSetChanged();;
		}
	}
    
    private static final int REQ_NAME_CARD_CHANGE = 1001;
    /**
     * Holds the tapped item between startActivityForResult and onActivityResult; it is cleared
     * once a successful result is handled.
     */
    private MsgDataItem mTmpItem;
    private void nameCardAction(MsgDataItem item) {
		// Only unread cards open the change screen, with the item's msgId passed as "_id".
		if (item.isReaded == 0) {
			mTmpItem = item;
			Intent intent = new Intent(this, NameCardChangeActivity.class);
			intent.putExtra("_id", item.msgId);
			this.startActivityForResult(intent, REQ_NAME_CARD_CHANGE);
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	// Only RESULT_OK marks the card read; any other result leaves it unread and mTmpItem still
    	// set until the next request replaces it.
    	if (requestCode == REQ_NAME_CARD_CHANGE && resultCode == Activity.RESULT_OK) {
    		mTmpItem.isReaded = 1;
        	mTmpItem.msgTypeDrawableId = R.drawable.ic_msg_readed;
    		mMsgCenter.updateMsgReaded(mTmpItem);
    		mMsgListAdapter.notifyDataSetChanged();
    		mTmpItem = null;
    	}
    }

	@Override
	public void onContentChange() {
		mHandler.post(new Runnable() {
			//显示在界面上的内容数据
			@Override
			public void run() {
				// Re-reads the list from MsgCenter on every change rather than editing the old
				// list in place.
				mDataList = mMsgCenter.getDataList();
				if (mDataList.size() == 0) {
					mEmptyMsg.setVisibility(View.VISIBLE);
					mMsgListView.setVisibility(View.GONE);
				} else {
					// changeData swaps in the list just read, so the adapter and mDataList refer
					// to the same instance.
					mMsgListAdapter.changeData(mDataList);
					mMsgListAdapter.notifyDataSetChanged();
					mEmptyMsg.setVisibility(View.GONE);
					mMsgListView.setVisibility(View.VISIBLE);
				}
				mMsgListAdapter.notifyDataSetChanged();
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		//返回键等同于点击返回按钮
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The click runs finish with the slide-right animation; super.onKeyDown then runs the
			// default back handling as well.
			findViewById(R.id.btn_back).performClick();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}		
	}
	
	/**
	 * Adapter over the message list; it stores the given list reference without copying, so
	 * changes made elsewhere appear after notifyDataSetChanged.
	 */
	static class MsgListAdapter extends BaseAdapter {

		private ArrayList<MsgDataItem> mmDataList = null;
		private Context mmContext;
		private LayoutInflater mInflater;

		public MsgListAdapter(Context c, ArrayList<MsgDataItem> dataList) {
			mmDataList = dataList;
			mmContext = c;
			mInflater = LayoutInflater.from(c);
		}

		public void changeData(ArrayList<MsgDataItem> dataList) {
			mmDataList = dataList;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, giving zero rows.
			return mmDataList != null ? mmDataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mmDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so an item's id changes when items before it are deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and recycled; ViewHolder keeps the four child views in the
			// tag, so findViewById runs only for newly inflated rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.msg_center_list_item,
						parent, false);

				holder.dateTime = (TextView) convertView
						.findViewById(R.id.date_time);
				holder.msgType = (ImageView) convertView
						.findViewById(R.id.ic_msg_type);
				holder.displayText = (TextView) convertView
						.findViewById(R.id.display_text);
				holder.nextAction = (ImageView) convertView
						.findViewById(R.id.ic_next_action);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MsgDataItem dataItem = mmDataList.get(position);

			Drawable msgType;
			// An id that names no drawable falls back to the generic ic_msg_type icon instead of
			// throwing.
			try {
				msgType = mmContext.getResources().getDrawable(
						dataItem.msgTypeDrawableId);
			} catch (Resources.NotFoundException e) {
				msgType = mmContext.getResources().getDrawable(
						R.drawable.ic_msg_type);
			}

			// Relative time with one-minute resolution; for example, a message 90 seconds old is
			// shown as one minute ago, in abbreviated form.
			CharSequence dateText = DateUtils.getRelativeTimeSpanString(
					dataItem.dateTime, System.currentTimeMillis(), 60000L,
					DateUtils.FORMAT_ABBREV_RELATIVE);

			holder.dateTime.setText(dateText);
			holder.msgType.setImageDrawable(msgType);
			holder.displayText.setText(dataItem.displayText);

			// A TextView runs a marquee only while selected, so this keeps long text scrolling
			// when the row uses marquee.
			holder.displayText.setSelected(true);

			// 0 gives red, 1 gray and 2 black; any other value keeps whatever colour the recycled
			// row already had.
			switch (dataItem.isReaded) {
			case 0:
				holder.displayText.setTextColor(Color.RED);
				break;
			case 1:
				holder.displayText.setTextColor(Color.GRAY);
				break;
			case 2:
				holder.displayText.setTextColor(Color.BLACK);
				break;
			}

			// -1 hides the arrow but keeps its space, because INVISIBLE is used rather than GONE;
			// only visibility follows this id, and no image is set from it here.
			if (dataItem.nextActionDrawableId != -1) {
				holder.nextAction.setVisibility(View.VISIBLE);
			} else {
				holder.nextAction.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		static class ViewHolder {
			TextView dateTime;
			ImageView msgType;
			TextView displayText;
			ImageView nextAction;
		}

	}

}
