/*
 * Shows a floating confirm window when an incoming SMS carries a contact card, and on confirmation
 * launches a contact-insert activity pre-filled from that card. SmsObserver posts a Message whose
 * obj is a MessageItem; handleMessage takes the parsed card, looks up the sender's contact name,
 * builds the window with getAlertWindow and adds it with the layout params prepared in the
 * constructor. Either button removes the window and clears SmsObserver.isRead so the next card can
 * be shown; only the confirm button calls sendData.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.dimensionCode.Contents;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

public class SMSHandler extends Handler {
	
	public static final String TAG = "SMSHandler";
	private WindowManager mWindowManager = null;
    /**
     * Vertical offset in dp, scaled by the screen density in getAlertWmParams.
     */
    private static final float GRAVITY_Y = 300;      // 提示窗的弹出位置
    private static final int WRAP_CONTENT = WindowManager.LayoutParams.WRAP_CONTENT;
    /**
     * Built once in the constructor and reused for every window that is added.
     */
    private WindowManager.LayoutParams mAlertParams = null;
    /**
     * mWindows and mAlertView hold the same view: getAlertWindow stores it in mAlertView, and
     * closeTagtView removes it through that field.
     */
    private View mWindows;
    private View mAlertView;
    private Context mContext;
    public SMSHandler(Context context){
    
    	mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    	
    	DisplayMetrics dm =new DisplayMetrics();
    	mAlertParams = getAlertWmParams(dm);
    	
    	mContext = context;
    }
    
    private WindowManager.LayoutParams getAlertWmParams(DisplayMetrics dm) {
    	
    	// With Gravity.CENTER the x and y offsets are measured from the screen centre; a density
    	// of 2 gives x = 1000 and y = 600 pixels.
    	final int horMarginDp =500;
    		
    	int x = (int) (horMarginDp * dm.density);
    	int y = (int) (GRAVITY_Y * dm.density);
    	return getWMParams(x, y, Gravity.CENTER, WRAP_CONTENT);
    }
    
    
    private WindowManager.LayoutParams getWMParams(int x, int y, int gravity, int size) {
    	WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    	// TYPE_PHONE places the view above other apps' windows, FLAG_NOT_FOCUSABLE keeps key input
    	// with the window below, and FLAG_NOT_TOUCH_MODAL passes touches outside the view to the
    	// windows behind it.
    	wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    	wmParams.format = PixelFormat.RGBA_8888;
    	wmParams.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    	wmParams.gravity = gravity;
    	wmParams.x = x;
    	wmParams.y = y;
    	wmParams.width = size;
    	wmParams.height = size;
    	return wmParams;
    }
    
    /**
     * Does nothing if no window is showing; a failure from the window manager is printed instead
     * of thrown, and the field is cleared only after a successful removal.
     */
    private void closeTagtView() {
    	try {
    		if (mAlertView != null) {
    			mWindowManager.removeViewImmediate(mAlertView);
    			mAlertView.destroyDrawingCache();
    			mAlertView = null;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    private void setupTagView(String card_number,String user_number,String card_name,
    			String user_name,final AddressBookParsedResult addr) {
				    	
    	mWindows = getAlertWindow(card_number,user_number,card_name,user_name,addr);
    	mWindowManager.addView(mWindows, mAlertParams);
	}

	@Override
    public void handleMessage(Message msg) {
    	Log.i(TAG, "handleMessage: "+msg);
    	// Element 0 of the card's phone and name arrays fills the card lines, while the sender's
    	// number is looked up in the contacts to name who sent it.
    	MessageItem item =(MessageItem) msg.obj;
    	final AddressBookParsedResult addr = item.getAddr();
    	setupTagView(addr.getPhoneNumbers()[0],item.getPhone(),addr.getNames()[0],
    					ContactsDBReader.getContactNameByNum(mContext,item.getPhone()),addr);
    }
	
	private View getAlertWindow(String card_number,String user_number,String card_name,
			String user_name,final AddressBookParsedResult addr) {
		
		mAlertView = LayoutInflater.from(mContext).inflate(R.layout.alert_sms, null);
		TextView tvCardName = (TextView) mAlertView.findViewById(R.id.tv_contact_name);
		TextView tvCardNumber = (TextView) mAlertView.findViewById(R.id.tv_contact_number);
		TextView tvUserName = (TextView) mAlertView.findViewById(R.id.tv_user_info);
		Button btn_ok = (Button) mAlertView.findViewById(R.id.btn_dialog_confirm);
		Button btn_cancel = (Button) mAlertView.findViewById(R.id.btn_dialog_cancel2);
		String str_card_name = mContext.getString(R.string.string_card_name,card_name);
		String str_card_number = mContext.getString(R.string.string_card_number,card_number);
		String str_user_info = mContext.getString(R.string.string_user_info,user_name+"("+user_number+")");
		tvCardName.setText(str_card_name);
		tvCardNumber.setText(str_card_number);
		tvUserName.setText(str_user_info);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The overlay is removed before the insert activity starts, and resetting isRead
				// lets SmsObserver post the next card.
				closeTagtView();
				sendData(mContext,null,addr);
				SmsObserver.isRead = false;
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeTagtView();
				SmsObserver.isRead = false;
			}
		});
		
        return mAlertView;
	}
	
	public void sendData(final Context context,ParsedResult result,AddressBookParsedResult data) { 
			    
   		final AddressBookParsedResult addressResult;
   		
   		// A non-null data wins; otherwise result must itself be an AddressBookParsedResult, or the
   		// cast throws.
   		if (data==null)
   			addressResult = (AddressBookParsedResult) result;
   		else
   			addressResult = data;
   		
		final String[] addresses = addressResult.getAddresses();
	    final String[] addressType = addressResult.getAddressTypes();
	    final String[] phoneNumbers = addressResult.getPhoneNumbers();
	    final String[] emails = addressResult.getEmails();
	    String[] displayName = addressResult.getNames();
	    displayName = formatName(displayName);
	    final String[] phoneTypes = addressResult.getPhoneTypes();
	    final String[] emailTypes = addressResult.getEmailTypes();
	    final String url ;
	    if (addressResult.getURLs()!=null)
	        url = addressResult.getURLs()[0];
	    else
	    	url = null;
	    final String org = addressResult.getOrg();
	    final String notes = addressResult.getNote();
	    final String jobTitle = addressResult.getTitle();

	    Intent insert = new Intent("com.bririvia.bohaojingling.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
	    // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
	    insert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    if (phoneNumbers != null && phoneNumbers.length > 0) {
	      // Values map by position onto the fixed key arrays in Contents, so entries beyond the
	      // key count are dropped and empty entries leave their key unset.
	      for (int i = 0; i < phoneNumbers.length && i < Contents.PHONE_KEYS.length; i++) {
	    	  if (!StringUtil.isEmpty(phoneNumbers[i]))
	    		  insert.putExtra(Contents.PHONE_KEYS[i], phoneNumbers[i]);
	      }
	    }
	    if (phoneTypes != null && phoneTypes.length > 0) {
	      for (int i = 0; i < phoneTypes.length && i < Contents.PHONE_TYPE_KEYS.length; i++) {
	    	  if (!StringUtil.isEmpty(phoneTypes[i]))
	    		  insert.putExtra(Contents.PHONE_TYPE_KEYS[i], phoneTypes[i]);
	      }
	    }
	    if (emails != null && emails.length > 0) {
	      for (int i = 0; i < emails.length && i < Contents.EMAIL_KEYS.length; i++) {
	    	  if (!StringUtil.isEmpty(emails[i]))
	    		  insert.putExtra(Contents.EMAIL_KEYS[i], emails[i]);
	      }
	    }
	    if (emailTypes != null && emailTypes.length > 0) {
	      for (int i = 0; i < emailTypes.length && i < Contents.EMAIL_TYPE_KEYS.length; i++) {
	    	  if (!StringUtil.isEmpty(emailTypes[i]))
	    		  insert.putExtra(Contents.EMAIL_TYPE_KEYS[i], emailTypes[i]);
	      }
	    }
	    // Company, job title, notes and url are put even when null, while only the first postal
	    // address and its type are passed on.
	    insert.putExtra("company", org);
	    insert.putExtra("job_title", jobTitle);
	    if (addresses != null && addresses.length > 0) {
	    	if (!StringUtil.isEmpty(addresses[0]))
	    		insert.putExtra("postal", addresses[0]);
	    }
	    if (addressType != null && addressType.length > 0) {
	    	if (!StringUtil.isEmpty(addressType[0]))
	    		insert.putExtra("postal_type", addressType[0]);
	    }
	    insert.putExtra("notes", notes);
	    insert.putExtra("data1", url);
	    if (displayName != null && displayName.length > 0) {
	      insert.putExtra("name", displayName[0]);
	    }
	    PreferenceUtil.getInstance(context).save("sms_recive", "receive");
	    context.startActivity(insert);
	  }
	
	
	/**
	 * Swaps a two-word first name, so "John Smith" becomes "Smith John"; any other word count
	 * returns the input array unchanged, and only element 0 of the input is examined.
	 */
	private String[] formatName(final String[] name) {
	    final String[] format = name[0].split(" ");
	    
	    String[] formatedName = new String[1];
	    if (format.length == 2) {
	      formatedName[0] = format[1] + " " + format[0];
	    } else {
	      formatedName = name;
	    }
	    return formatedName;
	  }

}
