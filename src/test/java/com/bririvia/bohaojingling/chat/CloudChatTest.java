package com.bririvia.bohaojingling.chat;

import static com.bririvia.bohaojingling.TongxingzhengTest.signIn;
import static com.bririvia.bohaojingling.TongxingzhengTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.bririvia.bohaojingling.CloudGroupList;
import com.bririvia.bohaojingling.DialerContactsActivity.CloudGroup;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.ShakeCardTest;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.Servers;
import com.bririvia.bohaojingling.telephony.CommonService;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/** Cloud groups, group chat and pushes against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Message[] reply = new Message[1];
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reply[0] = Message.obtain(msg);
        }
    };

    private Message await() throws Exception {
        Message m = waitFor(() -> reply[0]);
        reply[0] = null;
        return m;
    }

    private int chatRows(String where, String... args) {
        Cursor c = app.getContentResolver().query(ContactsSearchDB.CircleChatLog.CONTENT_URI, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void passwordGroupIsJoinedAndListed() throws Exception {
        signIn("13800000201");
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
        p.add(new BasicNameValuePair("group_name", "同学群"));
        p.add(new BasicNameValuePair("verify_code", "1234"));
        p.add(new BasicNameValuePair("group_type", "8"));
        CreateGroupListMsg add = new CreateGroupListMsg(handler.obtainMessage(1));
        add.mApi = "/api/group/add";
        add.mParams = p;
        AsynHttpClient.getInstance(app).execCcHttp(add);
        String gid = ((JSONObject) await().obj).getString("data");

        signIn("13800000202");
        CloudGroupList.joinGroup(app, handler.obtainMessage(2), gid, "0000");
        assertEquals(-1, await().arg1);
        CloudGroupList.joinGroup(app, handler.obtainMessage(2), gid, "1234");
        assertEquals(0, await().arg1);

        final List<CloudGroup> listed = new ArrayList<CloudGroup>();
        CloudGroupListCenter center = CloudGroupListCenter.getInstance(app);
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
        center.removeGroupListListener();
        assertEquals(Long.parseLong(gid), listed.get(0).groupId);
        assertEquals("同学群", listed.get(0).groupName);
    }

    @Test
    public void chatMessageIsSentAndPushedMessageStored() throws Exception {
        signIn("13800000301");
        Intent i = new Intent(app, ChatActivity.class).putExtra(ChatActivity.GROUP_ID, 4301L)
                .putExtra(ChatActivity.GROUP_NAME, "家人");
        ChatActivity a = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        a.createAddGroupMessage(4301L, new ArrayList<String>(Arrays.asList("13800000302")));
        ((EditText) a.findViewById(R.id.chat_content)).setText("晚上好");
        a.findViewById(R.id.send_chat).performClick();

        waitFor(() -> chatRows("group_id=4301 AND box_type=0 AND msg_status=0 AND content=?", "晚上好") == 1);
        // the push goes to every open push connection; resent until the chat screen's one has it
        waitFor(() -> {
            if (chatRows("group_id=4301 AND box_type=1") == 0) {
                Servers.pushJson("{\"method\":\"Sys.Group/Message\",\"body\":{\"GroupId\":\"4301\","
                        + "\"UserName\":\"13800000302\",\"Content\":\"收到\"}}");
                Thread.sleep(200);
            }
            return chatRows("group_id=4301 AND box_type=1 AND content=?", "收到") > 0;
        });
    }

    /** Members picked on the main screen are added to the chat and listed again on the next visit. */
    @Test
    public void addedMembersAreListedOnTheNextVisit() throws Exception {
        signIn("13800000402");
        signIn("13800000401");
        PinyinSearch.ContactInPersist picked = new PinyinSearch.ContactInPersist();
        picked.phoneNumber = new ArrayList<String>(Arrays.asList("13800000402"));
        PreferenceUtil.getInstance(app).savePerson(7L, picked);
        Intent i = new Intent(app, ChatActivity.class).putExtra(ChatActivity.GROUP_ID, 4401L);
        ActivityController<ChatActivity> add = Robolectric.buildActivity(ChatActivity.class,
                new Intent(i).putExtra(ChatActivity.GROUP_SELECT, new long[] {7L})).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        add.pause().stop().destroy();

        ActivityController<ChatActivity> fetch = Robolectric.buildActivity(ChatActivity.class, i).setup();
        ListView members = fetch.get().findViewById(R.id.shurenquan_chat_friends_list);
        waitFor(() -> members.getAdapter().getCount() == 2);
        fetch.pause().stop().destroy();

        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, i).create().get();
        assertEquals(2, ((ListView) again.findViewById(R.id.shurenquan_chat_friends_list)).getAdapter().getCount());
    }

    @Test
    public void pushBecomesMessageCentreItem() throws Exception {
        Servers.start();
        PhoneProviders.register();
        ShakeCardTest.locate(app);

        // located -> /api/pn/register -> push connection
        Robolectric.buildService(CommonService.class).create();

        final long[] pushed = new long[1];
        MsgCenter.MsgDataItem item = waitFor(() -> {
            for (MsgCenter.MsgDataItem m : MsgCenter.getInstance(app).getDataList()) {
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
        assertEquals(0, item.isReaded);
        assertTrue(item.displayText.contains("余额不足"));
    }
}
