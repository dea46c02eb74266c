/*
 * Backs the call-log list. Position 0 is a single header row showing the total count, and each
 * later position maps to one grouped CallLogList.CallLogItem in the array set by changeData.
 * getAmazingView binds each row through a recycled CallLogItemViewHodler: name, formatted number
 * or area, a relative time from formatTime, and a call-type icon, starting GetNameAsyncTask when
 * no cached name exists. Row taps either dial the number or, in batch or detail mode, toggle the
 * item's id in mCallLogIdSelected, which getRealSelectedCallLog later expands to underlying
 * call-log ids. The arrow area looks up the number's photo id and then opens the contact detail
 * screen.
 */
package com.bririvia.bohaojingling.calllog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.DialerApp;
import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.DisplayContactActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.list.AmazingAdapter;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.DateUtil;
import com.bririvia.bohaojingling.util.ImageUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * All listener roles are served by this one instance: onTouch returns false so taps still reach
 * onClick, and onLongClick returns true so long presses are consumed with no action.
 */
public class CallLogAdapter extends AmazingAdapter implements AbsListView.OnScrollListener, View.OnTouchListener,
		View.OnClickListener, View.OnLongClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = "CallLogAdapter";

	private static final int DAY = 1440;

	public static final int REDRAW = 1;

	public static final int START_THREAD = 2;

	/**
	 * Row view of the most recently tapped item, set in onClick.
	 */
	public View mTouchView;

	private boolean mIfCheckBoxShow = false;

	/**
	 * Grouped item ids (CallLogItem.id) currently checked; ids are added in tap order and removed
	 * by value.
	 */
	private ArrayList<Long> mCallLogIdSelected = new ArrayList<Long>();

	private PreferenceUtil mPreferenceUtil;

	private boolean mIsPhotoShow;

	/**
	 * Per-row view cache stored as the row's tag; because rows are recycled, every data field is
	 * overwritten on each bind, and GetNameAsyncTask compares callLogId to detect that a holder
	 * was reused.
	 */
	public static class CallLogItemViewHodler {
		public TextView name;

		public TextView numberView;

		public boolean haveName;

		public TextView dateView;

		TextView callCount;

		ImageView typeView;

		ImageView detailView;

		CheckBox isChecked;

		ImageView quickContact;

		long callLogId;

		String phoneNumber;

		String cachedName;

		long photoId;

		ImageView image_arrow;

		LinearLayout calllogNextAction;

		/**
		 * Ids of the individual call-log entries merged into this row; cleared and refilled on
		 * each bind so a recycled holder never keeps ids from a previous row.
		 */
		ArrayList<Long> realCallLogIdList = new ArrayList<Long>();
	}

	CallLogItemViewHodler itemview = null;

	/**
	 * Grouped rows, each cast to CallLogList.CallLogItem when read; array index i appears at
	 * adapter position i + 1.
	 */
	private Object[] mCallLogList = new Object[0];

	private long selectedId = -1;

	/**
	 * One buffer shared by every formatPhoneNumber call; the result is copied out with toString
	 * before the next call clears it.
	 */
	private static final SpannableStringBuilder sEditable = new SpannableStringBuilder();

	/**
	 * Format type chosen from the default locale on the first formatPhoneNumber call; -1 means not
	 * yet chosen.
	 */
	private static int sFormattingType = -1;

	public final static int FORMATTING_TYPE_INVALID = -1;

	private DialerContactsActivity mActivity;

	private Context mContext;

	private LayoutInflater mInflater;

	private CallLogDBOperation mCallLogContentHelper;

	private int mLayout;

	private boolean mHideCallLog;

	protected ViewTreeObserver.OnPreDrawListener mPreDrawListener;

	private boolean throwCall;

	private int SLIP_LENGTH_X = 10;

	private int SLIP_LENGTH_2Y = 8;

	private int SLIP_LENGTH_2X = 6;

	private boolean mFirst;

	@SuppressLint("UseSparseArrays")
	private HashMap<Long, Integer> mCloudUserData = new HashMap<Long, Integer>();

	private Drawable mDrawableIncoming;

	private Drawable mDrawableOutgoing;

	private Drawable mDrawableMissed;

	private DialerApp dialerapp;

	private int REL_SWIPE_MIN_DISTANCE;

	private int REL_SWIPE_MAX_OFF_PATH;

	private int REL_SWIPE_THRESHOLD_VELOCITY;

	private CallLogDBOperation mHelper;

	private boolean mLoading = true;

	public CallLogAdapter(DialerContactsActivity activity, CallLogDBOperation consummer, int layout) {

		mActivity = activity;
		mContext = activity;
		mCallLogContentHelper = consummer;
		mLayout = layout;
		this.mPreferenceUtil = PreferenceUtil.getInstance(mContext);
		mIsPhotoShow = mPreferenceUtil.get("displayphoto", Boolean.class);
		// Only changes to this key reach onSharedPreferenceChanged, which refreshes mIsPhotoShow;
		// the throw-call flag below is read once here and not refreshed.
		mPreferenceUtil.registerOnSharedPreferenceChangeListener("displayphoto", this);
		throwCall = mPreferenceUtil.get("isthrow_call", Boolean.class);// 是否启用挂断模式来源于配置
		mInflater = (LayoutInflater) mActivity.getLayoutInflater();
		mPreDrawListener = null;
		mDrawableIncoming = mContext.getResources().getDrawable(R.drawable.ic_call_log_list_incoming_call);
		mDrawableOutgoing = mContext.getResources().getDrawable(R.drawable.ic_call_log_list_outgoing_call);
		mDrawableMissed = mContext.getResources().getDrawable(R.drawable.ic_call_log_list_missed_call);
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		dialerapp = (DialerApp) mActivity.getApplication();

		// Scales a dp value against 160 dpi and rounds: 120 at 240 dpi gives 120*240/160+0.5 =
		// 180.5, truncated to 180.
		REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);
		mHelper = new CallLogDBOperation(mActivity.getContentResolver());
	}

	@Override
	public int getItemViewType(int position) {

		// Position 0 is the header row (type 0) and every other position is a call-log row (type
		// 1), matching the +1 in getCount and the -1 in getItem.
		if (position == 0)
			return 0;
		return 1;

	}

	Drawable noName;

	public int getCurrentPage() {
		return mActivity.getCurrentPage();
	}

	public void setSelect(int index) {
		mActivity.setSelect(index);
	}

	public final void setViewResource(int aLayout) {
		mLayout = aLayout;
	}

	/**
	 * Drops references to the activity, context, helper and list; binding or counting afterwards
	 * reads these fields, so the adapter must not be used again.
	 */
	public void destroy() {

		mCallLogContentHelper = null;
		mActivity = null;
		mContext = null;
		mCallLogList = null;

	}

	/**
	 * Replaces the backing array without notifying; the caller must trigger notifyDataSetChanged
	 * for the list to redraw.
	 */
	public void changeData(Object[] callLogList) {

		this.mCallLogList = callLogList;

	}

	private void updateContactStatus(CallLogItemViewHodler holder) {
	}

	private void nextAction(View v, CallLogItemViewHodler calllogHolder) {

		// photoId is refreshed from the contacts provider first because enterDisplayCommunication
		// passes it in the intent.
		if (calllogHolder != null) {
			// 联系人最近联系时间
			updateContactStatus(calllogHolder);
			contactPickedFromLog(calllogHolder.phoneNumber, calllogHolder);

			String[] number = { calllogHolder.phoneNumber };

			String contactName = calllogHolder.name.getText().toString();
			enterDisplayCommunication(number, contactName, calllogHolder);
		}
	}

	@Override
	public void onClick(View v) {

		// A tap while another page is shown only switches to page 1; the row action runs only when
		// the call-log page is already current.
		if (mActivity.getDmg().getCurrentPage() != 1) {
			mActivity.getDmg().setSelect(1, true);
		} else {

			itemview = (CallLogItemViewHodler) v.getTag();
			if (null != itemview) {
				selectedId = itemview.callLogId;
				if (mTouchView != null) {
					CallLogItemViewHodler i = (CallLogItemViewHodler) v.getTag();
					if (i.callLogId != itemview.callLogId) {
					}
				}

				mTouchView = v;

				// In batch or detail mode a tap flips the checkbox and the id in
				// mCallLogIdSelected, then sends code 12 to the activity's handler so it can react
				// to the new selection.
				if (mActivity.mIfBatchOperation || mActivity.mIsDisplayCommunication) {

					boolean isCheck = itemview.isChecked.isChecked();
					itemview.isChecked.setChecked(!isCheck);
					if (isCheck)// 已经被选中
						mCallLogIdSelected.remove(Long.valueOf(itemview.callLogId));
					else
						// 未被选中
						mCallLogIdSelected.add(itemview.callLogId);
					mActivity.sendMessageToHandler(12);

				} else {


					updateContactStatus(itemview);
					String phoneNumber = itemview.phoneNumber;
					// An empty number cannot be dialed, so a one-button dialog that only dismisses
					// itself is shown instead.
					if (StringUtil.isEmpty(phoneNumber)) {
						AllDialogUtil dialogUtil = AllDialogUtil.getInstance(mActivity);
						dialogUtil.titleBtnStyle(mActivity.getString(R.string.dialog_label_dial_none),
								mActivity.getString(R.string.dialog_label_dial_btn), null);
						dialogUtil.setOnDialogBtnListener(new AllDialogUtil.DialogBtnOnClickListner() {

							@Override
							public void onBtnOnClick(View btn, Dialog lDialog) {
								lDialog.dismiss();
							}
						});
					} else {
						CommonCodeUtil.launchCallByNumber(mActivity, phoneNumber);
					}
				}
				// Redraws all rows so checkbox states match mCallLogIdSelected.
				notifyDataSetChanged();
			}
		}

	}

	private void enterDisplayCommunication(String[] number, String contactName, CallLogItemViewHodler calllogHolder) {
		// 跳转到联系人详细界面
		mActivity.mIsDisplayCommunication = true;
		Intent intent = new Intent(mActivity, DisplayContactActivity.class);
		intent.setAction("com.bririvia.bohaojingling.DISPLAY_ACTION_CALL_LOG");

		intent.putExtra("PhoneNumber", number);
		intent.putExtra("ContactName", contactName);
		// The contact id is looked up from the first number only.
		intent.putExtra("ContactID", ContactsDBReader.getOneContactIdByPhoneNum(mContext, number[0]));// 传递电话号码该电话号码对应的的id
		intent.putExtra("PhotoID", calllogHolder.photoId);
		intent.putExtra("IsHaveName", calllogHolder.haveName);
		intent.putExtra("CallLogId", calllogHolder.callLogId);
		intent.putExtra("intent_flag_real_call_log_id", calllogHolder.realCallLogIdList);
		// Request code 21 identifies this launch when the activity receives the result.
		mActivity.startActivityForResult(intent, 21);
		mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	public View getAmazingView(int position, View convertView, ViewGroup parent) {

		CallLogItemViewHodler holder;
		View v = null;
		final int viewtype = getItemViewType(position);
		if (viewtype == 1) {
			if ((null == convertView) || (null == convertView.getTag())) {// 第一次创建
																			// 或者
																			// 不是同一种类型的需要重新创建
																			// item布局
				convertView = mInflater.inflate(mLayout, null);// 利用特定的item布局创建一个视图，作为列表项的视图
				holder = new CallLogItemViewHodler();
				holder.name = (TextView) convertView.findViewById(R.id.calllog_name);
				holder.numberView = (TextView) convertView.findViewById(R.id.number);
				holder.dateView = (TextView) convertView.findViewById(R.id.calllog_date);
				holder.isChecked = (CheckBox) convertView.findViewById(R.id.isSel);
				holder.callCount = (TextView) convertView.findViewById(R.id.call_count);
				holder.quickContact = (ImageView) convertView.findViewById(R.id.quickContact);
				holder.calllogNextAction = (LinearLayout) convertView.findViewById(R.id.calllog_next_action);
				holder.image_arrow = (ImageView) convertView.findViewById(R.id.image_arrow);

				convertView.setTag(holder);

			} else {
				holder = (CallLogItemViewHodler) convertView.getTag();
			}

			// 设置列表中的各个字体的颜色
			holder.numberView.setTextColor(phoneColor);
			holder.dateView.setTextColor(jobTitleColor);
			holder.callCount.setTextColor(phoneColor);

			TextView tv = (TextView) convertView.findViewById(R.id.header);// 获取分组的textView
			tv.setBackgroundColor(headerColor);// 设置背景颜色
			tv.setTextColor(headerTextColor);// 设置字体的颜色

			bindSectionHeader(convertView, position, false);
			final Resources res = mContext.getResources();
			// The arrow bitmap is decoded and tinted to phoneColor on every bind, so a color
			// change shows on the next redraw.
			Bitmap test = BitmapFactory.decodeResource(res, R.drawable.switch_card_arrow);
			test = ImageUtil.getAlphaBitmap(test, phoneColor);
			holder.image_arrow.setImageBitmap(test);

			// getItem maps this position to mCallLogList[position - 1].
			final CallLogList.CallLogItem item = (CallLogList.CallLogItem) getItem(position);

			String number = item.number;
			String formattedNumber = formatPhoneNumber(number);
			// Cleared before refilling because the holder may still hold the previous row's ids.
			holder.realCallLogIdList.clear();
			holder.callLogId = item.id;
			holder.realCallLogIdList.addAll(item.realCallLogIdList);
			holder.phoneNumber = number;

			// 查询姓名
			holder.cachedName = item.cachedName;
			if (TextUtils.isEmpty(item.cachedName)) {
				// The lookup runs off the UI thread and writes its result straight into this
				// holder's views. holder.cachedName is not updated by the task, so haveName below
				// stays false.
				new GetNameAsyncTask(holder).execute();
			}

			String cachedName = holder.cachedName;
			// haveName reflects only the cached name present at bind time.
			holder.haveName = (TextUtils.isEmpty(cachedName) ? false : true);

			holder.name.setTextSize(mActivity.mFontSizeValue);
			PhoneNumberArea phoneNumberArea = PhoneNumberArea.getInstance(mContext.getApplicationContext());

			long date = item.date;
			long duration = item.duration;
			formatDuration(mContext, duration);
			// 设置通话记录名称的显示，如果有名字则显示名字信息，否则只显示电话号码信息
			if (!TextUtils.isEmpty(cachedName)) {
				String area = phoneNumberArea.getArea(formattedNumber, false);
				if (!StringUtil.isEmpty(area)) {
				}
				holder.name.setText(cachedName);
				holder.numberView.setVisibility(View.VISIBLE);
				holder.numberView.setText(formattedNumber);
			} else {
				number = formatPhoneNumber(number);
				String area = phoneNumberArea.getArea(number, true);
				holder.name.setText(number);
				if (!TextUtils.isEmpty(area)) {
					holder.numberView.setVisibility(View.VISIBLE);
					holder.numberView.setText(area);
				} else {
					holder.numberView.setVisibility(View.GONE);
				}
			}

			holder.isChecked.setVisibility((mIfCheckBoxShow ? View.VISIBLE : View.GONE));
			// Checked state comes from the selection list rather than the recycled view, so a
			// reused checkbox never carries over another row's state.
			holder.isChecked.setChecked(mCallLogIdSelected.contains(holder.callLogId));

			String dateAndDur = formatTime(mContext, date);
			holder.dateView.setText(dateAndDur);

			holder.callCount.setText(res.getString(R.string.call_count, item.count));

			// With checkboxes shown and photos enabled the quick-contact image is hidden; nothing
			// in this method makes it visible again.
			if (mIfCheckBoxShow) {
				holder.isChecked.setVisibility(View.VISIBLE);
				if (mIsPhotoShow) {
					holder.quickContact.setVisibility(View.GONE);
				}
			} else {
				holder.isChecked.setVisibility(View.GONE);
			}

			// Call type picks the icon shown at the right end of the date line; missed calls also
			// switch the name to the red color state list.
			switch (item.type) {
				case Calls.INCOMING_TYPE:// 接电
					holder.dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableIncoming, null);
					holder.name.setTextColor(nameColor);
					break;

				case Calls.OUTGOING_TYPE:// 拨电

					holder.dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableOutgoing, null);
					holder.name.setTextColor(nameColor);
					break;
				case Calls.MISSED_TYPE:// 未接
					holder.dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableMissed, null);
					holder.name.setTextColor(res.getColorStateList(R.color.name_text_red_color));
					// 设置为红色
					break;

				default:
					break;
			}

			convertView.setOnClickListener(this);
			convertView.setOnLongClickListener(this);
			convertView.setOnTouchListener(this);

			// In selection mode the arrow area is hidden, leaving the row tap as the only action.
			if (mIfCheckBoxShow) {
				holder.calllogNextAction.setVisibility(View.GONE);
			} else {
				holder.calllogNextAction.setVisibility(View.VISIBLE);

				// Final copy so the anonymous listener captures the holder bound in this call.
				final CallLogItemViewHodler hodler = holder;

				holder.calllogNextAction.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						nextAction(v, hodler);
					}
				});
			}

			v = convertView;
		} else {// 添加通话记录的分组的TextView
			// The header row is inflated fresh on every call rather than recycled; its text is the
			// single section title carrying the total count.
			TextView tv = (TextView) mInflater.inflate(R.layout.item_composer_header, null);
			v = tv;
			final int section = getSectionForPosition(position);

			tv.setText((getSections()[section]).toString());
			bindSectionHeader(v, position, true);

		}
		return v;
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean isDateInSameWeek(long timeInMillis1, long timeInMillis2) {

		// Formatting to yyyy-MM-dd and parsing back drops the time of day, so both calendars hold
		// local midnight of their dates.
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
		String formartDay1 = time.format(timeInMillis1);
		String formartDay2 = time.format(timeInMillis2);

		Date d1 = null;
		Date d2 = null;
		try {
			d1 = time.parse(formartDay1);
			d2 = time.parse(formartDay2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar cal1 = Calendar.getInstance(); // 获得当前日期对象
		Calendar cal2 = Calendar.getInstance(); // 获得当前日期对象
		cal1.setTime(d1);
		cal2.setTime(d2);
		// Same week when under 7 days apart and in the same WEEK_OF_YEAR, unless the second date
		// is a Sunday. Otherwise, if the first date is a Sunday, any second date within 6 days
		// counts. With Sunday-first weeks this places Sunday at the end of the week: a Sunday
		// first date and the previous Monday, 6 days apart in different calendar weeks, return
		// true.
		if (DateUtil.getDateDurationDays(timeInMillis1, timeInMillis2) < 7
				&& cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
			if (cal2.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				return false;
			}
			return true;
		} else {
			if (cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				long dateDurationDays = DateUtil.getDateDurationDays(timeInMillis1, timeInMillis2);
				if (dateDurationDays <= 6) {
					return true;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Values 1 to 59 give the under-one-minute string; anything else is divided by 60 and rounded
	 * down, e.g. 125 gives 2, and 0 falls into that branch and gives 0.
	 */
	public static String formatDuration(Context c, long d) {
		String dateAndDur = null;
		if (d > 0 && d < 60) {
			dateAndDur = c.getResources().getString(R.string.calllog_duration_less1);
		} else {
			d = d / 60;
			dateAndDur = c.getResources().getString(R.string.calllog_duration, d);
		}
		return dateAndDur;
	}

	@Override
	public int getCount() {// 获取item的总数

		// One extra row for the header at position 0, so an empty list still yields a count of 1.
		return mCallLogList.length + 1;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int section) {
		// Only section 0 exists and it starts at position 0; -1 means no such section.
		if (section > 0) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// With one section, getPositionForSection(section + 1) is always -1, so any non-negative
		// position returns 1 and state 2 is never produced here.
		if ((position < 0) || (getCount() == 0)) {
			return 0;
		}
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		if ((nextSectionPosition != -1) && (position == nextSectionPosition - 1)) {
			return 2;
		}

		return 1;
	}

	@Override
	public String[] getSections() {
		// The single section title is the all_call_log_count string formatted with the number of
		// grouped rows, e.g. 12.
		String[] sect = new String[1];
		sect[0] = mContext.getResources().getString(R.string.all_call_log_count, mCallLogList.length);
		return sect;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView sectionHeader = (TextView) header.findViewById(R.id.header);
		int section = getSectionForPosition(position);

		if (section != -1) {
			String title = (getSections()[section]);
			sectionHeader.setText(title);
		}
	}

	@Override
	protected void onNextPageRequested(int page) {
	}

	@Override
	public boolean onLongClick(View v) {

		return true;
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
	}

	public void setHideCallLog(boolean isHide) {
		mHideCallLog = isHide;
	}

	public static void setFormattingType(int aType) {
		sFormattingType = aType;
	}

	/**
	 * Empty input yields an empty string, and numbers StringUtil.isUriNumber accepts pass through
	 * unchanged; others are formatted in the shared buffer.
	 */
	public static String formatPhoneNumber(String aNumber) {
		if (TextUtils.isEmpty(aNumber)) {
			return "";
		} else if (StringUtil.isUriNumber(aNumber)) {
			return aNumber;
		} else {
			if (sFormattingType == FORMATTING_TYPE_INVALID) {
				setFormattingType(PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()));
			}
			sEditable.clear();
			sEditable.append(aNumber);
			PhoneNumberUtils.formatNumber(sEditable, sFormattingType);
			return sEditable.toString();
		}
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

		// The header row shows the section title; call-log rows hide their own header view.
		if (displaySectionHeader) {
			final TextView sectionTitle = (TextView) view.findViewById(R.id.header);
			sectionTitle.setVisibility(View.VISIBLE);
			final String section = getSections()[getSectionForPosition(position)];
			sectionTitle.setText(section);

		} else {
			view.findViewById(R.id.header).setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		return false;
	}

	private void contactPickedFromLog(String phoneNumber, CallLogItemViewHodler view2) {
		final ContentResolver resolver = mActivity.getContentResolver();
		// PhoneLookup matches the URI-encoded number and returns the contact's _id and photo_id.
		final Cursor phoneCursor = resolver.query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
				new String[] { "_id", "photo_id" }, null, null, null);
		try {
			// Column 1 is photo_id. With no matching contact, photoId is reset to 0.
			if (phoneCursor.moveToFirst()) {
				view2.photoId = phoneCursor.getLong(1);
			} else {
				view2.photoId = 0;
			}
		} finally {
			// Closed in finally so the cursor is released even if reading the row throws.
			phoneCursor.close();
		}
	}

	/**
	 * Picks the label by day distance from now. Distance 0 gives HH:mm, 1 gives the yesterday
	 * string plus HH:mm, the same week gives a weekday name plus HH:mm, and anything else gives
	 * month and day through formatValue, e.g. 03-05 shows as 3月5日.
	 */
	public static String formatTime(Context c, long dateTime) {

		String dateStr = "";

		long currentTime = (new Date()).getTime();
		long minutes = (currentTime - dateTime) / (60 * 1000);
		if (DateUtil.getDateDurationDays(currentTime, dateTime) == 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");// 24小时制
			String timeValue = sdf.format(new Date(dateTime));
			dateStr = timeValue;
		} else if (DateUtil.getDateDurationDays(currentTime, dateTime) == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");// 24小时制
			String timeValue = sdf.format(new Date(dateTime));
			dateStr = c.getString(R.string.call_log_yesterday) + timeValue;
		} else if (isDateInSameWeek(currentTime, dateTime)) {
			int week = dayForWeek(dateTime);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");// 24小时制
			String timeValue = sdf.format(new Date(dateTime));
			// dayForWeek returns 1 to 7 for Monday to Sunday, so every value has a case.
			switch (week) {
				case 1:
					dateStr = "周一" + timeValue;
					break;
				case 2:
					dateStr = "周二" + timeValue;
					break;
				case 3:
					dateStr = "周三" + timeValue;
					break;
				case 4:
					dateStr = "周四" + timeValue;
					break;
				case 5:
					dateStr = "周五" + timeValue;
					break;
				case 6:
					dateStr = "周六" + timeValue;
					break;
				case 7:
					dateStr = "周日" + timeValue;
					break;
			}
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
			String timeValue = sdf.format(new Date(dateTime));
			dateStr = formatValue(timeValue);
		}

		return dateStr;
	}

	/**
	 * Drops a zero at the start or after the dash, turns the dash into 月 and appends 日: "03-05"
	 * becomes "3-5" and then "3月5日", while "12-10" keeps its inner zero and gives "12月10日".
	 */
	public static String formatValue(String value) {
		String newValue = "";

		// 去掉月和日的前导零
		newValue = value.replaceAll("(^|-)0", "$1");
		newValue = newValue.replace("-", "月");
		newValue += "日";
		return newValue;
	}

	@SuppressLint("SimpleDateFormat")
	public static int dayForWeek(long pTime) {
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
		String formartPtime = time.format(pTime);
		Date date = null;
		try {
			date = time.parse(formartPtime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayForWeek = 0;
		// Calendar.SUNDAY is 1, so Sunday maps to 7 and Monday (2) to 1, giving a Monday-first 1
		// to 7 scale.
		if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
			dayForWeek = 7;
		} else {
			dayForWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}
		return dayForWeek;
	}

	public void setIfCheckBoxShow(boolean checkBoxShow) {

		this.mIfCheckBoxShow = checkBoxShow;
		// Entering or leaving selection mode this way empties the selection;
		// setIfCheckBoxShowNoClear keeps it.
		mCallLogIdSelected.clear();
		selectedId = -1;
	}

	public void setIfCheckBoxShowNoClear(boolean checkBoxShow) {
		this.mIfCheckBoxShow = checkBoxShow;
	}

	public void clearSelected() {
		mCallLogIdSelected.clear();
	}

	public boolean getIfCheckBoxShow() {

		return mIfCheckBoxShow;
	}

	public void selectAllCallLog(ArrayList<Long> allId) {

		// Acts as a toggle. If fewer ids are selected than supplied, all are selected; otherwise,
		// including when the counts are equal, the selection is emptied. The activity's select-all
		// image is updated to match.
		if (allId.size() > mCallLogIdSelected.size()) {
			mCallLogIdSelected.clear();
			mCallLogIdSelected.addAll(allId);
			mActivity.setSelectImage(true);
		} else {
			mCallLogIdSelected.clear();
			mActivity.setSelectImage(false);
		}
		notifyDataSetChanged();
	}

	public ArrayList<Long> getSelectedCallLog() {

		// Returns the adapter's own list, so changes made by the caller alter the selection.
		return mCallLogIdSelected;
	}

	public ArrayList<Long> getRealSelectedCallLog() {

		ArrayList<Long> realCallLogIdSelected = new ArrayList<Long>();

		// Expands each selected grouped row into its underlying ids; selected ids absent from the
		// current array contribute nothing.
		for (Object rawCallLog : mCallLogList) {
			CallLogList.CallLogItem callLog = (CallLogList.CallLogItem) rawCallLog;
			if (mCallLogIdSelected.contains(callLog.id)) {
				realCallLogIdSelected.addAll(callLog.realCallLogIdList);
			}
		}

		return realCallLogIdSelected;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public Object getItem(int aPosition) {
		Object retObject = null;
		int viewtype = getItemViewType(aPosition);
		// Position 0 is the header and yields null.
		if (viewtype == 1) {
			int position = aPosition - 1;
			retObject = mCallLogList[position];
		}
		return retObject;
	}

	/**
	 * Looks up the contact name for the holder's number in the background and writes it into the
	 * holder's views on the UI thread.
	 */
	class GetNameAsyncTask extends AsyncTask<Void, Void, String> {
		public CallLogItemViewHodler mHolder;

		private final long mCallLogId;

		public GetNameAsyncTask(CallLogItemViewHodler holder) {
			mHolder = holder;
			// Snapshot of the id at creation; onPostExecute discards the result if the holder has
			// since been rebound to another row.
			mCallLogId = holder.callLogId;
		}

		@Override
		protected String doInBackground(Void... params) {
			return ContactsDBReader.getContactNameByNum(mContext, mHolder.phoneNumber);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String name) {
			if (mHolder.callLogId != mCallLogId) {
				return;
			}
			if (!StringUtil.isEmpty(name)) {
				mHolder.name.setText(name);
				mHolder.numberView.setVisibility(View.VISIBLE);
				mHolder.numberView.setText(mHolder.phoneNumber);
			} else {
				// With no name found, the raw number becomes the title and line two shows its
				// area.
				String area = PhoneNumberArea.getInstance(mContext).getArea(mHolder.phoneNumber, true);
				mHolder.name.setText(mHolder.phoneNumber);
				mHolder.numberView.setText(area);
			}
		}

	}

	public void setCloudUserData(HashMap<Long, Integer> cloudUserData) {
		// A null argument empties the current map instead of replacing it.
		if (cloudUserData != null)
			mCloudUserData = cloudUserData;
		else
			mCloudUserData.clear();
	}

	/**
	 * Returns a new ARGB_8888 bitmap the size of oldBitmap, with oldBitmap drawn unscaled and
	 * statusIcon scaled and pinned to the bottom-right corner. For a 100x100 base, a 40x40 icon
	 * and scale 0.5, the icon is drawn 20x20 at offset (80, 80).
	 */
	private Bitmap compressIcon(Bitmap oldBitmap, Bitmap statusIcon, float scale) {
		Paint paint = new Paint();
		Bitmap resultBitmap = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Matrix matrix = new Matrix();

		Canvas canvas = new Canvas(resultBitmap);
		// The base is drawn while the matrix is still identity; the matrix is changed only
		// afterwards, for the icon.
		canvas.drawBitmap(oldBitmap, matrix, paint);

		matrix.postScale(scale, scale);
		matrix.postTranslate(oldBitmap.getWidth() - statusIcon.getWidth() * scale, oldBitmap.getHeight()
				- statusIcon.getHeight() * scale); // 使Bitmap绘制在右下角

		canvas.drawBitmap(statusIcon, matrix, paint);
		return resultBitmap;
	}

	public void setNoNameDrawable(Drawable noNameDrawable) {
		this.noName = noNameDrawable;
	}

	private Drawable getNoNameDrawable() {
		// Falls back to the bundled noname drawable only when setNoNameDrawable has not supplied
		// one.
		if (noName == null) {
			noName = mContext.getResources().getDrawable(R.drawable.noname);
		}
		return noName;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the photo-display key is handled; other keys leave the adapter unchanged.
		if (key.equals("displayphoto")) {
			mIsPhotoShow = mPreferenceUtil.get("displayphoto", Boolean.class);

		}

	}

}
