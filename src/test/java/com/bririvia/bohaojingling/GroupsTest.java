package com.bririvia.bohaojingling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.stubs.PhoneProviders;
import com.bririvia.bohaojingling.stubs.Servers;
import com.bririvia.bohaojingling.stubs.ShadowHostActivityGroup;
import com.bririvia.bohaojingling.util.Constants;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Local groups: creating one and adding a member, filtering the main list by one; batch delete. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	private ContentResolver cr;

	@Before
	public void setUp() {
		PhoneProviders.register();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
		// the group cache is static: start each test as a fresh process would
		ContactsDBReader.mGroupList.clear();
		ContactsDBReader.mNoGroupsSet.clear();
		ContactsDBReader.ALL_CONTACTS_NUMBER = 0;
		Constants.IS_START_UP = true;
	}

	/** Runs the main looper until done holds; background tasks and query threads run meanwhile. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 250 && !ok; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			ok = done.getAsBoolean();
		}
		assertTrue(ok);
	}

	private boolean inGroup(long contactId, long groupId) {
		Cursor c = cr.query(Data.CONTENT_URI, new String[] {Data._ID}, Data.CONTACT_ID + "=? AND " + Data.MIMETYPE
				+ "=? AND " + GroupMembership.GROUP_ROW_ID + "=?", new String[] {String.valueOf(contactId),
				GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId)}, null);
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	private int count(Uri uri) {
		Cursor c = cr.query(uri, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void createsGroupAndAddsContact() throws Exception {
		final long contactId = ContactDetailsTest.addContact("张三", "13800138000", null, null);

		// mode 1 (from the group popup's "add"): "+" asks for a name and creates the group
		GroupOperationActivity manage = Robolectric.buildActivity(GroupOperationActivity.class).setup().get();
		manage.findViewById(R.id.group_imageview_add).performClick();
		enterName("同事");
		ListView list = (ListView) manage.findViewById(R.id.all_group_list);
		assertEquals(1, list.getAdapter().getCount());
		final long groupId = ((ContactsDBReader.GroupInfo) list.getAdapter().getItem(0)).mGroupID;

		// mode 2 (a contact's "分组"): tapping the group's row puts the contact in it
		Intent assign = new Intent().putExtra("contactId", String.valueOf(contactId));
		final GroupOperationActivity screen = Robolectric.buildActivity(GroupOperationActivity.class, assign).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.all_group_list);
		rows.getAdapter().getView(0, null, rows).performClick();
		// the row keeps the new state, so a second tap would take the contact out again
		waitFor(() -> screen.mContactIdGroup.get(contactId).contains(groupId));
		assertTrue(inGroup(contactId, groupId));
	}

	@Test
	public void renamingGroupKeepsItsMembers() throws Exception {
		// the cached contacts are rewritten in a background task: run tasks at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final long contactId = ContactDetailsTest.addContact("张三", "13800138000", null, null);
		// as in createsGroupAndAddsContact: "同事" made on the manage screen, then the contact put in it
		GroupOperationActivity manage = Robolectric.buildActivity(GroupOperationActivity.class).setup().get();
		manage.findViewById(R.id.group_imageview_add).performClick();
		enterName("同事");
		Intent assign = new Intent().putExtra("contactId", String.valueOf(contactId));
		ListView rows = (ListView) Robolectric.buildActivity(GroupOperationActivity.class, assign).setup().get()
				.findViewById(R.id.all_group_list);
		rows.getAdapter().getView(0, null, rows).performClick();

		// mode 1: tapping the row opens its menu (buttons -2 删除, -3 修改, -4 铃声); 修改 asks for the new name
		ListView list = (ListView) manage.findViewById(R.id.all_group_list);
		View row = list.getAdapter().getView(0, null, list);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(-3).performClick();
		enterName("朋友");
		shadowOf(Looper.getMainLooper()).idle();

		// the contact's "分组" screen still shows it in the renamed group
		rows = (ListView) Robolectric.buildActivity(GroupOperationActivity.class, assign).setup().get()
				.findViewById(R.id.all_group_list);
		row = rows.getAdapter().getView(0, null, rows);
		assertEquals("朋友", ((TextView) row.findViewById(R.id.group_operation_label)).getText().toString());
		assertTrue(((CheckBox) row.findViewById(R.id.group_operation_sel)).isChecked());
	}

	/** Types a group name into the open name dialog and confirms it. */
	private static void enterName(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText(name);
		dialog.findViewById(R.id.edit_confirm_btn).performClick();
	}

	/** Shown contact ids of the main list, in order. */
	static List<Long> shownContacts(DialerContactsActivity main) {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.contactslist)).getAdapter();
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Long) {
				ids.add((Long) adapter.getItem(i));
			}
		}
		return ids;
	}

	/** Starts the app from the launcher past the first run; the main screen, once it lists that many contacts. */
	private static DialerContactsActivity startMain(int contacts) throws Exception {
		Servers.start();
		ShadowHostActivityGroup.install();
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).save("first_started", false);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		final DialerContactsActivity main = (DialerContactsActivity) welcome.getCurrentActivity();
		waitFor(() -> shownContacts(main).size() == contacts);
		return main;
	}

	@Test
	public void groupPopupFiltersContactList() throws Exception {
		final long zhang = ContactDetailsTest.addContact("张三", "13800138000", null, null);
		ContactDetailsTest.addContact("李四", "13900139000", null, null);
		long groupId = ContactsDBReader.createGroup(cr, "同事");
		ContactsDBReader.addToGroup(cr, zhang, groupId);
		final DialerContactsActivity main = startMain(2);

		main.findViewById(R.id.tab_contact_group).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView groups = (ListView) popup.getContentView().findViewById(R.id.item_list);
		waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
		// rows: all contacts, the group, no group
		assertEquals("同事", ((ContactsDBReader.GroupInfo) groups.getAdapter().getItem(1)).mGroupTitle);
		groups.performItemClick(null, 1, groups.getItemIdAtPosition(1));

		waitFor(() -> shownContacts(main).equals(Collections.singletonList(zhang)));
		assertFalse(popup.isShowing());
	}

	/** Right after start the footer has the total and 多人分组 (the function page's 批量) lists the groups. */
	@Test
	public void startLoadsGroupsAndTotal() throws Exception {
		final long zhang = ContactDetailsTest.addContact("张三", "13800138000", null, null);
		ContactDetailsTest.addContact("李四", "13900139000", null, null);
		ContactsDBReader.createGroup(cr, "同事");
		final DialerContactsActivity main = startMain(2);
		ListView list = (ListView) main.findViewById(R.id.contactslist);
		ListAdapter adapter = list.getAdapter();
		TextView footer = (TextView) adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.footer_match_text);
		assertTrue(footer.getText().toString().endsWith("/2"));

		int row = 0;
		while (!Long.valueOf(zhang).equals(adapter.getItem(row))) {
			row++;
		}
		main.batchOperation(5);
		list.getAdapter().getView(row, null, list).performClick();
		main.findViewById(R.id.mainactivity_btn_send).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		GroupOperationActivity screen = Robolectric.buildActivity(GroupOperationActivity.class, next).setup().get();
		ListAdapter groups = ((ListView) screen.findViewById(R.id.all_group_list)).getAdapter();
		assertEquals(1, groups.getCount());
		assertEquals("同事", ((ContactsDBReader.GroupInfo) groups.getItem(0)).mGroupTitle);
	}

	@Test
	public void batchDeleteRemovesContactAndCallLogEntry() throws Exception {
		long zhang = ContactDetailsTest.addContact("张三", "13800138000", null, null);
		long li = ContactDetailsTest.addContact("李四", "13900139000", null, null);
		long[] calls = new long[2];
		for (int i = 0; i < calls.length; i++) {
			ContentValues v = new ContentValues();
			v.put(Calls.NUMBER, "1380013800" + i);
			v.put(Calls.TYPE, Calls.INCOMING_TYPE);
			v.put(Calls.DATE, System.currentTimeMillis());
			calls[i] = ContentUris.parseId(cr.insert(Calls.CONTENT_URI, v));
		}

		// as the main screen's batch delete confirmation sends it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchDeleteActivity.class)
				.putExtra("calllogs", new long[] {calls[0]}).putExtra("contacts", new long[] {zhang});
		final BatchDeleteActivity screen = Robolectric.buildActivity(BatchDeleteActivity.class, intent).create().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);

		assertEquals(DialerContactsActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(0, count(ContentUris.withAppendedId(Contacts.CONTENT_URI, zhang)));
		assertEquals(1, count(ContentUris.withAppendedId(Contacts.CONTENT_URI, li)));
		assertEquals(0, count(ContentUris.withAppendedId(Calls.CONTENT_URI, calls[0])));
		assertEquals(1, count(ContentUris.withAppendedId(Calls.CONTENT_URI, calls[1])));
	}
}
