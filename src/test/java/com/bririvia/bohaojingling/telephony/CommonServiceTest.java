/*
 * Checks how CommonService reacts when the TelephonyManager shadow reports a ringing call. Listed
 * numbers are ended, other callers get a floating caller card, and settings can hide the card or
 * turn the call into an SMS reply. setUp registers providers, runs AsyncTasks inline, resets the
 * hang-up counter, and seeds one contact and one listed number before creating the service, so the
 * service sees that data from its first call. Each test then rings through ring(), which waits out
 * the card's delay and drains the main looper. The test then checks
 * ShadowHangUpTelecomManager.ended, the window manager's views or the sent SMS.
 */
package com.bririvia.bohaojingling.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.bririvia.bohaojingling.ContactDetailsTest;
import com.bririvia.bohaojingling.HfxSettingActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.ShadowHangUpTelecomManager;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Incoming calls as the phone reports them to CommonService's call-state listener. */
@RunWith(RobolectricTestRunner.class)
public class CommonServiceTest {

    /**
     * LISTED is saved as a black-list rule in setUp, while FRIEND is saved only as a contact, so
     * it passes the black list.
     */
    private static final String LISTED = "13900000009";
    private static final String FRIEND = "13800000001";

    private Context app;
    private PreferenceUtil pref;
    private CommonService service;

    @Before
    public void setUp() throws Exception {
        PhoneProviders.register();
        // AsyncTasks run at once on the calling thread, so database work the service starts has
        // finished before any assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // ended is static, so it is reset here; otherwise hang-ups from earlier tests would be
        // counted.
        ShadowHangUpTelecomManager.ended = 0;
        app = RuntimeEnvironment.getApplication();
        pref = PreferenceUtil.getInstance(app);
        ContactDetailsTest.addContact("张三", FRIEND, null, null);
        // black list mode with one listed number (call and SMS blocked, as "add by number" saves it)
        pref.save("blockmode", 2);
        ContactsDBReader.insertCommunicationRule(app.getContentResolver(), LISTED, -1, "推销", 84);
        // The service is created only after the mode and rule are stored.
        service = Robolectric.buildService(CommonService.class).create().get();
    }

    /** The phone's SMS service, as far as SmsManager.divideMessage asks it (subscription 1). */
    private static void smsService() {
        // Every ISms method gets an answer by its return type: asBinder a new Binder, int calls 1,
        // boolean calls false, and all others null.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) java.lang.reflect.Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new android.os.Binder()
                        : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null));
    }

    /** The phone reports a ringing call; the caller card follows after 500 ms. */
    private void ring(String number) throws InterruptedException {
        // setCallState notifies the call-state listener the service registered with the telephony
        // manager.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        // 700 ms outlasts the card's delay, and idle() then runs whatever the service posted to
        // the main looper.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView callerCardName() {
        // The card is found among all views added through the window manager by its name view;
        // null means no card was shown.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.view_contact_name) != null) {
                return (TextView) v.findViewById(R.id.view_contact_name);
            }
        }
        return null;
    }

    @Test
    public void listedNumberIsHungUp() throws Exception {
        ring(LISTED);
        // One hang-up and no card: the listed number is ended before any card is added.
        assertEquals(1, ShadowHangUpTelecomManager.ended);
        assertNull(callerCardName());
    }

    @Test
    public void unlistedNumberRingsWithCallerCard() throws Exception {
        ring(FRIEND);
        assertEquals(0, ShadowHangUpTelecomManager.ended);
        // The expected text follows the area lookup, "name(area)" when an area exists and the bare
        // name otherwise, so the test holds either way.
        String area = PhoneNumberArea.getInstance(app).getArea(FRIEND, true);
        assertEquals(TextUtils.isEmpty(area) ? "张三" : "张三(" + area + ")", callerCardName().getText().toString());
    }

    /** Turning the caller card off on the settings screen: the next call rings without it. */
    @Test
    public void floatWindowSettingHidesCallerCard() throws Exception {
        HfxSettingActivity settings = Robolectric.buildActivity(HfxSettingActivity.class).setup().get();
        // Idling runs the screen's posted main-thread work, so the switch is ready before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // The card shows by default, as the previous test shows, so one click turns it off.
        settings.findViewById(R.id.setting_float_window).performClick();
        ring(FRIEND);
        assertEquals(0, ShadowHangUpTelecomManager.ended);
        assertNull(callerCardName());
    }

    /** Back on the settings screen before its views are built keeps the stored IP prefix. */
    @Test
    public void backBeforeSettingsAreShownKeepsIpPrefix() {
        pref.save("ip_call", "17951");
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the screen's loading task has not run yet
        HfxSettingActivity settings = Robolectric.buildActivity(HfxSettingActivity.class).setup().get();
        // Back is pressed before the loading task has filled the views; the prefix read back must
        // still be the stored one.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("17951", pref.get("ip_call", String.class));
    }

    /** Quiet time: a call is hung up and answered with my status by SMS, unless the caller is VIP. */
    @Test
    public void callToSmsRepliesExceptToVip() throws Exception {
        smsService();
        pref.save("incoming_call_2_sms_toggle", true);
        pref.save("use_status_sms", true);
        pref.save("my_status_check", 3);
        pref.save("my_status", "开会");
        pref.save("vip_group_mode", 1001); // nobody is VIP
        ring(FRIEND);
        // The call is ended and an SMS goes to the caller, with text starting with the saved
        // status.
        assertEquals(1, ShadowHangUpTelecomManager.ended);
        assertEquals(FRIEND, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().startsWith("开会"));
        // The reply is also recorded in the app's message table; this caller must have exactly one
        // row with that execcode.
        Cursor c = app.getContentResolver().query(ContactsSearchDB.MsgItem.CONTENT_URI, null,
                "execcode=10007 AND phone_num=?", new String[] {FRIEND}, null);
        assertEquals(1, c.getCount());
        c.close();

        pref.save("vip_group_mode", 1002); // every saved contact is VIP
        ring(FRIEND);
        // ended stays at 1, so the now-VIP caller was not hung up a second time.
        assertEquals(1, ShadowHangUpTelecomManager.ended);
    }
}
