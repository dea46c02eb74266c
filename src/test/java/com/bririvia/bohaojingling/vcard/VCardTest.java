/*
 * Runs a vCard round trip through the export and import activities. Export writes the contact to a
 * numbered file under vcard on external storage after the confirm dialog's positive button. Then
 * every raw contact is deleted, and import, offered that file in a list dialog, restores it. The
 * test waits for each activity to finish before reading results. The final checks read data rows,
 * so they prove that the number, its type and the name were all recovered.
 */
package com.bririvia.bohaojingling.vcard;

import static com.bririvia.bohaojingling.ContactsBackupTest.addContact;
import static com.bririvia.bohaojingling.ContactsBackupTest.values;
import static com.bririvia.bohaojingling.TongxingzhengTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import com.bririvia.bohaojingling.stubs.PhoneProviders;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Contacts exported to a vCard file on the SD card and imported back from it. */
@RunWith(RobolectricTestRunner.class)
public class VCardTest {

    @Test
    public void exportedContactsAreImportedBack() throws Exception {
        // Providers are registered first, so the contact insert and both activities have a
        // contacts provider to write to.
        PhoneProviders.register();
        addContact("李四", "13900139000");
        ExportVCardActivity export = Robolectric.buildActivity(ExportVCardActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> export.isFinishing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "vcard/00001.vcf").exists());

        // A null selection deletes every raw contact, so the checks below see only imported rows.
        RuntimeEnvironment.getApplication().getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
        ImportVCardActivity in = Robolectric.buildActivity(ImportVCardActivity.class).setup().get();
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        // Exactly one file is offered: the one just exported.
        assertEquals(1, files.getListView().getAdapter().getCount());
        shadowOf(files).clickOnItem(0);
        waitFor(() -> in.isFinishing());
        assertEquals(Arrays.asList("13900139000"), values(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        // The phone type survives as TYPE_MOBILE, compared as text because values() returns
        // strings.
        assertEquals(Arrays.asList(String.valueOf(Phone.TYPE_MOBILE)), values(Phone.CONTENT_ITEM_TYPE, Phone.TYPE));
        assertEquals(Arrays.asList("李四"), values(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME));
    }
}
