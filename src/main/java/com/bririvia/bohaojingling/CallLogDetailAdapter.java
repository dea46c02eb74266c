/*
 * Turns a list of call-log row ids into display items and shows one row per call with a type icon,
 * relative time, duration and number. The static getCallLogData reads the rows for the given ids
 * through CallLogDBOperation into CallLogItem objects, and the caller then hands that list to
 * updateData, which swaps the backing list and refreshes the attached list view. getView reuses
 * rows through a CallLogViewHolder kept as the view tag. It picks a single, top, bottom or center
 * background by the row's position in the list.
 */
package com.bririvia.bohaojingling;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.calllog.CallLogAdapter;
import com.bririvia.bohaojingling.calllog.CallLogDBOperation;

import java.util.ArrayList;

public class CallLogDetailAdapter extends BaseAdapter {

	private Context mmContext;

	private LayoutInflater mmInflater;

	/**
	 * Backing list; the list passed to the constructor or updateData is kept by reference, not
	 * copied, so clearData also empties the caller's list.
	 */
	private ArrayList<CallLogItem> mmCallLogList = null;

	public CallLogDetailAdapter(Context c) {
		mmContext = c;
		mmInflater = LayoutInflater.from(c);
		mmCallLogList = new ArrayList<CallLogItem>();
	}

	public CallLogDetailAdapter(Context c, ArrayList<CallLogItem> callLogList) {
		mmContext = c;
		mmInflater = LayoutInflater.from(c);
		mmCallLogList = callLogList;
	}

	/**
	 * A null newList is accepted and makes getCount report 0.
	 */
	public void updateData(ArrayList<CallLogItem> newList) {
		this.mmCallLogList = newList;
		notifyDataSetChanged();
	}

	public void clearData() {
		if (mmCallLogList != null) {
			mmCallLogList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view draws no rows.
		return mmCallLogList != null ? mmCallLogList.size() : 0;
	}

	@Override
	public CallLogItem getItem(int position) {
		return mmCallLogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever updateData reorders or replaces
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLogItem item = getItem(position);

		if (item != null) {
			CallLogViewHolder hodler;
			// A recycled view without a holder tag is treated like no view at all, and a fresh row
			// is inflated.
			if (convertView == null || (convertView.getTag() == null)) {
				convertView = mmInflater.inflate(R.layout.call_log_detail_item,
						null);
				hodler = new CallLogViewHolder();
				hodler.container = (RelativeLayout) convertView
						.findViewById(R.id.phone_num_item_container);
				hodler.callLogType = (ImageView) convertView
						.findViewById(R.id.phone_icon);
				hodler.numberLabel = (TextView) convertView
						.findViewById(R.id.phone_number_label);
				hodler.dateTime = (TextView) convertView
						.findViewById(R.id.date_time);
				hodler.duration = (TextView) convertView
						.findViewById(R.id.duration);
				convertView.setTag(hodler);
			} else {
				hodler = (CallLogViewHolder) convertView.getTag();
			}
			hodler.callLogType.setImageDrawable(getCallLogDrawable(
					mmContext.getResources(), item.callLogType));
			// Time is shown relative to now at minute resolution in abbreviated form, so a call 90
			// seconds ago reads as about one minute ago.
			hodler.dateTime.setText(DateUtils.getRelativeTimeSpanString(
					item.dayMillis, System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_RELATIVE));
			hodler.duration.setText(CallLogAdapter.formatDuration(mmContext,
					item.duration));
			hodler.numberLabel.setText(item.number);

			// 支持四种情况，1.只有一条记录；2.位于头部；3.位于尾部；4.位于中间
			if (mmCallLogList.size() == 1) {
				hodler.container
						.setBackgroundResource(R.drawable.calllog_detail_bg);
			} else {
				int adjPosition = position;
				// With three rows, position 0 gets the top background, 2 the bottom and 1 the
				// center.
				if (adjPosition == 0) {
					hodler.container
							.setBackgroundResource(R.drawable.calllog_detail_bg_top);
				} else if (adjPosition == mmCallLogList.size() - 1) {
					hodler.container
							.setBackgroundResource(R.drawable.calllog_detail_bg_bottom);
				} else {
					hodler.container
							.setBackgroundResource(R.drawable.calllog_detail_bg_center);
				}
			}
		}
		return convertView;
	}

	/**
	 * Get the drawable for call log type from resources
	 */
	private Drawable getCallLogDrawable(Resources res, int callLogType) {
		Drawable color = null;
		// Any type other than incoming, outgoing or missed is logged and falls back to the
		// outgoing icon.
		switch (callLogType) {
			case Calls.INCOMING_TYPE:
				color = res.getDrawable(R.drawable.ic_call_log_list_incoming_call);
				break;
			case Calls.OUTGOING_TYPE:
				color = res.getDrawable(R.drawable.ic_call_log_list_outgoing_call);
				break;
			case Calls.MISSED_TYPE:
				color = res.getDrawable(R.drawable.ic_call_log_list_missed_call);
				break;
			default:
				Log.w("DisplayCommunication","callLogType: " + callLogType);
				color = res.getDrawable(R.drawable.ic_call_log_list_outgoing_call);
				break;
		}

		return color;
	}

	/**
	 * this class is used to store call log information
	 */
	static class CallLogItem {
		public long callLogId;
		public String number;
		public int callLogType;
		/**
		 * Call time in epoch milliseconds from Calls.DATE, fed to the relative-time text.
		 */
		public long dayMillis;
		/**
		 * Call length in seconds from Calls.DURATION, formatted by CallLogAdapter.formatDuration.
		 */
		public int duration;
	}

	/**
	 * Caches a row's child views so reused rows skip findViewById; container is the view that
	 * receives the position-dependent background.
	 */
	static class CallLogViewHolder {
		public ViewGroup container;
		public ImageView callLogType;
		public TextView numberLabel;
		public TextView dateTime;
		public TextView duration;
	}

	/**
	 * Builds items in cursor order for the given ids; when the query yields no cursor the result
	 * is an empty list, never null.
	 */
	public static ArrayList<CallLogItem> getCallLogData(Context context,
			ArrayList<Long> callLogIdList) {
		ArrayList<CallLogItem> callLogList = new ArrayList<CallLogItem>();

		Cursor c = CallLogDBOperation.queryByIds(context, callLogIdList);
		if (c != null) {
			// Column indexes are looked up once per cursor rather than once per row.
			int iId = c.getColumnIndex(Calls._ID);
			int iNumber = c.getColumnIndex(Calls.NUMBER);
			int iType = c.getColumnIndex(Calls.TYPE);
			int iDate = c.getColumnIndex(Calls.DATE);
			int iDuration = c.getColumnIndex(Calls.DURATION);

			while (c.moveToNext()) {
				CallLogItem item = new CallLogItem();
				item.callLogId = c.getLong(iId);
				item.number = c.getString(iNumber);
				item.callLogType = c.getInt(iType);
				item.dayMillis = c.getLong(iDate);
				item.duration = c.getInt(iDuration);
				callLogList.add(item);
			}
			c.close();
		}

		return callLogList;
	}

}
