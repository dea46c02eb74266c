package com.bririvia.bohaojingling.util;

import java.util.Calendar;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * now 与 then 相隔的自然日数（按本地日历），同一天为 0，昨天为 1。
	 */
	public static long getDateDurationDays(long now, long then) {
		return Math.round((startOfDay(now) - startOfDay(then)) / (24 * 60 * 60 * 1000.0));
	}

	private static long startOfDay(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
