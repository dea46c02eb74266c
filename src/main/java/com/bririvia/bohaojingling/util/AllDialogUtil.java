/*
 * Builds the app's custom dialogs on one activity. Each builder makes a translucent, title-less
 * Dialog, inflates a layout, fills in the texts and wires its buttons to whichever listener field
 * the caller set beforehand through the matching setter. The listener fields are per instance and
 * shared by every dialog it creates, and they are read at click time, so a later setter call also
 * redirects clicks on dialogs already on screen. The message, alert, edit and button builders show
 * the dialog themselves, while the list, progress, input, checkbox and password builders return it
 * unshown for the caller to show. Static helpers convert dp or sp to pixels and map a stored
 * per-contact status value, whose bit 0x80 marks unread, to an icon.
 */
package com.bririvia.bohaojingling.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.adapter.DialogListAdapter;
import com.bririvia.bohaojingling.widget.Rotate3D;

import java.util.HashMap;

public class AllDialogUtil {

	public static final String TAG = "AllDialogUtil";
	/**
	 * Activity every dialog is attached to. It is also used for isFinishing checks, system
	 * services, Toasts and string lookup, and it is finished when a progress dialog is cancelled.
	 */
	Activity mContext;
	/**
	 * Each callback style has one slot holding at most one listener, set by its setter. A null
	 * slot makes the matching clicks do nothing, except in titleBtnStyle, which calls its listener
	 * directly.
	 */
	DialogTextOnClick mDialogTextOnClick;
	DialogOnClickListener mListener;
	TwoEditDialogOnClickListener mTwoEditDialogOnClickListener;
	EditDialogOnClickListener mEditListener;
	DialogBtnOnClickListner mBtnListener;
	DialogOnCancelableListener mCancelableListener;
	CheckBoxOnClickListener mCheckBoxListener;
	DialogListOnClickListner mDialogListOnClickListner;

	/**
	 * Returned by getInstance when non-null. No assignment to it appears in this class.
	 */
	static AllDialogUtil mDialogStyle;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this helper, so the
	 * delayed keyboard request from etDialog runs on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 333 is the code etDialog gives its delayed message, with the dialog's EditText
			// carried in obj.
			case 333:
				if (msg != null) {
					EditText et = (EditText) msg.obj;
					InputMethodManager inputManager = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// SHOW_FORCED keeps the keyboard up until it is explicitly hidden, rather than
					// letting it close when focus moves.
					inputManager.showSoftInput(et,
							InputMethodManager.SHOW_FORCED);
				}
				break;

			default:
				break;
			}
		};
	};

	public interface DialogTextOnClick {
		public void onClick();
	}

	/**
	 * The dialog is passed in so the implementer can dismiss it. None of the confirm or cancel
	 * buttons wired to this interface close the dialog on their own.
	 */
	public interface DialogOnClickListener {
		public void onConfirmClick(Dialog dialog);

		public void onCancelClick(Dialog dialog);
	}

	/**
	 * The EditText is passed in so the listener can read or clear the typed text itself. The
	 * builders never copy the text out.
	 */
	public interface EditDialogOnClickListener {
		public void onConfirmClick(Dialog dialog, EditText editText);

		public void onCancelClick(Dialog dialog, EditText editText);
	}

	/**
	 * Used by title2EditBtnStyle with the name and phone fields, and by white_modify_pwd with the
	 * old and new password fields, in that order.
	 */
	public interface TwoEditDialogOnClickListener {
		public void onConfirmClick(Dialog dialog, EditText editText,
								   EditText editText2);

		public void onCancelClick(Dialog dialog, EditText editText,
								  EditText editText2);
	}

	/**
	 * The clicked View's id tells the buttons of titleBtnStyle apart: -1 for the cancel button,
	 * then -2, -3 and so on for the extra buttons in argument order.
	 */
	public interface DialogBtnOnClickListner {
		public void onBtnOnClick(View v, Dialog dialog);
	}

	/**
	 * Runs from each dialog's OnCancelListener, that is, when the dialog is cancelled, for example
	 * with the back key. It does not run when a builder's own cancel button is tapped, and it does
	 * not run on dismiss().
	 */
	public interface DialogOnCancelableListener {
		public void onCancelable(Dialog dialog);
	}

	/**
	 * The CheckBox is handed over so the listener can read isChecked at click time. cbDialog
	 * itself never inspects it.
	 */
	public interface CheckBoxOnClickListener {
		public void onConfirmClick(Dialog dialog, CheckBox moreCb);

		public void onCancelClick(Dialog dialog, CheckBox moreCb);
	}

	/**
	 * position is the index into the String array passed to whiteDialog or sbDialog.
	 */
	public interface DialogListOnClickListner {
		public void onListItemClick(Dialog dialog, int position);
	}

	public AllDialogUtil(Activity context) {
		mContext = context;
	}

	/**
	 * When mDialogStyle is non-null it is returned and the context argument is ignored. Otherwise
	 * a fresh helper bound to context is built, and it carries no listeners until its setters are
	 * called.
	 */
	public static AllDialogUtil getInstance(Activity context) {
		return mDialogStyle == null ? new AllDialogUtil(context)
				: mDialogStyle;
	}

	public void setOnDialogCancelableListener(DialogOnCancelableListener listener) {
		mCancelableListener = listener;
	}

	public void setOnTwoEditDialogListener(TwoEditDialogOnClickListener listener) {
		mTwoEditDialogOnClickListener = listener;
	}

	public void setOnDialogBtnListener(DialogBtnOnClickListner listener) {
		mBtnListener = listener;
	}

	public void setOnDialogListener(DialogOnClickListener listener) {
		mListener = listener;
	}

	public void setOnEditDialogListener(EditDialogOnClickListener listener) {
		mEditListener = listener;
	}

	public void setOnCheckBoxListener(CheckBoxOnClickListener listener) {
		mCheckBoxListener = listener;
	}

	public void setOnDialogListListener(DialogListOnClickListner listener) {
		mDialogListOnClickListner = listener;
	}

	/**
	 * This callback is only used for taps on the message text in titleMsgBtnStyleTextClick and
	 * checkTextClick.
	 */
	public void setOnClickListner(DialogTextOnClick listner) {
		mDialogTextOnClick = listner;
	}

	/**
	 * Two-button message dialog. Confirm and cancel only notify mListener, so the listener must
	 * dismiss the dialog. A back-key cancel goes to mCancelableListener instead.
	 */
	public Dialog titleMsgBtnStyle(String title, String message,
							   String confirmText, String cancelText) {

		// The translucent full-screen theme lets the layout draw its own box. dimAmount 0.4
		// together with FLAG_DIM_BEHIND darkens the activity behind it to 40 percent.
		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// requestWindowFeature has to run before setContentView, or the platform throws because
		// content has already been added.
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_msg_title);
		TextView titleview = (TextView) lDialog.findViewById(R.id.tv_title);
		titleview.setText(title);
		TextView msg = (TextView) lDialog.findViewById(R.id.tv_message);
		msg.setText(message);
		Button confirmBtn = (Button) lDialog.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.btn_cancel);
		confirmBtn.setText(confirmText);
		cancelBtn.setText(cancelText);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onConfirmClick(lDialog);
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onCancelClick(lDialog);
				}
			}
		});

		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
				}
			}
		});
		// show() throws BadTokenException when the activity's window is no longer valid. The error
		// is only logged, and the dialog is still returned unshown.
		try{
			lDialog.show();
		} catch (android.view.WindowManager.BadTokenException e) {
			Log.d(TAG, e.toString());
		}
		return lDialog;
	}

	/**
	 * Same as the two-button message dialog, but the message is centred and tappable, and a tap
	 * calls mDialogTextOnClick.
	 */
	public Dialog titleMsgBtnStyleTextClick(String title, String message,
							   String confirmText, String cancelText) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_msg_title);
		TextView titleview = (TextView) lDialog.findViewById(R.id.tv_title);
		titleview.setText(title);
		TextView msg = (TextView) lDialog.findViewById(R.id.tv_message);
		// No movement method is set on the view, so the anchor only gives the message link
		// styling. A tap is handled by the view's own click listener below, not by the link.
		msg.setText(Html.fromHtml("<a href=\"http://blog.example/home\">" + message + "</a>"));
		msg.setGravity(Gravity.CENTER_HORIZONTAL);
		msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mDialogTextOnClick != null) {
					mDialogTextOnClick.onClick();
				}
			}
		});
		Button confirmBtn = (Button) lDialog.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.btn_cancel);
		confirmBtn.setText(confirmText);
		cancelBtn.setText(cancelText);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onConfirmClick(lDialog);
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onCancelClick(lDialog);
				}
			}
		});

		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
				}
			}
		});
		try{
			lDialog.show();
		} catch (android.view.WindowManager.BadTokenException e) {
			Log.d(TAG, e.toString());
		}
		return lDialog;
	}

	/**
	 * Consent-style dialog using the same layout, with its hidden checkbox made visible. The
	 * message is tappable through mDialogTextOnClick, and confirm is refused until the box is
	 * ticked.
	 */
	public Dialog checkTextClick(String title, String message,
												 String confirmText, String cancelText) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_msg_title);
		TextView titleview = (TextView) lDialog.findViewById(R.id.tv_title);

		final CheckBox checkBox = (CheckBox) lDialog.findViewById(R.id.privacy_agreement_check);
		checkBox.setVisibility(View.VISIBLE);
		titleview.setText(title);
		TextView msg = (TextView) lDialog.findViewById(R.id.tv_message);
		// The empty anchor only styles the message as a link. The click is still handled by the
		// listener set next.
		msg.setText(Html.fromHtml("<a href=\"\">" + message + "</a>"));
		msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mDialogTextOnClick != null) {
					mDialogTextOnClick.onClick();
				}
			}
		});
		Button confirmBtn = (Button) lDialog.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.btn_cancel);
		confirmBtn.setText(confirmText);
		cancelBtn.setText(cancelText);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While the box is unticked, a short Toast is shown and mListener is not called at
				// all. Once it is ticked, confirm behaves as in the plain two-button dialog.
				if (!checkBox.isChecked()) {
					Toast.makeText(mContext, mContext
							.getString(R.string.validate_second_privacy_agreement),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (mListener != null) {
						mListener.onConfirmClick(lDialog);
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onCancelClick(lDialog);
				}
			}
		});

		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
				}
			}
		});
		try{
			lDialog.show();
		} catch (android.view.WindowManager.BadTokenException e) {
			Log.d(TAG, e.toString());
		}
		return lDialog;
	}

	/**
	 * Three-button variant on dialog_style. It sets no dim flags, and it shows an extra
	 * main_cancel button that closes the dialog directly.
	 */
	public Dialog titleMsg3BtnStyle(String title, String message,
								String confirmText, String cancelText) {

		final Dialog lDialog = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_style);

		TextView titleview = (TextView) lDialog.findViewById(R.id.dialog_title);
		titleview.setText(title);
		TextView msg = (TextView) lDialog.findViewById(R.id.dialog_msg);
		msg.setText(message);
		Button confirmBtn = (Button) lDialog.findViewById(R.id.confirm_btn);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.cancel_btn);
		confirmBtn.setText(confirmText);
		cancelBtn.setText(cancelText);

		Button mainCancel = (Button) lDialog.findViewById(R.id.main_cancel);
		mainCancel.setVisibility(View.VISIBLE);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onConfirmClick(lDialog);
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onCancelClick(lDialog);
				}
			}
		});

		mainCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// dismiss() does not fire the OnCancelListener, so this button closes the dialog
				// without telling mListener or mCancelableListener.
				lDialog.dismiss();
			}
		});

		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
				}
			}
		});
		try{
			lDialog.show();
		} catch (android.view.WindowManager.BadTokenException e) {
			Log.d(TAG, e.toString());
		}
		return lDialog;
	}

	/**
	 * One-button message dialog. The divider and cancel button are removed, so confirm is the only
	 * button and goes to mListener.onConfirmClick.
	 */
	public Dialog titleMsgBtnStyle(String title, String message, String confirmText) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_msg_title);
		TextView titleview = (TextView) lDialog.findViewById(R.id.tv_title);
		titleview.setText(title);
		TextView msg = (TextView) lDialog.findViewById(R.id.tv_message);
		msg.setText(message);

		lDialog.findViewById(R.id.middle_line).setVisibility(View.GONE);

		Button confirmBtn = (Button) lDialog.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.btn_cancel);
		confirmBtn.setText(confirmText);
		cancelBtn.setVisibility(View.GONE);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onConfirmClick(lDialog);
				}
			}
		});

		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
				}
			}
		});
		// This builder checks isFinishing instead of catching BadTokenException. If the activity
		// is finishing, the dialog is returned without being shown.
		if(!mContext.isFinishing()){
			lDialog.show();
		}
		return lDialog;
	}

	/**
	 * One-button message dialog whose message can be centred horizontally. When isCenter is false,
	 * the layout's own gravity is kept.
	 */
	public Dialog titleMsgBtnStyle(String title, String message,
							   String confirmText,boolean isCenter) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_msg_title);
		TextView titleview = (TextView) lDialog.findViewById(R.id.tv_title);
		titleview.setText(title);
		TextView msg = (TextView) lDialog.findViewById(R.id.tv_message);
		if(isCenter){
			msg.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		msg.setText(message);

		lDialog.findViewById(R.id.middle_line).setVisibility(View.GONE);

		Button confirmBtn = (Button) lDialog.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.btn_cancel);
		confirmBtn.setText(confirmText);
		cancelBtn.setVisibility(View.GONE);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onConfirmClick(lDialog);
				}
			}
		});

		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
				}
			}
		});

		if(!mContext.isFinishing()){
			lDialog.show();
		}
		return lDialog;
	}

	/**
	 * Title-only dialog with no message row and no main_cancel button. The cancel button is shown,
	 * and wired, only when cancelText is non-empty according to StringUtil.isEmpty.
	 */
	public Dialog alertBtnStyle(String title, String confirmText,
							String cancelText) {

		final Dialog lDialog = new Dialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_style);

		TextView titleview = (TextView) lDialog.findViewById(R.id.dialog_title);
		titleview.setText(title);
		TextView msg = (TextView) lDialog.findViewById(R.id.dialog_msg);
		msg.setVisibility(View.GONE);
		Button confirmBtn = (Button) lDialog.findViewById(R.id.confirm_btn);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.cancel_btn);

		Button mainCancel = (Button) lDialog.findViewById(R.id.main_cancel);
		mainCancel.setVisibility(View.GONE);
		// With an empty cancelText the cancel button is hidden and gets no click listener, so
		// confirm is the only way out besides a back-key cancel.
		if (StringUtil.isEmpty(cancelText)) {
			cancelBtn.setVisibility(View.GONE);
		} else {
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setText(cancelText);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mListener != null) {
						mListener.onCancelClick(lDialog);
					}
				}
			});
		}
		confirmBtn.setText(confirmText);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mListener != null) {
					mListener.onConfirmClick(lDialog);
				}
			}
		});

		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
				}
			}
		});
		if(!mContext.isFinishing()){
			lDialog.show();
		}
		return lDialog;
	}

	/**
	 * Single-field input dialog. editText prefills the field, hint sets its hint and inputText
	 * labels it; empty values leave the layout defaults in place. An empty message hides the
	 * message row.
	 */
	public Dialog titleEditBtnStyle(String title, final String editText,
									String hint, String message, String inputText, String confirmText,
									String cancelText) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// STATE_HIDDEN keeps the keyboard closed when the dialog opens. ADJUST_RESIZE shrinks the
		// window so the buttons stay above the keyboard once it appears.
		lDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		lDialog.setContentView(R.layout.dialog_edit_style);

		TextView titleview = (TextView) lDialog
				.findViewById(R.id.dialog_edit_title);
		TextView inputTitle = (TextView) lDialog.findViewById(R.id.input_text);
		final EditText ed = (EditText) lDialog.findViewById(R.id.dialog_edit);
		if (!StringUtil.isEmpty(editText)) {
			ed.setText(editText);
		}
		if (!StringUtil.isEmpty(hint)) {
			ed.setHint(hint);
		}
		inputTitle.setText(inputText);
		titleview.setText(title);
		TextView msg = (TextView) lDialog.findViewById(R.id.dialog_edit_msg);
		if (StringUtil.isEmpty(message)) {
			msg.setVisibility(View.GONE);
		} else {
			msg.setVisibility(View.VISIBLE);
			msg.setText(message);
		}
		Button confirmBtn = (Button) lDialog.findViewById(R.id.edit_confirm_btn);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.edit_cancel_btn);
		confirmBtn.setText(confirmText);
		cancelBtn.setText(cancelText);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Confirm passes the field only when it holds at least one character; an empty
				// field shakes instead. Neither happens when mEditListener is null.
				if (mEditListener != null) {
					if (ed.getText().toString() != null && ed.getText().toString().length() > 0) {
						mEditListener.onConfirmClick(lDialog, ed);
					} else {
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
						ed.startAnimation(shake);
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mEditListener != null) {
					mEditListener.onCancelClick(lDialog, ed);
				}
			}
		});

		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
				}
			}
		});
		if(!mContext.isFinishing()){
			lDialog.show();
		}
		return lDialog;
	}

	/**
	 * Two-field input dialog on fill_info_sel_dialog. The second field takes phone input. Only the
	 * second field must be non-empty before mTwoEditDialogOnClickListener is notified.
	 */
	public Dialog title2EditBtnStyle(String title, final String editText1,
											  String editText2,String message, String inputText1,String inputText2, String confirmText,
											  String cancelText) {
		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		lDialog.setContentView(R.layout.fill_info_sel_dialog);

		TextView titleview = (TextView) lDialog
				.findViewById(R.id.dialog_edit_title);
		TextView inputTitle1 = (TextView) lDialog.findViewById(R.id.input_text1);
		TextView inputTitle2 = (TextView) lDialog.findViewById(R.id.input_text2);
		final EditText ed1 = (EditText) lDialog.findViewById(R.id.dialog_edit1);
		final EditText ed2 = (EditText) lDialog.findViewById(R.id.dialog_edit2);
		// The input type is set before the prefill so the phone keyboard applies from the first
		// focus.
		ed2.setInputType(InputType.TYPE_CLASS_PHONE);
		if (!StringUtil.isEmpty(editText1)) {
			ed1.setText(editText1);
		}
		if (!StringUtil.isEmpty(editText2)) {
			ed2.setText(editText2);
		}
		inputTitle1.setText(inputText1);
		inputTitle2.setText(inputText2);
		titleview.setText(title);
		TextView msg = (TextView) lDialog.findViewById(R.id.dialog_edit_msg);
		if (StringUtil.isEmpty(message)) {
			msg.setVisibility(View.GONE);
		} else {
			msg.setVisibility(View.VISIBLE);
			msg.setText(message);
		}
		Button confirmBtn = (Button) lDialog.findViewById(R.id.edit_confirm_btn);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.edit_cancel_btn);
		confirmBtn.setText(confirmText);
		cancelBtn.setText(cancelText);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard hide is scheduled before the listener check, so it happens on every
				// confirm tap, even when no listener is set or the second field is empty. ed1 only
				// supplies the window token shared by both fields.
				setAutoShowKey(ed1, false);
				if (mTwoEditDialogOnClickListener != null) {
					// Example: a name entered with the second field empty makes the second field
					// shake, and the listener is not called. The first field is never checked.
					if (ed2.getText().toString() != null && ed2.getText().toString().length() > 0) {
						mTwoEditDialogOnClickListener.onConfirmClick(lDialog,
                                ed1, ed2);
					} else {
						Animation shake = AnimationUtils.loadAnimation(mContext,
								R.anim.shake);
						ed2.startAnimation(shake);
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAutoShowKey(ed1, false);
				if (mTwoEditDialogOnClickListener != null) {
					mTwoEditDialogOnClickListener.onCancelClick(lDialog,
                            ed1, ed2);
				}
			}
		});

		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
				}
			}
		});
		if(!mContext.isFinishing()){
			lDialog.show();
		}
		return lDialog;

	}

	/**
	 * Input dialog with a message line and no field label. It asks for the keyboard on open, and
	 * the message is set even when empty instead of being hidden.
	 */
	public Dialog titleEditBtnStyle(String title, final String editText,
									String message, String confirmText, String cancelText) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		lDialog.setContentView(R.layout.dialog_edit_style);

		TextView titleview = (TextView) lDialog
				.findViewById(R.id.dialog_edit_title);
		titleview.setText(title);

		final EditText ed = (EditText) lDialog.findViewById(R.id.dialog_edit);
		if (!StringUtil.isEmpty(editText)) {
			ed.setText(editText);
		}
		// Schedules the keyboard 200 ms later and immediately moves the cursor to the end of the
		// prefilled text.
		setAutoShowKey(ed, true);
		TextView msg = (TextView) lDialog.findViewById(R.id.dialog_edit_msg);
		TextView inputTitle = (TextView) lDialog.findViewById(R.id.input_text);
		inputTitle.setVisibility(View.GONE);
		msg.setText(message);
		Button confirmBtn = (Button) lDialog.findViewById(R.id.edit_confirm_btn);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.edit_cancel_btn);
		confirmBtn.setText(confirmText);
		cancelBtn.setText(cancelText);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mEditListener != null) {
					if (ed.getText().toString() != null && ed.getText().toString().length() > 0) {
						mEditListener.onConfirmClick(lDialog, ed);
						// The keyboard hide is scheduled after the listener returns, and only on a
						// successful confirm. A shake leaves the keyboard up so the user can type.
						setAutoShowKey(ed, false);
					} else {
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
						ed.startAnimation(shake);
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mEditListener != null) {
					mEditListener.onCancelClick(lDialog, ed);
					setAutoShowKey(ed, false);
				}
			}
		});
		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
					// The keyboard is hidden only when mCancelableListener is set. Without one, a
					// back-key cancel leaves the hiding to the platform.
					setAutoShowKey(ed, false);
				}
			}
		});
		if(!mContext.isFinishing()){
			lDialog.show();
		}
		return lDialog;
	}

	/**
	 * Input dialog with no label and no message. The prefilled text opens fully selected, so
	 * typing replaces it; this suits renaming an existing value.
	 */
	public Dialog titleEditBtnStyle(String title, final String editText,
									String confirmText, String cancelText) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		lDialog.setContentView(R.layout.dialog_edit_style);

		TextView titleview = (TextView) lDialog.findViewById(R.id.dialog_edit_title);
		titleview.setText(title);
		final TextView msg = (TextView) lDialog.findViewById(R.id.dialog_edit_msg);

		TextView inputTitle = (TextView) lDialog.findViewById(R.id.input_text);
		final EditText ed = (EditText) lDialog.findViewById(R.id.dialog_edit);
		if (!StringUtil.isEmpty(editText)) {
			ed.setText(editText);
		}
		// The order matters here. setAutoShowKey first puts the cursor at the end, and the next
		// two lines then replace that with a selection from 0 to the text length. Swapping them
		// would leave only a caret at the end.
		setAutoShowKey(ed, true);
		Editable ea = ed.getText();
		Selection.setSelection(ea, 0, ea.length());
		inputTitle.setVisibility(View.GONE);
		msg.setVisibility(View.GONE);
		Button confirmBtn = (Button) lDialog.findViewById(R.id.edit_confirm_btn);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.edit_cancel_btn);
		confirmBtn.setText(confirmText);
		cancelBtn.setText(cancelText);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mEditListener != null) {
					if (ed.getText().toString() != null && ed.getText().toString().length() > 0) {
						mEditListener.onConfirmClick(lDialog, ed);
						setAutoShowKey(ed, false);
					} else {
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
						ed.startAnimation(shake);
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mEditListener != null) {
					mEditListener.onCancelClick(lDialog, ed);
					setAutoShowKey(ed, false);
				}
			}
		});
		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
					setAutoShowKey(ed, false);
				}
			}
		});
		// Unlike its sibling builders, this one catches BadTokenException instead of checking
		// isFinishing, so a dead window is logged rather than skipped.
		try{
			lDialog.show();
		} catch (android.view.WindowManager.BadTokenException e) {
			Log.d(TAG, e.toString());
		}
		return lDialog;
	}

	/**
	 * Input dialog with an extra close icon. The close icon hides the keyboard and dismisses the
	 * dialog without calling any listener.
	 */
	public Dialog titleEditCloseBtnStyle(String title, final String editText,
									String message, String confirmText, String cancelText) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		lDialog.setContentView(R.layout.dialog_edit_close_style);

		TextView titleview = (TextView) lDialog
				.findViewById(R.id.dialog_edit_title);
		titleview.setText(title);

		final EditText ed = (EditText) lDialog.findViewById(R.id.dialog_edit);
		if (!StringUtil.isEmpty(editText)) {
			ed.setText(editText);
		}
		setAutoShowKey(ed, true);
		TextView msg = (TextView) lDialog.findViewById(R.id.dialog_edit_msg);
		TextView inputTitle = (TextView) lDialog.findViewById(R.id.input_text);
		inputTitle.setVisibility(View.GONE);
		msg.setText(message);
		Button confirmBtn = (Button) lDialog.findViewById(R.id.edit_confirm_btn);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.edit_cancel_btn);

		ImageView closeBtn = (ImageView)lDialog.findViewById(R.id.dialog_close);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager im = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden synchronously, before dismiss, while ed still has a
				// window token. A delayed hide after dismissal would have no window left to act
				// on.
				im.hideSoftInputFromWindow(ed.getWindowToken(), 0);
				lDialog.dismiss();
			}
		});

		confirmBtn.setText(confirmText);
		cancelBtn.setText(cancelText);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mEditListener != null) {
					if (ed.getText().toString() != null && ed.getText().toString().length() > 0) {
						mEditListener.onConfirmClick(lDialog, ed);
						setAutoShowKey(ed, false);
					} else {
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
						ed.startAnimation(shake);
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mEditListener != null) {
					mEditListener.onCancelClick(lDialog, ed);
					setAutoShowKey(ed, false);
				}
			}
		});
		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
					setAutoShowKey(ed, false);
				}
			}
		});
		if(!mContext.isFinishing()){
			lDialog.show();
		}
		return lDialog;
	}

	/**
	 * Numeric input dialog. It is the same as the message variant of titleEditBtnStyle, except
	 * that the field uses phone-style input.
	 */
	public Dialog titleNumberEditBtnStyle(String title, final String editText,
									String message, String confirmText, String cancelText) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		lDialog.setContentView(R.layout.dialog_edit_style);

		TextView titleview = (TextView) lDialog
				.findViewById(R.id.dialog_edit_title);
		titleview.setText(title);

		TextView msg = (TextView) lDialog.findViewById(R.id.dialog_edit_msg);
		TextView inputTitle = (TextView) lDialog.findViewById(R.id.input_text);
		final EditText ed = (EditText) lDialog.findViewById(R.id.dialog_edit);
		ed.setInputType(InputType.TYPE_CLASS_PHONE);
		if (!StringUtil.isEmpty(editText)) {
			ed.setText(editText);
		}
		setAutoShowKey(ed, true);
		inputTitle.setVisibility(View.GONE);
		msg.setText(message);
		Button confirmBtn = (Button) lDialog.findViewById(R.id.edit_confirm_btn);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.edit_cancel_btn);
		confirmBtn.setText(confirmText);
		cancelBtn.setText(cancelText);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mEditListener != null) {
					if (ed.getText().toString() != null && ed.getText().toString().length() > 0) {
						mEditListener.onConfirmClick(lDialog, ed);
						setAutoShowKey(ed, false);
					} else {
						Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
						ed.startAnimation(shake);
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mEditListener != null) {
					mEditListener.onCancelClick(lDialog, ed);
					setAutoShowKey(ed, false);
				}
			}
		});
		lDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
					setAutoShowKey(ed, false);
				}
			}
		});
		if(!mContext.isFinishing()){
			lDialog.show();
		}
		return lDialog;
	}

	/**
	 * Vertical button-list dialog. The cancel button plus one button per extra string all report
	 * to mBtnListener, which tells them apart by view id. setOnDialogBtnListener must be called
	 * before any button is tapped.
	 */
	public Dialog titleBtnStyle(String title, String cancelBtnText,
							 String... btnArgs) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_btn_style);

		TextView titleview = (TextView) lDialog
				.findViewById(R.id.dialog_btn_title);
		Button cancelBtn = (Button) lDialog.findViewById(R.id.dialog_cancel);
		cancelBtn.setText(cancelBtnText);
		// The fixed id -1 marks the cancel button, so it can never clash with the generated ids,
		// which start at -2.
		cancelBtn.setId(-1);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mBtnListener.onBtnOnClick(v, lDialog);
			}
		});
		titleview.setText(title);
		LinearLayout container = (LinearLayout) lDialog
				.findViewById(R.id.dialog_btn_container);
		// Clears whatever children the layout declares in the container, so it ends up holding
		// exactly the generated buttons.
		container.removeAllViews();
		int viewId = -2;
		if (btnArgs != null) {
			for (String buttonText : btnArgs) {
				Button btn = new Button(mContext);
				// The ids count down from -2. For btnArgs {"Copy", "Delete"}, Copy gets -2 and
				// Delete gets -3. A call with no extra strings yields an empty array, and only the
				// cancel button remains.
				btn.setId(viewId--);
				btn.setText(buttonText);
				setButtonParams(mContext, btn);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						mBtnListener.onBtnOnClick(v, lDialog);
					}
				});
				container.addView(btn);
			}
		}
		lDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mCancelableListener != null) {
					mCancelableListener.onCancelable(lDialog);
				}
			}
		});
		if(!mContext.isFinishing()){
			lDialog.show();
		}
		return lDialog;
	}

	/**
	 * Wait dialog with a spinning image. It is returned unshown, and cancelling it with the back
	 * key finishes the whole activity.
	 */
	public Dialog styleProgress(String text) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);

		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.style_progress);
		TextView tv_text = (TextView) lDialog.findViewById(R.id.tv_msg_wait);
		tv_text.setText(text);

		final ImageView progress = (ImageView) lDialog
				.findViewById(R.id.iv_progress);

		lDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {

				// The pivot is computed in onShow because the image has its real width and height
				// only after the dialog has been laid out. Before that, both would be 0.
				float cX = progress.getWidth() / 2.0F;
				float cY = progress.getHeight() / 2.0F;
				Rotate3D rotate3d = new Rotate3D(0.0F, 360.0F, 0.0F, 0.0F, cX,
						cY);
				rotate3d.setDuration(1000L);
				rotate3d.setRepeatMode(Animation.RESTART);
				// A repeat count of -1 makes the 1000 ms turn repeat without end. RESTART makes
				// each cycle start again from the beginning.
				rotate3d.setRepeatCount(-1);
				rotate3d.setFillAfter(true);
				progress.startAnimation(rotate3d);
			}
		});
		lDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Cancelling the wait dialog finishes the activity. Pressing back while it spins
				// therefore leaves the screen instead of just hiding the spinner.
				mContext.finish();
			}
		});
		return lDialog;
	}

	/**
	 * List dialog with one row per string in buttons, rendered by DialogListAdapter. It is
	 * returned unshown, and a row tap reports its index to mDialogListOnClickListner without
	 * dismissing the dialog.
	 */
	public Dialog whiteDialog(String[] buttons) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_white);
		ListView listview = (ListView) lDialog.findViewById(R.id.btn_list);

		DialogListAdapter adapter = new DialogListAdapter(mContext);

		adapter.setData(buttons);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				if (mDialogListOnClickListner != null) {
					mDialogListOnClickListner.onListItemClick(lDialog, position);
				}
			}
		});
		return lDialog;
	}

	public Dialog whiteDialog(String title, String[] buttons) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_white);
		LinearLayout containerTitle = (LinearLayout) lDialog
				.findViewById(R.id.container_title);
		// The title container is hidden in the layout by default. This variant shows it and forces
		// black title text.
		containerTitle.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) lDialog.findViewById(R.id.tv_title);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setText(title);
		ListView listview = (ListView) lDialog.findViewById(R.id.btn_list);

		DialogListAdapter adapter = new DialogListAdapter(mContext);

		adapter.setData(buttons);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				if (mDialogListOnClickListner != null) {
					mDialogListOnClickListner.onListItemClick(lDialog, position);
				}
			}
		});
		return lDialog;
	}

	/**
	 * List dialog on sb_dialog_layout with its own title view. Otherwise it works like
	 * whiteDialog: it is returned unshown, and row taps report their index.
	 */
	public Dialog sbDialog(String title, String text, String[] buttons) {
		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.sb_dialog_layout);
		ListView listview = (ListView) lDialog.findViewById(R.id.btn_list);

		DialogListAdapter adapter = new DialogListAdapter(mContext);
		TextView tv_title = (TextView) lDialog.findViewById(R.id.tv_cloud_title);
		tv_title.setText(title);
		adapter.setData(buttons);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				if (mDialogListOnClickListner != null) {
					mDialogListOnClickListner.onListItemClick(lDialog, position);
				}
			}
		});
		return lDialog;
	}

	/*
	 * The soft keyboard for the input field is shown after a delay through mHandler.
	 */
	public Dialog etDialog(String titleText, String hintText, int type) {

		// Input dialog returned unshown. Confirm and close go to mEditListener with no empty-text
		// check, and neither of them dismisses the dialog.
		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.et_dialog_layout);
		TextView tv_title = (TextView) lDialog.findViewById(R.id.tv_title);
		tv_title.setText(titleText);
		final EditText et_content = (EditText) lDialog.findViewById(R.id.et_content);
		et_content.setFocusable(true);
		// type 1 gives phone input, 2 gives masked password text and 3 gives plain text. Any other
		// value keeps the input type declared in the layout.
		switch (type) {
		case 1:
			et_content.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 2:
			et_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 3:
			et_content.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
		Button btn_close =  (Button)lDialog.findViewById(R.id.btn_close);
		et_content.setHint(hintText);
		et_content.setHintTextColor(Color.GRAY);

		LinearLayout ll_confirm = (LinearLayout) lDialog.findViewById(R.id.tv_confirm);
		ll_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mEditListener != null) {
					mEditListener.onConfirmClick(lDialog, et_content);
				}
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mEditListener != null) {
					mEditListener.onCancelClick(lDialog, et_content);
				}
			}
		});

		// The keyboard request goes out 1000 ms after the build whether or not the dialog is on
		// screen by then. The caller should show the dialog within that delay so et_content can
		// take the keyboard.
		Message message = new Message();
		message.obj = et_content;
		message.what = 333;
		mHandler.sendMessageDelayed(message,1000);
		return lDialog;
	}

	/**
	 * Checkbox dialog returned unshown. Both text buttons hand the CheckBox to mCheckBoxListener
	 * so it can read the choice. It has no cancel listener and no dismiss of its own.
	 */
	public Dialog cbDialog(String titleText, String cbText, String confirmText, String cancelText) {

		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.cb_dialog_layout);
		TextView tv_title = (TextView) lDialog.findViewById(R.id.tv_title);
		final CheckBox cb_choice = (CheckBox) lDialog.findViewById(R.id.cb_choice);
		TextView tv_confirm = (TextView) lDialog.findViewById(R.id.tv_ok);
		TextView tv_cancel = (TextView) lDialog.findViewById(R.id.tv_cancel);
		tv_title.setText(titleText);
		cb_choice.setText(cbText);
		tv_confirm.setText(confirmText);
		tv_cancel.setText(cancelText);

		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCheckBoxListener != null) {
					mCheckBoxListener.onConfirmClick(lDialog, cb_choice);
				}
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCheckBoxListener != null) {
					mCheckBoxListener.onCancelClick(lDialog, cb_choice);
				}
			}
		});
		return lDialog;
	}

	/**
	 * Old-and-new password dialog with two numeric fields, returned unshown. The title and hints
	 * replace the layout text only when non-empty. Both fields go to mTwoEditDialogOnClickListener
	 * without any validation.
	 */
	public Dialog white_modify_pwd(String title, String hint_first, String hint_second) {
		final Dialog lDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		LayoutParams lp = lDialog.getWindow().getAttributes();
		lp.dimAmount = 0.4f;
		lDialog.getWindow().setAttributes(lp);
		lDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.dialog_white_modify_pwd);
		TextView tvTitle = (TextView) lDialog.findViewById(R.id.tv_modify_password);
		final EditText prePwd = (EditText)lDialog.findViewById(R.id.pre_pwd);
		prePwd.setInputType(InputType.TYPE_CLASS_NUMBER);
		final EditText newPwd = (EditText)lDialog.findViewById(R.id.new_pwd);
		newPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
		if( !StringUtil.isEmpty(title) ) {
			tvTitle.setText(title);
		}
		if( !StringUtil.isEmpty(hint_first) ) {
			prePwd.setHint(hint_first);
		}
		if( !StringUtil.isEmpty(hint_second) ) {
			newPwd.setHint(hint_second);
		}
		Button btnOk = (Button)lDialog.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button)lDialog.findViewById(R.id.btn_cancel);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mTwoEditDialogOnClickListener != null) {
					mTwoEditDialogOnClickListener.onConfirmClick(lDialog, prePwd, newPwd);
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mTwoEditDialogOnClickListener != null) {
					mTwoEditDialogOnClickListener.onCancelClick(lDialog, prePwd, newPwd);
				}
			}
		});
		return lDialog;
	}

	/**
	 * Styles a generated button for titleBtnStyle: full width, 40 dp tall, a 10 dp gap below and
	 * 14 sp white text. Its tag is "top_button".
	 */
	private void setButtonParams(Context context, Button btn) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DipToPixels(context,40));
		params.weight = 1;
		params.gravity = Gravity.CENTER_VERTICAL;
		params.setMargins(0,0,0,DipToPixels(context,10));
		btn.setLayoutParams(params);
		btn.setTextSize(14);
		btn.setTag("top_button");
		btn.setBackgroundResource(R.drawable.bulksms_blue_btn_sel);
		btn.setTextColor(0xffffffff);
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel for positive values. At density
	 * 1.5, 15 dp gives 22.5 + 0.5 = 23 px, and at density 2.0, 40 dp gives 80 px.
	 */
	public static int DipToPixels(Context context,int dip) {
		float SCALE = context.getResources().getDisplayMetrics().density;
		final float valueDips = dip;
		int valuePixels = (int) (valueDips * SCALE + 0.5f);
		return valuePixels;
	}

	/**
	 * Scales by the display density with the same rounding. At density 3.0, 14 gives 42.5, which
	 * truncates to 42 px.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().density;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Both branches post with a 200 ms delay on ed, so the request runs on the UI thread after the
	 * pending layout or dismissal has gone through. Only the show branch also moves the cursor to
	 * the end, and it does so at once.
	 */
	private void setAutoShowKey(final EditText ed, boolean isShow) {
		if (isShow) {
			ed.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager im = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.showSoftInput(ed, 0);
				}
			},200);

			// Placing the cursor after the last character lets the user keep typing after a
			// prefilled value. Callers may override this with their own selection afterwards.
			Selection.setSelection(ed.getText(), ed.getText().toString().length());
		}else{
			ed.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager im = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(ed.getWindowToken(), 0);
				}
			},200);
		}
	}

	/**
	 * Looks up the contact's status in the map stored under "contact_id_2_dist_status". It returns
	 * null when the map or the contact's entry is missing. A status of 0 gives the default icon,
	 * an unread status gives the idle icon, and a read status is masked with getRealStatus to
	 * choose among four icons.
	 */
	public static Drawable getImageByStatus(Context context, long contactId) {
		Resources res = context.getResources();
		Drawable result = null;
		@SuppressWarnings("unchecked")
		HashMap<Long, Integer> userStatus = (HashMap<Long, Integer>) PreferenceUtil
				.getInstance(context).getCloudContact("contact_id_2_dist_status");
		if (userStatus != null) {
			Integer status = userStatus.get(contactId);
			if (status != null) {
				if (status != 0) {
					// Example: 129 (0x81) has bit 7 set and is not below 8, so it counts as unread
					// and gets the idle icon. A status of 2 is read, its real status is 2, and
					// case 2 picks that icon.
					if (isReaded(status)) {
						int realStatus = getRealStatus(status);
						switch (realStatus) {
						case 0:
							result = res.getDrawable(R.drawable.tongxingzheng);
							break;
						case 1:
							result = res.getDrawable(R.drawable.status_busy);
							break;
						case 2:
							result = res.getDrawable(R.drawable.sina);
							break;
						case 3:
							result = res.getDrawable(R.drawable.icon_location);
							break;
						// Any real status above 3, such as 5, falls back to the same icon as case
						// 0.
						default:
							result = res.getDrawable(R.drawable.tongxingzheng);
							break;
						}
					} else {
						result = res.getDrawable(R.drawable.status_idle);
					}
				} else {
					result = res.getDrawable(R.drawable.tongxingzheng);
				}
			}
		}
		return result;
	}

	/**
	 * Same status-to-icon mapping as getImageByStatus, but each icon is decoded into a new Bitmap.
	 * A missing map returns null early.
	 */
	public static Bitmap getBitmapByStatus(Context context, long contactId) {
		Resources res = context.getResources();
		Bitmap result = null;
		@SuppressWarnings("unchecked")
		HashMap<Long, Integer> userStatus = (HashMap<Long, Integer>) PreferenceUtil
				.getInstance(context).getCloudContact("contact_id_2_dist_status");
		if (userStatus == null) {
			return null;
		}
		Integer status = userStatus.get(contactId);
		if (status != null) {
			if (status != 0) {
				if (isReaded(status)) {
					int realStatus = getRealStatus(status);
					switch (realStatus) {
					case 0:
						result = BitmapFactory.decodeResource(res, R.drawable.tongxingzheng);
						break;
					case 1:
						result = BitmapFactory.decodeResource(res, R.drawable.status_busy);
						break;
					case 2:
						result = BitmapFactory.decodeResource(res, R.drawable.sina);
						break;
					case 3:
						result = BitmapFactory.decodeResource(res, R.drawable.icon_location);
						break;
					default:
						result = BitmapFactory.decodeResource(res, R.drawable.tongxingzheng);
						break;
					}
				} else {
					result = BitmapFactory.decodeResource(res, R.drawable.status_idle);
				}
			} else {
				result = BitmapFactory.decodeResource(res, R.drawable.tongxingzheng);
			}
		}
		return result;
	}

	/**
	 * 0000 0000 ------> 1000 0000, that is 128.
	 */
	public static int setUnReaded(int status) {
		// Only bit 7 is added, and the low seven bits are kept: 3 becomes 131.
		return status | 0x80;
	}

	/**
	 * 1111 1111 -------> 0111 1111, that is 127.
	 */
	public static int setReaded(int status) {
		// Keeps only the low seven bits, so every bit from 7 up is cleared: 131 becomes 3, and 387
		// (0x183) also becomes 3.
		return status & 0x7f;
	}

	/**
	 * Examples: 3 gives true, 131 gives false, and 128 gives false, because it is not below 8 and
	 * has bit 7 set.
	 */
	public static boolean isReaded(int status) {
		// Any status below 8 counts as read, and so does one without the unread bit 0x80.
		return ((status < 8) || (((status & 0x80) >> 7) == 0));
	}

	/**
	 * Same mask as setReaded. It drops the unread flag so the remaining value, for example 3 from
	 * 131, can select an icon.
	 */
	public static int getRealStatus(int status) {
		return status & 0x7f;
	}
}
