/*
 * Robolectric tests of bulk SMS from picking recipients to the final result. The contact screen
 * passes a JSON list mapping contact id to mobile number to the composer. The composer starts
 * BatchSendSmsService, which hands one text at a time to the radio and waits for that recipient's
 * sent report before the next. Outcomes are read back from the SMS provider's sent and failed
 * boxes and from the title of the SEND_SMS_ID notification. setUp resets the static state that the
 * service and the contact reader keep, and registers a null ISms binder so SmsManager can split
 * messages.
 */
package com.bririvia.bohaojingling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.stubs.PhoneProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Bulk SMS: picking contacts, one text sent to each recipient in turn, cancelling from the notification. */
@RunWith(RobolectricTestRunner.class)
public class BulkSmsTest {

	/**
	 * Robolectric's application, used for the content resolver, system services and firing
	 * PendingIntents.
	 */
	private Application app;

	@Before
	public void setUp() {
		PhoneProviders.register();
		app = RuntimeEnvironment.getApplication();
		// Robolectric has no phone SMS service ("isms"); SmsManager.divideMessage asks it for the subscription
		TelephonyManager.disableServiceHandleCaching();
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
		// These static fields would otherwise carry values from a previous test into this one.
		BatchSendSmsService.running = false;
		ContactsDBReader.mGroupList.clear();
		ContactsDBReader.mNoGroupsSet.clear();
	}

	/**
	 * The shadow records the last multipart send, which the tests inspect and answer.
	 */
	private static ShadowSmsManager radio() {
		return shadowOf(SmsManager.getDefault());
	}

	/** The radio reports the result of the part handed to it last, through its sent PendingIntent. */
	private void report(int resultCode) throws Exception {
		// Only the first part's sent intent is fired, which is enough for the one-part texts used
		// here; idling the main looper delivers the result, and that may already trigger the next
		// recipient's send.
		radio().getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(app, resultCode, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> addresses(String box) {
		// Returns the addresses of the given box in cursor order, so a test can check both who is
		// listed and how many.
		Cursor c = app.getContentResolver().query(Uri.parse("content://sms/" + box), new String[] {"address"},
				null, null, null);
		List<String> list = new ArrayList<String>();
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	private String notice() {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(BatchSendSmsService.SEND_SMS_ID);
		// String.valueOf turns a missing title into "null", so the assertion shows a readable
		// mismatch.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private BatchSendSmsService startBatch(Intent start) {
		// Robolectric does not run started services by itself, so the intent is delivered through
		// create and one onStartCommand (flags 0, startId 1).
		return Robolectric.buildService(BatchSendSmsService.class, start).create().startCommand(0, 1).get();
	}

	@Test
	public void selectedContactGoesToTheComposerWithItsMobile() throws Exception {
		long id = ContactDetailsTest.addContact("张三", "13800138000", null, null);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		BulkSmsActivity bulk = Robolectric.buildActivity(BulkSmsActivity.class,
				new Intent().putExtra("bulksms_selcontact_intent", new long[] {id})).setup().get();

		bulk.findViewById(R.id.bulksms_send).performClick();
		// Idling runs work posted by the click before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent compose = shadowOf(bulk).getNextStartedActivity();
		assertEquals(BatchSendSmsActivity.class.getName(), compose.getComponent().getClassName());
		// The extra is a JSON array of one-entry objects, contact id to mobile; for id 7 it would
		// read [{"7":"13800138000"}].
		assertEquals("[{\"" + id + "\":\"13800138000\"}]", compose.getStringExtra("numbers"));
	}

	@Test
	public void sendsTheTextToEachRecipientInTurnAndCountsResults() throws Exception {
		// The composer takes the same JSON form directly, here for two recipients with ids 1 and
		// 2.
		Intent compose = new Intent().putExtra("numbers", "[{\"1\":\"13800000001\"},{\"2\":\"13800000002\"}]")
				.putExtra(BatchSendSmsActivity.TEXT_KEY, "周六聚餐");
		BatchSendSmsActivity screen = Robolectric.buildActivity(BatchSendSmsActivity.class, compose).setup().get();
		screen.findViewById(R.id.batch_send_sms_send).performClick();
		// Sending finishes the composer and leaves only a started-service intent behind.
		assertTrue(screen.isFinishing());
		BatchSendSmsService service = startBatch(shadowOf(screen).getNextStartedService());

		assertEquals("13800000001", radio().getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The whole text went out as a single part.
		assertEquals(Arrays.asList("周六聚餐"), radio().getLastSentMultipartTextMessageParams().getParts());
		report(Activity.RESULT_OK);
		// the second recipient gets the text only once the first one's parts have reported
		assertEquals("13800000002", radio().getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The radio-off report makes the second recipient a failure.
		report(SmsManager.RESULT_ERROR_RADIO_OFF);

		// Each recipient's message is stored in the box that matches its reported result.
		assertEquals(Arrays.asList("13800000001"), addresses("sent"));
		assertEquals(Arrays.asList("13800000002"), addresses("failed"));
		assertEquals("群发短信完毕,成功:1条,失败:1条", notice());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** A card shared by SMS to over ten picked contacts, none with a mobile number, opens the composer with none. */
	@Test
	public void sendingWithNoRecipientsSendsNothingAndStops() throws Exception {
		// An empty JSON array means no recipient at all.
		Intent compose = new Intent().putExtra("numbers", "[]")
				.putExtra(BatchSendSmsActivity.TEXT_KEY, "姓名:张三\n电话:13800138000\n通过“拨号精灵”发送\n");
		BatchSendSmsActivity screen = Robolectric.buildActivity(BatchSendSmsActivity.class, compose).setup().get();
		screen.findViewById(R.id.batch_send_sms_send).performClick();
		BatchSendSmsService service = startBatch(shadowOf(screen).getNextStartedService());

		// nothing to send: the service ends at once, with no progress notification left behind
		assertTrue(shadowOf(service).isStoppedBySelf());
		// A count of 0 means no notification was posted or any posted one was cancelled.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void cancelFromTheProgressNotificationStopsTheBatch() throws Exception {
		// This test starts the service straight from a persons list and content extra, another
		// form of start intent; only the number is set on each PersonVO.
		ArrayList<PersonVO> persons = new ArrayList<PersonVO>();
		for (String number : new String[] {"13800000001", "13800000002", "13800000003"}) {
			PersonVO p = new PersonVO();
			p.number = number;
			persons.add(p);
		}
		BatchSendSmsService service = startBatch(new Intent().putParcelableArrayListExtra("persons", persons)
				.putExtra("content", "会议改到三点"));
		// After the first recipient reports OK, the second has been handed to the radio.
		report(Activity.RESULT_OK);

		// the progress notification opens the cancel screen; confirming stops before the third recipient
		Intent open = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(BatchSendSmsService.SEND_SMS_ID).contentIntent).getSavedIntent();
		assertEquals(CancelBatchSendSmsActivity.class.getName(), open.getComponent().getClassName());
		CancelBatchSendSmsActivity cancel = Robolectric.buildActivity(CancelBatchSendSmsActivity.class, open)
				.setup().get();
		// The positive button confirms the cancel; idling delivers what the click posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancel.isFinishing());
		report(Activity.RESULT_OK);

		// The last destination is still the second recipient, so the third was never sent.
		assertEquals("13800000002", radio().getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The OK report that came in after the cancel is not recorded in the sent box.
		assertEquals(Arrays.asList("13800000001"), addresses("sent"));
		assertEquals("群发短信已取消", notice());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
