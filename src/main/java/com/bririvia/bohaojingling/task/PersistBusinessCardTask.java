/*
 * Moves the in-memory business cards listed in mPinyinSearch's id list into preferences, each
 * under a numeric slot index tracked by a serialized BitSet stored under "bitset". It then adds or
 * refreshes a message-center item with the number of cards awaiting handling. All the work happens
 * in doInBackground; onPreExecute and onPostExecute are empty.
 */
package com.bririvia.bohaojingling.task;

import android.app.ProgressDialog;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.contactssearch.conversion.SimpleContact;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.util.WeakAsyncTask;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;

public class PersistBusinessCardTask extends WeakAsyncTask<Void, Integer, Void, DialerContactsActivity> {
	private ProgressDialog mProgress = null;

	public PersistBusinessCardTask(DialerContactsActivity aTarget) {
		super(aTarget);
	}

	@Override
	protected void onPreExecute(DialerContactsActivity aTarget) {

	}

	@Override
	protected Void doInBackground(DialerContactsActivity aTarget, Void... aParams) {
		// The reported count is the in-memory cards plus the set bits of the stored BitSet, e.g. 3
		// cards and bits {0, 2} give 5. It is taken before any card moves.
		int number = aTarget.mPinyinSearch.mBusinessCardGlobal.size();
		String mNameCardNumber = aTarget.mPreferenceUtil.get("bitset", String.class);
		// With nothing stored yet, an empty BitSet is serialized so the decode below always has
		// input.
		if (StringUtil.isEmpty(mNameCardNumber)) {
			BitSet mNameCardBitSet = new BitSet();
			mNameCardBitSet.clear();
			mNameCardNumber = StringUtil.stringWithObject(mNameCardBitSet);
		}
		final BitSet currentBitSet = (BitSet) StringUtil.objectWithString(mNameCardNumber);
		for (int nextPosition = currentBitSet.nextSetBit(0); nextPosition != -1; nextPosition = currentBitSet.nextSetBit(nextPosition + 1)) {
			number += 1;
		}

		BitSet businessCardBitSet = (BitSet) StringUtil.objectWithString(mNameCardNumber);
		ArrayList<String> businessCardId = aTarget.mPinyinSearch.getBusinessCardId();
		ArrayList<String> doneBusinessCardId = new ArrayList<String>();
		Iterator<String> iterator = businessCardId.iterator();
		while (iterator.hasNext()) {
			String id = iterator.next();
			SimpleContact businessCard = aTarget.mPinyinSearch.mBusinessCardGlobal.get(id);
			if (null != businessCard) {
				// Each card takes the lowest free slot, e.g. with bits {0, 1, 3} the next card
				// goes under "2" and the one after under "4". The bitset is saved after every
				// card, so the stored slots and the bitset stay in step.
				int firstPosition = businessCardBitSet.nextClearBit(0);
				String cardIndex = Integer.toString(firstPosition);
				aTarget.mPreferenceUtil.saveObject(cardIndex, businessCard);
				businessCardBitSet.set(firstPosition);
				aTarget.mPreferenceUtil.save("bitset", StringUtil.stringWithObject(businessCardBitSet));
				aTarget.mPinyinSearch.mBusinessCardGlobal.remove(id);
			}
			doneBusinessCardId.add(id);
		}
		// Ids are removed only after the loop, because removing from businessCardId while its
		// iterator is open would throw ConcurrentModificationException. Every visited id is
		// removed, even one with no card in the map.
		iterator = doneBusinessCardId.iterator();
		while (iterator.hasNext()) {
			String id = iterator.next();
			aTarget.mPinyinSearch.getBusinessCardId().remove(id);
		}
		MsgCenter mc = MsgCenter.getInstance(aTarget);
		long flagId = mc.typeMsgExist(0L, 10006);
		// When typeMsgExist returns -1, a new item is added; otherwise the item with that msgId is
		// overwritten with the new count and time and marked unread.
		if (flagId == -1) {
			final MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
			item.cloudId = 0;
			item.phoneNum = null;
			item.isReaded = 0;
			item.dateTime = System.currentTimeMillis();
			item.execCode = 10006;
			item.displayText = "您有" + (number) + "张名片未处理";
			item.argList = (number) + "";

			item.msgTypeDrawableId = R.drawable.ic_msg_type;
			item.nextActionDrawableId = -1;
			mc.addNewMsg(item);
		} else {
			final MsgCenter.MsgDataItem item = new MsgCenter.MsgDataItem();
			item.msgId = flagId;
			item.cloudId = 0;
			item.phoneNum = null;
			item.isReaded = 0;
			item.dateTime = System.currentTimeMillis();
			item.execCode = 10006;
			item.displayText = "您有" + (number) + "张名片未处理";
			item.argList = (number) + "";

			item.msgTypeDrawableId = R.drawable.ic_msg_type;
			item.nextActionDrawableId = -1;
			mc.updateMsg(item);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... aValues) {
		DialerContactsActivity target = mTarget.get();
		if (target != null && !target.isFinishing()) {
			mProgress.incrementProgressBy(aValues[0]);
		}
	}

	@Override
	protected void onPostExecute(DialerContactsActivity aTarget, Void aResult) {
	}

}
