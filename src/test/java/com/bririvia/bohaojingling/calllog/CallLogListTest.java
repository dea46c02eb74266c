/*
 * Tests the main screen's call-log tab and the contact details screen against rows inserted into
 * the call-log provider. call inserts one call of a given age, and mainScreen launches
 * WelcomeActivity past the first run and returns the embedded DialerContactsActivity. waitForList
 * polls the looper, because the query and the grouping finish off the main thread. Each test
 * registers the providers itself before inserting rows, since mainScreen does not.
 */
package com.bririvia.bohaojingling.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bririvia.bohaojingling.ContactDetailsTest;
import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.DisplayContactActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.WelcomeActivity;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.Servers;
import com.bririvia.bohaojingling.stubs.ShadowHostActivityGroup;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The call-log page of the main screen on the phone's call log. */
@RunWith(RobolectricTestRunner.class)
public class CallLogListTest {

    private static void call(String number, String name, int type, long agoMillis) {
        ContentValues v = new ContentValues();
        v.put(Calls.NUMBER, number);
        v.put(Calls.CACHED_NAME, name);
        v.put(Calls.TYPE, type);
        // Missed calls get a duration of 0 and every other type gets 65 seconds.
        v.put(Calls.DURATION, type == Calls.MISSED_TYPE ? 0 : 65);
        // The date is now minus the age, so a smaller agoMillis means a newer call; the
        // newest-first checks rely on this.
        v.put(Calls.DATE, System.currentTimeMillis() - agoMillis);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, v);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static DialerContactsActivity mainScreen() {
        Servers.start();
        ShadowHostActivityGroup.install();
        // With first_started false the launch skips the intro pages and lands on the main screen.
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).save("first_started", false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Two virtual seconds are given to the splash, as in WelcomeActivityTest, before the
        // embedded screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (DialerContactsActivity) welcome.getCurrentActivity();
    }

    /** Runs the main looper until the list shows an adapter of the given type with count rows. */
    private static ListAdapter waitForList(ListView list, Class<?> type, int count) throws InterruptedException {
        // the query runs on the AsyncQueryHandler's worker, the grouping in an AsyncTask
        for (int i = 0; i < 250 && !(type.isInstance(list.getAdapter()) && list.getAdapter().getCount() == count); i++) {
            // The loop needs both the adapter type and the row count, since an adapter of another
            // type, or a partial count, may show first. It stops after 250 rounds of idle plus a
            // 20 ms sleep.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Asserting after the loop turns a timeout into a count mismatch rather than a silent
        // pass.
        assertEquals(count, list.getAdapter().getCount());
        return list.getAdapter();
    }

    /** The shown tab of the contact details (their info tab). */
    private static View tab(DisplayContactActivity screen) {
        // getCurrentView returns the content of whichever tab is selected, here the info tab.
        return ((TabHost) screen.findViewById(R.id.display_tabhost)).getCurrentView();
    }

    /** Calls are grouped by number, newest first, each row with its name and call count. */
    @Test
    public void groupsCallsByNumber() throws Exception {
        PhoneProviders.register();
        // 张三 calls twice (3 s and 1 s ago) and 李四 once (2 s ago). The newest call is 张三's, so his
        // group comes first with a count of 2, then 李四 with 1.
        call("13800000001", "张三", Calls.INCOMING_TYPE, 3000);
        call("13900000002", "李四", Calls.OUTGOING_TYPE, 2000);
        call("13800000001", "张三", Calls.MISSED_TYPE, 1000);
        DialerContactsActivity main = mainScreen();

        main.findViewById(R.id.tab_call_log).performClick();
        ListView list = (ListView) main.findViewById(R.id.contactslist);
        ListAdapter adapter = waitForList(list, CallLogAdapter.class, 3); // the "all calls" header and two numbers
        // Position 0 is the header row, so the number groups start at 1.
        View first = adapter.getView(1, null, list);
        assertEquals("张三", text(first, R.id.calllog_name));
        assertEquals(main.getString(R.string.call_count, 2), text(first, R.id.call_count));
        View second = adapter.getView(2, null, list);
        assertEquals("李四", text(second, R.id.calllog_name));
        assertEquals(main.getString(R.string.call_count, 1), text(second, R.id.call_count));
    }

    /** A stranger's number, saved to an existing contact: the row's arrow, 保存到已有联系人, a tap on the contact. */
    @Test
    public void savesNumberToExistingContact() throws Exception {
        PhoneProviders.register();
        long zhang = ContactDetailsTest.addContact("张三", "13800138000", null, null);
        // A null cached name makes this caller a stranger with no contact entry.
        call("13611112222", null, Calls.INCOMING_TYPE, 1000);
        DialerContactsActivity main = mainScreen();
        main.findViewById(R.id.tab_call_log).performClick();
        ListView list = (ListView) main.findViewById(R.id.contactslist);
        // Two rows are the header plus the stranger's number; the arrow is tapped on row 1.
        waitForList(list, CallLogAdapter.class, 2).getView(1, null, list).findViewById(R.id.calllog_next_action).performClick();

        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DisplayContactActivity screen = Robolectric.buildActivity(DisplayContactActivity.class, details).setup().get();
        tab(screen).findViewById(R.id.control_save2_old_contact).performClick();
        // The details screen's result is fed back to the main screen as the answer to the same
        // intent, the path a real return would take.
        shadowOf(main).receiveResult(details, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(main.getString(R.string.select_contact_to_add),
                ((TextView) main.findViewById(R.id.main_title_text)).getText().toString());
        // After the result the list shows contacts to pick from. The loop below clicks every row
        // whose id equals zhang.
        ListAdapter contacts = waitForList(list, ContactEntryAdapter.class, 2);
        for (int i = 0; i < contacts.getCount(); i++) {
            if (Long.valueOf(zhang).equals(contacts.getItem(i))) {
                contacts.getView(i, null, list).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        // The stranger's number must now be among zhang's numbers, and the saved toast must be the
        // latest.
        assertTrue(ContactsDBReader.getContactNumbers(main.getContentResolver(), String.valueOf(zhang)).contains("13611112222"));
        assertEquals(main.getString(R.string.contactSavedToast), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.getCheckBoxStatus()); // no selection mode, no title over the list
        assertEquals(View.GONE, main.findViewById(R.id.main_title_text).getVisibility());
        Intent show = new Intent(DisplayContactActivity.ACTION_CONTACT).putExtra("ContactID", zhang);
        DisplayContactActivity card = Robolectric.buildActivity(DisplayContactActivity.class, show).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup numbers = (ViewGroup) tab(card).findViewById(R.id.views);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < numbers.getChildCount(); i += 2) { // number rows, separator lines between them
            shown.append(text(numbers.getChildAt(i), R.id.phone_num)).append(';');
        }
        // The existing number is listed first and the added one after it.
        assertEquals("13800138000;13611112222;", shown.toString());
    }

    /** A contact's call history tab lists the calls from their number, saved with spaces as the contacts app writes it. */
    @Test
    public void contactCallHistoryListsCallsFromTheirNumber() throws Exception {
        PhoneProviders.register();
        ShadowHostActivityGroup.install();
        // The contact's number is stored with spaces, while the call log holds it without them.
        // The test expects the history to match them anyway.
        long zhang = ContactDetailsTest.addContact("张三", "138 0013 8000", null, null);
        call("13800138000", "张三", Calls.INCOMING_TYPE, 1000);
        call("13611112222", null, Calls.OUTGOING_TYPE, 2000);
        Intent show = new Intent(DisplayContactActivity.ACTION_CONTACT).putExtra("ContactID", zhang);
        DisplayContactActivity card = Robolectric.buildActivity(DisplayContactActivity.class, show).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabHost tabs = (TabHost) card.findViewById(R.id.display_tabhost);
        // Tab index 1 is the call-history tab.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView history = (ListView) tabs.getCurrentView().findViewById(R.id.calllog_detail_list);
        // Only the call from 张三's number is listed; the outgoing call to the stranger is left out.
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("13800138000", text(history.getAdapter().getView(0, null, history), R.id.phone_number_label));
    }
}
