/*
 * Tests of the contact detail screen and the contact editor against contacts written through the
 * contacts provider API. addContact writes a raw contact and its data rows in one applyBatch and
 * returns the joined contact id. The tests pass that id to a screen by extra or URI, and read
 * queries the phone rows back to check what the editor saved. setUp installs a shadow for the
 * activity group that holds the detail screen's tabs, and runs AsyncTasks on the calling thread.
 */
package com.bririvia.bohaojingling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.contactssearch.conversion.PersistWorker;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.ShadowHostActivityGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

/** The contact detail screen on a provider contact, and adding / editing one in EditContactActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

	@Before
	public void setUp() {
		// Stand-in contacts provider (stubs/host), registered under com.android.contacts:
		PhoneProviders.register();
		ShadowHostActivityGroup.install();
		// AyncGetContactInfo loads in the test's thread; its result still arrives through the looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A contact written to the provider as the phone's own contacts app would; returns its id. */
	public static long addContact(String name, String phone, String email, String company) throws Exception {
		// The first operation inserts the raw contact with no account; every data row refers to
		// its id through back reference 0.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(row(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(row(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		if (email != null) {
			ops.add(row(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email)
					.withValue(Email.TYPE, Email.TYPE_WORK).build());
		}
		if (company != null) {
			ops.add(row(Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, company).build());
		}
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// applyBatch returns results in operation order, so [0] holds the raw contact's URI; the
		// contact id can differ, so it is looked up next.
		long rawId = ContentUris.parseId(cr.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
		Cursor c = cr.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
				new String[] {RawContacts.CONTACT_ID}, null, null, null);
		try {
			// The test fails here if the raw contact row is not found.
			assertTrue(c.moveToFirst());
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	private static ContentProviderOperation.Builder row(String mimeType) {
		// Back reference 0 fills RAW_CONTACT_ID with the id produced by result 0 of the same
		// batch.
		return ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType);
	}

	/** {display name, numbers} of a contact as the provider has it */
	private static String[] read(long contactId) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// Sorting by number fixes the order of several numbers, e.g. "13700000011,13700000012".
		// The name is taken from the last row and stays null when there are none.
		Cursor c = cr.query(Phone.CONTENT_URI, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER},
				Phone.CONTACT_ID + "=?", new String[] {String.valueOf(contactId)}, Phone.NUMBER);
		try {
			StringBuilder numbers = new StringBuilder();
			String name = null;
			while (c.moveToNext()) {
				name = c.getString(0);
				numbers.append(numbers.length() == 0 ? "" : ",").append(c.getString(1));
			}
			return new String[] {name, numbers.toString()};
		} finally {
			c.close();
		}
	}

	@Test
	public void opensDetailsOfProviderContact() throws Exception {
		long id = addContact("张三", "13800138000", "zhangsan@example.com", "星河公司");
		Intent intent = new Intent(DisplayContactActivity.ACTION_CONTACT).putExtra("ContactID", id);
		DisplayContactActivity screen = Robolectric.buildActivity(DisplayContactActivity.class, intent).setup().get();
		// Idling applies the loaded contact, posted to the main looper, before the views are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("张三", ((TextView) screen.findViewById(R.id.view_contact_name)).getText().toString());
		assertEquals("星河公司", ((TextView) screen.findViewById(R.id.view_contact_company)).getText().toString());
		// Emails live on the info tab's activity, reached through mlam; its first row holds the
		// one address added.
		LinearLayout emails = (LinearLayout) screen.mlam.getActivity(DisplayContactActivity.CONTACT_INFO_TAB_ID).findViewById(R.id.view_emails);
		assertEquals("zhangsan@example.com",
				((TextView) emails.getChildAt(0).findViewById(R.id.item_value)).getText().toString());
	}

	@Test
	public void addsContactWithPrefilledNumber() {
		// The phone extra pre-fills the number, so only the name is typed.
		Intent insert = new Intent("com.bririvia.bohaojingling.action.INSERT", Contacts.CONTENT_URI)
				.putExtra("phone", "13912345678");
		EditContactActivity editor = Robolectric.buildActivity(EditContactActivity.class, insert).setup().get();
		((EditText) editor.findViewById(R.id.edit_name)).setText("李四");
		editor.findViewById(R.id.edit_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The result intent's data is the new contact's URI; its id is used to read the saved rows
		// back.
		long id = ContentUris.parseId(shadowOf(editor).getResultIntent().getData());
		String[] contact = read(id);
		assertEquals("李四", contact[0]);
		assertEquals("13912345678", contact[1]);
	}

	@Test
	public void editsContactInPlace() throws Exception {
		long id = addContact("王五", "13700000001", null, null);
		Intent edit = new Intent("com.bririvia.bohaojingling.action.EDIT",
				ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
		EditContactActivity editor = Robolectric.buildActivity(EditContactActivity.class, edit).setup().get();
		EditText name = (EditText) editor.findViewById(R.id.edit_name);
		// The first child of edit_phones is the field holding the existing number.
		EditText phone = (EditText) ((LinearLayout) editor.findViewById(R.id.edit_phones)).getChildAt(0);
		assertEquals("王五", name.getText().toString());
		assertEquals("13700000001", phone.getText().toString());
		name.setText("王小五");
		phone.setText("13700000002");
		editor.findViewById(R.id.edit_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Editing keeps the same contact id instead of creating a new contact.
		assertEquals(id, ContentUris.parseId(shadowOf(editor).getResultIntent().getData()));
		String[] contact = read(id);
		assertEquals("王小五", contact[0]);
		assertEquals("13700000002", contact[1]);
	}

	@Test
	public void shortcutPicksNumberJoinedAfterIndexPass() throws Exception {
		// two cards of one name, which the provider joins into one contact with two numbers
		long id = addContact("赵六", "13700000011", null, null);
		// A second card with the same name is joined into the same contact, so the same id comes
		// back.
		assertEquals(id, addContact("赵六", "13700000012", null, null));
		// The index pass NameConvertService runs; it stores the contact's numbers.
		PersistWorker.getInstance(RuntimeEnvironment.getApplication()).getChangesList(true);
		// a third card of that name joins later; the next pass keeps the stored record, as its first raw
		// contact did not change, so the picker lists one number more than the record holds
		assertEquals(id, addContact("赵六", "13700000013", null, null));
		// This second pass runs after the third card has joined.
		PersistWorker.getInstance(RuntimeEnvironment.getApplication()).getChangesList(true);

		Intent intent = new Intent(DisplayContactActivity.ACTION_CONTACT).putExtra("ContactID", id);
		DisplayContactActivity screen = Robolectric.buildActivity(DisplayContactActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Activity info = screen.mlam.getActivity(DisplayContactActivity.CONTACT_INFO_TAB_ID);
		info.findViewById(R.id.views_shortcut_btn).performClick();
		// The shortcut button starts the number picker; that intent is run as its own activity.
		DisplayPhoneOperation picker = Robolectric.buildActivity(DisplayPhoneOperation.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		picker.findViewById(2).performClick(); // the third number

		// The outcome checked is a dialog left showing after the third number is picked.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
