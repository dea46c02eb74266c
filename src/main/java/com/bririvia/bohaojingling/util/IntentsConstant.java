/*
 * Holds the intent action string for privileged call requests.
 */
package com.bririvia.bohaojingling.util;

public class IntentsConstant {
	public final static String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";

}
