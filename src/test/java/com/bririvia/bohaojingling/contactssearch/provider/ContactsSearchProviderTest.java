/*
 * Inserts three communication rule rows for two contact ids and checks the provider's item URI
 * query and its delete against them.
 */
package com.bririvia.bohaojingling.contactssearch.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB.CommunicationRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsSearchProviderTest {

    /**
     * Inserts one rule row with only number, pattern and contact id set.
     */
    private static void rule(ContentResolver cr, String number, int pattern, long contactId) {
        ContentValues v = new ContentValues();
        v.put(CommunicationRule.PHONE_NUMBER, number);
        v.put(CommunicationRule.PATTERN, pattern);
        v.put(CommunicationRule.CONTACT_ID, contactId);
        cr.insert(CommunicationRule.CONTENT_URI, v);
    }

    /** A rule item URI selects every rule row of that contact, not a row id. */
    @Test
    public void itemUriSelectsRulesByContactId() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        rule(cr, "13800000001", 1, 7);
        rule(cr, "13800000002", 2, 7);
        rule(cr, "13900000003", 1, 8);
        // The appended segment 7 is matched against contact_id, so both rows of contact 7 come
        // back.
        Cursor c = cr.query(Uri.withAppendedPath(CommunicationRule.CONTENT_URI, "7"), null, null, null, null);
        assertEquals(2, c.getCount());
        c.close();
        // delete returns the number of removed rows, and contact 8 has one.
        assertEquals(1, cr.delete(CommunicationRule.CONTENT_URI, CommunicationRule.CONTACT_ID + "=?", new String[] {"8"}));
    }
}
