/*
 * Screen that runs UpdataWeiXinContact.executeSyntx on an AsyncTask thread while a progress dialog
 * is shown, then turns the integer result into feedback: -3 opens a dialog asking the user to
 * check the chat app's contact matching, and every other value shows the same completion toast.
 * The complete button and the back key both finish with RESULT_OK.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bririvia.bohaojingling.task.UpdataWeiXinContact;
import com.bririvia.bohaojingling.util.AllDialogUtil;

public class SyncWXContactsActivity extends Activity implements View.OnClickListener{
	private Button mBtnSync;
	private UpdataWeiXinContact mUpdataWeiXinContact;
	private Dialog mDialog;
	private AllDialogUtil mDialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_wx_contact_activity);
		mDialogUtil = AllDialogUtil.getInstance(this);
		// The progress dialog is built once and reused for every sync run.
		mDialog = mDialogUtil.styleProgress("正在同步请稍等...");
		
		mBtnSync = (Button) this.findViewById(R.id.btn_sync_wx);
		Button btn_complete = (Button) this.findViewById(R.id.setting_complete);
		btn_complete.setOnClickListener(this);
		mBtnSync.setOnClickListener(this);
		
        mUpdataWeiXinContact = new UpdataWeiXinContact(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_complete:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_sync_wx:
			executeSync();
			break;
		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Button btn_complete =(Button) findViewById(R.id.setting_complete);
			// The back key is routed through the complete button and consumed, so leaving always
			// returns RESULT_OK.
			btn_complete.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void executeSync(){ new AsyncTask<Void, Void, Integer>(){
		@Override
		protected Integer doInBackground(Void... params) {
			return mUpdataWeiXinContact.executeSyntx();
		}
		@Override
		protected void onPreExecute() {
			// The dialog is shown only while the activity is not finishing.
			if(!SyncWXContactsActivity.this.isFinishing())
				mDialog.show();
		}
		@Override
		protected void onPostExecute(Integer result) {
			mDialog.dismiss();
			// The results -1, -2 and any value other than -3 all lead to the same toast; duration
			// 0 equals Toast.LENGTH_SHORT.
			if(result==-1) {
				Toast.makeText(SyncWXContactsActivity.this, "同步完成!", 0).show();
			}else if(result==-2){
				Toast.makeText(SyncWXContactsActivity.this, "同步完成!", 0).show();
			}else if(result==-3){
				new AlertDialog.Builder(SyncWXContactsActivity.this)
				.setTitle("同步失败!")
				.setMessage("请检查是否安装微信并登陆微信? \n 是否开启微信中的“手机通讯录匹配”?")
				.setNegativeButton("取消", null).create().show();
			}else {
				Toast.makeText(SyncWXContactsActivity.this, "同步完成!", 0).show();
			}
		}
	}.execute();
	}
}
