/*
 * Round-trips a contact through its QR card. The contact's share intent is encoded as a 400-pixel
 * QR bitmap and written as a PNG to the cache dir. The capture activity is then started with that
 * file as its data, in place of a camera frame, and must decode it into an INSERT intent carrying
 * the same name, phone, email and company.
 */
package com.bririvia.bohaojingling.dimensionCode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.bririvia.bohaojingling.ContactDetailsTest;
import com.bririvia.bohaojingling.dimensionCode.encode.QRCodeEncoder;
import com.bririvia.bohaojingling.engine.GetContactInfo;
import com.bririvia.bohaojingling.stubs.PhoneProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A contact's QR card, scanned back, opens the contact editor with the same contact. */
@RunWith(RobolectricTestRunner.class)
public class QrCardTest {

	@Test
	public void scannedCardOpensInsertWithTheContact() throws Exception {
		// Stand-in contacts provider (stubs/host), registered under com.android.contacts:
		PhoneProviders.register();
		Application app = RuntimeEnvironment.getApplication();
		long id = ContactDetailsTest.addContact("赵六", "13600000003", "zhao@example.com", "北辰公司");
		// getInfo builds the card from the provider contact, and its intent is what QRCodeEncoder
		// encodes.
		Intent card = new GetContactInfo(app).getInfo(id).getIntent();
		// A 400-pixel bitmap in black on white gives the decoder full contrast.
		Bitmap qr = new QRCodeEncoder(app, card, 400, false).encodeAsBitmap(Color.BLACK, Color.WHITE);
		File frame = new File(app.getCacheDir(), "card.png");
		FileOutputStream out = new FileOutputStream(frame);
		// PNG is lossless, so the modules reach the decoder unchanged; the quality value 100 has
		// no effect for PNG.
		qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(app, CaptureActivity.class).setData(Uri.fromFile(frame))).setup().get();

		// The started intent is read right after setup, so the decode and the start must both
		// happen during setup.
		Intent insert = shadowOf(capture).getNextStartedActivity();
		assertEquals("com.bririvia.bohaojingling.action.INSERT", insert.getAction());
		assertEquals("赵六", insert.getStringExtra("name"));
		assertEquals("13600000003", insert.getStringExtra(Contents.PHONE_KEYS[0]));
		assertEquals("zhao@example.com", insert.getStringExtra(Contents.EMAIL_KEYS[0]));
		assertEquals("北辰公司", insert.getStringExtra("company"));
	}
}
