package com.bririvia.bohaojingling.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;

/**
 * 联系人数据的查询。
 */
public class ContactsUtils {

	/**
	 * 联系人的第一个 raw contact id，没有时为 -1。
	 */
	public static long queryForRawContactId(ContentResolver cr, long contactId) {
		return ContactsDBReader.getRawContactId(cr, contactId);
	}

	/**
	 * 按照片数据行的 _ID 读出头像，没有时返回 null。
	 */
	public static Bitmap loadContactPhoto(Context context, long photoId, BitmapFactory.Options options) {
		Bitmap photo = null;
		Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(Data.CONTENT_URI, photoId),
				new String[] {Photo.PHOTO}, null, null, null);
		if (c != null) {
			if (c.moveToFirst() && !c.isNull(0)) {
				byte[] data = c.getBlob(0);
				photo = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
			c.close();
		}
		return photo;
	}
}
