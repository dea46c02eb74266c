/*
 * Exposes the platform's SMS content Uri under a short name for queries.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.net.Uri;
import android.provider.Telephony;

/**
 * 系统短信库
 */
public class SMS {
    public static final Uri CONTENT_URI = Telephony.Sms.CONTENT_URI;
}
