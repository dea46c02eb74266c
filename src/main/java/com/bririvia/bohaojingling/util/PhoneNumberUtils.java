/*
 * Turns mainland numbers taken from tel:, sip: or plain text into domestic form, optionally
 * splitting off the area code for display.
 */
package com.bririvia.bohaojingling.util;

/**
 * 电信副号（固话号码）等号码的格式化。
 */
public class PhoneNumberUtils {

	/**
	 * 把号码（可带 sip:/tel: 和 @域名、+86 前缀）整理成国内号码：固话补上 0，如 "+862112345678"
	 * 得 02112345678。forDisplay 为 true 时区号后加 "-"，如 021-12345678。
	 * 没有数字时返回 null。
	 */
	public static String dxNumberFormat(String number, boolean forDisplay) {
		if (number == null) {
			return null;
		}
		String n = number;
		// Only the part after the first colon and before the first @ is kept.
		int colon = n.indexOf(':');
		if (colon >= 0) {
			n = n.substring(colon + 1);
		}
		int at = n.indexOf('@');
		if (at >= 0) {
			n = n.substring(0, at);
		}
		// After +86 or 0086 is removed, every non-digit is dropped.
		n = cutPlus86Formatter(n).replaceAll("\\D", "");
		if (n.length() == 0) {
			return null;
		}
		if (StringUtil.isMobilePhoneInChina(n)) {
			return n;
		}
		// Trace: sip:+862112345678@host becomes 2112345678 and then 02112345678. With forDisplay
		// set, the second digit 2 selects a three-digit area code, giving 021-12345678.
		if (!n.startsWith("0")) {
			n = "0" + n;
		}
		if (forDisplay && n.length() > 4) {
			// 01x、02x 为三位区号，其余为四位
			int areaLen = (n.charAt(1) == '1' || n.charAt(1) == '2') ? 3 : 4;
			n = n.substring(0, areaLen) + "-" + n.substring(areaLen);
		}
		return n;
	}

	/**
	 * 去掉空格、"-" 和开头的 +86/0086，如 "+86 138-0013-8000" 得 13800138000；null 原样返回。
	 */
	public static String cutPlus86Formatter(String number) {
		if (number == null) {
			return null;
		}
		// Only whitespace and - are removed here; any other character stays.
		String n = number.replaceAll("[\\s-]", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("0086")) {
			n = n.substring(4);
		}
		return n;
	}
}
