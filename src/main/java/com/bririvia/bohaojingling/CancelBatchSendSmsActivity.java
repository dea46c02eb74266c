package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Opened from the batch SMS progress notification. Confirming stops the running batch: the
 * service's next sent result posts the cancel notice and stops (or starts the next queued batch).
 */
public class CancelBatchSendSmsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setTitle("群发短信").setMessage("停止正在进行的群发短信?")
				.setPositiveButton("停止发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BatchSendSmsService.running = false;
					}
				}).setNegativeButton("继续发送", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
