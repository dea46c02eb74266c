/*
 * Registers an SmsObserver by hand and inserts an inbox SMS whose body is a formatted card. Idling
 * the main looper delivers the content change, and the offer window is the last view added to the
 * window manager. Its confirm button must start the app's INSERT action with the parsed fields as
 * extras.
 */
package com.bririvia.bohaojingling.contactssearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.dimensionCode.Contents;
import com.bririvia.bohaojingling.stubs.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** A business card received by SMS is offered in a floating window and saved through the contact editor. */
@RunWith(RobolectricTestRunner.class)
public class SmsObserverTest {

	@Test
	public void cardSmsIsOfferedAndOpensTheContactEditor() {
		PhoneProviders.register();
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver cr = app.getContentResolver();
		// as CommonService.addSMSObserver registers it
		cr.registerContentObserver(SMS.CONTENT_URI, true, new SmsObserver(cr, new SMSHandler(app)));

		ContentValues sms = new ContentValues();
		sms.put("address", "13900000000");
		// The body is made of label:value lines, and the name, phone and company values are what
		// the extras must carry.
		sms.put("body", "姓名:李四\n电话:13812345678\n企业:星河科技\n通过“拨号精灵”发送");
		sms.put("date", System.currentTimeMillis());
		sms.put("read", 0);
		sms.put("protocol", 0);
		cr.insert(Uri.parse("content://sms/inbox"), sms);
		shadowOf(Looper.getMainLooper()).idle();

		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		List<View> shown = windows.getViews();
		// The newest window is taken as the offer, since it is the last view added.
		View offer = shown.get(shown.size() - 1);
		assertEquals(app.getString(R.string.string_card_name, "李四"),
				((TextView) offer.findViewById(R.id.tv_contact_name)).getText().toString());
		offer.findViewById(R.id.btn_dialog_confirm).performClick();

		Intent insert = shadowOf(app).getNextStartedActivity();
		assertEquals("com.bririvia.bohaojingling.action.INSERT", insert.getAction());
		assertEquals("李四", insert.getStringExtra("name"));
		assertEquals("13812345678", insert.getStringExtra(Contents.PHONE_KEYS[0]));
		assertEquals("星河科技", insert.getStringExtra("company"));
	}
}
