/*
 * These tests cover the contacts backup screen, SIM import and duplicate clean-up. Each test runs
 * against the providers that PhoneProviders registers before it. The helpers addContact and values
 * write and read rows through the application's ContentResolver, so each test seeds the Data
 * table, drives real activities, and then checks the table again. The backup test seeds a contact
 * with a name, an address and two group memberships, and confirms the first backup. It then wipes
 * the raw contacts, restores through operate, checks what came back, and finally deletes the
 * backup. The shared waitFor polls until background work shows its result.
 */
package com.bririvia.bohaojingling;

import static com.bririvia.bohaojingling.TongxingzhengTest.signIn;
import static com.bririvia.bohaojingling.TongxingzhengTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.stubs.PhoneProviders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Cloud backup of the contacts, import from the SIM, and the duplicate-number clean-up. */
@RunWith(RobolectricTestRunner.class)
public class ContactsBackupTest {

    /**
     * Fetched on each call rather than stored, so the static helpers, which other test classes
     * also call, use the resolver of the application running at that moment.
     */
    private static ContentResolver cr() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Saves a contact with a name and mobile numbers, as the phone's contacts app does; returns its id. */
    public static long addContact(String name, String... numbers) {
        // The empty raw contact is inserted first because every data row below needs its id in
        // RAW_CONTACT_ID; parseId reads that id from the last segment of the returned URI.
        long raw = ContentUris.parseId(cr().insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        cr().insert(Data.CONTENT_URI, v);
        // Adds one mobile phone row per number; a repeated number becomes a second row, which the
        // clean-up test uses for 王五.
        for (String number : numbers) {
            // A fresh ContentValues, so the display name of the name row is not carried into the
            // phone rows.
            v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, raw);
            v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.NUMBER, number);
            v.put(Phone.TYPE, Phone.TYPE_MOBILE);
            cr().insert(Data.CONTENT_URI, v);
        }
        // This is the raw contact id; the backup test uses it directly as RAW_CONTACT_ID for its
        // extra rows.
        return raw;
    }

    /** The values of one column over all data rows of a kind. */
    public static List<String> values(String mimetype, String column) {
        List<String> out = new ArrayList<String>();
        // Filters only by MIME type, across every contact, with no sort order; callers that expect
        // several values sort them first, and the others expect a single row.
        Cursor c = cr().query(Data.CONTENT_URI, new String[] {column}, Data.MIMETYPE + "=?", new String[] {mimetype}, null);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        // Returns an empty list when no row matches.
        c.close();
        return out;
    }

    @Before
    public void providers() {
        PhoneProviders.register();
    }

    /** Taps the first backup, then a button of the operation screen, and hands its result back. */
    private static void operate(BackupActivity a, int button) {
        ListView list = a.getListView();
        list.performItemClick(a.getListAdapter().getView(0, null, list), 0, 0);
        // The item click starts the operation screen for a result; its intent is built into a real
        // BackupOpertionActivity below.
        ShadowActivity.IntentForResult op = shadowOf(a).getNextStartedActivityForResult();
        BackupOpertionActivity o = Robolectric.buildActivity(BackupOpertionActivity.class, op.intent).setup().get();
        o.findViewById(button).performClick();
        // Hands the operation screen's result code and intent back to BackupActivity, as the
        // platform would once the screen finishes.
        shadowOf(a).receiveResult(op.intent, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
    }

    @Test
    public void backupIsUploadedRestoredAndDeleted() throws Exception {
        signIn("13800000401");
        long raw = addContact("张三", "13800138000");
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
        v.put(StructuredPostal.REGION, "广东");
        v.put(StructuredPostal.STREET, "深南大道1号");
        // The address row belongs to the same raw contact, so the backup has to carry postal data
        // as well.
        cr().insert(Data.CONTENT_URI, v);
        // in 同学, then in a group that has no title
        v = new ContentValues();
        v.put(Groups.TITLE, "同学");
        long classmates = ContentUris.parseId(cr().insert(Groups.CONTENT_URI, v));
        // The same ContentValues is reused, so the second group differs from the first only by its
        // empty title.
        v.put(Groups.TITLE, "");
        long untitled = ContentUris.parseId(cr().insert(Groups.CONTENT_URI, v));
        // Adds the contact to both groups; after the restore only the titled group's membership is
        // expected back.
        for (long group : new long[] {classmates, untitled}) {
            v = new ContentValues();
            v.put(Data.RAW_CONTACT_ID, raw);
            v.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            v.put(GroupMembership.GROUP_ROW_ID, group);
            cr().insert(Data.CONTENT_URI, v);
        }
        ContactsDBReader.getGroupHash(cr()); // as the main screen loads the groups at start
        BackupActivity a = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // no backup yet: the screen asks for the first one
        Dialog confirm = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog that has a confirm button counts; returning null keeps waitFor
            // polling.
            return d != null && d.isShowing() && d.findViewById(R.id.btn_confirm) != null ? d : null;
        });
        confirm.findViewById(R.id.btn_confirm).performClick();
        // Confirming starts the first backup, which then appears as the single list entry.
        waitFor(() -> a.getListAdapter().getCount() == 1);

        // Removing every raw contact leaves the provider empty, so anything found afterwards came
        // from the restore.
        cr().delete(RawContacts.CONTENT_URI, null, null);
        operate(a, R.id.backup_recover);
        waitFor(() -> values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER).equals(Arrays.asList("13800138000")));
        // The saved display name "张三" comes back split into the family name "张" and the given name
        // "三".
        assertEquals(Arrays.asList("张"), values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.FAMILY_NAME));
        assertEquals(Arrays.asList("三"), values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME));
        assertEquals(Arrays.asList("广东"), values(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.REGION));
        assertEquals(Arrays.asList("深南大道1号"), values(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET));
        // The membership row points at the same group row id as before; the untitled group's
        // membership is not restored.
        assertEquals(Arrays.asList(String.valueOf(classmates)),
                values(GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID));

        operate(a, R.id.backup_delete);
        // Deleting the only backup empties the list again.
        waitFor(() -> a.getListAdapter().getCount() == 0);
    }

    @Test
    public void checkedSimEntriesBecomeContacts() {
        ContentValues v = new ContentValues();
        v.put("tag", "孙七");
        v.put("number", "13500135000");
        cr().insert(Uri.parse("content://icc/adn"), v);
        v.put("tag", "周八");
        v.put("number", "13400134000");
        cr().insert(Uri.parse("content://icc/adn"), v);
        SIMImportActivity a = Robolectric.buildActivity(SIMImportActivity.class).setup().get();
        ListView list = a.getListView();
        // Only the second row, 周八, is checked, so the import must skip the unchecked first entry.
        list.getAdapter().getView(1, null, list).findViewById(R.id.importcheck).performClick();
        a.findViewById(R.id.importsim_ok).performClick();
        // These assertions are not wrapped in waitFor, so the import has finished by the time the
        // click returns.
        assertEquals(Arrays.asList("13400134000"), values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals(Arrays.asList("周八"), values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME));
    }

    @Test
    public void cleanUpMergesRepeatedNumbersOfAContact() throws Exception {
        // 王五 has the same number twice on one raw contact.
        addContact("王五", "13700137000", "13700137000");
        addContact("赵六", "13600136000");
        // saved twice: two raw contacts, which the provider joins into one contact by their name
        addContact("张三", "13800138000");
        addContact("张三", "13800138000");
        ActivityContactsCleanUp scan = Robolectric.buildActivity(ActivityContactsCleanUp.class).setup().get();
        // The combine button is enabled once the scan is done.
        waitFor(() -> scan.findViewById(R.id.btn_combine).isEnabled());
        scan.findViewById(R.id.btn_combine).performClick();

        // Combining starts the result screen, whose intent is built into the activity below.
        Intent found = shadowOf(scan).getNextStartedActivity();
        ActivityContactsCleanResult result = Robolectric.buildActivity(ActivityContactsCleanResult.class, found)
                .setup().get();
        // Two entries, one for each duplicate case set up above; 赵六 has nothing repeated.
        assertEquals(2, ((ListView) result.findViewById(R.id.lv_duplicateitem)).getAdapter().getCount());
        result.findViewById(R.id.btn_kill).performClick();
        // tv_info gets text once the removal has finished.
        waitFor(() -> ((TextView) result.findViewById(R.id.tv_info)).getText().length() > 0);
        List<String> numbers = values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER);
        Collections.sort(numbers);
        // Each number remains exactly once after the clean-up.
        assertEquals(Arrays.asList("13600136000", "13700137000", "13800138000"), numbers);
    }
}
