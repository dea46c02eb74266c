/*
 * Imports contacts from a vCard file in the export folder on external storage. onCreate lists the
 * matching files sorted by name and asks for one. Choosing a file runs importFile on a worker
 * thread behind a cancellable progress dialog. importFile parses every card, converts each with
 * toContact and saves it through BackupActivity.importOneContact, counting the successes. done
 * reports the result on the UI thread and finishes the activity.
 */
package com.bririvia.bohaojingling.vcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.bririvia.bohaojingling.BackupActivity;
import com.bririvia.bohaojingling.DataBin.NameCardContact;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.engine.observer.FreshContactObserver;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

/**
 * 从SD卡导入: lists the vCard files (config_export_file_extension) of the export folder on
 * external storage; the chosen file's cards are saved as new contacts (name, numbers, emails,
 * company, title, note). The progress dialog can be cancelled.
 */
public class ImportVCardActivity extends Activity {
	private static final String TAG = "ImportVCardActivity";

	/**
	 * Shared by all instances, and each chosen file takes the next number, so a cancel from an
	 * earlier import never matches a later one.
	 */
	private static int sJobId = 0;

	private ProgressDialog mProgress;
	private volatile CancelRequest mCancelRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String extension = "." + getString(R.string.config_export_file_extension);
		final File[] files = new File(Environment.getExternalStorageDirectory(),
				getString(R.string.config_export_dir)).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The name is lower-cased before the suffix test, so files with upper-case
				// extensions on disk still match.
				return name.toLowerCase().endsWith(extension);
			}
		});
		// listFiles returns null when the folder is missing or cannot be read; that case and an
		// empty folder both end here.
		if (files == null || files.length == 0) {
			done(getString(R.string.vcard_no_file));
			return;
		}
		// Sorted by path, so the names appear in index order, and the dialog's position indexes
		// straight back into files.
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_vcard_file)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						starter(files[which]).start();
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

	private ThreadStarter starter(final File file) {
		final int jobId = ++sJobId;
		return new ThreadStarter() {
			@Override
			public void start() {
				mProgress = new ProgressDialog(ImportVCardActivity.this);
				mProgress.setTitle(R.string.caching_vcard_title);
				mProgress.setMessage(getString(R.string.caching_vcard_message));
				mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mCancelRequest = new CancelRequest(jobId, file.getName());
					}
				});
				mProgress.show();
				new Thread() {
					public void run() {
						importFile(jobId, file);
					}
				}.start();
			}
		};
	}

	/** Runs on the worker thread. */
	private void importFile(int jobId, File file) {
		// The whole file is parsed into memory before any contact is saved.
		List<VCard> cards;
		try {
			Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				cards = Ezvcard.parse(r).all();
			} finally {
				r.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "import", e);
			// A read failure saves nothing and shows only the I/O error reason.
			done(getString(R.string.fail_reason_io_error));
			return;
		}
		int count = 0;
		for (VCard card : cards) {
			// A cancel stops between cards. Contacts already saved stay, and the count still
			// reports them.
			if (mCancelRequest != null && mCancelRequest.jobId == jobId) {
				break;
			}
			if (BackupActivity.importOneContact(this, toContact(card))) {
				count++;
			}
		}
		// Reset after the loop, whether it finished or was cancelled.
		FreshContactObserver.LOCAL_SAVE = false;
		done(getString(R.string.imported_contacts_count, count));
	}

	/**
	 * Copies the card into a NameCardContact: the formatted name, the first additional name as
	 * middle name, every number and email with a label, the first two organization values as
	 * company and department, and only the first title and the first note.
	 */
	private static NameCardContact toContact(VCard card) {
		NameCardContact contact = new NameCardContact();
		if (card.getFormattedName() != null) {
			contact.displayName = card.getFormattedName().getValue();
		}
		StructuredName n = card.getStructuredName();
		if (n != null) {
			contact.lastName = n.getFamily();
			contact.firstName = n.getGiven();
			if (!n.getAdditionalNames().isEmpty()) {
				contact.middleName = n.getAdditionalNames().get(0);
			}
		}
		for (Telephone t : card.getTelephoneNumbers()) {
			contact.phoneArray.add(keyValue(phoneLabel(t.getTypes()), t.getText()));
		}
		for (Email e : card.getEmails()) {
			// Home wins over work when an email carries both types; any other type gets the
			// "_$!<Other>!$_" label.
			contact.emailArray.add(keyValue(e.getTypes().contains(EmailType.HOME) ? "_$!<Home>!$_"
					: e.getTypes().contains(EmailType.WORK) ? "_$!<Work>!$_" : "_$!<Other>!$_", e.getValue()));
		}
		Organization org = card.getOrganization();
		if (org != null && !org.getValues().isEmpty()) {
			contact.organization = org.getValues().get(0);
			if (org.getValues().size() > 1) {
				contact.department = org.getValues().get(1);
			}
		}
		if (!card.getTitles().isEmpty()) {
			contact.jobTitle = card.getTitles().get(0).getValue();
		}
		if (!card.getNotes().isEmpty()) {
			contact.note = card.getNotes().get(0).getValue();
		}
		return contact;
	}

	/** The label BackupActivity.importOneContact takes for a number of these vCard types. */
	private static String phoneLabel(List<TelephoneType> types) {
		// FAX is tested first so fax numbers keep a fax label: WORK with FAX gives
		// "_$!<WorkFAX>!$_", and any other fax gives "_$!<HomeFAX>!$_". After that CELL, PAGER,
		// WORK and HOME are tried in order, so HOME with CELL gives "_$!<Mobile>!$_".
		if (types.contains(TelephoneType.FAX)) {
			return types.contains(TelephoneType.WORK) ? "_$!<WorkFAX>!$_" : "_$!<HomeFAX>!$_";
		} else if (types.contains(TelephoneType.CELL)) {
			return "_$!<Mobile>!$_";
		} else if (types.contains(TelephoneType.PAGER)) {
			return "_$!<Pager>!$_";
		} else if (types.contains(TelephoneType.WORK)) {
			return "_$!<Work>!$_";
		} else if (types.contains(TelephoneType.HOME)) {
			return "_$!<Home>!$_";
		}
		return "_$!<Other>!$_";
	}

	private static NameCardContact.KeyValue keyValue(String key, String value) {
		NameCardContact.KeyValue kv = new NameCardContact.KeyValue();
		kv.key = key;
		kv.value = value;
		return kv;
	}

	/** Shows the outcome and closes the screen, on the UI thread. */
	private void done(final String message) {
		// Runs on the UI thread because importFile calls it from the worker; the progress check
		// covers the no-file case, where no progress dialog exists.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				Toast.makeText(ImportVCardActivity.this, message, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
