/*
 * writeIn serialises the object given to the constructor into a private file, and readOut
 * deserialises one whole file. The read helpers cast the result to the expected class and return
 * one of its fields, or null when the file is missing or cannot be read. delete removes all three
 * files; deleteDxCall removes only the cheap-call file.
 */
package com.bririvia.bohaojingling.chat;

import android.content.Context;
import android.util.Log;

import com.bririvia.bohaojingling.DataBin.DianxinRegisterData;
import com.bririvia.bohaojingling.DataBin.SecondCallData;

import java.io.Closeable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化对象存入应用私有文件或读出：key.obj（SerializeData）、cheap_call_data.obj
 * （DianxinRegisterData）和 second_call_data.obj（SecondCallData）。
 */
public class StorageData {
	private static final String TAG = "StorageData";
	private Object mData;

	/**
	 * For reading only; calling writeIn on this instance writes a null object.
	 */
	public StorageData() {
	}

	public StorageData(Object toWrite) {
		mData = toWrite;
	}

	public void writeIn(Context c, String fileName) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(c.openFileOutput(fileName, Context.MODE_PRIVATE));
			out.writeObject(mData);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "writeIn " + fileName + ": " + e);
			// A failed write deletes the file so a partial stream is not read back later. If the
			// stream could not even be opened, out is null and the file is not deleted.
			if (out != null) {
				closeQuietly(out);
				c.deleteFile(fileName);
			}
		}
	}

	private static void closeQuietly(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * 文件不存在或无法读出时返回 null。
	 */
	public Object readOut(Context c, String fileName) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(c.openFileInput(fileName));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (Exception e) {
			// Any failure, such as a missing file, a corrupt stream or an unknown class, ends here
			// as null.
			closeQuietly(in);
			return null;
		}
	}

	public String readCheapCall(Context c) {
		// If the file holds another class, this cast throws a ClassCastException, which readOut
		// does not catch.
		DianxinRegisterData data = (DianxinRegisterData) readOut(c, "cheap_call_data.obj");
		return data == null ? null : data.getIms();
	}

	public String readCheapCallBalance(Context c) {
		DianxinRegisterData data = (DianxinRegisterData) readOut(c, "cheap_call_data.obj");
		return data == null ? null : data.getAllPoint();
	}

	public SecondCallData readSecondCall(Context c) {
		return (SecondCallData) readOut(c, "second_call_data.obj");
	}

	public String readScCall(Context c) {
		SecondCallData data = readSecondCall(c);
		return data == null ? null : data.getBind_number();
	}

	public String readScBalance(Context c) {
		SecondCallData data = readSecondCall(c);
		return data == null ? null : data.getBalance();
	}

	/**
	 * Clears the saved session and both call-data files together.
	 */
	public void delete(Context c) {
		c.deleteFile("key.obj");
		c.deleteFile("cheap_call_data.obj");
		c.deleteFile("second_call_data.obj");
	}

	public void deleteDxCall(Context c) {
		c.deleteFile("cheap_call_data.obj");
	}
}
