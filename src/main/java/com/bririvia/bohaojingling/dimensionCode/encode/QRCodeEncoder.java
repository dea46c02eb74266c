/*
 * Turns a contact card carried by an intent into barcode text, then draws that text as a bitmap.
 * The constructor does all the reading: it picks the barcode format, collects phones, emails,
 * name, postal address, company, URL and note from the "ENCODE_DATA" bundle, and has a vCard or
 * MECARD encoder produce both the text to encode and the text to show. encodeAsBitmap then renders
 * the stored text. When the bundle is absent, both texts stay null and no bitmap is made.
 */
package com.bririvia.bohaojingling.dimensionCode.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.bririvia.bohaojingling.dimensionCode.Contents;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes the contact card of an EncodeActivity intent ("ENCODE_DATA" bundle with the Contents
 * keys, "ENCODE_FORMAT") as MECARD or vCard text and draws it as a square barcode bitmap.
 */
public final class QRCodeEncoder {
	/**
	 * The requested size in pixels, passed to the writer as both the width and the height.
	 */
	private final int mDimension;
	private String mContents;
	private String mDisplayContents;
	/**
	 * Stays QR_CODE unless the intent names a format.
	 */
	private BarcodeFormat mFormat = BarcodeFormat.QR_CODE;

	public QRCodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) {
		mDimension = dimension;
		String format = intent.getStringExtra("ENCODE_FORMAT");
		if (format != null) {
			// Enum.valueOf throws IllegalArgumentException for a name that is not a BarcodeFormat
			// constant, so a bad "ENCODE_FORMAT" fails the constructor.
			mFormat = BarcodeFormat.valueOf(format);
		}
		Bundle bundle = intent.getBundleExtra("ENCODE_DATA");
		if (bundle == null) {
			return;
		}
		// There is one entry per key, in key order, and keys missing from the bundle add null, so
		// the encoder receives those nulls as they are.
		Collection<String> phones = new ArrayList<String>(Contents.PHONE_KEYS.length);
		for (String key : Contents.PHONE_KEYS) {
			phones.add(bundle.getString(key));
		}
		Collection<String> emails = new ArrayList<String>(Contents.EMAIL_KEYS.length);
		for (String key : Contents.EMAIL_KEYS) {
			emails.add(bundle.getString(key));
		}
		// Only one name and one address are read, so each is wrapped as a one-element collection
		// to fit the encoder's collection parameters.
		Collection<String> names = Collections.singleton(bundle.getString("name"));
		Collection<String> addresses = Collections.singleton(bundle.getString("postal"));
		String org = bundle.getString("company");
		String url = bundle.getString("URL_KEY");
		String note = bundle.getString("NOTE_KEY");
		String[] encoded = (useVCard ? new VCardContactEncoder() : new MECARDContactEncoder())
				.encode(names, org, addresses, phones, emails, url, note);
		// Index 0 is the text that goes into the barcode, and index 1 is the readable form kept
		// for display.
		mContents = encoded[0];
		mDisplayContents = encoded[1];
	}

	/** the encoded text, null when the intent held no card */
	public String getContents() {
		return mContents;
	}

	/**
	 * The readable form produced by the encoder; null when the intent held no card.
	 */
	public String getDisplayContents() {
		return mDisplayContents;
	}

	/**
	 * Returns null without calling the writer when the constructor found no card.
	 */
	public Bitmap encodeAsBitmap(int fgColor, int bgColor) throws WriterException {
		if (mContents == null) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// names are mostly Chinese: the default ISO-8859-1 cannot hold them
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new MultiFormatWriter().encode(mContents, mFormat, mDimension,
				mDimension, hints);
		// The size is taken from the matrix rather than from mDimension, so the pixel array always
		// matches what the writer produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row-major: with width 200, the module at x=3, y=1 goes to
				// index 1*200+3 = 203.
				pixels[y * width + x] = matrix.get(x, y) ? fgColor : bgColor;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A stride of width with offset 0 copies the whole array, starting from the top-left
		// corner.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
