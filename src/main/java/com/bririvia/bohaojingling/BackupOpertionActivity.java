package com.bririvia.bohaojingling;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 备份操作: shows the backup's creation time (extra CreateTime) and returns 100 to restore it or
 * 101 to delete it; back returns RESULT_CANCELED.
 */
public class BackupOpertionActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_operation_activity);
		((TextView) findViewById(R.id.action_info)).setText(getIntent().getStringExtra(
				BackupActivity.KEY_CREATE_TIME));
		findViewById(R.id.backup_recover).setOnClickListener(this);
		findViewById(R.id.backup_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup_recover:
			setResult(100);
			break;
		case R.id.backup_delete:
			setResult(101);
			break;
		}
		finish();
	}
}
