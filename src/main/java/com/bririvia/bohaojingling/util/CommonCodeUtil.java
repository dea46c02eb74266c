package com.bririvia.bohaojingling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.WelcomeActivity;

/**
 * 拨号、发短信、IP 前缀、漫游回拨和桌面快捷方式等常用操作。
 */
public class CommonCodeUtil {

	/**
	 * 拨打号码，空号码不拨。
	 */
	public static void launchCallByNumber(Context context, String number) {
		if (StringUtil.isEmpty(number)) {
			return;
		}
		Intent intent = getCallIntent(number);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 直接拨号的 Intent，SIP 地址用 sip:，其他用 tel:。
	 */
	public static Intent getCallIntent(String number) {
		String scheme = StringUtil.isUriNumber(number) ? "sip" : "tel";
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(scheme, number, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 打开短信编辑，recipients 为逗号分隔的号码（可为空），body 为预填内容（可为 null）。
	 */
	public static void launchSendMessage(Context context, String recipients, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + Uri.encode(recipients == null ? "" : recipients.trim())));
		if (body != null) {
			intent.putExtra("sms_body", body);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 设置里的 IP 前缀（ip_call），未设置时为 ""。
	 */
	public static String getIpPrefix(Context context) {
		return PreferenceUtil.getInstance(context).getString("ip_call", "").trim();
	}

	/**
	 * 国际漫游回拨串 **133*国家码+号码#，如 01012345678 得 **133*861012345678#。没有 SIM 卡时返回 null。
	 */
	public static String getRoamingCallBackCode(Context context, String number) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return null;
		}
		PhoneNumberArea area = PhoneNumberArea.getInstance(context);
		String n = PhoneNumberArea.formatNum(context, number);
		if (n.startsWith("+")) {
			n = n.substring(1);
		} else {
			String trunk = area.getCityPreCode();
			if (trunk.length() > 0 && n.startsWith(trunk)) {
				n = n.substring(trunk.length());
			}
			n = area.getCountryCode() + n;
		}
		return "**133*" + n + "#";
	}

	/**
	 * 在桌面上添加本应用的快捷方式。
	 */
	public static void addShortcut(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, WelcomeActivity.class);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
		context.sendBroadcast(shortcut);
	}
}
