/*
 * Exports every contact to a new vCard 3.0 file on external storage. onCreate picks the first free
 * file name and asks for confirmation, and OK starts a worker thread running export. export groups
 * the contact data rows into one card per contact and writes them all in UTF-8. The progress
 * dialog's cancel sets mCancelRequest, which the worker polls between rows. Each outcome goes
 * through done, which dismisses the progress, shows a toast and finishes the activity on the UI
 * thread.
 */
package com.bririvia.bohaojingling.vcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bririvia.bohaojingling.R;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 导出联系人到SD卡: after a confirmation, writes every contact (name, numbers, emails, company,
 * title, note) as vCard 3.0 into a new file of the export folder on external storage, named by
 * the config_export_* resources (e.g. vcard/00001.vcf). The progress dialog can be cancelled.
 */
public class ExportVCardActivity extends Activity {
	private static final String TAG = "ExportVCardActivity";

	/**
	 * Shared by all instances, and each onCreate that finds a file takes the next number, so a
	 * cancel recorded for an earlier job never matches a later one.
	 */
	private static int sJobId = 0;

	private File mFile;
	private ProgressDialog mProgress;
	/**
	 * Written on the UI thread by the progress dialog's cancel and read by the worker; volatile
	 * makes that write visible to the worker without locking.
	 */
	private volatile CancelRequest mCancelRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFile = getExportFile();
		// Every file name in the index range is taken, so nothing is exported.
		if (mFile == null) {
			done(getString(R.string.exporting_contact_failed_message,
					getString(R.string.fail_reason_too_many_vcard)));
			return;
		}
		final int jobId = ++sJobId;
		final ThreadStarter starter = new ThreadStarter() {
			@Override
			public void start() {
				mProgress = new ProgressDialog(ExportVCardActivity.this);
				mProgress.setTitle(R.string.exporting_contact_list_title);
				mProgress.setMessage(getString(R.string.exporting_contact_list_message, mFile.getPath()));
				mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mCancelRequest = new CancelRequest(jobId, mFile.getName());
					}
				});
				mProgress.show();
				new Thread() {
					public void run() {
						export(jobId);
					}
				}.start();
			}
		};
		// Export begins only from OK; Cancel, or cancelling the dialog, just finishes the
		// activity.
		new AlertDialog.Builder(this)
				.setTitle(R.string.confirm_export_title)
				.setMessage(getString(R.string.confirm_export_message, mFile.getPath()))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						starter.start();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}

	/** The first file name of the export folder not yet taken, or null when all are taken. */
	private File getExportFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.config_export_dir));
		int max = getResources().getInteger(R.integer.config_export_file_max_index);
		// Zero-pads the index to as many digits as the maximum index has. With a maximum of 500
		// the width is 3, so index 7 becomes 007 between prefix and suffix, followed by a dot and
		// the extension.
		String format = "%s%0" + String.valueOf(max).length() + "d%s.%s";
		for (int i = getResources().getInteger(R.integer.config_export_file_min_index); i <= max; i++) {
			File file = new File(dir, String.format(format, getString(R.string.config_export_file_prefix), i,
					getString(R.string.config_export_file_suffix), getString(R.string.config_export_file_extension)));
			// Only existence is checked, and the first free index in min..max wins, so gaps left
			// by deleted files are filled first.
			if (!file.exists()) {
				return file;
			}
		}
		return null;
	}

	/** Runs on the worker thread: reads all contacts' data rows, one card per contact, then writes the file. */
	private void export(int jobId) {
		List<VCard> cards = new ArrayList<VCard>();
		// Sorted by CONTACT_ID so each contact's rows arrive together, and a new card starts
		// whenever the id changes.
		Cursor c = getContentResolver().query(Data.CONTENT_URI, null, null, null, Data.CONTACT_ID);
		if (c != null) {
			// Starts at -1 so the first row opens a new card.
			long lastId = -1;
			VCard card = null;
			while (c.moveToNext()) {
				// Checked before every row; a cancel closes the cursor and returns without writing
				// any file.
				if (mCancelRequest != null && mCancelRequest.jobId == jobId) {
					c.close();
					done(getString(R.string.exporting_vcard_canceled_title, mCancelRequest.displayName));
					return;
				}
				long contactId = c.getLong(c.getColumnIndex(Data.CONTACT_ID));
				if (contactId != lastId) {
					lastId = contactId;
					card = new VCard();
					// The display name is taken from the contact's first row only.
					card.setFormattedName(c.getString(c.getColumnIndex(Data.DISPLAY_NAME)));
					cards.add(card);
				}
				addData(card, c);
			}
			c.close();
		}
		if (cards.isEmpty()) {
			done(getString(R.string.exporting_contact_failed_message,
					getString(R.string.fail_reason_no_exportable_contact)));
			return;
		}
		try {
			// Creates the export folder if it is missing; the result is not checked, and a folder
			// that still does not exist surfaces as an IOException on open.
			mFile.getParentFile().mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8");
			try {
				Ezvcard.write(cards).version(VCardVersion.V3_0).go(w);
			} finally {
				// Closing in finally releases the file even when writing throws, and the exception
				// still reaches the catch below.
				w.close();
			}
			done(getString(R.string.exporting_vcard_finished_title, mFile.getPath()));
		} catch (IOException e) {
			Log.e(TAG, "export", e);
			done(getString(R.string.exporting_contact_failed_message, getString(R.string.fail_reason_io_error)));
		}
	}

	/**
	 * Adds one data row to the card according to its MIME type and ignores rows of other types.
	 * When a contact has several name or organization rows, the later row replaces the earlier
	 * one, because these use set. Numbers, emails, titles and notes use add, so they accumulate.
	 */
	private static void addData(VCard card, Cursor c) {
		String mimetype = c.getString(c.getColumnIndex(Data.MIMETYPE));
		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
			ezvcard.property.StructuredName n = new ezvcard.property.StructuredName();
			n.setFamily(c.getString(c.getColumnIndex(StructuredName.FAMILY_NAME)));
			n.setGiven(c.getString(c.getColumnIndex(StructuredName.GIVEN_NAME)));
			String middle = c.getString(c.getColumnIndex(StructuredName.MIDDLE_NAME));
			// An empty middle name is left out so that no blank additional name is written.
			if (!TextUtils.isEmpty(middle)) {
				n.getAdditionalNames().add(middle);
			}
			card.setStructuredName(n);
		} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
			card.addTelephoneNumber(c.getString(c.getColumnIndex(Phone.NUMBER)),
					phoneTypes(c.getInt(c.getColumnIndex(Phone.TYPE))));
		} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
			int type = c.getInt(c.getColumnIndex(Email.TYPE));
			// Only home and work emails get a type; every other type is written with none.
			card.addEmail(c.getString(c.getColumnIndex(Email.DATA)), type == Email.TYPE_HOME
					? new EmailType[] {EmailType.HOME} : type == Email.TYPE_WORK
					? new EmailType[] {EmailType.WORK} : new EmailType[0]);
		} else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
			String company = c.getString(c.getColumnIndex(Organization.COMPANY));
			String department = c.getString(c.getColumnIndex(Organization.DEPARTMENT));
			String title = c.getString(c.getColumnIndex(Organization.TITLE));
			// With a department, the organization gets two values: the company (or an empty
			// string), then the department, which ImportVCardActivity reads back in that order.
			// With only a company it gets one value, and with neither no organization is set.
			if (!TextUtils.isEmpty(department)) {
				card.setOrganization(TextUtils.isEmpty(company) ? "" : company, department);
			} else if (!TextUtils.isEmpty(company)) {
				card.setOrganization(company);
			}
			if (!TextUtils.isEmpty(title)) {
				card.addTitle(title);
			}
		} else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
			String note = c.getString(c.getColumnIndex(Note.NOTE));
			if (!TextUtils.isEmpty(note)) {
				card.addNote(note);
			}
		}
	}

	/**
	 * Maps a contact phone type to vCard types. Fax types combine location and FAX, so
	 * TYPE_FAX_WORK gives WORK and FAX, and unlisted types give an empty array, leaving the number
	 * untyped.
	 */
	private static TelephoneType[] phoneTypes(int type) {
		switch (type) {
		case Phone.TYPE_MOBILE:
			return new TelephoneType[] {TelephoneType.CELL};
		case Phone.TYPE_HOME:
			return new TelephoneType[] {TelephoneType.HOME};
		case Phone.TYPE_WORK:
			return new TelephoneType[] {TelephoneType.WORK};
		case Phone.TYPE_FAX_HOME:
			return new TelephoneType[] {TelephoneType.HOME, TelephoneType.FAX};
		case Phone.TYPE_FAX_WORK:
			return new TelephoneType[] {TelephoneType.WORK, TelephoneType.FAX};
		case Phone.TYPE_PAGER:
			return new TelephoneType[] {TelephoneType.PAGER};
		default:
			return new TelephoneType[0];
		}
	}

	/** Shows the outcome and closes the screen, on the UI thread. */
	private void done(final String message) {
		// Posted to the UI thread because the worker also calls it; the progress check covers the
		// failure in onCreate, which happens before any progress dialog exists.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				Toast.makeText(ExportVCardActivity.this, message, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
