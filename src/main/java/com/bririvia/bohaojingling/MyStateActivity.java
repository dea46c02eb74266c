package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bririvia.bohaojingling.adapter.MyStateListAdapter;
import com.bririvia.bohaojingling.adapter.StateDBOperation;
import com.bririvia.bohaojingling.chat.AbsMsgStructure;
import com.bririvia.bohaojingling.chat.AsynHttpClient;
import com.bririvia.bohaojingling.chat.Client;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.RenrenAuthListener;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的状态: the status sources the main screen reads (pref my_status_check: 5 my location, 2 the
 * latest Sina Weibo post, 1 the Renren status, 4 the latest Tencent Weibo post; a sign-in source is
 * chosen once its sign-in succeeds), the status list (3; state_table, one checked row; a tap makes
 * it my status and sends it to the server) and below it the quiet time (免打扰) that OneShotAlarm
 * carries out: from the start time on incoming calls are answered by SMS, except the VIP groups;
 * at the stop time (time_expired) it ends.
 */
public class MyStateActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "MyStateActivity";
    static final String ACTION_START = "com.bririvia.bohaojingling.IncomingCall2SmsSettingActivity.action_start";
    static final String ACTION_STOP = "com.bririvia.bohaojingling.IncomingCall2SmsSettingActivity.action_stop";
    /** The source rows and the my_status_check each chooses. */
    private static final int[] SOURCE_ROWS = {R.id.location_check, R.id.weibo_check, R.id.tx_weibo_check,
            R.id.renren_check};
    private static final int[] SOURCE_CHECKS = {5, 2, 4, 1};

    private PreferenceUtil mPreferenceUtil;
    private StateDBOperation mStateDB;
    private ArrayList<MyStateListAdapter.StateDataHolder> mList = new ArrayList<MyStateListAdapter.StateDataHolder>();
    private MyStateListAdapter mAdapter;
    private CheckBox mDisturb;
    private TextView mTimeStart, mTimeStop;

    /** The SetStatus reply: arg1 0 is success. */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1002) {
                Toast.makeText(MyStateActivity.this, msg.arg1 == 0 ? R.string.set_success
                        : R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_state);
        mPreferenceUtil = PreferenceUtil.getInstance(this);
        mStateDB = new StateDBOperation(this);
        // The same four default states CommonService writes when the user is activated.
        if (mPreferenceUtil.getBoolean("need_write_status", true)) {
            mStateDB.insertData(getString(R.string.string_state_text1));
            mStateDB.insertData(getString(R.string.string_state_text2));
            mStateDB.insertData(getString(R.string.string_state_text3));
            mStateDB.insertData(getString(R.string.string_state_text4));
            mPreferenceUtil.save("need_write_status", false);
        }
        ListView list = (ListView) findViewById(R.id.state_list);
        View footer = getLayoutInflater().inflate(R.layout.my_state_footer, list, false);
        list.addFooterView(footer, null, false);
        mAdapter = new MyStateListAdapter(this, true, mList);
        mAdapter.setCheckedItem(mPreferenceUtil.getInt("my_status_check", -1) == 3
                ? mPreferenceUtil.getInt("my_status_id", -1) : -1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        refreshList();

        findViewById(R.id.state_setting_complete).setOnClickListener(this);
        findViewById(R.id.state_add).setOnClickListener(this);
        for (int row : SOURCE_ROWS) {
            findViewById(row).setOnClickListener(this);
        }
        showSource();
        mDisturb = (CheckBox) footer.findViewById(R.id.state_disturb);
        mDisturb.setOnClickListener(this);
        mTimeStart = (TextView) footer.findViewById(R.id.time_start);
        mTimeStart.setOnClickListener(this);
        mTimeStop = (TextView) footer.findViewById(R.id.time_stop);
        mTimeStop.setOnClickListener(this);
        footer.findViewById(R.id.vip_group).setOnClickListener(this);
        prefCheckBox(footer, R.id.use_status_sms, "use_status_sms");
        prefCheckBox(footer, R.id.emergency_mode, "emergency_mode_toggle");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // OneShotAlarm deletes the times when the quiet time ends, also while this screen is away.
        mDisturb.setChecked(mPreferenceUtil.getLong("time_expired", -1L) != -1L);
        mTimeStart.setText(timeText(mPreferenceUtil, "time_start"));
        mTimeStop.setText(timeText(mPreferenceUtil, "time_stop"));
    }

    private void prefCheckBox(View footer, int id, final String key) {
        CheckBox box = (CheckBox) footer.findViewById(id);
        box.setChecked(mPreferenceUtil.getBoolean(key, false));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPreferenceUtil.save(key, isChecked);
            }
        });
    }

    private void refreshList() {
        mList.clear();
        mList.addAll(mStateDB.queryData());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.state_setting_complete:
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        case R.id.state_add: {
            AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
            dialogUtil.titleEditBtnStyle(getString(R.string.string_add), null, null, null,
                    getString(R.string.tel_state_add_input), getString(R.string.ok), getString(R.string.cancel));
            dialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {
                public void onConfirmClick(Dialog dialog, EditText editText) {
                    dialog.dismiss();
                    mStateDB.insertData(editText.getText().toString());
                    refreshList();
                }

                public void onCancelClick(Dialog dialog, EditText editText) {
                    dialog.dismiss();
                }
            });
            break;
        }
        case R.id.vip_group:
            startActivity(new Intent(this, VipGroup.class));
            break;
        case R.id.location_check:
            chooseSource(5);
            break;
        case R.id.weibo_check:
            Weibo.getInstance().authorize(this, new SignIn(2, v));
            break;
        case R.id.renren_check:
            new Renren("YOUR_RENREN_API_KEY", "YOUR_RENREN_SECRET_KEY", "YOUR_RENREN_APP_ID", this)
                    .authorize(this, new SignIn(1, v));
            break;
        case R.id.tx_weibo_check:
            // The Tencent Weibo SDK (TXweibo/) is not in this build: there is no sign-in to go to.
            refused(v);
            break;
        case R.id.time_start:
        case R.id.time_stop: {
            final String key = v.getId() == R.id.time_start ? "time_start" : "time_stop";
            new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mPreferenceUtil.save(key + "_hour", hourOfDay);
                    mPreferenceUtil.save(key + "_minute", minute);
                    (key.equals("time_start") ? mTimeStart : mTimeStop).setText(timeText(mPreferenceUtil, key));
                    if (mDisturb.isChecked()) {
                        startQuietTime();
                    }
                }
            }, time(mPreferenceUtil, key + "_hour"), time(mPreferenceUtil, key + "_minute"), true).show();
            break;
        }
        case R.id.state_disturb:
            if (mDisturb.isChecked()) {
                startQuietTime();
            } else {
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(alarm(this, ACTION_START));
                am.cancel(alarm(this, ACTION_STOP));
                sendBroadcast(new Intent(ACTION_STOP).setClass(this, OneShotAlarm.class));
            }
            break;
        }
    }

    /** The main screen takes my status from this source from now on; the list's row is unchecked. */
    private void chooseSource(int check) {
        mPreferenceUtil.save("my_status_check", check);
        mAdapter.setCheckedItem(-1);
        mAdapter.notifyDataSetChanged();
        showSource();
    }

    /** Checks the row of the chosen source only (a tap has toggled the tapped one). */
    private void showSource() {
        int check = mPreferenceUtil.getInt("my_status_check", -1);
        for (int i = 0; i < SOURCE_ROWS.length; i++) {
            ((CheckBox) findViewById(SOURCE_ROWS[i])).setChecked(SOURCE_CHECKS[i] == check);
        }
    }

    /** The row's service could not be signed in to: the user is told, and my status stays. */
    private void refused(View row) {
        Toast.makeText(this, getString(R.string.tel_state_sign_in_refused, ((CheckBox) row).getText()),
                Toast.LENGTH_SHORT).show();
        showSource();
    }

    /** A sign-in's answer: signed in, the row's service becomes the source; refused, my status stays. */
    private class SignIn implements WeiboDialogListener, RenrenAuthListener {
        private final int mmCheck;
        private final View mmRow;

        SignIn(int check, View row) {
            mmCheck = check;
            mmRow = row;
        }

        public void onComplete(Bundle values) {
            chooseSource(mmCheck);
        }

        public void onError(String error) {
            refused(mmRow);
        }
    }

    /** The quiet time ends at the next stop time to come; its alarms are armed. */
    private void startQuietTime() {
        Calendar stop = Calendar.getInstance();
        stop.set(Calendar.HOUR_OF_DAY, time(mPreferenceUtil, "time_stop_hour"));
        stop.set(Calendar.MINUTE, time(mPreferenceUtil, "time_stop_minute"));
        stop.set(Calendar.SECOND, 0);
        stop.set(Calendar.MILLISECOND, 0);
        if (stop.getTimeInMillis() <= System.currentTimeMillis()) {
            stop.add(Calendar.DAY_OF_MONTH, 1);
        }
        mPreferenceUtil.save("time_expired", stop.getTimeInMillis());
        ensureAlarmAfterBoot(mPreferenceUtil, this);
    }

    /** Hours and minutes of the quiet time; by default 22:00 to 07:00. */
    private static int time(PreferenceUtil pref, String key) {
        return pref.getInt(key, "time_start_hour".equals(key) ? 22 : "time_stop_hour".equals(key) ? 7 : 0);
    }

    private static String timeText(PreferenceUtil pref, String key) {
        return String.format("%02d:%02d", time(pref, key + "_hour"), time(pref, key + "_minute"));
    }

    private static PendingIntent alarm(Context c, String action) {
        return PendingIntent.getBroadcast(c, 0, new Intent(action).setClass(c, OneShotAlarm.class), 0);
    }

    /**
     * Arms (again, e.g. after a reboot dropped them) the alarms of a stored quiet time:
     * OneShotAlarm turns call-to-SMS on at its start, which lies the period start..stop before
     * time_expired, and off at time_expired. Alarms already due fire at once.
     */
    public static void ensureAlarmAfterBoot(PreferenceUtil pref, Context c) {
        long expired = pref.getLong("time_expired", -1L);
        if (expired == -1L) {
            return;
        }
        // Minutes from start to stop, 1..1440 (a stop at the start time is a whole day).
        int minutes = (time(pref, "time_stop_hour") * 60 + time(pref, "time_stop_minute")
                - time(pref, "time_start_hour") * 60 - time(pref, "time_start_minute") + 1439) % 1440 + 1;
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, expired - minutes * 60000L, alarm(c, ACTION_START));
        am.set(AlarmManager.RTC_WAKEUP, expired, alarm(c, ACTION_STOP));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyStateListAdapter.StateDataHolder holder = mList.get(position);
        mAdapter.setCheckedItem(holder.stateId);
        mAdapter.notifyDataSetChanged();
        mPreferenceUtil.save("my_status_check", 3);
        mPreferenceUtil.save("my_status_id", holder.stateId);
        mPreferenceUtil.save("my_status", holder.stateText);
        showSource();

        JSONObject msg = new JSONObject();
        JSONObject msgBody = new JSONObject();
        try {
            msgBody.put("Status", "0" + holder.stateText);
            msgBody.put("StatusUrl", "");
            msg.put("sid", Client.getInstance(this).mSid);
            msg.put("method", "Sys.User/SetStatus");
            msg.put("body", msgBody);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: ", e);
        }
        SetStatusMsg setStatusMsg = new SetStatusMsg(this, mHandler.obtainMessage(1002));
        setStatusMsg.mContent = msg;
        AsynHttpClient.getInstance(this).executeHttpPut(setStatusMsg);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final MyStateListAdapter.StateDataHolder holder = mList.get(position);
        AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
        dialogUtil.titleMsgBtnStyle(getString(R.string.string_state_delete), holder.stateText,
                getString(R.string.ok), getString(R.string.cancel));
        dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener() {
            public void onConfirmClick(Dialog dialog) {
                dialog.dismiss();
                mStateDB.deleteData(holder.stateId);
                refreshList();
            }

            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        return true;
    }

    /**
     * Fetches the latest Sina Weibo post through the Weibo SDK on its own thread; the reply is
     * message 1003 with a WeiBoVo. Nothing is fetched while not signed in to Weibo.
     */
    public static void getLatestWeibo(final Handler handler, Context context) {
        final Weibo weibo = Weibo.getInstance();
        final String token = weibo.getAccessToken(context);
        if (token == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("access_token", token);
                params.putString("count", "1");
                try {
                    JSONObject reply = new JSONObject(weibo.request(
                            "https://api.weibo.com/2/statuses/user_timeline.json", params));
                    WeiBoVo vo = new WeiBoVo();
                    vo.text = reply.getJSONArray("statuses").getJSONObject(0).getString("text");
                    handler.obtainMessage(1003, vo).sendToTarget();
                } catch (JSONException e) {
                    Log.e(TAG, "getLatestWeibo: " + e);
                }
            }
        }).start();
    }

    /**
     * The same for Tencent Weibo (reply: message 1101 with the post's text), with the token its
     * sign-in keeps in pref. Nothing is fetched without one; the Tencent Weibo SDK (TXweibo/) is
     * not in this build, so no sign-in keeps one and there is no SDK to fetch with.
     */
    public static void getTXWeibo(Handler handler, Context context, PreferenceUtil pref) {
        if (pref.getString("tx_access_token", null) == null) {
            return;
        }
        Log.w(TAG, "getTXWeibo: no Tencent Weibo SDK in this build");
    }

    public static class WeiBoVo {
        public String text;
    }

    /** Sys.User/SetStatus: the callback gets arg1 0 on success, else the error code. */
    public static class SetStatusMsg extends AbsMsgStructure {
        private Message mmCallback;

        public SetStatusMsg(Context c, Message callback) {
            mmCallback = callback;
        }

        @Override
        public void onReceive(JSONObject respObj) {
            if (mmCallback != null) {
                mmCallback.arg1 = 0;
                mmCallback.sendToTarget();
            }
        }

        @Override
        public void onError(int errorCode, Object errorResp) {
            if (mmCallback != null) {
                mmCallback.arg1 = errorCode;
                mmCallback.sendToTarget();
            }
        }
    }
}
