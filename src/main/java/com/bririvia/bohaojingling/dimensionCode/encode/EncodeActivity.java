/*
 * Shows a contact's QR code. QRCodeEncoder builds a square bitmap from the launching intent's
 * extras, sized to 7/8 of the screen's shorter side. The bitmap is displayed with the encoder's
 * readable text below it and the contact name as the title. If encoding fails, a toast is shown
 * and the activity closes.
 */
package com.bririvia.bohaojingling.dimensionCode.encode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.R;
import com.google.zxing.WriterException;

/**
 * 显示联系人的二维码名片. The intent is ContactInfo.getIntent(): "ENCODE_DATA" bundle, "name",
 * "ENCODE_FORMAT" and "USE_VCARD".
 */
public class EncodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encode);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 1080×1920 screen gives min 1080, and 1080 * 7 / 8 = 945 pixels.
		int dimension = Math.min(metrics.widthPixels, metrics.heightPixels) * 7 / 8;
		QRCodeEncoder encoder = new QRCodeEncoder(this, getIntent(), dimension,
				getIntent().getBooleanExtra("USE_VCARD", false));
		Bitmap bitmap = null;
		try {
			// Black modules on a white background.
			bitmap = encoder.encodeAsBitmap(Color.BLACK, Color.WHITE);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// A null bitmap, whether from a WriterException or from the encoder itself, ends the
		// activity before the layout's views are filled.
		if (bitmap == null) {
			Toast.makeText(this, R.string.encode_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The title is changed only when the intent carries a name.
		String name = getIntent().getStringExtra("name");
		if (name != null) {
			setTitle(name);
		}
		((ImageView) findViewById(R.id.encode_image)).setImageBitmap(bitmap);
		((TextView) findViewById(R.id.contents_text)).setText(encoder.getDisplayContents());
	}
}
