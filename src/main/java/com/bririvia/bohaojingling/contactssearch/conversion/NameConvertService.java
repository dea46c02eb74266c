/*
 * Service that runs the contact-name persistence work through a PersisitTask and stops itself
 * after a minute of idleness. An ACTION_START intent launches a task, which calls
 * doContactsChanges and reports back through onFinishedWork. A start that arrives while a task is
 * running only marks PinyinSearch as interrupted and sets mLastRequestFlag, so a new task runs as
 * soon as the current one finishes. Any other intent only arms the idle timer.
 */
package com.bririvia.bohaojingling.contactssearch.conversion;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bririvia.bohaojingling.DialerApp;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.WeakAsyncTask;

import java.util.Timer;
import java.util.TimerTask;

public class NameConvertService extends Service {
	public static final String ACTION_START = "com.bririvia.bohaojingling.contactssearch.NameConvertService.START";
	@SuppressWarnings("unused")
	private static final String TAG = "NameConvertService";
	
	private DialerApp mDialerApp;
	private PreferenceUtil mPreferenceUtil;
	private PinyinSearch mPinyinSearch;
	
	/**
	 * Idle delay in milliseconds: 60 * 1000 = 60000, one minute.
	 */
	private static long AUTO_CLOSE_TIME = 60 * 1000L;
	/** 这个任务就是负责缓存姓名信息 */
	private PersisitTask mPersistTask;
	private PersistWorker mPersister;
	private boolean mLastRequestFlag=false;
	private boolean mTimerScheduledFlag = false;
	private boolean mServiceStartUp=false;
	/** 自动关闭服务的定时器 */
	private Timer mIdleClosedTimer;

	/**
	 * mPersistTask is cleared first so doStartAction and the idle timer see no task running. A
	 * queued request restarts the work; otherwise the idle close is armed.
	 */
	public void onFinishedWork(int result) {
		mPersistTask = null;
		if(mLastRequestFlag){
			mLastRequestFlag=false;
			doStartAction();
		}else{
			scheduleAutoClose();
		}

	}

	private boolean doContactsChanges() {
		// Group data is loaded only while the group list is still empty.
		if (ContactsDBReader.mGroupList.isEmpty()) {
			ContactsDBReader.getGroupHash(getContentResolver());
			ContactsDBReader.getNoGroupsSet(this);
		}

		if (mPersister != null) {
			// Only the first run after onCreate passes true, because the flag is cleared right
			// after.
			mPersister.getChangesList(mServiceStartUp);
			if (mServiceStartUp) {
				mServiceStartUp = false;
			}
		} 

		return true;
	}

	private void scheduleAutoClose() {
		// Cancels the previous timer so that only the newest countdown can stop the service.
		if (mTimerScheduledFlag && mIdleClosedTimer != null)
			mIdleClosedTimer.cancel();
		mIdleClosedTimer = new Timer();
		mIdleClosedTimer.schedule(new TimerTask() {
			@Override
			public void run() {
					// If a task started during the wait, the service stays up and this timer is
					// cancelled instead.
					if(mPersistTask==null)
					stopSelf();
					else {
						mIdleClosedTimer.cancel();
					}
				mTimerScheduledFlag = false;
			}
		}, AUTO_CLOSE_TIME);
		mTimerScheduledFlag = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent stops the service at once.
		if (intent == null){
			stopSelf();
			}else{
			mDialerApp = (DialerApp) getApplication();
			mPreferenceUtil = PreferenceUtil.getInstance(this);
			 mPinyinSearch = PinyinSearch.getInstance(this);
			String act = intent.getAction();
			if (ACTION_START.equals(act)) {
				if (mPersistTask == null) {
					doStartAction();
				} else {
					//服务中断设置
					mLastRequestFlag=true;
					mPinyinSearch.setPersistInterrupted(true);
				}
			}else{
				if (mPersistTask == null)
					scheduleAutoClose();
				
			}
		}
		return Service.START_NOT_STICKY;
	}
	
	private void doStartAction() {
		// Clears the interrupt flag so the new task does not inherit the interruption raised by
		// the request that queued it.
		mPinyinSearch.setPersistInterrupted(false);
		mPersistTask = new PersisitTask(this);
		mPersistTask.execute();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mServiceStartUp = true;
		mPersister =PersistWorker.getInstance(this);
	}

	@Override
	public void onDestroy() {
		if (mIdleClosedTimer != null) {
			mIdleClosedTimer.cancel();
		}
		// Cancelling the task on destroy prevents it from later calling onFinishedWork on a
		// service that is already gone.
		if(mPersistTask!=null)mPersistTask.cancel(true);
		super.onDestroy();
	}

	private static class PersisitTask extends WeakAsyncTask<Void, Void, Integer, NameConvertService> {

		private static final int SUCCESSFUL = 1;
		private static final int FAILED = 2;
		private static final int UNCHANGED = 0;

		public PersisitTask(NameConvertService target) {
			super(target);
		}

		@Override
		protected Integer doInBackground(NameConvertService target, Void... params) {
			boolean ok = target.doContactsChanges();
			return ok ? SUCCESSFUL : FAILED;
		}

		@Override
		protected void onPostExecute(NameConvertService target, Integer result) {
			target.onFinishedWork(result.intValue());
		}

	}

}
