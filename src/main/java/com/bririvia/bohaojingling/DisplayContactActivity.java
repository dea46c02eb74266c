/*
 * Shows one contact as tabs whose content is embedded activities run by a LocalActivityManager.
 * ContactInfoActivity is always shown, and CalllogDetailActivity is added unless the action is
 * ACTION_CLOUD_CONTACT or ACTION_MINGPIANTONG, in which case the tab header row is hidden.
 * Lifecycle callbacks and activity results are passed on by hand to the contact-info child.
 * Closing by the cancel button or back returns 4001 when mIsContactModify is set, otherwise
 * RESULT_OK, with a zoom transition.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.bririvia.bohaojingling.list.CloudContactAdapter;

public class DisplayContactActivity extends Activity implements TabHost.OnTabChangeListener, View.OnClickListener {

	public static final String ACTION_CONTACT = "com.bririvia.bohaojingling.ACTION_CONTACT";
    public static final String ACTION_CLOUD_CONTACT = "com.bririvia.bohaojingling.ACTION_CLOUD_CONTACT";
    public static final String ACTION_MINGPIANTONG = "com.bririvia.bohaojingling.ACTION_MINGPIANTONG";
	public static final String ACTION_CALL_LOG = "com.bririvia.bohaojingling.DISPLAY_ACTION_CALL_LOG";

	/**
	 * Tab tags, which are also the ids under which the LocalActivityManager keeps each child, so
	 * getActivity looks children up by them.
	 */
	public static final String CONTACT_INFO_TAB_ID = "contact_info";
	public static final String CALL_LOG_DETAIL_TAB_ID = "call_log_detail";

	public static final String CLOUD_CONTACT_ID   = "cloud_contact_id";
	public static final String CLOUD_NUM_LABEL  = "cloud_num_label";
	public static final String CLOUD_IS_CREATOR   = "cloud_is_creator";
	public static final String CLOUD_GROUP_ID  = "cloud_group_id";
	public static final String PHONE_NUMBER_ARR  = "phone_number_arr";
	public static final String CONTACT_DESC     = "contact_desc";

	Intent displayIntent;
    LocalActivityManager mlam;
	public String mAction;

	/*
	 * Views
	 */
	View mContactInfoHeader;
	View mCallLogDetaillHeader;
	private Button mCancelButton;
	public boolean mIsContactModify = false;

	public static class ItemValues {
		public String mime;
		public String phoneLable;
		public String phoneValues;
	}
	public static class ContainerDataHolder{
	    public String phoneNumber;
	    public String phoneType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_view);

		mCancelButton = (Button) findViewById(R.id.view_contact_cancel);
		mCancelButton.setOnClickListener(this);

		displayIntent = getIntent();
		mAction = displayIntent.getAction();
		initTabHost(savedInstanceState);
	}

	private void initTabHost(Bundle savedInstanceState) {
		final TabHost tabhost = (TabHost) findViewById(R.id.display_tabhost);

		// singleMode true lets only one embedded activity be resumed at a time. dispatchCreate
		// must run before tabhost.setup uses the manager.
		mlam = new LocalActivityManager(this, true);
		mlam.dispatchCreate(savedInstanceState);
		tabhost.setup(mlam);

        Intent intent = new Intent().setClass(this, ContactInfoActivity.class);
        mContactInfoHeader = getLayoutInflater().inflate(R.layout.show_contact_detail_header, null);
        TabHost.TabSpec spec = tabhost.newTabSpec(CONTACT_INFO_TAB_ID);
        spec.setIndicator(mContactInfoHeader).setContent(intent);
        tabhost.addTab(spec);
		// Cloud and ACTION_MINGPIANTONG contacts get no call-log tab, so the tab listener is
		// registered only when that tab exists.
		if (!ACTION_CLOUD_CONTACT.equals(mAction) && !ACTION_MINGPIANTONG.equals(mAction)) {
            intent = new Intent().setClass(this, CalllogDetailActivity.class);
            mCallLogDetaillHeader = getLayoutInflater().inflate(R.layout.show_calllog_detail, null);
            spec = tabhost.newTabSpec(CALL_LOG_DETAIL_TAB_ID);
            spec.setIndicator(mCallLogDetaillHeader).setContent(intent);
            tabhost.addTab(spec);
			tabhost.setOnTabChangedListener(this);
		} else {
			final LinearLayout infoHeaderLayout = (LinearLayout) findViewById(R.id.contact_info_header);
			infoHeaderLayout.setVisibility(View.GONE);
		}
		// Always open on the contact info tab, whichever tabs were added.
		tabhost.setCurrentTabByTag(CONTACT_INFO_TAB_ID);
	}

	/**
	 * Each lifecycle step is repeated on the contact-info child, looked up by its tab tag. The
	 * cast relies on initTabHost having created that child in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((ContactInfoActivity)mlam.getActivity(CONTACT_INFO_TAB_ID)).onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Static flag in CloudContactAdapter, set each time this screen stops.
		CloudContactAdapter.opening = true;
		((ContactInfoActivity)mlam.getActivity(CONTACT_INFO_TAB_ID)).onStop();
	}

	@Override
	protected void onPause()  {
		super.onPause();
		((ContactInfoActivity)mlam.getActivity(CONTACT_INFO_TAB_ID)).onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ContactInfoActivity)mlam.getActivity(CONTACT_INFO_TAB_ID)).onDestroy();
	}

	/**
	 * Results for requests started inside the child come back to this host, so they are handed to
	 * the contact-info child; super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		((ContactInfoActivity)mlam.getActivity(CONTACT_INFO_TAB_ID)).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when a client comes back to this activity
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onTabChanged(String tabId) {

		// Contact info needs nothing when reselected; the call-log child gets onResume each time
		// its tab is shown.
		if (CONTACT_INFO_TAB_ID.equals(tabId)) {
			/*
			 * If back from any other place to contact info tab.
			 * do nothing.
			 */
		} else if (CALL_LOG_DETAIL_TAB_ID.equals(tabId)) {
			((CalllogDetailActivity)mlam.getActivity(CALL_LOG_DETAIL_TAB_ID)).onResume();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_contact_cancel:
				animFinish();
				break;
			default:
				break;
		}
	}

	/**
	 * Back returns the same result and transition as the cancel button.
	 */
	@Override
	public void onBackPressed() {
		animFinish();
		super.onBackPressed();
	}

	private void animFinish() {
	    // Returns 4001 when mIsContactModify has been set, else RESULT_OK. The transition override
	    // follows finish so the zoom animation replaces the default exit.
	    if (mIsContactModify) {
            setResult(4001);
    	} else {
            setResult(RESULT_OK);
        }
		finish();
		overridePendingTransition(R.anim.zoom_out_finish, R.anim.zoom_in_finish);
	}
}
