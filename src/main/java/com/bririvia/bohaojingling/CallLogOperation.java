/*
 * Shows a pop-up panel of a contact's phone numbers and either dials or texts the one tapped,
 * depending on which extra started the activity. onCreate reads the numbers from
 * PhoneNumberToDial, or else from PhoneNumberToSendSms, builds one button per number whose view id
 * is the number's index, appends a cancel button with id 90 and slides the panel in. onClick maps
 * the tapped button's id back into mPhoneNumber, launches the chosen action and finishes. Shaking
 * the device instead opens the contact's detail screen with its photo id and name, then finishes
 * this screen.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.list.SendCardShakeListener;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.umeng.analytics.MobclickAgent;

public class CallLogOperation extends Activity implements View.OnClickListener {
    
    public int flag = 0;
    /**
     * Tag value stored on the cancel button.
     */
    public static final long DISPLAY_BUTTON_CANCEL = 103;
    
    /**
     * Layouts for the cancel button, the first number button and every other number button.
     */
    protected static final int RES_DISPLAY_CANCEL = R.layout.display_group_cancel_button_item;
    protected static final int RES_DISPLAY_RED_BUTTON = R.layout.display_group_calllog_button_item;
    protected static final int RES_FIELD = R.layout.display_group_button_item;
    
    protected LayoutInflater mInflater;
    
    private LinearLayout mLayout;
    
    private static final int ACTION_DIAL = 1;
    private static final int ACTION_SENDSMS = 2;
    
    /**
     * Numbers shown as buttons; each button's view id is its index in this array.
     */
    String[] mPhoneNumber;
    String mContactName;
    long mContactID;
    long mPhotoID;
    
    /**
     * Shake detector; onShake pauses it before opening the contact screen and finishing.
     */
    SendCardShakeListener mShaker;
    
    DialerApp mDialerApp;
    
    /**
     * ACTION_DIAL or ACTION_SENDSMS, chosen in onCreate by which extra carried the numbers.
     */
    int mActionFlag;
    
    PhoneNumberArea mPhoneNumberArea = null;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_phone_operation);
        
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        Intent intent = getIntent();
        mLayout = (LinearLayout) findViewById(R.id.display_operation_layout);
        
        // The dial extra wins: when it is present, the send-SMS extra is never read.
        mPhoneNumber = intent.getStringArrayExtra("PhoneNumberToDial");
        if(mPhoneNumber != null){       	
        	mActionFlag = ACTION_DIAL;
        }else{
        	mPhoneNumber = intent.getStringArrayExtra("PhoneNumberToSendSms");
        	mActionFlag = ACTION_SENDSMS;
        }
        
        mContactName = intent.getStringExtra("ContactName");
        // -1 is the default when the caller gives no contact or photo id.
        mContactID = intent.getLongExtra("ContactID", -1);
        mPhotoID = intent.getLongExtra("PhotoID", -1);
        
        mPhoneNumberArea = PhoneNumberArea.getInstance(getApplicationContext());
        
        mShaker = new SendCardShakeListener(this);
        mShaker.setOnShakeListener(new SendCardShakeListener.OnShakeListener() {
            
            @Override
            public void onShake() {
                mShaker.pause();
                
                Intent editContact = new Intent(CallLogOperation.this, DisplayContactActivity.class);
                Uri uri2 = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, mContactID);
                editContact.setData(uri2);
                editContact.putExtra("photoID", mPhotoID);
                editContact.putExtra("name", mContactName);
                
                CallLogOperation.this.startActivity(editContact);
                CallLogOperation.this.finish();
            }
        });
        
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        // Overrides the duration from the animation resource with 200 ms.
        animation.setDuration(200);
        
        // select_object is a format string filled in with the contact name.
        String text = getResources().getString(R.string.select_object, mContactName);
        TextView selectObjectTextview = (TextView)findViewById(R.id.phone_op_selectwho);
        selectObjectTextview.setText(text);
        
        int phoneNumbersCount = mPhoneNumber.length;
        
        //第一个按钮必须为联系人的电话。
        int p = 0;
        // The number at index 0 always gets the RES_DISPLAY_RED_BUTTON layout, white text and view
        // id 0.
        Button pin = (Button) mInflater.inflate(RES_DISPLAY_RED_BUTTON, mLayout, false);
        pin.setText(mPhoneNumber[p]);
        pin.setOnClickListener(this);
        pin.setTextColor(Color.WHITE);
        pin.setId(p);
        
        mLayout.addView(pin);
        
        if(phoneNumbersCount > 0) {
            // Remaining numbers start at index 1 and use the plain layout with the background
            // alpha at 180 of 255, so with three numbers the buttons get ids 0, 1 and 2.
            for (int i = 1; i < phoneNumbersCount; i++) {
                Button b = (Button) mInflater.inflate(RES_FIELD, mLayout, false);
                b.setText(mPhoneNumber[i]);
                b.setOnClickListener(this);
                b.setId(i);
                
                b.getBackground().setAlpha(180);
                mLayout.addView(b);
            }
        }
        
        // Cancel is added last, below all number buttons.
        Button b = (Button) mInflater.inflate(RES_DISPLAY_CANCEL, mLayout, false);
        b.setText(R.string.cancel);
        b.setTextColor(Color.WHITE);
        
        int cancelId = 90;
        b.setId(cancelId);
        b.getBackground().setAlpha(180);
        b.setTag(Long.valueOf(DISPLAY_BUTTON_CANCEL));

        mLayout.addView(b);
        b.setOnClickListener(this);
        
        mLayout.startAnimation(animation);
    }
    
    /**
     * Only the first back press plays the exit animation and finishes; key repeats are ignored.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.search_bar_exit);
            animation.setDuration(800); 
            
            mLayout.startAnimation(animation);
            finish();
        }
        return false;
    }
    
	@Override
	public void onClick(View v) {
		mDialerApp = (DialerApp)getApplication();

		// Number buttons carry their index as id, so a tap on the button with id 2 reads
		// mPhoneNumber[2].
		int viewId = v.getId();

		// the cancel button carries id 90
		if (viewId == 90) {
			finish();
		} else {
			String text = mPhoneNumber[viewId];
			// An empty number launches nothing but still closes the screen.
			if (text.length() > 0) {
				if (mActionFlag == ACTION_DIAL) {
					CommonCodeUtil.launchCallByNumber(this, text);
				} else if (mActionFlag == ACTION_SENDSMS) {
					// Only the SMS path passes the number through replaceIpCall; dialing uses it
					// as shown on the button.
					text = mPhoneNumberArea.replaceIpCall(text);
					CommonCodeUtil.launchSendMessage(this,text,null);
				}
			}
			finish();
		}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
