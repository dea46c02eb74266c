/*
 * Builds translucent, no-title dialogs from app layouts: OK message boxes, a location-settings
 * prompt and non-cancelable waiting dialogs. Each method creates a new Dialog and sets its content
 * layout. It then fills the views from string resource ids or plain strings and wires the buttons
 * to dismiss the dialog. showCustomMessageOK and GPSMessage show the dialog themselves.
 * showDialAlertMessageOK and showWaittingDialog return it unshown, so the caller chooses when to
 * show and dismiss it.
 */
package com.bririvia.bohaojingling.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;

public class IphoneDialogUtil {
	
	/**
	 * Resource ids that are zero or negative are treated as absent.
	 */
	public static void showCustomMessageOK(Context context, int titleStringId, int msgStringId, int btnLabelStringId) {
		final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		// Must run before setContentView, because requesting a window feature after content is set
		// throws.
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_okdialogview);
		// Resolved without a check, so msgStringId must name a real string resource.
		String msg = context.getResources().getString(msgStringId);

		lDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

		// With no title id, the message is placed in the title view and the message view keeps its
		// layout text.
		if (titleStringId > 0) {
			((TextView) lDialog.findViewById(R.id.dialog_title)).setText(context.getResources().getString(titleStringId));
			((TextView) lDialog.findViewById(R.id.dialog_message)).setText(msg);
		} else {
			((TextView) lDialog.findViewById(R.id.dialog_title)).setText(msg);
		}
		// A non-positive label id falls back to the platform's OK string.
		if (btnLabelStringId > 0) {
			((Button) lDialog.findViewById(R.id.ok)).setText(context.getResources().getString(btnLabelStringId));
		} else {
			((Button) lDialog.findViewById(R.id.ok)).setText(context.getResources().getString(android.R.string.ok));
		}
		((Button) lDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});

		lDialog.show();
	}
	
	/**
	 * 显示提示框
	 * 
	 * @param context
	 * @param titleString
	 * @param msgString
	 * @param btnLabelString
	 */
	public static void showCustomMessageOK(Context context, String titleString, String msgString, String btnLabelString) {
		final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_okdialogview);

		lDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

		// A null title blanks the title view, while msgString is passed to setText without a null
		// check.
		if (titleString != null) {
			((TextView) lDialog.findViewById(R.id.dialog_title)).setText(titleString);
		} else {
			((TextView) lDialog.findViewById(R.id.dialog_title)).setText("");
		}
		((TextView) lDialog.findViewById(R.id.dialog_message)).setText(msgString);
		if (btnLabelString != null) {
			((Button) lDialog.findViewById(R.id.ok)).setText(btnLabelString);
		} else {
			((Button) lDialog.findViewById(R.id.ok)).setText(context.getResources().getString(android.R.string.ok));
		}
		((Button) lDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});

		lDialog.show();
	}
	
		/**
		 * GPS设置提示弹出窗
		 * 
		 * @param context 上下文
		 */

		public static void GPSMessage(Context context) {
			final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			// Final copy so the anonymous listener can reach the context to start the settings
			// screen.
			final Context newcontext= context;
			lDialog.setContentView(R.layout.r_gpsdialogview);
			// 取消按钮
			Button btncancel = (Button) lDialog.findViewById(R.id.dialog_cancel_title);
			// 系统设置按钮
			Button btnoksetting = (Button) lDialog.findViewById(R.id.oksetting);
			// Alpha 100 out of 255 makes both button backgrounds partly see-through.
			btncancel.getBackground().setAlpha(100);
			btnoksetting.getBackground().setAlpha(100);
			// 监听事件
			OnClickListener listenButton = new OnClickListener() {
				public void onClick(View v) {

					int i = v.getId();

					// One listener serves both buttons and tells them apart by view id.
					switch (i) {
					case R.id.dialog_cancel_title:
						lDialog.dismiss();
						break;
					case R.id.oksetting:
						lDialog.dismiss();
						// Closes the prompt, then opens the system location-source settings
						// screen.
						Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						newcontext.startActivity(myIntent);
						break;
					default:
						break;

					}
				}
			};

			btncancel.setOnClickListener(listenButton);
			btnoksetting.setOnClickListener(listenButton);

			lDialog.show();

		}
		
		/**
		 * When isDisOkBtn is false, the OK button is hidden, so only the caller can dismiss the
		 * returned dialog.
		 */
		public static Dialog showDialAlertMessageOK(Context context, int titleStringId, int msgStringId, int btnLabelStringId,
				boolean isDisOkBtn) {
			final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			lDialog.setContentView(R.layout.r_okdialogview);

			lDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

			TextView sTitleView = (TextView) lDialog.findViewById(R.id.dialog_title);
			TextView sContentView = (TextView) lDialog.findViewById(R.id.dialog_message);
			Button sOkBtn = (Button) lDialog.findViewById(R.id.ok);

			if (titleStringId > 0) {

				// The null checks let this builder work with a layout that lacks one of these
				// views.
				if (sTitleView != null) {
					sTitleView.setText(context.getResources().getString(titleStringId));
				}

			} else {
				if (sTitleView != null) {
					sTitleView.setText("");
				}

			}

			if (sContentView != null) {
				// Unlike the title, the message id is resolved with no positivity check.
				sContentView.setText(context.getResources().getString(msgStringId));
			}

			if (isDisOkBtn) {

				if (btnLabelStringId > 0) {
					if (sOkBtn != null) {
						sOkBtn.setText(context.getResources().getString(btnLabelStringId));
					}

				} else {
					if (sOkBtn != null) {
						sOkBtn.setText(context.getResources().getString(android.R.string.ok));
					}

				}

				sOkBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lDialog.dismiss();
					}
				});
			} else {
				sOkBtn.setVisibility(View.GONE);
			}
			// Returned unshown; the caller must call show().
			return lDialog;
		}
		
		/**
		 * 显示等待提示框
		 */

		public static Dialog showWaittingDialog(Context context, int msgStringResId) {
			final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			// Back presses cannot close the dialog, so the caller must dismiss it when the work
			// ends.
			lDialog.setCancelable(false);
			lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			lDialog.setContentView(R.layout.custom_progress_layout);

			lDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

			TextView sContentView = (TextView) lDialog.findViewById(R.id.alert_msg);

			if (sContentView != null) {

				// A non-positive id blanks the message instead of resolving a resource.
				if (msgStringResId > 0) {
					sContentView.setText(context.getResources().getString(msgStringResId));
				} else {
					sContentView.setText("");
				}

			}
			return lDialog;
		}
	
		/**
		 * 显示等待提示框
		 */

		public static Dialog showWaittingDialog(Context context, String msgStringResId) {
			// Same as the id overload, except the parameter holds the message text itself and null
			// blanks it.
			final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			lDialog.setCancelable(false);
			lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			lDialog.setContentView(R.layout.custom_progress_layout);

			lDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);

			TextView sContentView = (TextView) lDialog.findViewById(R.id.alert_msg);

			if (sContentView != null) {

				if (msgStringResId != null) {
					sContentView.setText(msgStringResId);
				} else {
					sContentView.setText("");
				}

			}
			return lDialog;
		}

}
