/*
 * Offers three import or export choices and reports the pick as two int extras: onClick maps each
 * button to one pair and choose packs them into the result. The screen reads or writes no contacts
 * itself.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bririvia.bohaojingling.util.Constants;

/**
 * 导入/导出选择: 从SIM卡导入, 从SD卡导入(vCard), 导出到SD卡(vCard).
 * Finishes with RESULT_OK and the int extras backup_process (0 import, 1 export) and
 * backup_target (0 SIM, 1 SD card); the caller starts the chosen screen.
 */
public class ImportExportActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importexport);
		findViewById(R.id.import_from_sim).setOnClickListener(this);
		findViewById(R.id.import_from_sdcard).setOnClickListener(this);
		findViewById(R.id.export_to_sdcard).setOnClickListener(this);
		findViewById(R.id.importexport_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.import_from_sim:
			choose(0, 0);
			break;
		case R.id.import_from_sdcard:
			choose(0, 1);
			break;
		case R.id.export_to_sdcard:
			choose(1, 1);
			break;
		// Cancel, or any other view, finishes with no result set, which the caller receives as
		// RESULT_CANCELED.
		default:
			finish();
			break;
		}
	}

	private void choose(int process, int target) {
		// Export to SD card, for example, puts process 1 and target 1.
		Intent data = new Intent();
		data.putExtra(Constants.INTENT_BACKUP_PROCESS_EXTRA, process);
		data.putExtra(Constants.INTENT_BACKUP_TARGET_EXTRA, target);
		setResult(RESULT_OK, data);
		finish();
	}
}
