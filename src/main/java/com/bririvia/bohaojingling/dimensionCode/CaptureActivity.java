/*
 * Decodes a barcode from a still image rather than from the camera. onCreate sets the cloud group
 * mode on ResultHandlerFactory, then decodes the image given as the intent's data Uri, or else
 * asks the user to pick one. decodeFrame loads the image, shrinking it by powers of two whenever
 * memory runs out. It then runs ZXing's MultiFormatReader and passes the result to a handler
 * chosen by the factory, whose display text is shown as the status. The restart button opens the
 * picker again.
 */
package com.bririvia.bohaojingling.dimensionCode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.dimensionCode.result.ResultHandler;
import com.bririvia.bohaojingling.dimensionCode.result.ResultHandlerFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码. The camera is not driven here: the frame to decode is the image the intent's data
 * Uri points at, or, without one, an image the user picks. A contact card opens the contact
 * editor (AddressBookResultHandler); any other code shows its text. Extras "group_id" and
 * "cloud_mode" add a scanned contact to that cloud group.
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code that matches the picker's reply in onActivityResult.
	 */
	private static final int PICK_FRAME = 1;
	private ImageView mPreview;
	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		mPreview = (ImageView) findViewById(R.id.preview_view);
		mStatus = (TextView) findViewById(R.id.status_view);
		findViewById(R.id.restart_preview).setOnClickListener(this);
		// Set before any decode, so handlers the factory makes for this scan see the group id and
		// cloud mode.
		ResultHandlerFactory.setCloudMode(getIntent().getStringExtra("group_id"),
				getIntent().getBooleanExtra("cloud_mode", false));
		Uri frame = getIntent().getData();
		if (frame != null) {
			decodeFrame(frame);
		} else {
			pickFrame();
		}
	}

	@Override
	public void onClick(View v) {
		pickFrame();
	}

	private void pickFrame() {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, PICK_FRAME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or empty pick leaves the screen and status unchanged.
		if (requestCode == PICK_FRAME && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			decodeFrame(data.getData());
		}
	}

	private void decodeFrame(Uri frame) {
		Bitmap bitmap = null;
		int[] pixels = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Starts at full size; each OutOfMemoryError doubles inSampleSize (1, 2, 4, ...), halving
		// both width and height.
		options.inSampleSize = 1;
		while (pixels == null) {
			bitmap = null;
			try {
				// The stream is reopened on every attempt because the previous decode already
				// consumed it.
				InputStream in = getContentResolver().openInputStream(frame);
				try {
					bitmap = BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				options.inSampleSize *= 2;
				continue;
			}
			if (bitmap == null) {
				mStatus.setText(R.string.scan_no_image);
				return;
			}
			try {
				// Example: a 4000×3000 image needs 12,000,000 ints; if that fails, the image is
				// recycled and reloaded at 2000×1500, which needs 3,000,000.
				pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			} catch (OutOfMemoryError e) {
				bitmap.recycle();
				options.inSampleSize *= 2;
			}
		}
		mPreview.setImageBitmap(bitmap);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// ZXing reads luminance from the ARGB pixels and binarizes it with HybridBinarizer.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes the reader spend more time looking for a code in the image.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			handleDecode(new MultiFormatReader().decode(image, hints));
		} catch (NotFoundException e) {
			// Only the no-code-found case is handled here; the status shows a not-found message.
			mStatus.setText(R.string.scan_not_found);
		}
	}

	private void handleDecode(Result rawResult) {
		// The factory picks a handler by result type: contact cards open the contact editor, and
		// other codes only supply text.
		ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, rawResult);
		mStatus.setText(handler.getDisplayContents());
	}
}
