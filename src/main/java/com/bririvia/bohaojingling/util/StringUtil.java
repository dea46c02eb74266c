/*
 * String helpers for emptiness and number checks, call-length text, MD5, gzip, object
 * serialisation to Base64, query parsing and the pinyin initial table. Failures inside try blocks
 * are logged and turned into an empty string or null rather than thrown.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;
import android.util.Base64;

import com.bririvia.bohaojingling.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 汉字拼音首字母表，按 ch - 0x4E00 取字，读一次后缓存。
	 */
	private static String sFirstLetters;

	/**
	 * null 或长度为 0 时为空；只有空格的串不算空。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null 变成 ""，其他原样返回。
	 */
	public static String ensureEmptyStr(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 非空且全为数字。
	 */
	public static boolean isNumeric(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 11 位、以 13~19 开头的中国大陆手机号。
	 */
	public static boolean isMobilePhoneInChina(String digits) {
		// matches tests the whole string, so separators or a +86 prefix make the result false.
		return digits != null && digits.matches("1[3-9]\\d{9}");
	}

	/**
	 * 含 @ 的号码是 SIP 地址，要用 sip: 拨打。
	 */
	public static boolean isUriNumber(String number) {
		// %40 covers an @ that is still URL-encoded.
		return number != null && (number.contains("@") || number.contains("%40"));
	}

	/**
	 * 通话时长（秒）格式化为“1小时2分3秒”，为 0 的高位省略。
	 */
	public static String formatTime(long seconds) {
		long hour = seconds / 3600;
		long minute = seconds % 3600 / 60;
		long second = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (hour > 0) {
			sb.append(hour).append("小时");
		}
		// Minutes appear whenever hours do: 3603 gives 1小时0分3秒, 3723 gives 1小时2分3秒, and 0 gives
		// 0秒.
		if (hour > 0 || minute > 0) {
			sb.append(minute).append("分");
		}
		sb.append(second).append("秒");
		return sb.toString();
	}

	/**
	 * UTF-8 字节的 MD5，小写十六进制。
	 */
	public static String md5ToHex(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte gives
				// exactly two hex digits and the result has 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * UTF-8 文本 gzip 压缩后转 Base64(NO_WRAP)，失败返回 ""。
	 */
	public static String compressByGzip(String str) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(str.getBytes("UTF-8"));
			// Closing the gzip stream writes its trailer, so reading bos before this point would
			// give incomplete data.
			gzip.close();
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * compressByGzip 的逆过程，失败返回 ""。
	 */
	public static String decompressByGzip(String str) {
		try {
			// Invalid Base64 or data that is not gzip throws and is caught, giving an empty
			// string.
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(
					Base64.decode(str, Base64.NO_WRAP)));
			String result = new String(readAll(gzip), "UTF-8");
			gzip.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 可序列化对象转成 Base64 文本，便于存入 SharedPreferences；失败返回 null。
	 */
	public static String stringWithObject(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// An object that cannot be serialised throws here, and the method returns null.
			oos.writeObject(obj);
			oos.close();
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * stringWithObject 的逆过程；空串或无法还原时返回 null。
	 */
	public static Object objectWithString(String str) {
		if (isEmpty(str)) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(str, Base64.NO_WRAP)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 取出 url 中 ? 之后的参数，如 group://x?tag_id=1&tag_name=a 得 {tag_id=1, tag_name=a}。
	 * 值不做解码。
	 */
	public static Map<String, String> analysisUrl(String url) {
		Map<String, String> map = new HashMap<String, String>();
		int index = url == null ? -1 : url.indexOf('?');
		if (index < 0) {
			return map;
		}
		for (String pair : url.substring(index + 1).split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without = or with an empty name are skipped. A repeated name keeps its last
			// value, and everything after the first = belongs to the value.
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	/**
	 * 汉字拼音首字母表（res/raw/firstletterarray），第 i 个字符是 U+4E00+i 的小写首字母，无读音为空格。
	 */
	public static String getFirstLetterStr(Context context) {
		// Only a successful load is cached. A failure returns an empty string, and the next call
		// tries again.
		if (sFirstLetters == null) {
			try {
				InputStream is = context.getResources().openRawResource(R.raw.firstletterarray);
				// Each byte becomes one character, so the string index equals the code point's
				// offset from U+4E00.
				sFirstLetters = new String(readAll(is), "US-ASCII");
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		return sFirstLetters;
	}

	private static byte[] readAll(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The stream is read to its end but not closed; callers close it.
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
