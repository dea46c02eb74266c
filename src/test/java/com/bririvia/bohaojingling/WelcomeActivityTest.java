package com.bririvia.bohaojingling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.time.Duration;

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
        intent.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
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
        for (int i = 0; i < 250 && name == null; i++) { // the list is built in a background task
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            name = list.getChildCount() > 1 ? (TextView) list.getChildAt(0).findViewById(R.id.search_contact_name) : null;
        }

        ViewGroup numbers = (ViewGroup) list.getChildAt(0).findViewById(R.id.search_contact_number);
        TextView number = (TextView) numbers.getChildAt(0);
        assertEquals("张三", name.getText().toString());
        assertEquals("13800138000", number.getText().toString());
        assertTrue(name.getGlobalVisibleRect(new Rect()));
        assertEquals(1, number.getLineCount());
    }

    /** A dial intent with a tel: number puts that number in the dial field. */
    @Test
    public void dialIntentFillsDialField() {
        WelcomeActivity welcome = start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")));

        DialerContactsActivity main = (DialerContactsActivity) welcome.getCurrentActivity();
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
                if (Long.valueOf(zhang).equals(adapter.getItem(p))) {
                    row = p;
                }
            }
        }

        main.batchOperation(6);
        list.getAdapter().getView(row, null, list).performClick();
        main.findViewById(R.id.mainactivity_btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BulkSmsActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new long[] {zhang}, next.getLongArrayExtra("bulksms_selcontact_intent"));
    }
}
