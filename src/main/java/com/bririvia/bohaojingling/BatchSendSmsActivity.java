/*
 * Composes one text message for several recipients and hands both to BatchSendSmsService, which
 * does the sending. Recipients and optional preset text come from intent extras read in
 * parseIntent. The persons list they fill is shared by the header label, PersonsAdapter's rows and
 * the service intent. A ChatGroup switches between the recipient list at index 0, where rows can
 * be removed, and the editor at index 1, whose selection refreshes the header. Contact names are
 * looked up on demand through ContactsDBReader, and the number is used when no name is found.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.widget.ChatGroup;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchSendSmsActivity extends Activity implements ChatGroup.OnChangeListener {
	public static final int SEND_PROGRESS = 0;
	public static final String TEXT_KEY = "text_key";
	public static final String NUMBERS_KEY = "numbers";

	private EditText contentET;
	private Button sendBT;
	private String textArea; // if pass textArea to this Activity
	private Bitmap deleteIcon;
	private PersonsAdapter adapter;
	/**
	 * Recipients in display and send order. Rows remove entries by position, and the delete
	 * handler always keeps at least one.
	 */
	private ArrayList<PersonVO> persons = new ArrayList<PersonVO>();
	class ViewHolder {
		TextView nameTV;
		TextView numberTv;
		ImageButton deleteBT;
	}
	private ChatGroup cg;
	private ListView personsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_send_sms);
		
		// Found before parseIntent, which enables it when preset text is supplied.
		sendBT = (Button) findViewById(R.id.batch_send_sms_send);
		parseIntent();

		// Only the first recipient's name is resolved here, for the header; hasName = 1 stops the
		// adapter from querying it again. With three recipients whose first is named A, the label
		// reads "A +2".
		if (persons.size() > 0) {
			PersonVO pv = persons.get(0);
			String name = ContactsDBReader.getContactNameByContactId(
					getContentResolver(), pv.id);
			if (name == null)
				name = pv.number;
			pv.name = name;
			pv.hasName = 1;

			TextView v = (TextView) findViewById(R.id.batch_send_sms_more);
			v.setText(name + " +" + (persons.size() - 1));
		}
		contentET = (EditText) findViewById(R.id.batch_send_sms_content);
		// The text is set before the watcher is attached, so this first value does not toggle the
		// send button; its state comes from parseIntent or the layout.
		contentET.setText(textArea);
		contentET.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cg.setSelect(1);
			}
		});
		
		contentET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				// An empty message disables sending. Any other text, whitespace included, enables
				// it.
				if (value.equals(""))
					sendBT.setEnabled(false);
				else
					sendBT.setEnabled(true);
			}
		});
		
		cg = (ChatGroup) findViewById(R.id.batchsms_container);
		cg.setListener(this);
		
		deleteIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.edit_contact_deleteh);

		personsList = (ListView) cg.findViewById(R.id.batchsms_persons_list);
		adapter = new PersonsAdapter();
		personsList.setAdapter(adapter);

		ImageView shadow = (ImageView) cg.findViewById(R.id.batchsms_shadow);
		GradientDrawable mGradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
						Color.argb(100, 0, 0, 0), Color.argb(80, 0, 0, 0),
						Color.argb(10, 0, 0, 0), Color.argb(0, 0, 0, 0) });
		mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		shadow.setImageDrawable(mGradientDrawable);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every row's delete button shares this one bitmap, so it is recycled only when the
		// activity is destroyed.
		deleteIcon.recycle();
	}

	public void cancel(View v) {
		finish();
	}

	public void personsOperation(View v) {
		cg.setSelect(0);
	}

	public void send(View v) {
		// hand the recipients and text to BatchSendSmsService, which does the
		// actual sending, then finish this activity
		v.setEnabled(false);
		String content = contentET.getText().toString();
		Intent intent = new Intent(this, BatchSendSmsService.class);
		intent.putParcelableArrayListExtra("persons", persons);
		intent.putExtra("content", content);
		startService(intent); // let Service to care later send
		finish();
	}

	public void parseIntent() {
		Intent intent = getIntent();

		// Without TEXT_KEY the text is empty and the send button keeps its state from the layout.
		if (intent.hasExtra(TEXT_KEY)) {
			textArea = intent.getStringExtra(TEXT_KEY);
			sendBT.setEnabled(true);
		} else {
			textArea = "";
		}

		if (intent.hasExtra(NUMBERS_KEY)) {
			// Expected as a JSON array of single-key objects that map a contact id to a number;
			// for example, [{"12":"123"}] yields id 12 and number "123". Only the first key of
			// each object is read, objects with no keys are skipped, and keys must parse as a
			// long.
			String arrStr = intent.getStringExtra(NUMBERS_KEY);
			try {
				JSONArray arr = new JSONArray(arrStr);
				for (int i = 0; i < arr.length(); i++) {
					PersonVO pv = new PersonVO();
					JSONObject obj = (JSONObject) arr.get(i);
					Iterator<String> iterator = obj.keys();
					if (iterator.hasNext()) {
						String key = iterator.next();
						pv.id = Long.parseLong(key);
						pv.number = obj.getString(key);
						persons.add(pv);
					}
				}

			} catch (JSONException e) {
				// A JSON error stops parsing, and recipients added before it are kept.
				e.printStackTrace();
			}
		}
	}

	public class PersonsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int pos) {
			return persons.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused; the ViewHolder stored as the tag saves
			// repeated findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.batchsms_item, null);
				ViewHolder vh = new ViewHolder();
				vh.nameTV = (TextView) convertView
						.findViewById(R.id.batchsms_name);
				vh.numberTv = (TextView) convertView
						.findViewById(R.id.batchsms_number);
				vh.deleteBT = (ImageButton) convertView
						.findViewById(R.id.batchsms_delete);
				convertView.setTag(vh);
			}
			bindView(convertView, pos);
			return convertView;
		}

		public void bindView(View convertView, final int pos) {
			PersonVO pv = persons.get(pos);
			// hasName stays 0 until a lookup has run. The result, or the number as a fallback, is
			// then cached on the PersonVO.
			if (pv.hasName == 0) {// get contact name
				String name = ContactsDBReader.getContactNameByContactId(
						getContentResolver(), pv.id);
				if (name == null)
					name = pv.number;
				pv.name = name;
				pv.hasName = 1;
			}

			// using ViewHolder to bind data
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.nameTV.setText(pv.name);
			vh.numberTv.setText(pv.number);
			vh.deleteBT.setImageBitmap(deleteIcon);
			vh.deleteBT.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Removing the last recipient is refused with a toast. pos is captured when
					// the row is bound, and notifyDataSetChanged rebinds the visible rows so their
					// positions match the shorter list.
					if (persons.size() == 1) {
						Toast.makeText(BatchSendSmsActivity.this, "至少有一个联系人",
								Toast.LENGTH_LONG).show();
					} else {
						persons.remove(pos);
						PersonsAdapter.this.notifyDataSetChanged();
					}
				}
			});
		}

	}

	@Override
	public void onChange(int index) {
		// Index 1 is the editor: clicks on contentET select it, and personsOperation selects 0. On
		// return the header is rebuilt from the possibly shorter list, without the space that
		// onCreate puts before "+".
		if (index == 1) { // the first is container at index 0
			TextView names = (TextView) findViewById(R.id.batch_send_sms_more);
			if (persons.size() != 0)
				names.setText(persons.get(0).name + "+" + (persons.size() - 1));
		} else {
			// Leaving the editor hides the soft keyboard tied to the text field's window.
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (manager.isActive()) {
				manager.hideSoftInputFromWindow(
						contentET.getWindowToken(), 0);
			}
		}
	}
}
