/*
 * Screen for picking a blocking mode and for managing the black and white lists stored as rows of
 * the ContactsSearchDB communication-rule table. Each of the four tab buttons saves its mode under
 * the "blockmode" preference and calls updateListView. For modes 2 and 3 that method refills
 * mPeopleInList from the table by pattern bits and gives it to the black or white list adapter;
 * other modes hide the list and the add button. The add button opens a dialog whose choices end
 * the screen with a result code, start a group picker, or take a manually typed name and number to
 * insert as a rule. Picker results refresh the counts and the matching list.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bririvia.bohaojingling.adapter.BlackListAdapter;
import com.bririvia.bohaojingling.adapter.WhiteListAdapter;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.TabButtonBlackList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BlackListActivity extends Activity implements View.OnClickListener {
    public static final String SHOW_BLACK_LIST = "show_black_list";//标志键

    /**
     * Extra key telling the group picker which list it picks for; its value, PICK_GROUP_BLACK or
     * PICK_GROUP_WHITE, is also used as the request code.
     */
    public static final String BLACK_LIST_PICK_GROUP = "black_list_pick_group";//标志键
    public static final int PICK_GROUP_BLACK = 1000;
    public static final int PICK_GROUP_WHITE = 1001;
    /**
     * Rows shown by whichever adapter is active; refilled in place, and the same list object is
     * handed to both adapters.
     */
    ArrayList<PeopleInList> mPeopleInList = new ArrayList<PeopleInList>();

    DialerApp mDialerApp;
    Button addButton;

    /**
     * 处理消息的 Handler
     */
    public Handler mHandler = new Handler() {
        /*
        * 处理消息
        */
        @Override
        public void handleMessage(Message msg) {
            // arg1 selects the action and arg2 carries the mode passed to updateListView; only
            // REFRESH_BLACK_LIST is acted on.
            int refreshMode = msg.arg1;
            int arg = msg.arg2;
            switch (refreshMode) {
                case REFRESH_BLACK_LIST: {
                    updateListView(arg);
                }
                break;
            }
        };
    };
    String BLACK_LIST_TAB_ID = "blacklist";
    String WHITE_LIST_TAB_ID = "whitelist";
    private TabButtonBlackList mBlockModeTabButton;
    private BlackListAdapter mBlackListAdapter;
    private WhiteListAdapter mWhiteListAdapter;
    
    private ListView mDisplayListView;
    /**
     * Each tab saves its mode before redrawing, so onCreate and the add dialog later read the same
     * mode: left 1, center 2, right 3, second right 4.
     */
    private TabButtonBlackList.TabButtonClickListenter mTabButtonClickListenter = new TabButtonBlackList.TabButtonClickListenter() {
        public boolean onRightButtonClick(View btn) {
            mPreferenceUtil.save("blockmode", 3);
            updateListView(3);
            return false;
        }

        public boolean onRightButton2Click(View btn) {
            mPreferenceUtil.save("blockmode", 4);
            updateListView(4);
            return false;
        }

        public boolean onLeftButtonClick(View btn) {
            mPreferenceUtil.save("blockmode", 1);
            updateListView(1);
            return false;
        }

        public boolean onCenterButtonClick(View btn) {
            mPreferenceUtil.save("blockmode", 2);
            updateListView(2);
            return false;
        }
    };
    private static final String TAG = "BlackListActivity";
    PreferenceUtil mPreferenceUtil;

    /**
     * 刷新界面
     */
    public final static int REFRESH_BLACK_LIST = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blacklist_manager);
        mDialerApp = (DialerApp) getApplication();
        mPreferenceUtil = PreferenceUtil.getInstance(this);

        mBlockModeTabButton = (TabButtonBlackList) findViewById(R.id.block_mode);
        addButton = (Button)findViewById(R.id.add_people);
        addButton.setOnClickListener(this);
        if (mBlockModeTabButton != null) {
            mBlockModeTabButton.setOnTabClickListener(mTabButtonClickListenter);
        }
        mDisplayListView = (ListView) findViewById(R.id.list_show);
        mBlackListAdapter = new BlackListAdapter(this);
        mWhiteListAdapter = new WhiteListAdapter(this);
        // The saved mode picks the first view; a stored 0 is handled in updateListView as mode 1.
        int blockMode = (Integer)mPreferenceUtil.get("blockmode", Integer.class);
        updateListView(blockMode);

        mBlockModeTabButton.setLeftBtnTextSize(13);
        mBlockModeTabButton.setCenterBtnTextSize(13);
        mBlockModeTabButton.setRightBtnTextSize(13);
        mBlockModeTabButton.setRightBtnTextSize2(13);

        // The done button and the add button share onClick, which tells them apart by view id.
        findViewById(R.id.blacklist_complete).setOnClickListener(this);
        updateListCount();
    }
    /**
     * 更新显示列表
     */
    private void updateListView(int blockMode) {
        // Cleared first, so modes without a list leave no old rows behind.
        mPeopleInList.clear();
        switch (blockMode) {
        // Mode 0 is shown as the left tab and saved as 1, so later reads such as the add dialog's
        // see mode 1.
        case 0:{
            mPreferenceUtil.save("blockmode", 1);
            mBlockModeTabButton.setStatus(TabButtonBlackList.Status.LEFT);
            mDisplayListView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        }break;
        case 1:
            mBlockModeTabButton.setStatus(TabButtonBlackList.Status.LEFT);
            mDisplayListView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            break;
        // Mode 2 lists black rules: fillList(true) refills the shared list before the adapter
        // receives it.
        case 2:
            mBlockModeTabButton.setStatus(TabButtonBlackList.Status.CENTER);
            mDisplayListView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            fillList(true);
            mBlackListAdapter.setList(mPeopleInList);
            mDisplayListView.setAdapter(mBlackListAdapter);
            mBlackListAdapter.notifyDataSetChanged();
            break;
        // Mode 3 does the same for white rules through fillList(false) and the white list adapter.
        case 3:
        	mBlockModeTabButton.setStatus(TabButtonBlackList.Status.RIGHT);
        	mDisplayListView.setVisibility(View.VISIBLE);
        	addButton.setVisibility(View.VISIBLE);
            fillList(false);
            mWhiteListAdapter.setList(mPeopleInList);
            mDisplayListView.setAdapter(mWhiteListAdapter);
            mWhiteListAdapter.notifyDataSetChanged();
            break;
        case 4:
            mBlockModeTabButton.setStatus(TabButtonBlackList.Status.RIGHT2);
            mDisplayListView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            break;
        // Any other mode leaves the views as they were.
        default:break;
        }
    }
    void updateListCount() {
        
        getBlackWhiteListCount();
    }
    private int mBlacklistCount = 0;
    private int mWhitelistCount = 0;
    /**
     * Counts rules with bit 0x40 as black and those with 0x80 but not 0x40 as white; any other
     * pattern is only logged. A pattern with both bits counts once, as black.
     */
    private void getBlackWhiteListCount() {
        mBlacklistCount = 0;
        mWhitelistCount = 0;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    ContactsSearchDB.CommunicationRule.CONTENT_URI,
                    new String[] { "pattern" }, null,
                    null, null);
            while (cursor.moveToNext()) {
                int pattern = cursor.getInt(0);
                if ((pattern & 0x40) != 0) {
                    mBlacklistCount++;
                } else if ((pattern & 0x80) != 0) {
                    mWhitelistCount++;
                } else {
                    Log.e(TAG, "Unknown pattern: " + pattern);
                }
            }
        } finally {
            // The cursor is closed in finally, even when reading throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();

        // umeng: onResume()
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // umeng: onPause()
        MobclickAgent.onPause(this);
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.blacklist_complete:
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;
        case R.id.add_people:
            showAddBlacklistDialog();
            break;
        }
    }

    /**
     * Counts are refreshed for every result; only the two picker request codes also redraw their
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateListCount();
        if (requestCode == PICK_GROUP_BLACK) {
            updateListView(2);
        } else if (requestCode == PICK_GROUP_WHITE) {
            updateListView(3);
        }
    }

    /**
     * 填充名单列表
     */
    private boolean fillList(boolean blackOrWhite) {

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsSearchDB.CommunicationRule.CONTENT_URI,
                    Constants.COMMUNICATION_RULE_PROJECTION, null, null, null);
			mPeopleInList.clear();
			// A null or empty cursor leaves the list empty.
			if (cursor != null && cursor.getCount() > 0) {// 判断游标不能为空
				while (cursor.moveToNext()) {
					// Columns are read by index as id, number, pattern and name, matching the
					// order of Constants.COMMUNICATION_RULE_PROJECTION as used here.
					long contactId = cursor.getLong(0);
					String phoneNumber = cursor.getString(1);
					String contactName = cursor.getString(3);
					int pattern = cursor.getInt(2);
					//select all matches of black list
					if (blackOrWhite) {
						// Black rows are those with bit 0x10, 0x04 or 0x40 set; pattern 84 (0x54)
						// from a manual black entry has all three.
						if ((pattern & 0x10) != 0
								|| (pattern & 4) != 0
								|| (pattern & 0x40) != 0) {
							PeopleInList pl = new PeopleInList();
							pl.contactName = contactName;
							pl.phoneNumber = phoneNumber;
							pl.contactId = contactId;
							pl.pattern = pattern;
							mPeopleInList.add(pl);
						}
					} else {
						// White rows are those with bit 0x20, 0x08 or 0x80 set; pattern 168 (0xA8)
						// from a manual white entry has all three.
						if ((pattern & 0x20) != 0
								|| (pattern & 8) != 0
								|| (pattern & 0x80) != 0) {
							PeopleInList pl = new PeopleInList();
							pl.contactName = contactName;
							pl.phoneNumber = phoneNumber;
							pl.pattern = pattern;
							pl.contactId = contactId;
							mPeopleInList.add(pl);
						}
					}
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves the same way as the done button, with the same slide transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 名单列表项数据结构
     */
    public static final class PeopleInList {
        /**
         * Copies one rule row: its stored name, number, raw pattern bits and contact id.
         */
        public String contactName;
        public String phoneNumber;
        public int pattern;
        public long contactId;
    }
    /**
     * Builds the add dialog through AllDialogUtil, titled for the black list when the saved mode
     * is 2 and for the white list otherwise, and returns it; each button then acts according to
     * that same mode.
     */
    public Dialog showAddBlacklistDialog() {
    	final String mManualInputText = getString(R.string.input_manualy);
    	final String mAllContactsText = getString(R.string.search_from_contacts);
    	final String mGroupText = getString(R.string.add_group);
    	// Read once here; the listeners below keep using this value.
    	int blockMode = (Integer)mPreferenceUtil.get("blockmode", Integer.class);
        AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
        
        Dialog lDialog;
        if (blockMode == 2) {
        	lDialog = dialogUtil.titleBtnStyle(getString(R.string.add_to_blacklist), getString(R.string.cancel),
    				mManualInputText, mAllContactsText, mGroupText);
        } else {
        	lDialog = dialogUtil.titleBtnStyle(getString(R.string.add_to_whitelist), getString(R.string.cancel),
    				mManualInputText, mAllContactsText, mGroupText);
        }
        dialogUtil.setOnDialogBtnListener(new AllDialogUtil.DialogBtnOnClickListner() {

            public void onBtnOnClick(View v, Dialog lDialog) {
                int id = v.getId();
                switch (id) {
                // Closes the dialog and ends this screen with result 7 in mode 2, or 8 otherwise.
                case -3: {
                    lDialog.dismiss();
                    if (blockMode == 2) {
                    	setResult(7);
                    } else {
                    	setResult(8);
                    }
                    finish();
                }
                    break;
                // Opens GroupOperationActivity to pick a group; the same constant goes in the
                // extra and serves as the request code, so onActivityResult knows which list to
                // redraw.
                case -4:
                {
                    lDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setClass(BlackListActivity.this, GroupOperationActivity.class);
                    if (blockMode == 2) {
                    	intent.putExtra(BLACK_LIST_PICK_GROUP, PICK_GROUP_BLACK);
                    } else {
                    	intent.putExtra(BLACK_LIST_PICK_GROUP, PICK_GROUP_WHITE);
                    }
    				if (blockMode == 2) {
    					startActivityForResult(intent, PICK_GROUP_BLACK);
    				} else {
    					startActivityForResult(intent, PICK_GROUP_WHITE);
    				}
                }
                break;
                    
                // Replaces the choice dialog with a two-field name and number dialog, whose
                // confirm button is handled by the listener below.
                case -2: {
                    lDialog.dismiss();
                    if (blockMode == 2) {
    					dialogUtil.title2EditBtnStyle("添加至黑名单", null, null, "请输入：", "名称", "号码", "添加", "取消");
    				} else {
    					dialogUtil.title2EditBtnStyle("添加至白名单", null, null, "请输入：", "名称", "号码", "添加", "取消");
    				}
                    dialogUtil.setOnTwoEditDialogListener(new AllDialogUtil.TwoEditDialogOnClickListener() {
                        public void onConfirmClick(Dialog lDialog, EditText ed1, EditText ed2) {
                            lDialog.dismiss();
                            String number = ed2.getText().toString();
                            // An empty number aborts without a message; an empty name is replaced
                            // by the unknown-name string.
                            if (TextUtils.isEmpty(number)) {
                                return;
                            }
                            String name = ed1.getText().toString();
                            if (StringUtil.isEmpty(name)) {
                                name = getString(R.string.unknown);
                            }
                            PhoneNumberArea phoneNumArea = PhoneNumberArea.getInstance(BlackListActivity.this);
                            // A return of 0 means the number is already on the black list and 1
                            // that it is already on the white list; any other value leaves msg
                            // null and lets the insert go ahead.
                            int ret = phoneNumArea.judgeIsExistInBlackWhilteList(number);
                            String msg = null;
                            switch(ret) {
                            case 0:
                                msg = getString(R.string.already_in_blacklist_warning, number);
                                break;
                            case 1:
                                msg = getString(R.string.already_in_whitelist_warning, number);
                                break;
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(BlackListActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } else if (blockMode == 2) {
    							// Inserts with contact id -1 and pattern 84 (0x40 | 0x10 | 0x04),
    							// bits that fillList(true) matches, then redraws the black list.
    							ContactsDBReader
    									.insertCommunicationRule(
    											getContentResolver(),
    											number,
    											-1,
    											name,
    											84);
    							updateListView(2);
    						} else {
    							// Inserts with pattern 168 (0x80 | 0x20 | 0x08), bits that
    							// fillList(false) matches, then redraws the white list.
    							ContactsDBReader
    									.insertCommunicationRule(
    											getContentResolver(),
    											number,
    											-1,
    											name,
    											168);
    							updateListView(3);
    						}
                            
                        }
                        public void onCancelClick(Dialog lDialog, EditText ed1, EditText ed2) {
                            lDialog.dismiss();
                        }
                    });
                }
                    break;
                    
                // Only closes the dialog.
                case -1:
                    lDialog.dismiss();
                    break;
                }
            }
        });
        return lDialog;
    }

}
