/*
 * Runs a batch delete of the call-log and contact ids passed in the launching intent on a
 * BatchDeleteThread, and shows its progress on the main thread through a Handler. The thread gets
 * this activity and the handler. Messages with what 3, 4 and 5 open a horizontal progress dialog
 * sized to the total, advance it, then close it and bring DialerContactsActivity back to the top.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bririvia.bohaojingling.task.BatchDeleteThread;

public class BatchDeleteActivity extends Activity {
	private Context mContext;
	private ProgressDialog mProgress;
	public int sorttype;
	
	public final int BATCH_DELETE_BEGIN =3;
	public final int BATCH_DELETE_PROGRESS = 4;
	public final int BATCH_DELETE_END = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		// get intent params
		Intent intent = getIntent();
		long[] calllogs = intent.getLongArrayExtra("calllogs");
		long[] contacts = intent.getLongArrayExtra("contacts");
		sorttype= intent.getIntExtra("sorttype", 0);
		// Either array is null when its extra is absent; the thread receives both as given, along
		// with the handler it posts progress to.
		BatchDeleteThread deleteTask = new BatchDeleteThread(this, calllogs, contacts, handler);
		deleteTask.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case BATCH_DELETE_BEGIN:
				// msg.obj must be a boxed Integer holding the total item count, which becomes the
				// dialog's maximum; the dialog cannot be cancelled by the user.
				int totalSize=(Integer) msg.obj;
				mProgress = new ProgressDialog(BatchDeleteActivity.this);
				mProgress.setTitle("正在删除");
				mProgress.setMax(totalSize);
				mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgress.setCancelable(false);
				mProgress.setIcon(android.R.drawable.ic_dialog_info);
				mProgress.show();
				break;
			case BATCH_DELETE_PROGRESS:
				if(mProgress!=null){
					int progress=(Integer) msg.obj;
					// Each progress message adds its value to the bar rather than setting an
					// absolute position.
					mProgress.incrementProgressBy(progress);
				}
				break;
			case BATCH_DELETE_END:
				
				mProgress.dismiss();
				mProgress=null;
				
				Intent mIntent = new Intent( mContext, DialerContactsActivity.class );	
				// CLEAR_TOP with SINGLE_TOP reuses an existing DialerContactsActivity and drops
				// the activities above it instead of stacking a new copy.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivity( mIntent );
				
				break;
			}
		}
	};
}
