/*
 * Turns a scanned contact card into an INSERT intent for the app's contact editor and starts it
 * from inside the constructor, so creating the handler has that side effect. Repeated phone and
 * email fields are copied by putAll into the numbered Contents keys; name, postal address and URL
 * use only the first entry.
 */
package com.bririvia.bohaojingling.dimensionCode.result;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.bririvia.bohaojingling.dimensionCode.Contents;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * A contact card (MECARD / vCard). Constructing it opens the app's contact editor
 * (action.INSERT) filled with the card. data takes priority; when it is null, result must be the
 * AddressBookParsedResult. groupId/isCloud add the new contact to that cloud group.
 */
public final class AddressBookResultHandler extends ResultHandler {

	public AddressBookResultHandler(Activity activity, ParsedResult result,
			AddressBookParsedResult data, byte[] thumb, String groupId, boolean isCloud) {
		// The card is chosen before super, so mResult holds it; if data is null and result is not
		// an AddressBookParsedResult, the cast on the next line throws ClassCastException.
		super(activity, data != null ? data : result);
		AddressBookParsedResult card = (AddressBookParsedResult) mResult;
		Intent insert = new Intent("com.bririvia.bohaojingling.action.INSERT",
				ContactsContract.Contacts.CONTENT_URI);
		putAll(insert, Contents.PHONE_KEYS, card.getPhoneNumbers());
		// Types go through the same index as the numbers, so PHONE_TYPE_KEYS[i] describes
		// PHONE_KEYS[i].
		putAll(insert, Contents.PHONE_TYPE_KEYS, card.getPhoneTypes());
		putAll(insert, Contents.EMAIL_KEYS, card.getEmails());
		putAll(insert, Contents.EMAIL_TYPE_KEYS, card.getEmailTypes());
		if (card.getNames() != null && card.getNames().length > 0) {
			insert.putExtra("name", card.getNames()[0]);
		}
		insert.putExtra("company", card.getOrg());
		insert.putExtra("job_title", card.getTitle());
		if (card.getAddresses() != null && card.getAddresses().length > 0) {
			insert.putExtra("postal", card.getAddresses()[0]);
		}
		insert.putExtra("notes", card.getNote());
		if (card.getURLs() != null && card.getURLs().length > 0) {
			insert.putExtra("data1", card.getURLs()[0]);
		}
		if (thumb != null) {
			insert.putExtra("photo", thumb);
		}
		// groupId is only attached in cloud mode; otherwise it is ignored.
		if (isCloud) {
			insert.putExtra("group_id", groupId);
			insert.putExtra("cloud_mode", true);
		}
		activity.startActivity(insert);
	}

	/**
	 * Copies values[i] into keys[i] for each index below the shorter of the two lengths, leaving a
	 * key unset when its value is null or empty. Example: with 3 keys and values {"5550100", "",
	 * "5550199", "x"}, keys[0] and keys[2] are set and "x" is dropped.
	 */
	private static void putAll(Intent insert, String[] keys, String[] values) {
		if (values == null) {
			return;
		}
		for (int i = 0; i < values.length && i < keys.length; i++) {
			if (values[i] != null && values[i].length() > 0) {
				insert.putExtra(keys[i], values[i]);
			}
		}
	}
}
