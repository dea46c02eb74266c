/*
 * Shows a splash image inside an ActivityGroup, then embeds DialerContactsActivity under the local
 * id "main" and puts its window in place of the splash. On the first run recorded in preferences,
 * it passes the stored "ip_call" value through PhoneNumberArea, saves the result and sets
 * FIRST_START to false. The handler works in two ordered steps: message 1 starts the child and
 * keeps its decor view in the field v, and message 2 swaps the views, recycles the splash bitmaps
 * and hands a tel: number or call-log request from the launch intent to the child. Key events and
 * activity results go to the current child. A static flag marks whether an instance has already
 * launched, and only the instance that set it clears it on destroy.
 */
package com.bririvia.bohaojingling;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

public class WelcomeActivity extends ActivityGroup {

	/**
	 * Decor view of the embedded child window; it stays null until message 1 runs, and onResume
	 * reads null as "child not loaded yet".
	 */
	private View v;
	public final static String FIRST_START = "FIRST_START";
	
	public final static boolean NEED_WELCOME = true;
	private FrameLayout dectorView;
	private LocalActivityManager lam;
	private ImageView iv;
	private ImageView left;
	/**
	 * Static, so every instance in the process shares it; true from the first launch until that
	 * launching instance is destroyed.
	 */
	private static boolean alreadyLunch = false;
	/**
	 * True only in the instance that set alreadyLunch, so only that instance resets the shared
	 * flag in onDestroy.
	 */
	private boolean isFirst;
	
	private Context mContext;
	
	private Intent intent;

	private final static String TAG = "WelcomeActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lam = getLocalActivityManager();
		PreferenceUtil prefUtil = PreferenceUtil.getInstance(this);
		PhoneNumberArea PNArea = PhoneNumberArea.getInstance(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		
		mContext = WelcomeActivity.this;
		dectorView = (FrameLayout)findViewById(R.id.container);

		intent = getIntent();
		
		// Defaults to true, so a fresh install takes this branch once; saving false here stops it
		// from running again.
		if (prefUtil.getBoolean(FIRST_START, true))
		{
			String ipcodeS = prefUtil.getString("ip_call", null);
			ipcodeS = PNArea.getIpcallNum(ipcodeS);
			prefUtil.save("ip_call", ipcodeS); 
			
			PreferenceUtil prefUtil2 = PreferenceUtil.getInstance(this);
			prefUtil2.save(FIRST_START, false);
		}	
			// the welcome view is kept local, so the field stays null and onResume loads the main activity
			View v = getLayoutInflater().inflate(R.layout.welcome1, null);
			iv = (ImageView)v.findViewById(R.id.welcome_body);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			left = (ImageView)v.findViewById(R.id.welcome_title);
			
			dectorView.addView(v, new FrameLayout.LayoutParams
					(FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT));
			// The first instance in the process only shows the splash, and onResume loads the
			// child; later instances check the launch action first.
			if (!alreadyLunch)
			{
				alreadyLunch = true;
				isFirst = true;
			}
			else
			{
				String action = intent.getAction();

				if (Intent.ACTION_DIAL.equals(action) 
						|| Intent.ACTION_VIEW.equals(action)
						|| Intent.ACTION_CALL.equals(action))
				{
					// Copies the launch intent so its action and tel: data reach the child; only
					// the target component changes.
					Intent newintent = new Intent(getIntent());
					newintent.setComponent(new ComponentName(
							"com.bririvia.bohaojingling",
			                "com.bririvia.bohaojingling.DialerContactsActivity"));
					
					Log.d(TAG, "onCreate: newintent add flag");
					lam.startActivity("main", newintent);
				}
				else
				{
					if (v == null)
					{
						Log.d(TAG, "onResume: step onResume");
						handler.sendEmptyMessageDelayed(1, 300);
					}
				}
				
			}
			
	}	

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (v == null)
		{
			// The 300 ms delay lets the splash show before the child starts; once message 1 sets
			// v, later resumes skip this.
			handler.sendEmptyMessageDelayed(1, 300);
			Log.d(TAG, "onResume: step onResume");
		}
			
	}
	
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 1:
				{
					Log.d(TAG, "handleMessage: step2");
					Intent dataIntent = new Intent(getIntent());
					Log.d(TAG, "enclosing_method: dataIntent flag");
					dataIntent.setComponent(new ComponentName(
							"com.bririvia.bohaojingling", 
							"com.bririvia.bohaojingling.DialerContactsActivity"));
					
					// LocalActivityManager.startActivity returns the child's Window, and its decor
					// view is what replaces the splash; message 2 is queued behind this one, so
					// the swap follows.
					v = lam.startActivity("main",dataIntent).getDecorView();
					handler.sendEmptyMessage(2);
 				}
				break;
			case 2:
				{
					// The splash is taken out before its bitmaps are recycled, so no recycled
					// bitmap is drawn.
					dectorView.removeAllViews();
					dectorView.addView(v);
					
					Drawable drawable = iv.getDrawable();
					recycleBm(drawable);
					drawable = left.getDrawable();
					recycleBm(drawable);

					// Compares the simple class name before the cast, so a different child skips
					// the branch instead of throwing.
					if (getCurrentActivity().getClass().getSimpleName()
							.equalsIgnoreCase("DialerContactsActivity"))
					{	
						DialerContactsActivity dca = (DialerContactsActivity)getCurrentActivity();
						
						// Reads the intent kept in onCreate; for "tel:12345" the scheme-specific
						// part "12345" is put into the dialer digits.
						String action = intent.getAction();
				        if (Intent.ACTION_VIEW.equals(action)) {
				        	Uri uri = intent.getData();
				        	if (uri != null)
				        	{
				        		String scheme = uri.getScheme();
			        			if ("tel".equals(scheme)){
			        				String data = uri.getSchemeSpecificPart();
				        			if (dca != null && data != null) 
				        			{
				        				dca.setFormattedDigits(data);
				        			}
			        			}
				        	}
				        	
				        } else if (Intent.ACTION_DIAL.equals(action)) {
				        	Uri uri = intent.getData();
				        	if (uri != null)
				        	{
				        		String scheme = uri.getScheme();
			        			if ("tel".equals(scheme)) {
			        				String data = uri.getSchemeSpecificPart();
			        				if (dca != null && data != null) {
			        					dca.setFormattedDigits(data);
			        				}
			        			}				        	
				        	}
				        }
						

						String type = intent.getType();
						
						// A call-log MIME type switches the child's list to the call log and
						// refreshes it.
						if (!StringUtil.isEmpty(type) && type.equals(CallLog.Calls.CONTENT_TYPE)) {
							dca.mListStatus = DialerContactsActivity.ListStatus.ENUM_SHOW_CALL_LOG;
							dca.freshContactsByStatus();
						}
						//未接电话显示
						if (CallLog.Calls.CONTENT_TYPE.equals(type)
								&&  dca.mListStatus == DialerContactsActivity.ListStatus.ENUM_SHOW_CALL_LOG){
							// Counts calls that are both new and of the missed type; if there is
							// at least one, DialerContactsActivity is started again as a separate
							// activity with the call-log type.
							Cursor cur = getContentResolver().query(CallLog.Calls.CONTENT_URI,
									new String[] {CallLog.Calls._ID},
									CallLog.Calls.NEW + "=1 AND " + CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE,
									null, 
									null);
							try
							{
								if (cur != null) {
									if (cur.getCount() > 0) {
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setType(CallLog.Calls.CONTENT_TYPE);

										getPackageManager().queryIntentActivities(i, 0);
										i.setClass(WelcomeActivity.this, DialerContactsActivity.class);
										try{
											Log.d(TAG, "enclosing_method:  i intent flag");
											startActivity(i);
										}catch(ActivityNotFoundException ex){
										}
									}
								}
							}finally{
								// The cursor is closed in finally, so it is released even if
								// starting the activity throws.
								if (cur != null) {
									cur.close();
								}
							}
						}
					}
					else
					{
						Log.d(TAG, "enclosing_method: loading failed!");
					}

				}
				break;
			default:
				break;
			}
		}
		
	};	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arrive at the group, so they are passed on to the embedded child.
		DialerContactsActivity dca = (DialerContactsActivity)getCurrentActivity();
		if (dca != null) {
			dca.onActivityResult(requestCode, resultCode, data);
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys go to the child while one is present, and fall back to the default handling
		// otherwise.
		DialerContactsActivity dca = (DialerContactsActivity)getCurrentActivity();
		if (dca != null) {
			return dca.onKeyDown(keyCode, event);
		}
		else
		{
			return super.onKeyDown(keyCode,event);
		}
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (isFirst)
		{
			alreadyLunch = false;
		}
	}
	
	/**
	 * Recycles only BitmapDrawable bitmaps; null and other drawable types are ignored, and a
	 * recycled bitmap must not be drawn again.
	 */
	public void recycleBm(Drawable drawable) {
		if (null == drawable) return;		
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			Bitmap bm = bitmapDrawable.getBitmap();
			bm.recycle();
		}
	}	

}
