/*
 * Drives the app's cloud group, group chat and push paths under Robolectric and checks what
 * reaches the UI, the chat log provider and the message centre. Replies to asynchronous HTTP calls
 * come back through one main-looper Handler, which copies each message into a one-slot array.
 * await polls that slot with waitFor and then clears it, so each request's reply must be awaited
 * before the next request is sent. Each test begins with signIn, and createGroup sends the session
 * id of whoever signed in last as auth_token. inGroupOf34 builds a main screen with an uploaded
 * group and opens it, and the search tests then press dial-pad keys and count rows of the cloud
 * list.
 */
package com.bririvia.bohaojingling.chat;

import static com.bririvia.bohaojingling.TongxingzhengTest.signIn;
import static com.bririvia.bohaojingling.TongxingzhengTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.CloudGroupList;
import com.bririvia.bohaojingling.ContactDetailsTest;
import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.DialerContactsActivity.CloudContact;
import com.bririvia.bohaojingling.DialerContactsActivity.CloudGroup;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.ShakeCardTest;
import com.bririvia.bohaojingling.WelcomeActivity;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.Servers;
import com.bririvia.bohaojingling.stubs.ShadowHostActivityGroup;
import com.bririvia.bohaojingling.telephony.CommonService;
import com.bririvia.bohaojingling.util.CloudGroupUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cloud groups, group chat and pushes against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One-slot mailbox shared by every request in a test: handleMessage overwrites it and await
     * empties it, so a reply that arrives before the previous one is read replaces it.
     */
    private final Message[] reply = new Message[1];
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain copies msg because the Looper recycles the original once
            // handleMessage returns, and that would clear the fields await later reads.
            reply[0] = Message.obtain(msg);
        }
    };

    /**
     * Blocks until the handler has stored a reply, then clears the slot so the next await waits
     * for a fresh reply instead of returning this one again.
     */
    private Message await() throws Exception {
        Message m = waitFor(() -> reply[0]);
        reply[0] = null;
        return m;
    }

    /**
     * Counts group chat log rows that match a selection, closing the cursor each time so polling
     * inside waitFor does not leave cursors open.
     */
    private int chatRows(String where, String... args) {
        Cursor c = app.getContentResolver().query(ContactsSearchDB.CircleChatLog.CONTENT_URI, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Creates a cloud group as the signed-in user, as CreateGroupActivity sends it; returns its id. */
    private String createGroup(String name, String type, String password) throws Exception {
        // Parameters as the create screen posts them; verify_code carries the join password, and
        // inGroupOf34 passes an empty one with type 0.
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
        p.add(new BasicNameValuePair("group_name", name));
        p.add(new BasicNameValuePair("verify_code", password));
        p.add(new BasicNameValuePair("group_type", type));
        // The reply comes back on the shared handler as what 1, and the data field of its JSON
        // body is the new group id as a string, which callers parse with Long.parseLong.
        CreateGroupListMsg add = new CreateGroupListMsg(handler.obtainMessage(1));
        add.mApi = "/api/group/add";
        add.mParams = p;
        AsynHttpClient.getInstance(app).execCcHttp(add);
        return ((JSONObject) await().obj).getString("data");
    }

    /** Taps the group page's link to gid (WebView loads no pages here: the link goes to the page's WebViewClient), then 确定 and the password. */
    private String joinByGroupPage(WebView page, String gid, String password) throws Exception {
        // Robolectric's WebView keeps only the last URL it was asked to load, so the page HTML is
        // read from that URL directly, and the test fails here if the page does not link to gid.
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        Matcher link = Pattern.compile("href=\"(gid://" + gid + ")\"").matcher(html);
        assertTrue(link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1));
        // waitFor retries until the confirm dialog is showing, because the link handling may show
        // it only after a later looper turn.
        waitFor(() -> ShadowDialog.getLatestDialog().<View>findViewById(R.id.btn_confirm)).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.dialog_edit)).setText(password);
        ask.findViewById(R.id.edit_confirm_btn).performClick();
        // The result dialog is recognised as any dialog newer than the password dialog, and its
        // title holds the server's verdict, e.g. 密码错误 or 订阅成功!.
        Dialog done = waitFor(() -> ShadowDialog.getLatestDialog() != ask ? ShadowDialog.getLatestDialog() : null);
        done.findViewById(R.id.confirm_btn).performClick();
        return ((TextView) done.findViewById(R.id.dialog_title)).getText().toString();
    }

    @Test
    public void passwordGroupIsJoinedAndListed() throws Exception {
        // One user creates group type 8 with password 1234, and a second user then joins it,
        // because the group page lists another user's group.
        signIn("13800000201");
        String gid = createGroup("同学群", "8", "1234");

        // 加入群组: the cloud's page of groups lists another user's group
        signIn("13800000202");
        WebView page = Robolectric.buildActivity(CloudGroupList.class).setup().get().findViewById(R.id.skin_list_wv);
        // The wrong password is tried first and the same page is reused for the right one, so a
        // failed attempt must leave the link usable.
        assertEquals("密码错误", joinByGroupPage(page, gid, "0000"));
        assertEquals("订阅成功!", joinByGroupPage(page, gid, "1234"));

        final List<CloudGroup> listed = new ArrayList<CloudGroup>();
        CloudGroupListCenter center = CloudGroupListCenter.getInstance(app);
        // Only onChange collects results, and onNoChange and onError are ignored, so a failing
        // fetch shows up as a waitFor timeout rather than a failed assertion.
        center.setGroupListListener(new CloudGroupListCenter.CloudGroupDataListener() {
            public void onChange(ArrayList<CloudGroup> groups) {
                listed.addAll(groups);
            }
            public void onNoChange() {
            }
            public void onError(int errCode) {
            }
        });
        center.getCloudGroupList(app);
        waitFor(() -> !listed.isEmpty());
        // The listener is removed after the first result so that the singleton center stops
        // calling into this test's list.
        center.removeGroupListListener();
        // Only the first listed group is checked, on the basis that the second user has joined
        // just this one group.
        assertEquals(Long.parseLong(gid), listed.get(0).groupId);
        assertEquals("同学群", listed.get(0).groupName);
    }

    /**
     * Signed in as phone with a group of 34 cloud contacts uploaded from the phone (张三, 李四1..李四30 with
     * 136 numbers, 王五31..王五33); the main screen from the launcher shows that group (page 0 -> the group).
     */
    private DialerContactsActivity inGroupOf34(String phone) throws Exception {
        PhoneProviders.register();
        signIn(phone);
        String gid = createGroup("同事", "0", "");
        // Contact i gets a name and number by index: i=0 gets the 139 number, 1..30 get 136
        // numbers and 31..33 get 150 numbers, each padded to eight digits, so i=7 gets
        // 13600000007.
        long[] ids = new long[34];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ContactDetailsTest.addContact(i == 0 ? "张三" : (i <= 30 ? "李四" : "王五") + i,
                    (i == 0 ? "139" : i <= 30 ? "136" : "150") + String.format("%08d", i), null, null);
        }
        ShadowHostActivityGroup.install();
        PreferenceUtil.getInstance(app).save("first_started", false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, WelcomeActivity.class.getName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Two seconds of main-looper time let the welcome screen hand over to the main screen that
        // getCurrentActivity then returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DialerContactsActivity main = (DialerContactsActivity) welcome.getCurrentActivity();
        CloudGroupUtil upload = new CloudGroupUtil(main);
        // All 34 ids are uploaded into the new group, and the reply comes back as what 3, with
        // arg1 0 taken as success.
        upload.uploadAllContacts(upload.getArrayJson(ids), gid, handler.obtainMessage(3));
        assertEquals(0, await().arg1);

        // Selecting page 0 switches the main screen to the cloud group page, and because the
        // scroll only ends on a drawn frame, the loop below advances the clock and draws ten
        // times.
        main.getDmg().setSelect(0, true);
        // the page scroll ends on a drawn frame: drawn here as a phone's display would (Robolectric draws none)
        View root = main.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(new Canvas(frame));
        }
        ListView groups = main.findViewById(R.id.list_cloud);
        // Only one group exists, so the list must show exactly one loaded item before it is
        // clicked to open that group's contacts.
        waitFor(() -> groups.getAdapter().getCount() == 1 && groups.getAdapter().getItem(0) != null);
        groups.performItemClick(null, 0, 0);
        return main;
    }

    /** Keys of the portrait dial pad: digits, D for delete. */
    private static void type(DialerContactsActivity main, String keys) {
        View pad = main.findViewById(R.id.keypad_vert_container);
        for (char k : keys.toCharArray()) {
            // k - '0' indexes NUM_KEYS, so '7' presses dial_btn_num7; a character other than a
            // digit or D would fall outside the array.
            pad.findViewById(k == 'D' ? R.id.dial_btn_delete : NUM_KEYS[k - '0']).performClick();
        }
    }

    /**
     * Indexed by digit value, so the order must stay 0 through 9.
     */
    private static final int[] NUM_KEYS = {R.id.dial_btn_num0, R.id.dial_btn_num1, R.id.dial_btn_num2,
            R.id.dial_btn_num3, R.id.dial_btn_num4, R.id.dial_btn_num5, R.id.dial_btn_num6, R.id.dial_btn_num7,
            R.id.dial_btn_num8, R.id.dial_btn_num9};

    /** Contact rows of the cloud list (its adapter adds a header and the 点击加载更多 footer). */
    private static int rows(ListView list) {
        // Returns -1 while no adapter is set, which never equals a count being waited for, so
        // callers keep polling; otherwise the header and footer are subtracted, e.g. 27 adapter
        // items give 25 contacts.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
    }

    /** 136 and 点击加载更多 list 30 rows; a new search pages again from its first page; 9426 (zhang) finds 张三. */
    @Test
    public void groupSearchPagesAndFindsPinyin() throws Exception {
        DialerContactsActivity main = inGroupOf34("13800000501");
        ListView list = main.findViewById(R.id.contactslist);
        // Typing 136, then deleting and retyping the 6, each start a new search: the 30 contacts
        // with 136 numbers show 25 on the first page, and clicking the footer at position 26
        // (after the header and 25 rows) loads the other 5.
        for (String keys : new String[] {"136", "D6"}) {
            type(main, keys);
            waitFor(() -> rows(list) == 25);
            list.getAdapter().getView(26, null, list).performClick();
            waitFor(() -> rows(list) == 30);
        }
        // Three deletes clear 136, and 9426 then spells zhang on the pad; the single match is at
        // adapter position 1, after the header.
        type(main, "DDD9426");
        waitFor(() -> rows(list) == 1);
        assertEquals("张三", ((CloudContact) list.getAdapter().getItem(1)).contactName);
    }

    /** Ten keys, each typed while the last search is under way: the interrupted replies leave later searches answered. */
    @Test
    public void fastTypingLeavesLaterSearchesAnswered() throws Exception {
        DialerContactsActivity main = inGroupOf34("13800000601");
        for (char k : "1360000001".toCharArray()) {
            type(main, String.valueOf(k));
            // Each key waits up to five seconds for sCloudSearch to leave its pending-send state,
            // so the next key lands while that search's reply is still outstanding.
            long end = System.currentTimeMillis() + 5000;
            while (DialerContactsActivity.sCloudSearch == DialerContactsActivity.CLOUD_SEARCH_PENDING_SEND) {
                assertTrue("search not sent", System.currentTimeMillis() < end);
                Thread.yield();
            }
        }
        ListView list = main.findViewById(R.id.contactslist);
        // 13600000010 ... 13600000019
        waitFor(() -> rows(list) == 10);
    }

    @Test
    public void chatMessageIsSentAndPushedMessageStored() throws Exception {
        signIn("13800000301");
        // Group 4301 is given directly in the intent, and createAddGroupMessage adds the second
        // user to it before anything is sent.
        Intent i = new Intent(app, ChatActivity.class).putExtra(ChatActivity.GROUP_ID, 4301L)
                .putExtra(ChatActivity.GROUP_NAME, "家人");
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        a.createAddGroupMessage(4301L, new ArrayList<String>(Arrays.asList("13800000302")));
        ((EditText) a.findViewById(R.id.chat_content)).setText("晚上好");
        a.findViewById(R.id.send_chat).performClick();

        // The sent text must be logged exactly once, as box_type 0 with msg_status 0.
        waitFor(() -> chatRows("group_id=4301 AND box_type=0 AND msg_status=0 AND content=?", "晚上好") == 1);
        // the push goes to every open push connection; resent until the chat screen's one has it
        waitFor(() -> {
            // The push is resent only while no box_type 1 row exists, with a pause so each attempt
            // has time to arrive before the check.
            if (chatRows("group_id=4301 AND box_type=1") == 0) {
                Servers.pushJson("{\"method\":\"Sys.Group/Message\",\"body\":{\"GroupId\":\"4301\","
                        + "\"UserName\":\"13800000302\",\"Content\":\"收到\"}}");
                Thread.sleep(200);
            }
            return chatRows("group_id=4301 AND box_type=1 AND content=?", "收到") > 0;
        });
    }

    /** Members picked on the main screen are added to the chat and listed again, once each, on later visits. */
    @Test
    public void addedMembersAreListedOnTheNextVisit() throws Exception {
        // The second signIn leaves 13800000401 as the session user, after 13800000402 has also
        // signed in once.
        signIn("13800000402");
        signIn("13800000401");
        PinyinSearch.ContactInPersist picked = new PinyinSearch.ContactInPersist();
        picked.phoneNumber = new ArrayList<String>(Arrays.asList("13800000402"));
        // The picked contact is stored under id 7, and GROUP_SELECT names that same id, so the
        // chat screen adds its number to the group.
        PreferenceUtil.getInstance(app).savePerson(7L, picked);
        Intent i = new Intent(app, ChatActivity.class).putExtra(ChatActivity.GROUP_ID, 4401L);
        ActivityController<ChatActivity> add = Robolectric.buildActivity(ChatActivity.class,
                new Intent(i).putExtra(ChatActivity.GROUP_SELECT, new long[] {7L})).setup();
        // The add runs behind a dialog, and its dismissal is taken as the add having finished.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        add.pause().stop().destroy();

        ActivityController<ChatActivity> fetch = Robolectric.buildActivity(ChatActivity.class, i).setup();
        ListView members = fetch.get().findViewById(R.id.shurenquan_chat_friends_list);
        // A visit without GROUP_SELECT must list two entries once the members have been fetched.
        waitFor(() -> members.getAdapter().getCount() == 2);
        fetch.pause().stop().destroy();

        // a second visit online: the stored members show at once, then the GetMembers reply replaces them
        ActivityController<ChatActivity> refetch = Robolectric.buildActivity(ChatActivity.class, i).create();
        // The observer fires on the adapter's first data change after create, and that change is
        // taken as the GetMembers reply replacing the stored list.
        boolean[] replied = new boolean[1];
        ((ListView) refetch.get().findViewById(R.id.shurenquan_chat_friends_list)).getAdapter()
                .registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        replied[0] = true;
                    }
                });
        waitFor(() -> replied[0]);
        refetch.destroy();

        // off the network the list is the provider's alone, with no GetMembers reply racing it
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, i).create().get();
        assertEquals(2, ((ListView) again.findViewById(R.id.shurenquan_chat_friends_list)).getAdapter().getCount());
        assertEquals("Network error...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushBecomesMessageCentreItem() throws Exception {
        Servers.start();
        PhoneProviders.register();
        ShakeCardTest.locate(app);

        // located -> /api/pn/register -> push connection
        Robolectric.buildService(CommonService.class).create();

        // Time of the last push; it starts at 0 so the first poll pushes at once.
        final long[] pushed = new long[1];
        MsgCenter.MsgDataItem item = waitFor(() -> {
            for (MsgCenter.MsgDataItem m : MsgCenter.getInstance(app).getDataList()) {
                // 41003 is the code pushed below, and only an item with that code ends the wait.
                if (m.execCode == 41003) {
                    return m;
                }
            }
            // a push waits on the server until a connection acks it; sent again now and then
            if (System.currentTimeMillis() - pushed[0] > 3000) {
                Servers.push(1, "41003", "固话号码余额不足");
                pushed[0] = System.currentTimeMillis();
            }
            return null;
        });
        // A newly pushed item must start unread.
        assertEquals(0, item.isReaded);
        assertTrue(item.displayText.contains("余额不足"));
    }
}
