/*
 * Loads the SIM phone book cursor once in onCreate and hands it to SimImportAdapter, which keeps
 * the checked row positions in checks. On OK, each checked position is re-read from that same
 * cursor and passed to BackupActivity.importOneContact, and only successful imports are counted
 * for the toast. The cursor stays open for the activity's whole life and is closed in onDestroy.
 */
package com.bririvia.bohaojingling;

import android.app.ListActivity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bririvia.bohaojingling.DataBin.NameCardContact;
import com.bririvia.bohaojingling.adapter.SimImportAdapter;
import com.bririvia.bohaojingling.engine.observer.FreshContactObserver;

/**
 * 从SIM卡导入: lists the SIM's phone book (content://icc/adn) with a checkbox per entry and saves
 * the checked entries as new contacts, each with its name and its number as mobile.
 */
public class SIMImportActivity extends ListActivity implements View.OnClickListener {

	/** Columns of the SIM phone book: [0] name, [1] number. */
	public static String[] COLUMN_NAMES = new String[] {"name", "number", "emails", "_id"};

	private static final Uri SIM_URI = Uri.parse("content://icc/adn");

	private SimImportAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importsim);
		// ContentResolver.query can return null, for example when no SIM provider answers; the
		// adapter is still built, and onClick and onDestroy both check for a null cursor.
		Cursor c = getContentResolver().query(SIM_URI, COLUMN_NAMES, null, null, null);
		mAdapter = new SimImportAdapter(this, c);
		setListAdapter(mAdapter);
		findViewById(R.id.importsim_ok).setOnClickListener(this);
		findViewById(R.id.importsim_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.importsim_ok) {
			Cursor c = mAdapter.getCursor();
			int count = 0;
			for (int pos : mAdapter.checks) {
				// Positions that no longer exist in the cursor are skipped rather than imported.
				if (c != null && c.moveToPosition(pos)) {
					NameCardContact contact = new NameCardContact();
					contact.displayName = c.getString(c.getColumnIndex(COLUMN_NAMES[0]));
					NameCardContact.KeyValue phone = new NameCardContact.KeyValue();
					phone.key = "_$!<Mobile>!$_";
					phone.value = c.getString(c.getColumnIndex(COLUMN_NAMES[1]));
					contact.phoneArray.add(phone);
					if (BackupActivity.importOneContact(this, contact)) {
						count++;
					}
				}
			}
			FreshContactObserver.LOCAL_SAVE = false;
			Toast.makeText(this, getString(R.string.imported_contacts_count, count), Toast.LENGTH_SHORT).show();
			// Cancel also finishes but skips this, so the caller gets the default cancelled
			// result.
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdapter.getCursor() != null) {
			mAdapter.getCursor().close();
		}
	}
}
