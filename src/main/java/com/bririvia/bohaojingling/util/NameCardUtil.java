/*
 * Converts between name-card JSON and the app's contact objects. Cards for upload are built
 * through ContactsSend, and shaken-in cards are stripped of their photo. jsonToObject decodes each
 * Base64 text, pair array, address and group list into a NameCardContact. importOneContact stores
 * a parsed contact through BackupActivity and then looks up the id it received. iPhoneType2Android
 * maps phone labels from such cards to Android phone types.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;

import com.bririvia.bohaojingling.BackupActivity;
import com.bririvia.bohaojingling.DataBin.NameCardContact;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 名片 JSON 与联系人之间的转换。名片格式与 ContactsSend 生成的相同：文本字段为 UTF-8 的
 * Base64(NO_WRAP)；dphones、demails、durls 是“值、标签”交替的 JSON 数组文本；daddresses 为
 * [[地址项, 项名, ...], 标签, ...]；dgroups 为分组名（不编码）；image 为头像。
 */
public class NameCardUtil {

	/**
	 * 把联系人（不含头像）转成名片追加到 out，用于上传到云通讯录。
	 */
	public static void contact2JsonCloudUpload(long contactId, JSONArray out, Context context) {
		// A null card from ContactsSend is skipped, so out may be left unchanged.
		JSONObject card = new ContactsSend().sendContactsNoPhoto(context, new long[] {contactId});
		if (card != null) {
			out.put(card);
		}
	}

	/**
	 * 摇一摇收到的名片（myDocument 为名片文本）转成可上传云通讯录的名片，去掉头像；
	 * 名片中没有姓名时用 contactName。
	 */
	public static JSONObject getJasonContact(Context context, JSONObject nameCardObject) throws JSONException {
		// myDocument holds the card as JSON text, so it is parsed into a new object and
		// nameCardObject itself is not modified.
		JSONObject card = new JSONObject(nameCardObject.getString("myDocument"));
		card.remove("image");
		// The fallback name is added only when all three name parts are absent.
		if (!card.has("firstname") && !card.has("lastname") && !card.has("middlename")) {
			card.put("firstname", nameCardObject.getString("contactName"));
		}
		return card;
	}

	/**
	 * 解析名片，填入 contact。
	 */
	public static void jsonToObject(NameCardContact contact, JSONObject nameCard) throws JSONException,
			ParseException {
		// An absent text key sets the field to null and overwrites whatever contact held before.
		contact.firstName = text(nameCard, "firstname");
		contact.middleName = text(nameCard, "middlename");
		contact.lastName = text(nameCard, "lastname");
		contact.nickName = text(nameCard, "nickname");
		contact.note = text(nameCard, "note");
		contact.jobTitle = text(nameCard, "jobtitle");
		contact.department = text(nameCard, "department");
		contact.organization = text(nameCard, "organization");
		// Pairs are appended to the contact's existing lists, which must already exist; nothing is
		// cleared first.
		pairs(nameCard, "dphones", contact.phoneArray);
		pairs(nameCard, "demails", contact.emailArray);
		pairs(nameCard, "durls", contact.urlArray);
		JSONParser parser = new JSONParser();
		if (nameCard.has("daddresses")) {
			// The address array alternates a list of Base64 items with a Base64 label. An odd
			// trailing element is ignored, and a repeated label replaces the earlier entry. A new
			// map replaces any previous one.
			org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser.parse(nameCard.getString("daddresses"));
			contact.address = new HashMap<String, String[]>();
			for (int i = 0; i + 1 < array.size(); i += 2) {
				org.json.simple.JSONArray items = (org.json.simple.JSONArray) array.get(i);
				String[] values = new String[items.size()];
				for (int j = 0; j < values.length; j++) {
					values[j] = decode(items.get(j).toString());
				}
				contact.address.put(decode(array.get(i + 1).toString()), values);
			}
		}
		if (nameCard.has("dgroups")) {
			org.json.simple.JSONArray array = (org.json.simple.JSONArray) parser.parse(nameCard.getString("dgroups"));
			contact.groupNameArray = new String[array.size()];
			for (int i = 0; i < array.size(); i++) {
				// Group names are stored plain, so they are copied without decoding.
				contact.groupNameArray[i] = array.get(i).toString();
			}
		}
		if (nameCard.has("image")) {
			// An empty image string decodes to zero bytes and is stored as no photo.
			byte[] pic = Base64.decode(nameCard.getString("image"), Base64.DEFAULT);
			contact.pic = pic.length == 0 ? null : pic;
		}
	}

	private static String text(JSONObject nameCard, String key) throws JSONException {
		return nameCard.has(key) ? decode(nameCard.getString(key)) : null;
	}

	/**
	 * "值、标签"交替的数组，每两项成一个 KeyValue（key 为标签），多出的单项丢弃。
	 */
	private static void pairs(JSONObject nameCard, String key, ArrayList<NameCardContact.KeyValue> out)
			throws JSONException, ParseException {
		if (!nameCard.has(key)) {
			return;
		}
		org.json.simple.JSONArray array = (org.json.simple.JSONArray) new JSONParser().parse(nameCard.getString(key));
		// Example: [v1, l1, v2] gives one pair, with value v1 under label l1; v2 is dropped.
		for (int i = 0; i + 1 < array.size(); i += 2) {
			NameCardContact.KeyValue kv = new NameCardContact.KeyValue();
			kv.value = decode(array.get(i).toString());
			kv.key = decode(array.get(i + 1).toString());
			out.add(kv);
		}
	}

	private static String decode(String base64) {
		try {
			// Invalid Base64 makes Base64.decode throw IllegalArgumentException, which is not
			// caught here and reaches the caller. The catch covers only an unsupported charset.
			return new String(Base64.decode(base64, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return base64;
		}
	}

	/**
	 * 把名片存为新的本地联系人，返回新联系人的 id，失败返回 -1。
	 */
	public static long importOneContact(Context context, NameCardContact contact) {
		if (!BackupActivity.importOneContact(context, contact)) {
			return -1;
		}
		// 刚插入的 raw contact 的 _ID 最大
		Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] {RawContacts.CONTACT_ID}, null, null, RawContacts._ID + " DESC");
		// Only the first row is read. The id stays -1 when the cursor is null or has no rows.
		long contactId = -1;
		if (c != null) {
			if (c.moveToFirst()) {
				contactId = c.getLong(0);
			}
			c.close();
		}
		return contactId;
	}

	/**
	 * iPhone 名片的电话标签转成 Phone.TYPE_*，不认识的为 TYPE_CUSTOM。
	 */
	public static int iPhoneType2Android(String label) {
		// Comparisons ignore case. A null label matches nothing and falls through to TYPE_CUSTOM.
		if ("_$!<Mobile>!$_".equalsIgnoreCase(label) || "iPhone".equalsIgnoreCase(label)) {
			return Phone.TYPE_MOBILE;
		} else if ("_$!<Main>!$_".equalsIgnoreCase(label)) {
			return Phone.TYPE_MAIN;
		} else if ("_$!<HomeFAX>!$_".equalsIgnoreCase(label)) {
			return Phone.TYPE_FAX_HOME;
		} else if ("_$!<WorkFAX>!$_".equalsIgnoreCase(label)) {
			return Phone.TYPE_FAX_WORK;
		} else if ("_$!<Pager>!$_".equalsIgnoreCase(label)) {
			return Phone.TYPE_PAGER;
		} else if ("_$!<Work>!$_".equalsIgnoreCase(label)) {
			return Phone.TYPE_WORK;
		} else if ("_$!<Home>!$_".equalsIgnoreCase(label)) {
			return Phone.TYPE_HOME;
		} else if ("_$!<Other>!$_".equalsIgnoreCase(label)) {
			return Phone.TYPE_OTHER;
		}
		return Phone.TYPE_CUSTOM;
	}
}
