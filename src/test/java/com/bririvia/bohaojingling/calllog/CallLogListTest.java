package com.bririvia.bohaojingling.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.WelcomeActivity;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.Servers;
import com.bririvia.bohaojingling.stubs.ShadowHostActivityGroup;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The call-log page of the main screen on the phone's call log. */
@RunWith(RobolectricTestRunner.class)
public class CallLogListTest {

    private static void call(String number, String name, int type, long agoMillis) {
        ContentValues v = new ContentValues();
        v.put(Calls.NUMBER, number);
        v.put(Calls.CACHED_NAME, name);
        v.put(Calls.TYPE, type);
        v.put(Calls.DURATION, type == Calls.MISSED_TYPE ? 0 : 65);
        v.put(Calls.DATE, System.currentTimeMillis() - agoMillis);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, v);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Calls are grouped by number, newest first, each row with its name and call count. */
    @Test
    public void groupsCallsByNumber() throws Exception {
        PhoneProviders.register();
        call("13800000001", "张三", Calls.INCOMING_TYPE, 3000);
        call("13900000002", "李四", Calls.OUTGOING_TYPE, 2000);
        call("13800000001", "张三", Calls.MISSED_TYPE, 1000);
        Servers.start();
        ShadowHostActivityGroup.install();
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).save("first_started", false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DialerContactsActivity main = (DialerContactsActivity) welcome.getCurrentActivity();

        main.findViewById(R.id.tab_call_log).performClick();
        ListView list = (ListView) main.findViewById(R.id.contactslist);
        // the query runs on the AsyncQueryHandler's worker, the grouping in an AsyncTask
        for (int i = 0; i < 250 && !(list.getAdapter() instanceof CallLogAdapter && list.getAdapter().getCount() == 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount()); // the "all calls" header and two numbers
        View first = adapter.getView(1, null, list);
        assertEquals("张三", text(first, R.id.calllog_name));
        assertEquals(main.getString(R.string.call_count, 2), text(first, R.id.call_count));
        View second = adapter.getView(2, null, list);
        assertEquals("李四", text(second, R.id.calllog_name));
        assertEquals(main.getString(R.string.call_count, 1), text(second, R.id.call_count));
    }
}
