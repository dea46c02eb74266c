/*
 * Drives WelcomeActivity, the launcher entry, and the DialerContactsActivity it embeds in its
 * container view. setUp registers the phone providers, starts the servers, installs the
 * ShadowHostActivityGroup shadow and marks the first run as done. launch builds WelcomeActivity
 * for any intent and runs two seconds of virtual looper time. Each test then reaches the main
 * screen through getCurrentActivity and polls until background loading settles.
 */
package com.bririvia.bohaojingling;

import static com.bririvia.bohaojingling.TongxingzhengTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.chat.MsgCenter;
import com.bririvia.bohaojingling.chat.MsgCenterActivity;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.Servers;
import com.bririvia.bohaojingling.stubs.ShadowHostActivityGroup;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        PhoneProviders.register();
        Servers.start();
        ShadowHostActivityGroup.install();
        // past the first run: the intro pages are not shown again
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).save("first_started", false);
    }

    private static WelcomeActivity start(Intent intent) {
        return launch(intent).get();
    }

    private static ActivityController<WelcomeActivity> launch(Intent intent) {
        // The caller's intent is changed in place so it always targets WelcomeActivity, whatever
        // its action or data.
        intent.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        // The tests below assume that after these two virtual seconds getCurrentActivity returns
        // the embedded main screen, and they cast it directly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return welcome;
    }

    /** The launcher shows the splash, then the main screen embedded in WelcomeActivity. */
    @Test
    public void launcherReachesMainScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        WelcomeActivity welcome = start(launcher);

        DialerContactsActivity main = (DialerContactsActivity) welcome.getCurrentActivity();
        // assertSame checks that the main screen's decor view was attached inside
        // WelcomeActivity's container, so it is embedded and not started as a separate activity.
        assertSame(welcome.findViewById(R.id.container), main.getWindow().getDecorView().getParent());
        assertTrue(main.findViewById(R.id.contactslist).isShown());
        assertTrue(main.findViewById(R.id.keypad_vert_container).isShown());
    }

    /** The main list's rows show the contact's name and its number on one line. */
    @Test
    public void contactRowShowsNameAndNumber() throws Exception {
        ContactDetailsTest.addContact("张三", "13800138000", null, null);
        WelcomeActivity welcome = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ListView list = (ListView) welcome.getCurrentActivity().findViewById(R.id.contactslist);
        TextView name = null;
        // Each round advances 100 ms of virtual time and sleeps 20 ms of real time, for up to 250
        // rounds. It stops once the list holds more than one child, then takes row 0's name view.
        for (int i = 0; i < 250 && name == null; i++) { // the list is built in a background task
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            name = list.getChildCount() > 1 ? (TextView) list.getChildAt(0).findViewById(R.id.search_contact_name) : null;
        }

        // The number TextView is the first child of the search_contact_number group in the same
        // row.
        ViewGroup numbers = (ViewGroup) list.getChildAt(0).findViewById(R.id.search_contact_number);
        TextView number = (TextView) numbers.getChildAt(0);
        assertEquals("张三", name.getText().toString());
        assertEquals("13800138000", number.getText().toString());
        assertTrue(name.getGlobalVisibleRect(new Rect()));
        // A line count of 1 asserts that the number does not wrap under the name.
        assertEquals(1, number.getLineCount());
    }

    /** A dial intent with a tel: number puts that number in the dial field. */
    @Test
    public void dialIntentFillsDialField() {
        WelcomeActivity welcome = start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")));

        DialerContactsActivity main = (DialerContactsActivity) welcome.getCurrentActivity();
        // Stripping non-digits compares only the dialled digits, whatever separators the filter
        // text carries.
        assertEquals("10086", main.getFilterText().replaceAll("[^0-9]", ""));
    }

    /** Batch mode (the function page's 群发短信): the tapped contact goes to the bulk SMS screen on send. */
    @Test
    public void batchSmsSendsSelectedContact() throws Exception {
        long zhang = ContactDetailsTest.addContact("张三", "13800138000", null, null);
        WelcomeActivity welcome = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        DialerContactsActivity main = (DialerContactsActivity) welcome.getCurrentActivity();
        ListView list = (ListView) main.findViewById(R.id.contactslist);
        int row = -1;
        for (int i = 0; i < 250 && row < 0; i++) { // the list is built in a background task
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            ListAdapter adapter = list.getAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                // Adapter items are boxed contact ids, so equality is by value. If several rows
                // matched, the last one would win.
                if (Long.valueOf(zhang).equals(adapter.getItem(p))) {
                    row = p;
                }
            }
        }

        // Batch mode is entered before the row is built and clicked, so the click acts in that
        // mode when the send button is pressed.
        main.batchOperation(6);
        list.getAdapter().getView(row, null, list).performClick();
        main.findViewById(R.id.mainactivity_btn_send).performClick();
        // Idling lets work posted by the send click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BulkSmsActivity.class.getName(), next.getComponent().getClassName());
        // The extra must hold exactly the one tapped contact id.
        assertArrayEquals(new long[] {zhang}, next.getLongArrayExtra("bulksms_selcontact_intent"));
    }

    /** 姓名排序 (pull the list down, 按姓名排序) lists by the pinyin of the names; a name saved twice is one row. */
    @Test
    public void nameOrderFollowsPinyin() throws Exception {
        long zhou = ContactDetailsTest.addContact("周森", "13500135000", null, null);
        long zhang = ContactDetailsTest.addContact("张三", "13800138000", null, null);
        // The same name and number are saved a second time; the expected order below lists zhang
        // once, so the duplicate must collapse into one row.
        ContactDetailsTest.addContact("张三", "13800138000", null, null);
        long wang = ContactDetailsTest.addContact("Wang Fang", "13600136000", null, null);
        long li = ContactDetailsTest.addContact("李小明", "13700137000", null, null);
        WelcomeActivity welcome = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        DialerContactsActivity main = (DialerContactsActivity) welcome.getCurrentActivity();
        waitFor(() -> !GroupsTest.shownContacts(main).isEmpty());

        View list = main.findViewById(R.id.contactslist);
        long now = SystemClock.uptimeMillis();
        // A pull-down gesture at x=50: down at y=10, move to y=100 after 100 ms, up at y=200 after
        // 200 ms, all sent straight to the list.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 200, 0));
        // The latest popup window is the one the drag opened; its order_by_name entry switches the
        // sort.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.order_by_name).performClick();
        // Expected order by pinyin: 李 (li), Wang, 张 (zhang), 周 (zhou). The Latin name sorts among
        // them by its own letters.
        waitFor(() -> GroupsTest.shownContacts(main).equals(Arrays.asList(li, wang, zhang, zhou)));
    }

    /**
     * A start asks the name-card server for the newest version. A newer one is posted in 消息中心; tapping it
     * downloads the file, which is not signed with the app's key and is refused. When the server offers the
     * app's own version again, the next start takes the item away.
     */
    @Test
    public void newerVersionIsOfferedAndItsFileRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MsgCenter center = MsgCenter.getInstance(app);
        // Resetting the version in finally keeps the "2.0" offer from leaking into other tests,
        // even if the wait times out.
        Servers.setNewestVersion("2.0");
        try {
            start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            // typeMsgExist returns -1 while no such item exists; the loop waits until the offer
            // has been posted.
            waitFor(() -> center.typeMsgExist(0, 10004) != -1);
        } finally {
            Servers.setNewestVersion(null);
        }
        MsgCenterActivity msgs = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        ListView items = (ListView) msgs.findViewById(R.id.msg_list);
        // Clearing first makes the next started service the one that the item click starts.
        shadowOf(msgs).clearStartedServices();
        // Position 0 assumes the version offer is the first item in the message list.
        items.performItemClick(null, 0, 0);
        Intent update = shadowOf(msgs).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        // External storage is marked mounted before the service runs, so the download can be
        // written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> "下载失败，请稍候再试。".equals(String.valueOf(
                shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
        // A non-empty file shows that the download itself completed, so the failure notice comes
        // from the refusal and not from the transfer.
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                UpdateService.downloadDir + app.getString(R.string.app_name) + ".apk").length() > 0);

        // This second launch runs with the default version again, and the wait below needs the
        // offer item to disappear.
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitFor(() -> center.typeMsgExist(0, 10004) == -1);
    }

    /** 我的状态 -> 我的位置: the next main-screen resume sends the located address as my status; the function page shows it. */
    @Test
    public void locationBecomesMyStatus() throws Exception {
        // Signing in first gives the main screen a session with which to send the status.
        TongxingzhengTest.signIn("13800000123");
        ShakeCardTest.locate(RuntimeEnvironment.getApplication());
        ActivityController<WelcomeActivity> welcome = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        DialerContactsActivity main = (DialerContactsActivity) welcome.get().getCurrentActivity();
        // The idle lets the work posted by onChange run before my_status is looked up and tapped.
        main.onChange(2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView status = (TextView) main.findViewById(R.id.my_status);
        status.performClick();
        // MyStateActivity is built from the intent that the status tap started.
        MyStateActivity state = Robolectric.buildActivity(MyStateActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        state.findViewById(R.id.location_check).performClick();
        state.findViewById(R.id.state_setting_complete).performClick();

        // Pausing and resuming the host runs the main screen's resume path, which sends the
        // located address. The wait ends when the text view shows it.
        welcome.pause().resume();
        waitFor(() -> "北京市东城区东长安街".equals(status.getText().toString()));
    }
}
