package com.bririvia.bohaojingling.dimensionCode;

import android.provider.ContactsContract.Intents.Insert;

/**
 * Extra keys of a contact card: the QR bundle (ENCODE_DATA) and the action.INSERT intent use the
 * same names. The first three of each list are the platform's Insert keys ("phone",
 * "secondary_phone", ...); callers index up to 19, so each list has 20 keys.
 */
public final class Contents {
	private static final int KEY_COUNT = 20;

	public static final String[] PHONE_KEYS = keys(Insert.PHONE, Insert.SECONDARY_PHONE,
			Insert.TERTIARY_PHONE, "phone_");
	public static final String[] PHONE_TYPE_KEYS = keys(Insert.PHONE_TYPE,
			Insert.SECONDARY_PHONE_TYPE, Insert.TERTIARY_PHONE_TYPE, "phone_type_");
	public static final String[] EMAIL_KEYS = keys(Insert.EMAIL, Insert.SECONDARY_EMAIL,
			Insert.TERTIARY_EMAIL, "email_");
	public static final String[] EMAIL_TYPE_KEYS = keys(Insert.EMAIL_TYPE,
			Insert.SECONDARY_EMAIL_TYPE, Insert.TERTIARY_EMAIL_TYPE, "email_type_");

	private Contents() {
	}

	/** first, second, third, then prefix + 4 ... prefix + 20 */
	private static String[] keys(String first, String second, String third, String prefix) {
		String[] keys = new String[KEY_COUNT];
		keys[0] = first;
		keys[1] = second;
		keys[2] = third;
		for (int i = 3; i < KEY_COUNT; i++) {
			keys[i] = prefix + (i + 1);
		}
		return keys;
	}
}
