package com.bririvia.bohaojingling.task;

import android.content.ContentResolver;
import android.os.Handler;

import com.bririvia.bohaojingling.BatchDeleteActivity;
import com.bririvia.bohaojingling.calllog.CallLogDBOperation;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.util.PreferenceUtil;

/**
 * 批量删除通话记录和联系人。向 BatchDeleteActivity 的 handler 依次发送：
 * BATCH_DELETE_BEGIN（总条数），BATCH_DELETE_PROGRESS（本次删除的条数），BATCH_DELETE_END。
 */
public class BatchDeleteThread extends Thread {
	private BatchDeleteActivity mActivity;
	private long[] mCalllogs;
	private long[] mContacts;
	private Handler mHandler;

	public BatchDeleteThread(BatchDeleteActivity activity, long[] calllogs, long[] contacts, Handler handler) {
		mActivity = activity;
		mCalllogs = calllogs;
		mContacts = contacts;
		mHandler = handler;
	}

	@Override
	public void run() {
		int calllogCount = mCalllogs == null ? 0 : mCalllogs.length;
		int contactCount = mContacts == null ? 0 : mContacts.length;
		mHandler.obtainMessage(mActivity.BATCH_DELETE_BEGIN, Integer.valueOf(calllogCount + contactCount)).sendToTarget();

		// 通话记录一次删完
		if (calllogCount > 0) {
			CallLogDBOperation.deleteByIds(mActivity, mCalllogs);
			mHandler.obtainMessage(mActivity.BATCH_DELETE_PROGRESS, Integer.valueOf(calllogCount)).sendToTarget();
		}

		// 联系人逐个删除，同时去掉搜索索引和缓存的联系人记录
		ContentResolver resolver = mActivity.getContentResolver();
		PinyinSearch pinyinSearch = PinyinSearch.getInstance(mActivity);
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mActivity);
		for (int i = 0; i < contactCount; i++) {
			ContactsDBReader.removeContactByContactId(resolver, mContacts[i]);
			pinyinSearch.delPinyinDict(null, mContacts[i]);
			preferenceUtil.deletePerson(mContacts[i]);
			mHandler.obtainMessage(mActivity.BATCH_DELETE_PROGRESS, Integer.valueOf(1)).sendToTarget();
		}

		mHandler.sendEmptyMessage(mActivity.BATCH_DELETE_END);
	}
}
