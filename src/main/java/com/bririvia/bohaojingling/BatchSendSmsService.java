/*
 * Sends one SMS text to a list of recipients in the background, one recipient at a time.
 * onStartCommand reads the text and the recipients from the intent, splits the text into parts and
 * sends the parts to the first recipient. Each part's result comes back as a SENT_SMS_ACTION
 * broadcast to the inner receiver, which writes the part to the system sent or failed box and,
 * after the last part, moves on to the next recipient. Start, progress, finish and cancel notices
 * all share the id SEND_SMS_ID. Starts that arrive while running is true wait in blockIntents and
 * are replayed through onStartCommand when the current batch ends.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.util.NotificationUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BatchSendSmsService extends Service {
	/**
	 * Action of the broadcast that reports each sent part; onCreate registers the receiver for
	 * this action only.
	 */
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	/**
	 * Id shared by every notice of one batch, so each new notice replaces the last; it is
	 * incremented before a queued batch starts, which keeps the previous batch's final notice
	 * visible.
	 */
	public static int SEND_SMS_ID = R.drawable.icon;
	/**
	 * True while a batch is in progress, and static so it can be read outside this instance; a
	 * start that arrives while it is true is queued rather than sent.
	 */
	public static volatile boolean running = false;

	/**
	 * Index into persons of the recipient now being sent to, and index into msgs of the part whose
	 * result is expected next; both are reset for each batch.
	 */
	private int currentPerson = 0, currentMsg = 0;
	private BroadcastReceiver sendSuccessRecv;
	private SmsManager smsManager;
	/**
	 * Sent-report intents handed to sendMultipartTextMessage alongside msgs, one added per message
	 * part.
	 */
	private ArrayList<PendingIntent> sendIntents = new ArrayList<PendingIntent>();
	private AtomicInteger successNum, failNum;
	private NotificationManager notificationMgr;
	private ArrayList<PersonVO> persons = new ArrayList<PersonVO>();
	/**
	 * Start intents that arrived during a running batch, replayed in arrival order.
	 */
	private ArrayList<Intent> blockIntents = new ArrayList<Intent>();
	private ArrayList<String> msgs;

	@Override
	public void onCreate() {
		super.onCreate();
		sendSuccessRecv = new SmsSendSuccessReceiver();
		// Unregistered in onDestroy, so results are heard only while the service lives.
		registerReceiver(sendSuccessRecv, new IntentFilter(SENT_SMS_ACTION));
		smsManager = SmsManager.getDefault();
		notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (running == false) {
				running = true;
				String content = intent.getStringExtra("content");// 获得发送的信息
				persons = intent.getParcelableArrayListExtra("persons");
				// A missing or empty recipient list ends this start: with nothing queued the
				// service stops, otherwise the next queued intent is handled right away by a
				// recursive call.
				if (persons == null || persons.isEmpty()) {
					running = false;
					if (blockIntents.size() == 0) {
						stopSelf();
					} else {
						onStartCommand(blockIntents.remove(0), 0, 0);
					}
					return START_NOT_STICKY;
				}
				successNum = new AtomicInteger(0);
				failNum = new AtomicInteger(0);
				// divideMessage splits long text into SMS-sized parts; the receiver counts one
				// result per part through currentMsg.
				msgs = smsManager.divideMessage(content);
				currentMsg = 0;
				currentPerson = 0;
				Intent sentSmsIntent = new Intent(SENT_SMS_ACTION);
				// Request code 0 and flags 0 give one PendingIntent that is reused for every part
				// and recipient, so results are told apart only by arrival order.
				PendingIntent sendIntent = PendingIntent
						.getBroadcast(getApplicationContext(), 0,
								sentSmsIntent, 0);
				// 添加多个信息发送发送的数量
				for (int i = 0; i < msgs.size(); i++) {
					sendIntents.add(sendIntent);
				}
				Notification notify = createStartNotification();
				notificationMgr.notify(SEND_SMS_ID, notify);
				// Only the first recipient is sent here; the receiver sends to each following one
				// after the previous one's last part reports back.
				smsManager.sendMultipartTextMessage(
						persons.get(currentPerson).number, null, msgs,
						sendIntents, null);
			} else {
				blockIntents.add(intent);
				Toast.makeText(getApplicationContext(), "已加入发送队列,请稍候...",
						Toast.LENGTH_LONG).show();
			}

		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		unregisterReceiver(sendSuccessRecv);
	}

	class SmsSendSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cancelled batch: while other starts are queued, results still arriving for the
			// current recipient are counted off before the cancel notice. With an empty queue, the
			// first result ends the service at once.
			if (running == false) {// 被取消了
				currentMsg++;
				if (currentMsg < msgs.size() && blockIntents.size() > 0) {
					return;// 等待被取消批次的剩余结果
				}
				Notification notify = createCancelNotification();
				notificationMgr.notify(SEND_SMS_ID, notify);
				if (blockIntents.size() == 0) {
					BatchSendSmsService.this.stopSelf();
				} else {
					// Bumped so the next batch's notices do not replace the cancel notice.
					SEND_SMS_ID++;
					Intent nextIntent = blockIntents.remove(0);
					onStartCommand(nextIntent, 0, 0);
				}
			} else {
				// Result codes other than OK and the three listed errors are neither counted nor
				// stored, but they still advance currentMsg below.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					successNum.addAndGet(1);
					// insert to system db as sent
					ContentValues values = new ContentValues();
					values.put("address", persons.get(currentPerson).number);
					values.put("body", msgs.get(currentMsg));
					values.put("date", System.currentTimeMillis());
					getContentResolver().insert(Uri.parse("content://sms/sent"),
							values);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
					// insert to system db as failed
					failNum.addAndGet(1);
					ContentValues actuallyvalues = new ContentValues();
					actuallyvalues
							.put("address", persons.get(currentPerson).number);
					actuallyvalues.put("body", msgs.get(currentMsg));
					actuallyvalues.put("date", System.currentTimeMillis());
					getContentResolver().insert(
							Uri.parse("content://sms/failed"), actuallyvalues);
					break;
				}
				currentMsg++;
				// With 3 parts, the third result moves currentMsg to 3, which resets it to 0 and
				// finishes this recipient.
				if (currentMsg == msgs.size()) {// 逐条信息发送完毕
					currentMsg = 0;
					// The notice names the contact, falling back to the number when the lookup
					// returns null.
					String name = ContactsDBReader
							.getContactNameByContactId(getContentResolver(),
									persons.get(currentPerson).id);
					if (name == null) {
						name = persons.get(currentPerson).number;
					}
					Notification notify = createProcessNotification(name
							+ "发送完毕", currentPerson);// update progress
					notificationMgr.notify(SEND_SMS_ID, notify);
					currentPerson++;
					if (currentPerson != persons.size()) {
						smsManager.sendMultipartTextMessage(
								persons.get(currentPerson).number, null, msgs,
								sendIntents, null);
					} else {
						// Last recipient done: the totals are shown, then the service either stops
						// or starts the next queued batch. running must be false before the
						// recursive onStartCommand, or the queued intent would be queued again
						// instead of sent.
						if (blockIntents.size() == 0) {
							Notification finishNotify = createFinishNotification();
							notificationMgr.notify(SEND_SMS_ID, finishNotify);
							BatchSendSmsService.this.stopSelf();
							running = false;
						} else {
							Notification finishNotify = createFinishNotification();
							notificationMgr.notify(SEND_SMS_ID, finishNotify);
							SEND_SMS_ID++;
							running = false;
							Intent nextIntent = blockIntents.remove(0);
							onStartCommand(nextIntent, 0, 0);
						}
					}
				}
			}
		}

	}

	public Notification createProcessNotification(String tickerText, int count) {
		// count arrives as a zero-based recipient index, so adding one gives recipients done;
		// index 1 of 4 becomes 2 and shows 50%.
		count += 1;
		Notification notify = new Notification();
		notify.icon = R.drawable.icon;
		// The ongoing flag keeps the progress notice from being swiped away, and tapping it opens
		// CancelBatchSendSmsActivity.
		notify.flags = Notification.FLAG_ONGOING_EVENT;
		notify.tickerText = tickerText;
		notify.when = System.currentTimeMillis();
		Intent cancelIntent = new Intent(this, CancelBatchSendSmsActivity.class);
		cancelIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notify.contentIntent = PendingIntent
				.getActivity(this, 0, cancelIntent, 0);
		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.notify_view);
		notify.contentView = rv;
		rv.setProgressBar(R.id.progress, persons.size(), count, false);
		// Integer percent from count times 100 divided by the total, so 1 of 3 shows 33%.
		rv.setTextViewText(R.id.progress_tv, String.valueOf((count * 100)
				/ persons.size())
				+ "%");
		return notify;
	}

	public Notification createStartNotification() {
		String start = "群发短信开始...";
		Notification notify = new Notification();
		notify.icon = R.drawable.icon;
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notify.tickerText = start;
		return NotificationUtil.setLatestEventInfo(this, notify, start, start,
				PendingIntent.getActivity(this, 0, new Intent(), 0));
	}

	public Notification createFinishNotification() {
		// The AtomicInteger counters print their current values when concatenated.
		String finish = "群发短信完毕,成功:" + successNum + "条,失败:" + failNum + "条";
		Notification notify = new Notification();
		notify.icon = R.drawable.icon;
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notify.tickerText = finish;
		return NotificationUtil.setLatestEventInfo(this, notify, finish, finish,
				PendingIntent.getActivity(this, 0, new Intent(), 0));
	}

	public Notification createCancelNotification() {
		String cancel = "群发短信已取消";
		Notification notify = new Notification();
		notify.icon = R.drawable.icon;
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		notify.tickerText = cancel;
		return NotificationUtil.setLatestEventInfo(this, notify, cancel, cancel,
				PendingIntent.getActivity(this, 0, new Intent(), 0));
	}
}
