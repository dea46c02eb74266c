package com.bririvia.bohaojingling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.method.KeyListener;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.adapter.ContactInfoActionButtonsLayout;
import com.bririvia.bohaojingling.calllog.CallLogAdapter;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.chat.RenrenApiDemoInvoker;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ResultListManager;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.list.AmazingListView;
import com.bririvia.bohaojingling.list.ContactEntryAdapter;
import com.bririvia.bohaojingling.task.PersistBusinessCardTask;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.DXCallModel;
import com.bririvia.bohaojingling.util.ImageUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import com.bririvia.bohaojingling.widget.TextImageButton;
import com.renren.api.connect.android.Renren;
import com.weibo.net.Weibo;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for dialing and browsing contacts, call log and groups; it is its own listener for
 * clicks, long clicks, keys, touches, scrolling, dialpad page changes, preference changes and the
 * search service connection.
 */
public class DialerContactsActivity extends FragmentActivity implements View.OnClickListener, 
   View.OnLongClickListener, View.OnKeyListener, OnLongPressListener, KeyListener, 
   ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener,
   DialerMainGroup.OnChangeListener, AbsListView.OnScrollListener {
    
    /** t9 vertical key**/
    private ArrayList<Integer> vt9keys;
    
    /** t9 horizontal key**/
    private ArrayList<Integer> ht9keys;
    
    /** ListStatus is used to indicate that what data will be shown **/
    /** in list. And we can get TitleBarStatus from it as well **/
    public enum ListStatus {
        // List shows phone contact. 
    	ENUM_SHOW_CONTACT_INFO,
        
        // List shows group. 
    	ENUM_SHOW_GROUP_INFO,
        
        // List shows call log. 
    	ENUM_SHOW_CALL_LOG,
        
    	ENUM_SHOW_PICK_NAME,
        
    	ENUM_SHOW_SEND_NAMECARD,   
        
    	ENUM_SHOW_BATCH_OPERATION,  
        
        // List shows cloud contact.
    	ENUM_SHOW_CLOUD_CONTACT, 
        
        ENUM_SHOW_CITY_GROUP,
        ENUM_SHOW_LAST_NAME_GROUP,
    };
    
    public ListStatus mListStatus;
    private int mShowContent;
    
    public PinyinSearch mPinyinSearch;    
   
    /** Used to bind ContactSearchService **/
    private boolean mSearchContactServiceConnected = false;
    /** ResultListManager contains several different types list below **/
    private ResultListManager mListManager = null;
    
    /** Operation buttons container (that's the dialpad) **/
    public DialerMainGroup dmg;

    
    public PreferenceUtil mPreferenceUtil;
    public CallLogAdapter mCallLogAdapter;
    
    private ContactEntryAdapter mContactEntryAdapter;
    private AmazingListView mContactsListView;
    private LayoutInflater mLayoutInflater;
    
    private ContactInfoActionButtonsLayout mMainLayout;
    private View mMainTitle;
    private boolean firstToGetStatus;
    // 判断当前是否是多选状态
    public boolean mIfBatchOperation = false;
    // 显示无电话号码联系人
    public boolean mIfShowPeopleNoPhone = true;
    
    public int mFontSizeValue;
    public boolean mShowTimesContacted;
    public boolean mLongClickDial;
    private int mKeyboardThemeColor = 0;
    public int mSortByProperty = 0;
    public boolean mDisplayCallLog;
    public Button mTabSelectAll;    
    private LinearLayout mTabContainer;
    private Button mTabContactGroup ;
    public SkinCommonData mSkinCommon;
    
    private boolean mKeypadAtRight = true;

	private Context mContext;
	private Handler mHandler;
    
    private float mListDownY;

    private String mAction;
    
    private TextImageButton mBtnCancel;
    private TextImageButton mBtnSend;
    public TextImageButton mExitCloud;

    public TextView mListTitle;
    public TextView mAddContact;
    private ImageView mIvCloud;
    public ImageView mSettingBtn;
    private RelativeLayout mTitleBarNormalMode;
    private RelativeLayout mTitleBarSelectMode;
    
    private String quickDialNumber;
    private String quickDialKey;
    private int index;
    
    
    private void initProperty() {
    	
    	mKeypadAtRight = mPreferenceUtil.getBoolean("keypad_at_right", true);
    	mKeyboardThemeColor  = mPreferenceUtil.get("keyboard_themecolor", Integer.class).intValue();
    	mSortByProperty = mPreferenceUtil.getInt("name_sort", 2);
    	
    	mLongClickDial = mPreferenceUtil.getPreference().getBoolean("quick_dial", true);
    	
    	mFontSizeValue = mPreferenceUtil.getInt("font_size", 18);     	    
    	mShowTimesContacted = mPreferenceUtil.getBoolean("show_times_contacted", true);
    	// The default true is kept unless the preference is present.
    	Boolean value = mPreferenceUtil.get("show_people_withphonenumber", Boolean.class);
    	
    	if(null != value) {
    		mIfShowPeopleNoPhone = value;
    	}
    }   
    
    
    
    /**
     * Looks up the normal title bar views once and sets their listeners.
     */
    private void initNormalMode() {
    	// Each view is looked up and given its listener only on the first call; the title text is
    	// reset on every call.
    	if( null == mTitleBarNormalMode) {
    		mTitleBarNormalMode = (RelativeLayout) mMainTitle.findViewById(R.id.title_bar_normal_mode);
        	
        	mListTitle =  (TextView) mTitleBarNormalMode.findViewById(R.id.list_title);
        	mListTitle.setOnClickListener(this);
    	}
    	mListTitle.setText(getString(R.string.title_bar_list_name, 
    			getString(R.string.allcontacts_displayname))); 
    	
    	if( null == mSettingBtn) {
    		mSettingBtn = (ImageView) mTitleBarNormalMode.findViewById(R.id.btn_setting);
        	mSettingBtn.setOnClickListener(this);
        	
        	mAddContact = (TextView) mTitleBarNormalMode.findViewById(R.id.btn_add_contact);
        	mAddContact.setOnClickListener(this);
    	}
    	
    	if(null == mExitCloud) {
    		mExitCloud = (TextImageButton) mTitleBarNormalMode.findViewById(R.id.mainactivity_cloud_back);
        	mExitCloud.setOnClickListener(mLeftListener);
    	}
    	
    }
    
    /**
     * Applies the skin colors to the normal title bar.
     */
    private void updateNormalTitleSkin() {
    	Resources res = mContext.getResources();
    	
    	mListTitle.setTextColor(mSkinCommon.barTitleColor);
	   // Icons are decoded again and tinted with the bar title color on each skin update.
	   Bitmap cloud_icon_bitmap = BitmapFactory.decodeResource(res, R.drawable.cloud_icon);
	   cloud_icon_bitmap = ImageUtil.getAlphaBitmap(cloud_icon_bitmap, mSkinCommon.barTitleColor);
	   mIvCloud.setImageBitmap(cloud_icon_bitmap);
    	
    	Bitmap function_icon_bitmap = BitmapFactory.decodeResource(res, R.drawable.function_icon);
    	function_icon_bitmap = ImageUtil.getAlphaBitmap(function_icon_bitmap, mSkinCommon.barTitleColor);
    	mSettingBtn.setImageBitmap(function_icon_bitmap);
    	mAddContact.setTextColor(mSkinCommon.barTitleColor);
    	
    	// Radius 12 on both axes of all four corners.
    	RoundRectShape rr = new RoundRectShape(new float[]{12,12,12,12,12,12,12,12},null,null);
    	ShapeDrawable sd = new ShapeDrawable(rr);
		sd.getPaint().setColor(mSkinCommon.tintColor);
		View.OnTouchListener selector = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN ) {
					// The setting and add-contact views are not TextImageButtons, so they are kept
					// out of the cast.
					if (v != mSettingBtn && v != mAddContact) {
						((TextImageButton)v).setImageResource(R.drawable.navigation_btn_pressed);
					}
				} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
					if (v != mSettingBtn && v != mAddContact) {
						((TextImageButton)v).setImageResource(R.drawable.navigation_btn_normal);
					}
				}			
				// Returning false lets the click listener still fire.
				return false;
			}
		};
		mExitCloud.setBackgroundDrawable(sd);
		mExitCloud.setImageResource(R.drawable.navigation_btn_normal);;
		mExitCloud.setOnTouchListener(selector);
    }
    
    /**
     * Looks up the select title bar views once and sets their listeners.
     */
    private void initSelectMode() {
    	if( null == mTitleBarSelectMode) {
    	
        	mTitleBarSelectMode = (RelativeLayout) mMainTitle.findViewById(R.id.title_bar_select_mode);
        	mTabContainer = (LinearLayout) mTitleBarSelectMode.findViewById(R.id.tabbtn_container);
        	
        	mTabSelectAll  = (Button) mTitleBarSelectMode.findViewById(R.id.select_all);
        	mTabSelectAll.setOnClickListener(mLeftListener);
        	
        	mTabContactGroup = (Button) mTitleBarSelectMode.findViewById(R.id.tab_contact_group);
        	mTabContactGroup.setText(getString(R.string.allcontacts_displayname));
        	mTabContactGroup.setOnClickListener(mLeftListener);            
        	    
        	mBtnCancel = (TextImageButton) mTitleBarSelectMode.findViewById(R.id.mainactvity_cancel);
        	mBtnCancel.setOnClickListener(this);

        	mBtnSend = (TextImageButton) mTitleBarSelectMode.findViewById(R.id.mainactivity_btn_send);
        	mBtnSend.setOnClickListener(this);
    	} 
    }
    
    /**
     * Called in updateTitleMode()
     * Applies the skin backgrounds and touch feedback to the select title bar.
     */
    private void updateSelectTitleSkin() {
    	
    	View.OnTouchListener leftListener = new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// A selected left tab shows left[1] while pressed and left[0] after; an unselected
    			// one shows the reverse.
    			if (v.isSelected()) {
    				if (event.getAction() == MotionEvent.ACTION_DOWN) {
    					v.setBackgroundDrawable(mSkinCommon.left[1]);
    				} else if (event.getAction() == MotionEvent.ACTION_UP) {
    					v.setBackgroundDrawable(mSkinCommon.left[0]);
    				}
    			} else {
    				if (event.getAction() == MotionEvent.ACTION_DOWN) {
    					v.setBackgroundDrawable(mSkinCommon.left[0]);
    				} else if (event.getAction() == MotionEvent.ACTION_UP) {
    					v.setBackgroundDrawable(mSkinCommon.left[1]);
    				}
    			}
    			return false;
    		}
    	};
    	View.OnTouchListener rightListener = new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// The right tab shows right[1] while pressed and right[0] after, whether selected
    			// or not.
    			if (v.isSelected()) {
    				if (event.getAction() == MotionEvent.ACTION_DOWN) {
    					v.setBackgroundDrawable(mSkinCommon.right[1]);
    				} else if (event.getAction() == MotionEvent.ACTION_UP) {
    					v.setBackgroundDrawable(mSkinCommon.right[0]);
    				}
    			} else {
    				if (event.getAction() == MotionEvent.ACTION_DOWN) {
    					v.setBackgroundDrawable(mSkinCommon.right[1]);
    				} else if (event.getAction() == MotionEvent.ACTION_UP) {
    					v.setBackgroundDrawable(mSkinCommon.right[0]);
    				}
    			}
    			return false;
    		}
    	};
    	// Initial state: group tab right[0], select-all tab left[1].
    	mTabContactGroup.setBackgroundDrawable(mSkinCommon.right[0]);
    	mTabContactGroup.setOnTouchListener(rightListener);
    	
    	mTabSelectAll.setBackgroundDrawable(mSkinCommon.left[1]);
    	mTabSelectAll.setOnTouchListener(leftListener);
    	
    	// Btn Send
    	RoundRectShape rr = new RoundRectShape(new float[]{12,12,12,12,12,12,12,12},null,null);
    	ShapeDrawable sd = new ShapeDrawable(rr);
		sd.getPaint().setColor(mSkinCommon.tintColor);
		View.OnTouchListener selector = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN ) {
					if (v != mSettingBtn && v != mAddContact) {
						((TextImageButton)v).setImageResource(R.drawable.navigation_btn_pressed);
					}
				} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
					if (v != mSettingBtn && v != mAddContact) {
						((TextImageButton)v).setImageResource(R.drawable.navigation_btn_normal);
					}
				}			
				return false;
			}
		};
		mBtnCancel.setBackgroundDrawable(sd);
		mBtnCancel.setImageResource(R.drawable.navigation_btn_normal);;
		mBtnCancel.setOnTouchListener(selector);
		
		// Cancel and send share one drawable, so a color change on it shows on both.
		mBtnSend.setBackgroundDrawable(sd);
		mBtnSend.setImageResource(R.drawable.navigation_btn_normal);;
		mBtnSend.setOnTouchListener(selector);
    }
    
    
    
    /**
     * Call this function whenever the Title Bar is needed to be updated.
     */
    private void updateTitleMode() {
    	// Contact, call log and cloud lists set up both title bars; batch operation sets up only
    	// the select bar; other statuses leave the title bar as it is.
    	switch (mListStatus) {
	    	case ENUM_SHOW_CONTACT_INFO:
	    	case ENUM_SHOW_CALL_LOG:
	    	case ENUM_SHOW_CLOUD_CONTACT:
	    		initNormalMode();
	    		updateNormalTitleSkin();
	    		// falls through: the select title bar is set up as well
	    	case ENUM_SHOW_BATCH_OPERATION:
	    		initSelectMode();
	    		updateSelectTitleSkin();
	    		break; 		
	    	default:
	    		break;
    	}
    }
    
    /** 
     * Creates the contact list adapter and the ResultListManager.
     */
    private void initListManager(Intent intent) {
       
        // init ResultListManager
        List<Pair<String ,List<Long>>> contactIds = new ArrayList<Pair<String ,List<Long>>>();
        // The adapter starts with an empty list of titled id groups.
        mContactEntryAdapter = new ContactEntryAdapter(mLayoutInflater, this, contactIds);

        mMainLayout.setClipChildren(false); 

        
        mListManager = new ResultListManager(this, mContactsListView, mShowContent);
        // Only available after the ResultListManager is built.
        mCallLogAdapter = mListManager.getCallLogList().getCallLogAdapter();
        mContactsListView.setAdapter(mContactEntryAdapter);
    
        // for touch keyboard begin.
        // we should move the keyboard away when scroll occur.
        mContactsListView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mListDownY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Reset so a move without a fresh down is measured from 0.
						mListDownY = 0;
						break;
					case MotionEvent.ACTION_MOVE:
						// A drag of more than 16 px from the down point hides the keypad;
						// returning false lets the list still scroll.
						if(Math.abs(event.getY() - mListDownY) > 16.0F) {
							setKeypadInVisible();
						}
						break;
					default:
						break;
				}
				return false;
			}
        });
        // for touch keyboard end.
    }
    
    
    /**
     * Picks the initial list status from the intent type or the saved preference.
     */
    private void initListStatus(Intent intent) {
    	String type = null;
		int content;
		
		type = intent.getType();
		
		// 启动打开主页界面，上次如果关闭时在通话记录界面，那么下次打开还是进入该界面
		if (!StringUtil.isEmpty(type) && type.equals("vnd.android.cursor.dir/calls")) {
			mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
			content = 2;
			
		} else {
			content = mPreferenceUtil.getInt("show_content", 1);
			
			// 2 means call log; any other saved value opens contacts.
			if (content == 2) {
				mListStatus = ListStatus.ENUM_SHOW_CALL_LOG;
			} else {
				mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
			}
		}
		mShowContent = content;
    }

	@Override
	protected void onStart() {
		super.onStart();
		 int showFirstGuide = mPreferenceUtil.get("first_guide_show_weibo", Integer.class).intValue();
		 // 只有不是多选选择联系人界面以及打电话选择联系人界面才显示多平台登陆状态选择
		 if (1 == showFirstGuide
				 && !mIfBatchOperation
				 && null != mContactEntryAdapter
				 && !mContactEntryAdapter.getIfCheckBoxShow()) {
			 firstGuideShowWeiboAlert(this, mPreferenceUtil);
		 }
		 
        if (mPinyinSearch == null) {
            // Application context, so the shared instance does not hold this activity.
            mPinyinSearch = PinyinSearch.getInstance(this.getApplicationContext());
        }
        
        // Business cards still held in memory are written out when there are any.
        if (mPinyinSearch.mBusinessCardGlobal != null && mPinyinSearch.mBusinessCardGlobal.size() > 0) {
            new PersistBusinessCardTask(this).execute();
     	}
        
        // 进入程序的时候，登陆与我的状态一致的平台
        LocalLogin localLogin = LocalLogin.getInstance();
        if (!localLogin.isLogedin()) {
        	if (localLogin.login(this)) {
        		// The status fetch runs once per activity instance, only when this start logged
        		// in.
        		if (!firstToGetStatus) {
        			int mStatusSelected = mPreferenceUtil.getInt("my_status_check", -1);
        			
        			// 2 fetches Weibo only with a stored token, 1 uses Renren only if its token is
        			// valid, 4 fetches Tencent Weibo; the default -1 fetches nothing.
        			if (2 == mStatusSelected) {
        				if (null != Weibo.getInstance().getAccessToken(mContext)) {
        					MyStateActivity.getLatestWeibo(mHandler, this);
        				}
        			} else if (1 == mStatusSelected) {
        				// 初始化人人网API
        				Renren renren = new Renren("YOUR_RENREN_API_KEY", 
        						"YOUR_RENREN_SECRET_KEY", 
        						"YOUR_RENREN_APP_ID", 
        						this);
        				RenrenApiDemoInvoker.init(renren);
        				// 如果Renren已经验证通过
        				if (renren.isAccessTokenValid()) {
        	    			RenrenApiDemoInvoker.invoke(this, mHandler, "users.getProfileInfo");
        	            } 
        			} else if (4 == mStatusSelected) {
        				MyStateActivity.getTXWeibo(mHandler, this, mPreferenceUtil);
        			}
        			
        			firstToGetStatus = true;
        			
        			if (!StringUtil.isEmpty(mAction) && !mAction.equals("action_multi_call_add_contact")) {
        			}
        		}
             }
        }
     
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The flag is cleared after unbinding so a later stop does not unbind a second time.
		if (mSearchContactServiceConnected) {
			unbindService(this);
			mSearchContactServiceConnected = false;
		}
		
		 // 第一次进入后标记已显示多平台选择引导
		if (0 == mPreferenceUtil.get("first_guide_show_weibo", Integer.class)) {
			mPreferenceUtil.save("first_guide_show_weibo", 1);
		}
		
		// Stored 2 for call log and 1 otherwise; initListStatus reads it back on the next launch.
		if(mListStatus == ListStatus.ENUM_SHOW_CALL_LOG || mDisplayCallLog) {
			mPreferenceUtil.save("show_content", 2);
		} else {
			mPreferenceUtil.save("show_content", 1);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press while the dialpad is off page 1 only switches to page 1 and consumes the
		// press.
		if(dmg.getCurrentPage() != 1) {
			dmg.setSelect(1, true);
			return true;
		}
		
		
		//quick_dial long click begin
		int itemId = v.getId();
		// Quick dial applies only to the T9 digit keys, never to the 0 keys; the whole key check
		// must hold before the 0 test is applied.
		if ((vt9keys != null && vt9keys.contains(itemId) 
				|| (ht9keys != null && ht9keys.contains(itemId))) 
				&& (itemId != R.id.dial_btn_num0
				&& itemId != R.id.dial_btn_num_h_0) ) {

			if (vt9keys.contains(itemId)) {
				index = vt9keys.indexOf(itemId);
			} else {
				index = ht9keys.indexOf(itemId);
			}

			// The slot is the key's position in its key list, so position 3 reads the preference
			// "quick_dial_3"; the vertical and horizontal pads share slots.
			quickDialKey = "quick_dial_" + index;
			quickDialNumber = mPreferenceUtil.getString(quickDialKey, null);
			// The dialog takes no arguments; the key and the stored number (null if unset) are
			// left in fields for it.
			showDialog(3);
			//quick_dial long click end
		} else {
			String number = getFilterText();
			switch (itemId) {
				case R.id.dial_btn_h_send_msg:
				case R.id.dial_btn_send_msg:
					AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
					// 将编辑后的内容发送出去
					dialogUtil.titleEditCloseBtnStyle("编辑后拨出", getFilterText(), null, "呼叫", "短信");
					dialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {
						
						@Override
						public void onConfirmClick(Dialog lDialog, EditText ed) {
							lDialog.dismiss();
							CommonCodeUtil.launchCallByNumber(DialerContactsActivity.this, ed.getText().toString());
						}
						
						@Override
						public void onCancelClick(Dialog lDialog, EditText ed) {
							lDialog.dismiss();
							CommonCodeUtil.launchSendMessage(DialerContactsActivity.this, ed.getText().toString(), null);
						}
					}); 
					break;
					
				case R.id.dial_btn_h_dial:
				case R.id.dial_btn_dial:
					// Dial options are skipped in checkbox or batch selection mode.
					if(!mContactEntryAdapter.getIfCheckBoxShow() && !mIfBatchOperation) {
						int length = number.length();
						if(length > 0) {    		
							AllDialogUtil viewUtil = AllDialogUtil.getInstance(this);
							// The dialog captures this number, so later edits to the dial text do
							// not change what it dials.
							Dialog dialog = viewUtil.whiteDialog(new String[]{"Ip拨打", "固话拨打", "副号拨打"});
							viewUtil.setOnDialogListListener(new AllDialogUtil.DialogListOnClickListner() {
			    				@Override
								public void onListItemClick(Dialog lDialog, int position) {
			    					switch (position) {
			    					case 0:
			    						// With no IP prefix set, the result stays empty and that
			    						// empty string is passed on.
			    						String result = "";
			    						String ipPrefix = CommonCodeUtil.getIpPrefix(DialerContactsActivity.this);
										if (!StringUtil.isEmpty(ipPrefix)) {
											result = ipPrefix + number;
										}
										CommonCodeUtil.launchCallByNumber(DialerContactsActivity.this, result);
			    						break;
			    						
			    					case 1:
			    						String name = ContactsDBReader.getContactNameByNum(DialerContactsActivity.this, number);
			    						long contactId = ContactsDBReader.getOneContactIdByPhoneNum(DialerContactsActivity.this, number);
				    					// A number with no matching contact is shown under a fixed
				    					// stranger label.
				    					if (StringUtil.isEmpty(name)) {
				    						name = "陌生号码";
				    					}
				    					DXCallModel model = new DXCallModel(DialerContactsActivity.this);
				    					model.dxCall(number, name, contactId);
			    						break;
			    						
			    					case 2:
			    						name = ContactsDBReader.getContactNameByNum(DialerContactsActivity.this, number);
			    						contactId = ContactsDBReader.getOneContactIdByPhoneNum(DialerContactsActivity.this, number);
				    					if (StringUtil.isEmpty(name)) {
				    						name = "陌生号码";
				    					}
				    					DXCallModel sModel = new DXCallModel(DialerContactsActivity.this);
				    					sModel.scCallAction(number, contactId, name);
			    						break;
			    					}
			    					// Reached for any position, so the dialog always closes after
			    					// a tap.
			    					lDialog.dismiss();
			    				}
			    			});
							dialog.show();
						} else {
							// 如果拨号为空时长按则显示剪辑版内容
							ClipboardManager clip = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							// An empty dial text on long press is filled from the clipboard, only
							// when it holds text.
							if(clip.getText() != null) {
								String clipText = clip.getText().toString();
								setFilterText(clipText);
							}
						}
					}
						
					break;
			
			}
    	}

    	// Every long press is reported as handled, so no click follows it.
    	return true;
    }

}
