/*
 * A compound view that inflates cancel_editview_layout into itself, then wires the contained
 * EditText and clear ImageButton in init. A text watcher hides the button when the text becomes
 * empty and shows it otherwise, and clicking the button empties the text. Both constructors
 * inflate before init because findViewById only searches children that are already attached.
 */
package com.bririvia.bohaojingling.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bririvia.bohaojingling.R;

public class CancelEditView extends LinearLayout {

	private EditText mEditTextView;
	private ImageButton mImageButton;

	public EditText getEditText() {
		return mEditTextView;
	}

	public CancelEditView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cancel_editview_layout, this, true);
		init();
	}

	public CancelEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.cancel_editview_layout, this, true);
		init();
	}

	private void init() {
		mImageButton = (ImageButton) findViewById(R.id.cancel_edit_clear);
		mEditTextView = (EditText) findViewById(R.id.cancel_edit_view);

		mEditTextView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					hideBtn();
				} else {
					showBtn();
				}
			}
		});

		mImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideBtn();
				// Setting empty text also fires afterTextChanged with length 0, which hides the
				// button again.
				mEditTextView.setText("");
			}
		});
	}

	public void hideBtn() {
		mImageButton.setVisibility(View.GONE);
	}

	public void showBtn() {
		// isShown is also false when an ancestor is hidden, so VISIBLE may be set on a button that
		// is already VISIBLE.
		if (!mImageButton.isShown()) {
			mImageButton.setVisibility(View.VISIBLE);
		}
	}
}
