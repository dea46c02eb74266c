/*
 * Shows one phone contact as a full-screen business card and lets the user open an editor for it.
 * The contact id comes from the "contactId" intent extra. A loader is started with that id, and
 * its result comes back through mHandler as message 104 carrying a ContactInfo. setCardData then
 * renders the card field by field, and each setter appends one string to mDataList. This gives
 * seven entries in a fixed order, which is handed to BusinessCardEditActivity. Tapping the card
 * toggles back and edit icons, and the load is repeated in onResume so the card shows what the
 * editor saved.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.DataBin.ContactInfo;
import com.bririvia.bohaojingling.engine.AyncGetContactInfo;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BusinessCardActivity extends Activity implements View.OnClickListener {

	private TextView mCardName;
	private TextView mCardJob;
	private TextView mCardCompany;
	private TextView mCardFamilyPhone;
	private TextView mCardMobilePhone;
	private TextView mCardEmail;
	private TextView mCardAddress;
	private AyncGetContactInfo mGetCardInfo;
	private ContactInfo mCardInfo;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views. Only what == 104 is handled, and msg.obj must be a ContactInfo or the cast throws.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 104:
				mCardInfo = (ContactInfo) msg.obj;
				setCardData(mCardInfo);
				break;
			}
		}
	};
	private long mContactId;
	private LinearLayout mCardRootLayout;
	private LinearLayout mLFamilyPhone;
	private ImageView iv_back;
	private ImageView iv_edit;
	private ArrayList<String> mDataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 窗口设置为全屏显示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView or Android throws; FLAG_FULLSCREEN
		// also hides the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_business_card);
		mDataList = new ArrayList<String>();
		initViews();
		// Built before getIntentData, which is what executes it, and after initViews, since the
		// result ends up writing into those views.
		mGetCardInfo = new AyncGetContactInfo(this,
				mHandler.obtainMessage(104));
		getIntentData();
		if (mCardRootLayout != null) {
			mCardRootLayout.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so a first launch starts two loads. Each result calls
		// setCardData, which clears mDataList first, so the list never doubles. Returning from the
		// edit screen lands here and reloads the saved contact.
		reFreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void reFreshData() {
		// A new loader with its own message 104 is made for every call. An id of -1 means none was
		// passed, and nothing loads.
		AyncGetContactInfo mReFreshCardInfo = new AyncGetContactInfo(this,
				mHandler.obtainMessage(104));
		if (mContactId != -1) {
			mReFreshCardInfo.execute(mContactId);
		}
	}

	private void initViews() {
		mCardName = (TextView) findViewById(R.id.tv_name);
		mCardJob = (TextView) findViewById(R.id.tv_job);
		mCardCompany = (TextView) findViewById(R.id.tv_company);
		mCardFamilyPhone = (TextView) findViewById(R.id.tv_family_phone);
		mCardMobilePhone = (TextView) findViewById(R.id.tv_mobile_phone);
		mCardEmail = (TextView) findViewById(R.id.tv_email);
		mCardAddress = (TextView) findViewById(R.id.tv_address);
		mLFamilyPhone = (LinearLayout) findViewById(R.id.ll_family_phone);
		mCardRootLayout = (LinearLayout) findViewById(R.id.ll_cardroot);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);

	}

	private void getIntentData() {
		Intent intent = getIntent();
		// -1 is the default when the extra is missing; reFreshData and the edit icon both treat it
		// as no contact.
		mContactId = intent.getLongExtra("contactId", -1);
		if (mContactId != -1) {
			mGetCardInfo.execute(mContactId);
		}
	}

	private void setCardData(ContactInfo cardInfo) {
		// the edit screen reads the fields by position, so start from a fresh list
		mDataList.clear();
		// The call order fixes the list positions: 0 name, 1 company, 2 position, 3 mobile, 4
		// landline, 5 email, 6 address. BusinessCardEditActivity.initCardData reads them by these
		// indexes.
		setCardName(cardInfo);
		setCardCompanyAndPosition(cardInfo);
		setCardPhoneNumber(cardInfo);
		setCardEmail(cardInfo);
		setCardAddress(cardInfo);
		mCardRootLayout.invalidate();
	}

	private void setCardAddress(ContactInfo cardInfo) {
		HashMap<String, String> addressNumber = cardInfo.getAddresses();
		ArrayList<String> addressList = new ArrayList<String>();
		String formatAddress = "";
		if (addressNumber != null && addressNumber.size() > 0) {
			Set<Map.Entry<String, String>> set = addressNumber.entrySet();
			Iterator<Map.Entry<String, String>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> mEntry = (Map.Entry<String, String>) iterator
						.next();
				String address = mEntry.getKey();
				addressList.add(address);
			}
		}
		if (addressList != null && addressList.size() > 0) {
			// Only the first key the HashMap yields is used, and HashMap gives no set order. The
			// lines are joined in reverse with spaces: "Street\nCity" splits to [Street, City] and
			// becomes "City Street".
			String arr[] = addressList.get(0).split("\n");
			for (int i = arr.length - 1; i >= 0; i--) {
				formatAddress += arr[i] + " ";
			}
			mCardAddress.setText("地址：" + formatAddress.trim());
			mDataList.add(formatAddress.trim());
		} else {
			mCardAddress.setText("地址：");
			mDataList.add("");
		}
	}

	private void setCardEmail(ContactInfo cardInfo) {
		HashMap<String, String> emailNumber = cardInfo.getEmails();
		ArrayList<String> emailList = new ArrayList<String>();
		if (emailNumber != null && emailNumber.size() > 0) {
			Set<Map.Entry<String, String>> set = emailNumber.entrySet();
			Iterator<Map.Entry<String, String>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> mEntry = (Map.Entry<String, String>) iterator
						.next();
				String email = mEntry.getKey();
				emailList.add(email);
			}
		}
		// Keys are the email addresses; only the first one iterated is shown and stored. With
		// none, an empty entry still keeps position 5.
		if (emailList != null && emailList.size() > 0) {
			mCardEmail.setText("邮箱：" + emailList.get(0));
			mDataList.add(emailList.get(0));
		} else {
			mCardEmail.setText("邮箱：");
			mDataList.add("");
		}
	}

	private void setCardPhoneNumber(ContactInfo cardInfo) {
		HashMap<String, String> mapNumbers = cardInfo.getPhoneNumbers();
		ArrayList<String> mobilePhoneList = new ArrayList<String>();
		ArrayList<String> landLinePhoneList = new ArrayList<String>();
		if (mapNumbers != null && mapNumbers.size() > 0) {
			Set<Map.Entry<String, String>> set = mapNumbers.entrySet();
			Iterator<Map.Entry<String, String>> iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> mEntry = (Map.Entry<String, String>) iterator
						.next();
				String number = mEntry.getKey();
				String tag = mEntry.getValue();
				// Keys are the numbers, and isMobilePhone sorts each one into the mobile or the
				// landline list.
				if (isMobilePhone(number)) {
					mobilePhoneList.add(number);
				} else {
					landLinePhoneList.add(number);
				}
			}
		}
		if (mobilePhoneList != null && mobilePhoneList.size() > 0) {
			String displayMobilePhoneNum = "";
			// Up to two mobiles are shown, each with spaces removed, joined by two spaces: "138
			// 1234 5678" and "13900001111" give "13812345678  13900001111". Because single spaces
			// are removed, the double space is the only separator the edit screen splits on.
			if (mobilePhoneList.size() == 1) {
				displayMobilePhoneNum = mobilePhoneList.get(0).replace(" ", "");
			} else if (mobilePhoneList.size() >= 2) {
				displayMobilePhoneNum = mobilePhoneList.get(0).replace(" ", "")
						+ "  " + mobilePhoneList.get(1).replace(" ", "");
			}
			mCardMobilePhone.setText("手机：" + displayMobilePhoneNum);
			mDataList.add(displayMobilePhoneNum);
		} else {
			mCardMobilePhone.setText("手机：");
			mDataList.add("");
		}

		// Landline numbers keep their spaces. With none, the row is hidden, but an empty entry
		// still keeps position 4.
		if (landLinePhoneList != null && landLinePhoneList.size() > 0) {
			String displayLandlinePhoneNum = "";
			if (landLinePhoneList.size() == 1) {
				displayLandlinePhoneNum = landLinePhoneList.get(0);
			} else {
				displayLandlinePhoneNum = landLinePhoneList.get(0) + "  "
						+ landLinePhoneList.get(1);
			}
			mCardFamilyPhone.setText("电话：" + displayLandlinePhoneNum);
			mLFamilyPhone.setVisibility(View.VISIBLE);
			mDataList.add(displayLandlinePhoneNum);
		} else {
			mDataList.add("");
			mLFamilyPhone.setVisibility(View.GONE);
		}
	}

	private void setCardCompanyAndPosition(ContactInfo cardInfo) {
		ArrayList<String> companyList = cardInfo.getCompanys();
		ArrayList<String> positionList = cardInfo.getPositions();
		if (companyList != null && companyList.size() > 0) {
			mCardCompany.setText(companyList.get(0));
			mDataList.add(companyList.get(0));
		} else {
			mCardCompany.setText("");
			mDataList.add("");
		}
		// The position line is hidden when there is none, and "" keeps index 2.
		if (positionList != null && positionList.size() > 0) {
			mCardJob.setText(positionList.get(0));
			mCardJob.setVisibility(View.VISIBLE);
			mDataList.add(positionList.get(0));
		} else {
			mDataList.add("");
			mCardJob.setVisibility(View.GONE);
		}
	}

	private void setCardName(ContactInfo cardInfo) {
		String cardName = cardInfo.getName();
		if (!StringUtil.isEmpty(cardName)) {
			// A name of four or more characters is set to 40 sp, and one of up to three characters
			// to 58 sp.
			if (cardName.length() > 3) {
				mCardName.setTextSize(40);
			} else {
				mCardName.setTextSize(58);
			}
			mCardName.setText(cardName);
			mDataList.add(cardName);
		} else {
			// The placeholder is only displayed; the list gets "" so the editor starts blank.
			mCardName.setText("无名称");
			mDataList.add("");
		}
	}

	public boolean isMobilePhone(String number) {

		// Brackets, hyphens and spaces are stripped first, so "(138) 1234-5678" becomes
		// "13812345678". The country code preference defaults to "86". For any other code the
		// method returns false, so every number goes to the landline list.
		String oPhoneNum = number.replaceAll("\\(", "").replaceAll("\\)", "")
				.replaceAll("\\-", "").replaceAll(" ", "");
		String countryCode = PreferenceUtil.getInstance(this).getString(
				"country_code", "86");
		boolean result = false;
		if ("86".equals(countryCode)) {

			result = StringUtil.isMobilePhoneInChina(oPhoneNum);

		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int back_visib = iv_back.getVisibility();
		int edit_visib = iv_edit.getVisibility();
		// Tapping the card toggles the two icons. When both are hidden, both are shown and their
		// listeners attached; in any other state, both are hidden.
		if (back_visib == View.GONE && edit_visib == View.GONE) {
			iv_back.setVisibility(View.VISIBLE);
			iv_edit.setVisibility(View.VISIBLE);
			iv_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			iv_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The edit icon hides both icons. When an id is known, it opens the editor
					// with "contact_id" and the positional mDataList as "contact_data".
					iv_back.setVisibility(View.GONE);
					iv_edit.setVisibility(View.GONE);
					if (mContactId != -1) {
						Intent intent = new Intent(BusinessCardActivity.this,
								BusinessCardEditActivity.class);
						intent.putExtra("contact_id", mContactId);
						intent.putStringArrayListExtra("contact_data",
								mDataList);
						startActivity(intent);

					}
				}
			});
		} else {
			iv_back.setVisibility(View.GONE);
			iv_edit.setVisibility(View.GONE);
		}
	}

	long[] mHits = new long[2];


}
