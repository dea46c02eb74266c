/*
 * Robolectric tests of the paid call features, driven through the real screens: a cheap call
 * placed and hung up, a conference that takes added people until it ends, the real-name ID upload,
 * recharge prompts and plan payment. Server answers come from Servers, started in setUp. Because
 * HTTP results reach the UI asynchronously, the tests poll with waitFor. The helpers build state
 * in a fixed order: signInWithCheapCall activates the landline service, and signInReadyToCall adds
 * an accepted real-name upload and a balance. call then waits until the status text shows the
 * expected success message.
 */
package com.bririvia.bohaojingling;

import static com.bririvia.bohaojingling.TongxingzhengTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.Servers;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.NotificationUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cheap and conference calls, the real-name upload and plan payment against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallServicesTest {

    /**
     * Shared by the helpers for preferences, the content resolver and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Servers.start();
        PhoneProviders.register();
    }

    /** Signs in through the pass screen, then opens the landline service as the dial dialogs do. */
    private void signInWithCheapCall(String phone) throws Exception {
        // The sign-in result is passed to cheapCallActive, and the wait lasts until LocalLogin
        // reports the service active for this application.
        DXCallModel.cheapCallActive(TongxingzhengTest.signIn(phone), null);
        waitFor(() -> LocalLogin.getInstance().isActivedCheapCall(app));
    }

    /** As signInWithCheapCall, with real-name info sent through the upload screen and a balance given by the test. */
    private void signInReadyToCall(String phone) throws Exception {
        signInWithCheapCall(phone);
        // Uses an 18-character ID number; the screen finishing is taken as the sign that the
        // upload was accepted.
        AuthenticationActivity a = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        upload(a, "110105194912310021");
        waitFor(a::isFinishing);
        // The balance is set last, after the real-name step, so calls are not refused for lack of
        // money.
        Servers.setBalanceForTest(phone, "10");
    }

    private static CheapCallActivity call(Intent i) throws Exception {
        CheapCallActivity a = Robolectric.buildActivity(CheapCallActivity.class, i).setup().get();
        TextView status = a.findViewById(R.id.status_text);
        // The text appears only after the server answers; the live activity is returned so the
        // test can hang up.
        waitFor(() -> "呼叫建立成功".equals(status.getText().toString()));
        return a;
    }

    @Test
    public void cheapCallIsPlacedAndHungUp() throws Exception {
        signInReadyToCall("13800000301");
        CheapCallActivity a = call(new Intent().putExtra("ContactName", "张三").putExtra("PhoneNumber", "13900000301"));

        // The screen shows the signed-in number as the one that will ring, formatted through
        // answer_by_number.
        assertEquals(app.getString(R.string.answer_by_number, "13800000301"),
                ((TextView) a.findViewById(R.id.tongxingzheng_num)).getText().toString());
        assertFalse(a.isFinishing());
        // Back hangs up and finishes the screen.
        a.findViewById(R.id.back).performClick();
        waitFor(a::isFinishing);
    }

    /** Adds people to the running conference as the main screen's batch "add" does. */
    private Message addToConference(long... contactIds) throws Exception {
        // The one-element array lets the anonymous handler pass its reply out; Message.obtain
        // copies the message because the looper recycles the original after handleMessage returns.
        Message[] reply = new Message[1];
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                reply[0] = Message.obtain(m);
            }
        };
        // Wrapping a message from this handler routes the HTTP client's reply to handleMessage on
        // the main looper.
        CheapCallActivity.CheapCallMsg msg = new CheapCallActivity.CheapCallMsg(app, h.obtainMessage());
        msg.mApi = "/api/dianxin/talks/add";
        msg.mParams = Arrays.<NameValuePair>asList(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid),
                new BasicNameValuePair("contacts", CheapCallActivity.generatJson(app, contactIds)));
        AsynHttpClient.getInstance(app).exeDxHttp(msg);
        // waitFor returns the reply once the handler has stored it.
        return waitFor(() -> reply[0]);
    }

    @Test
    public void conferenceTakesAddedPeopleUntilEnded() throws Exception {
        signInReadyToCall("13800000302");
        long first = ContactDetailsTest.addContact("李四", "13900000302", null, null);
        // ACTION_MULTI_DIAL with an id array starts a conference with the listed contact.
        CheapCallActivity a = call(new Intent(CheapCallActivity.ACTION_MULTI_DIAL)
                .putExtra(CheapCallActivity.PHONE_NUM_ID_SET, new long[] {first}));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification under NotificationUtil.NOTIFICATION_ID is present while the conference
        // runs; it is checked again after hang-up.
        assertNotNull(shadowOf(nm).getNotification(NotificationUtil.NOTIFICATION_ID));

        long second = ContactDetailsTest.addContact("王五", "13900000303", null, null);
        // A successful add answers with the conference's session id in obj, the same value saved
        // in preferences under session_id.
        assertEquals(PreferenceUtil.getInstance(a).getString("session_id", ""), addToConference(second).obj);

        a.findViewById(R.id.back).performClick();
        waitFor(a::isFinishing);
        assertNull(shadowOf(nm).getNotification(NotificationUtil.NOTIFICATION_ID));
        // Once the conference has ended, an add is answered with code 40004 in arg1.
        assertEquals(40004, addToConference(second).arg1);
    }

    /** A JPEG in the phone's media store (Robolectric's), as the gallery app returns it. */
    private static Uri galleryPhoto(ContentResolver cr) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "id_card.jpg");
        // The insert leaves a file path in the DATA column, and a 160x100 JPEG is written at that
        // path so readers of the URI find real image bytes.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        Cursor c = cr.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        // The directories of that path may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(160, 100, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /** Fills the upload screen (an ID card photo picked from the gallery: the picker's second choice) and submits it. */
    private static void upload(AuthenticationActivity a, String idNumber) throws Exception {
        ((EditText) a.findViewById(R.id.name)).setText("张三");
        a.findViewById(R.id.camera).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_list)).performItemClick(null, 1, 1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto(a.getContentResolver())));
        ((EditText) a.findViewById(R.id.card_id)).setText(idNumber);
        a.findViewById(R.id.btn_confirm).performClick();
        // Idling runs only what the confirm click posted; an upload result can come later, so
        // callers wait for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a call the server refuses and taps its dialog's button; returns the screen the button starts. */
    private static Intent refused(Intent call, String button) throws Exception {
        CheapCallActivity a = Robolectric.buildActivity(CheapCallActivity.class, call).setup().get();
        // Polls until an alert dialog is showing, since the refusal appears only after the server
        // answers.
        AlertDialog d = waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() ? latest : null;
        });
        // The positive button's label shows which refusal this is, and so which screen it leads
        // to.
        assertEquals(button, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog closes
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void conferenceAsksRealNameThenRechargeUntilBalanceGiven() throws Exception {
        signInWithCheapCall("13800000303");
        Intent conference = new Intent(CheapCallActivity.ACTION_MULTI_DIAL).putExtra(CheapCallActivity.PHONE_NUM_ID_SET,
                new long[] {ContactDetailsTest.addContact("李四", "13900000304", null, null),
                        ContactDetailsTest.addContact("王五", "13900000305", null, null)});

        AuthenticationActivity a = Robolectric.buildActivity(AuthenticationActivity.class,
                refused(conference, "实名认证")).setup().get();
        // The short number is rejected on the screen itself with a toast, and the screen stays
        // open.
        upload(a, "11010519491231002"); // 17 digits
        assertEquals("请输入正确的身份证号码!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.card_id)).setText("110105194912310021");
        a.findViewById(R.id.btn_confirm).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The accepted upload is stored in preferences as authentication = 1.
        assertEquals(1, PreferenceUtil.getInstance(a).getInt("authentication", -1));

        // With the real name done but no balance, the same conference is now refused with a
        // recharge button that opens RechargeListActivity.
        assertEquals(RechargeListActivity.class.getName(), refused(conference, "充值").getComponent().getClassName());
        Servers.setBalanceForTest("13800000303", "10");
        // Output printed during the successful call is captured and restored in finally, even if
        // the call fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            call(conference);
        } finally {
            System.setOut(out);
        }
        // (?s) lets . span line breaks, so the check needs only one log text naming both numbers,
        // in that order.
        assertTrue(log.toString("UTF-8").matches("(?s).*placing no call .*13900000304.*13900000305.*"));
    }

    @Test
    public void withoutAlipayClientNoPlanIsOffered() throws Exception {
        SelectPayActivity a = Robolectric.buildActivity(SelectPayActivity.class,
                new Intent().putExtra("category", "2")).setup().get();
        a.findViewById(R.id.container_alipay).performClick();

        // The dialog may show after async work, so the test polls until its tv_message text starts
        // with the expected prefix.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView msg = d == null ? null : d.findViewById(R.id.tv_message);
            return msg != null && msg.getText().toString().startsWith("本地没有发现支付宝客户端");
        });
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void planPaymentIsAnsweredUnpaid() throws Exception {
        // as SelectPayActivity starts it once the Alipay client is found
        SelectComboActivity a = Robolectric.buildActivity(SelectComboActivity.class,
                new Intent().putExtra("pay_channel", "1").putExtra("category", "1")).setup().get();
        ListView plans = a.findViewById(R.id.list_select_combo);
        // The plans load asynchronously; once the adapter is set, at least one plan must be
        // listed.
        waitFor(() -> plans.getAdapter() != null);
        assertTrue(plans.getAdapter().getCount() > 0);

        // Picking the first plan starts payment; the server answers unpaid, which shows as a toast
        // and leaves the screen open.
        plans.performItemClick(null, 0, 0);
        waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
