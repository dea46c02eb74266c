package com.bririvia.bohaojingling.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bririvia.bohaojingling.GroupOperationActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.adapter.GroupOperationListAdapter;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.conversion.PersistWorker;

import java.util.ArrayList;
import java.util.Map;

/**
 * 把 GroupOperationActivity 选中的联系人（mContactIdGroup 的键）加入一个群组，或从该群组移出。
 * isCheck 是点击前该行的勾选状态：已勾选则移出，未勾选则加入。
 */
public class BatchGroupOpTask extends AsyncTask<Void, Void, Void> {
	private GroupOperationActivity mActivity;
	private boolean mRemove;
	private long mGroupId;
	private GroupOperationListAdapter.ViewHolder mHolder;
	private ContactsDBReader.GroupInfo mGroup;
	private ProgressDialog mProgressDialog;
	private ArrayList<Long> mChanged = new ArrayList<Long>();

	public BatchGroupOpTask(GroupOperationActivity activity, boolean isCheck, long groupId,
			GroupOperationListAdapter.ViewHolder holder) {
		mActivity = activity;
		mRemove = isCheck;
		mGroupId = groupId;
		mHolder = holder;
		mGroup = ContactsDBReader.mGroupList.get(Long.toString(groupId));
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setIndeterminateDrawable(mActivity.getResources().getDrawable(R.drawable.progress_large_custom));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (Map.Entry<Long, ArrayList<Long>> entry : mActivity.mContactIdGroup.entrySet()) {
			long contactId = entry.getKey();
			ArrayList<Long> groups = entry.getValue();
			// 没有 raw contact 的联系人无法加入群组
			if (groups == null || mGroup == null) {
				continue;
			}
			if (mRemove) {
				if (groups.contains(mGroupId)) {
					mActivity.removeFromGroup(mGroup, contactId);
					mChanged.add(contactId);
				}
			} else if (!groups.contains(mGroupId)
					&& ContactsDBReader.addToGroup(mActivity.getContentResolver(), contactId, mGroupId) != null) {
				mGroup.mMembersCount += 1;
				// 缓存的联系人记录随之更新群组
				PersistWorker.getInstance(mActivity).build(contactId);
				mChanged.add(contactId);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		for (Long contactId : mChanged) {
			ArrayList<Long> groups = mActivity.mContactIdGroup.get(contactId);
			if (mRemove) {
				groups.remove(Long.valueOf(mGroupId));
			} else if (!groups.contains(mGroupId)) {
				groups.add(mGroupId);
			}
		}
		if (mRemove) {
			mActivity.mListAdapterBulkSms.removeFromSelectedGroup(mGroupId);
		} else {
			mActivity.mListAdapterBulkSms.addSelectedGroupId(mGroupId);
		}
		if (mGroup != null) {
			mHolder.valueView.setText(String.format(mActivity.getString(R.string.label_bulksms_aleadyhave),
					mGroup.mMembersCount));
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
