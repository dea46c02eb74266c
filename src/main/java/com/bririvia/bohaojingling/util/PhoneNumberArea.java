/*
 * Looks up where a phone number belongs and normalises numbers for the device's country. One
 * instance per application context reads three kinds of records from a raw text resource into
 * lookup tables. At construction it picks the current country row and the SIM operator row once.
 * toLocal strips IP prefixes, separators and the home country code from a number, and getArea,
 * isMobilePhone and formatNum all work on that normalised form. The black/white list check is a
 * separate provider query.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 号码归属地、IP 长途前缀和本机所在国家的信息。数据来自 res/raw/phone_area.txt；
 * 国家按 SIM 卡（其次网络）的国家码选取，认不出时按中国处理。
 */
public class PhoneNumberArea {

	/**
	 * Shared instance. It is rebuilt, and the resource reloaded, whenever a different application
	 * context asks for it.
	 */
	private static PhoneNumberArea sInstance;

	private final Context mContext;

	/** 号码前缀 -> {省, 市} */
	private final HashMap<String, String[]> mAreas = new HashMap<String, String[]>();
	/** ISO -> {ISO, 国家码, 国际冠码, 长途冠码, 名称} */
	private final HashMap<String, String[]> mCountries = new HashMap<String, String[]>();
	/** 国家码 -> 名称 */
	private final HashMap<String, String> mCountryNames = new HashMap<String, String>();
	/** MCC+MNC -> {MCC+MNC, 名称, IP 前缀...} */
	private final HashMap<String, String[]> mOperators = new HashMap<String, String[]>();
	/**
	 * IP prefixes of all operators in file order, without duplicates. replaceIpCall tries them
	 * after the user's own prefixes.
	 */
	private final ArrayList<String> mIpPrefixes = new ArrayList<String>();

	/**
	 * Country row in the mCountries layout, chosen once in the constructor.
	 */
	private String[] mCountry;
	/**
	 * Operator row for the SIM's MCC+MNC, or null when the SIM operator is not in the table.
	 */
	private String[] mOperator;

	private PhoneNumberArea(Context context) {
		mContext = context;
		// The tables must be filled before the country and operator rows are looked up below.
		load();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm == null ? null : tm.getSimCountryIso();
		if (StringUtil.isEmpty(iso) && tm != null) {
			iso = tm.getNetworkCountryIso();
		}
		// ISO codes are lowercased to match the table keys. An unknown or missing ISO code falls
		// back to the cn row.
		mCountry = iso == null ? null : mCountries.get(iso.toLowerCase());
		if (mCountry == null) {
			mCountry = mCountries.get("cn");
		}
		mOperator = tm == null || tm.getSimOperator() == null ? null : mOperators.get(tm.getSimOperator());
	}

	public static synchronized PhoneNumberArea getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PhoneNumberArea(app);
		}
		return sInstance;
	}

	private void load() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					mContext.getResources().openRawResource(R.raw.phone_area), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is a record type followed by whitespace-separated fields. Blank lines,
				// single-field lines and lines starting with # are skipped. A holds prefix,
				// province and city; C holds the five country fields; O holds operator code, name
				// and any IP prefixes.
				String[] f = line.trim().split("\\s+");
				if (f.length < 2 || f[0].startsWith("#")) {
					continue;
				}
				String[] v = new String[f.length - 1];
				System.arraycopy(f, 1, v, 0, v.length);
				if (f[0].equals("A")) {
					mAreas.put(v[0], new String[] {v[1], v[2]});
				} else if (f[0].equals("C")) {
					mCountries.put(v[0], v);
					// Several ISO codes can share one country code, and the first row's name is
					// the one kept for it.
					if (!mCountryNames.containsKey(v[1])) {
						mCountryNames.put(v[1], v[4]);
					}
				} else if (f[0].equals("O")) {
					mOperators.put(v[0], v);
					for (int i = 2; i < v.length; i++) {
						if (!mIpPrefixes.contains(v[i])) {
							mIpPrefixes.add(v[i]);
						}
					}
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCountryCode() {
		return mCountry[1];
	}

	public String getInternationalCode() {
		return mCountry[2];
	}

	/** 国内长途冠码，没有时为 "" */
	public String getCityPreCode() {
		// A - in the file marks a country that has no domestic trunk prefix.
		return "-".equals(mCountry[3]) ? "" : mCountry[3];
	}

	public String getCountryName() {
		return mCountry[4];
	}

	public String getISOCountryCode() {
		return mCountry[0];
	}

	public String getNetworkOperatorName() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		// The system's name wins. The table name is used only when the system name is empty, and
		// the result is never null.
		if (StringUtil.isEmpty(name) && mOperator != null) {
			name = mOperator[1];
		}
		return StringUtil.ensureEmptyStr(name);
	}

	/**
	 * 已设置的 IP 前缀原样返回；否则给出本机运营商的默认 IP 前缀，认不出运营商时为 ""。
	 */
	public String getIpcallNum(String current) {
		if (!StringUtil.isEmpty(current)) {
			return current;
		}
		return mOperator != null && mOperator.length > 2 ? mOperator[2] : "";
	}

	/**
	 * 去掉号码前的 IP 长途前缀（设置里的 ip_call、ip_call2 和各运营商的 IP 前缀）。
	 * 前缀之后至少还要有 7 位才算，如 1795113800138000 得 13800138000。
	 */
	public String replaceIpCall(String number) {
		if (StringUtil.isEmpty(number)) {
			return number;
		}
		PreferenceUtil pref = PreferenceUtil.getInstance(mContext);
		ArrayList<String> prefixes = new ArrayList<String>();
		// The user's two prefixes are tried before the operator prefixes, and the first match
		// wins. Empty settings are skipped by the length check below.
		prefixes.add(pref.getString("ip_call", "").trim());
		prefixes.add(pref.getString("ip_call2", "").trim());
		prefixes.addAll(mIpPrefixes);
		for (String prefix : prefixes) {
			// The seven-digit rule leaves unchanged any short number that only starts like a
			// prefix, such as 17951 followed by five digits.
			if (prefix.length() > 0 && number.startsWith(prefix)
					&& number.length() - prefix.length() >= 7) {
				return number.substring(prefix.length());
			}
		}
		return number;
	}

	/**
	 * 号码归属地。full 为 true 时带省名（直辖市只有市名），如“广东深圳”；为 false 时只有市名。
	 * 外国号码给出国家名，查不到时返回 ""。
	 */
	public String getArea(String number, boolean full) {
		String local = toLocal(number);
		// A leading + after normalisation means a foreign number, so only its country name is
		// looked up.
		if (local.startsWith("+")) {
			String code = CountryCodesUtil.getCountryCodes(local.substring(1));
			String name = code == null ? null : mCountryNames.get(code);
			return StringUtil.ensureEmptyStr(name);
		}
		// The longest match wins: the first 7 characters are tried, then 6, and so on down to 3. A
		// number shorter than 3 gives an empty string.
		for (int len = Math.min(7, local.length()); len >= 3; len--) {
			String[] area = mAreas.get(local.substring(0, len));
			if (area != null) {
				// A row whose province equals its city gives the city alone, even when full is
				// set.
				return full && !area[0].equals(area[1]) ? area[0] + area[1] : area[1];
			}
		}
		return "";
	}

	/**
	 * 按城市分组用的键：市名，查不到时为 ""。
	 */
	public String getAreaNew(String number) {
		return getArea(number, false);
	}

	public boolean isMobilePhone(String number, int phoneTypeLabel) {
		// True when either the stored phone label says mobile or the normalised number has the
		// mainland mobile form.
		return phoneTypeLabel == Phone.TYPE_MOBILE || StringUtil.isMobilePhoneInChina(toLocal(number));
	}

	/**
	 * 0：已在黑名单；1：已在白名单；-1：都不在。
	 */
	public int judgeIsExistInBlackWhilteList(String number) {
		Cursor c = mContext.getContentResolver().query(ContactsSearchDB.CommunicationRule.CONTENT_URI,
				new String[] {ContactsSearchDB.CommunicationRule.PATTERN},
				ContactsSearchDB.CommunicationRule.PHONE_NUMBER + "=?", new String[] {number}, null);
		int result = -1;
		if (c != null) {
			// Rows are read until one sets a black or a white bit. Within a row the black mask is
			// checked first, so a row with both kinds of bits counts as black.
			while (c.moveToNext() && result == -1) {
				int pattern = c.getInt(0);
				if ((pattern & (0x04 | 0x10 | 0x40)) != 0) {
					result = 0;
				} else if ((pattern & (0x08 | 0x20 | 0x80)) != 0) {
					result = 1;
				}
			}
			c.close();
		}
		return result;
	}

	/**
	 * 本国号码去掉国家码、IP 前缀和分隔符后的本地形式（固话带长途冠码，如 01012345678）；
	 * 外国号码为 "+国家码..."。
	 */
	private String toLocal(String number) {
		// IP prefixes are removed before separators, so a prefix must match the raw text as given.
		String n = clean(replaceIpCall(number));
		String rest = null;
		if (n.startsWith("+")) {
			rest = n.substring(1);
		} else if (n.startsWith(getInternationalCode())) {
			rest = n.substring(getInternationalCode().length());
		}
		if (rest == null) {
			// A number with neither + nor the international prefix is returned cleaned but
			// otherwise unchanged.
			return n;
		}
		String cc = getCountryCode();
		if (!rest.startsWith(cc)) {
			// A foreign country code is kept after a + so that getArea can recognise it.
			return "+" + rest;
		}
		String local = rest.substring(cc.length());
		// Example, assuming country code 86 and trunk prefix 0: +86 10 1234 5678 becomes
		// 1012345678 and then 01012345678. +8613800138000 stays 13800138000, because mobile
		// numbers get no trunk prefix.
		if (!(cc.equals("86") && StringUtil.isMobilePhoneInChina(local))) {
			local = getCityPreCode() + local;
		}
		return local;
	}

	/** 只留数字和开头的 + */
	private static String clean(String number) {
		StringBuilder sb = new StringBuilder();
		if (number != null) {
			for (int i = 0; i < number.length(); i++) {
				char ch = number.charAt(i);
				// A + is kept only while nothing has been kept yet, so +86-10 gives +8610 and 1+2
				// gives 12. Null gives an empty string.
				if (Character.isDigit(ch) || (ch == '+' && sb.length() == 0)) {
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 去掉分隔符和 +86/0086 前缀，作为比较和发给服务器的号码，如 "+86 138-0013-8000" 得 13800138000。
	 */
	public static String stripShortNumber(String number) {
		if (number == null) {
			return null;
		}
		String n = clean(number);
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("0086")) {
			n = n.substring(4);
		}
		return n;
	}

	/**
	 * 按本机国家规整后的号码，用作与服务器对应的键。
	 */
	public static String formatNum(Context context, String number) {
		// This uses the shared instance, so the result depends on the device's country and on the
		// IP prefix settings.
		return getInstance(context).toLocal(number);
	}

	/**
	 * 手机号按 3-4-4 分段显示，其他号码原样。
	 */
	public static String formatPhoneNumDisplay(String number) {
		if (StringUtil.isMobilePhoneInChina(number)) {
			// Only 11-digit strings pass the check, so the fixed substring positions are always in
			// range; 13800138000 gives 138 0013 8000.
			return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
		}
		return number;
	}
}
