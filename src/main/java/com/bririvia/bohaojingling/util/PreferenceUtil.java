/*
 * Single entry point for the app's settings, backed by three SharedPreferences files. The default
 * file holds plain settings, a private file holds Base64-serialised objects and contact cache
 * entries, and a third holds cloud contact mapping tables. Every save, delete and clear commits
 * synchronously before returning. Listeners on the default file are wrapped in filters so each one
 * sees only the keys it registered. Cloud listeners are wrapped so that events without a key are
 * dropped.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 应用设置的存取（单例）。普通设置存在默认的 SharedPreferences 文件里；另有两个文件分别存
 * 序列化对象（名片等，以及以联系人 id 为键的联系人缓存 Person）和云通讯录关系表。
 */
public class PreferenceUtil {

	/**
	 * This key is kept in the default file, not the object file, so clearObjectAll leaves it while
	 * clearAll removes it.
	 */
	private static final String LOCAL_GID = "local_gid";

	private static PreferenceUtil sInstance;

	private final Context mContext;
	private final SharedPreferences mPref;
	private final SharedPreferences mObjectPref;
	private final SharedPreferences mCloudPref;

	/**
	 * 每个监听器登记过的键；一个监听器的所有键都注销后才从文件上摘下。
	 */
	private final HashMap<OnSharedPreferenceChangeListener, HashSet<String>> mListenerKeys =
			new HashMap<OnSharedPreferenceChangeListener, HashSet<String>>();
	/** 每个监听器在文件上登记的过滤器（文件只弱引用它）。 */
	private final HashMap<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener> mFilters =
			new HashMap<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener>();
	/** 云通讯录文件上每个监听器的过滤器。 */
	private final HashMap<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener> mCloudFilters =
			new HashMap<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener>();

	private PreferenceUtil(Context context) {
		mContext = context;
		String name = context.getPackageName();
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Both extra files are named after the package, which keeps them separate from the file
		// that getDefaultSharedPreferences picks.
		mObjectPref = context.getSharedPreferences(name + "_object", Context.MODE_PRIVATE);
		mCloudPref = context.getSharedPreferences(name + "_cloud", Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PreferenceUtil(app);
		}
		return sInstance;
	}

	public SharedPreferences getPreference() {
		return mPref;
	}

	public SharedPreferences.Editor edit() {
		return mPref.edit();
	}

	public void save(String key, int value) {
		// commit writes on the calling thread, so each save blocks until the write has finished.
		mPref.edit().putInt(key, value).commit();
	}

	public void save(String key, long value) {
		mPref.edit().putLong(key, value).commit();
	}

	public void save(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	public void save(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPref.getLong(key, defValue);
	}

	/**
	 * cls 为 Integer、Boolean、Long 或 String；键不存在时返回 0、false、0L 或 ""，从不返回 null。
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> cls) {
		Object value;
		if (cls == Integer.class) {
			// Each branch asks for the type that matches cls, so a value stored under the key with
			// another type makes the getter throw ClassCastException. Any other cls reads a
			// string, and the cast back to T then fails in the caller.
			value = mPref.getInt(key, 0);
		} else if (cls == Boolean.class) {
			value = mPref.getBoolean(key, false);
		} else if (cls == Long.class) {
			value = mPref.getLong(key, 0L);
		} else {
			value = mPref.getString(key, "");
		}
		return (T) value;
	}

	public void delete(String key) {
		mPref.edit().remove(key).commit();
	}

	public void clearAll() {
		mPref.edit().clear().commit();
	}

	/**
	 * 监听器只收到它登记过的键的变化。
	 */
	public void registerOnSharedPreferenceChangeListener(String key,
			final OnSharedPreferenceChangeListener listener) {
		synchronized (mListenerKeys) {
			HashSet<String> keys = mListenerKeys.get(listener);
			if (keys == null) {
				// The filter closes over this same set, so keys added later take effect without
				// registering again.
				final HashSet<String> registered = new HashSet<String>();
				keys = registered;
				mListenerKeys.put(listener, keys);
				OnSharedPreferenceChangeListener filter = new OnSharedPreferenceChangeListener() {
					public void onSharedPreferenceChanged(SharedPreferences sp, String changed) {
						if (registered.contains(changed)) {
							listener.onSharedPreferenceChanged(sp, changed);
						}
					}
				};
				mFilters.put(listener, filter);
				// The filter, not the listener, is registered. mFilters holds it strongly so it
				// survives the file's weak reference.
				mPref.registerOnSharedPreferenceChangeListener(filter);
			}
			// Adding a key that is already present changes nothing.
			keys.add(key);
		}
	}

	public void unregisterOnSharedPreferenceChangeListener(String key,
			OnSharedPreferenceChangeListener listener) {
		synchronized (mListenerKeys) {
			HashSet<String> keys = mListenerKeys.get(listener);
			// Unknown keys or listeners are ignored. The filter leaves the file only when the
			// listener's last key is removed.
			if (keys != null && keys.remove(key) && keys.isEmpty()) {
				mListenerKeys.remove(listener);
				mPref.unregisterOnSharedPreferenceChangeListener(mFilters.remove(listener));
			}
		}
	}

	// 对象存储：Serializable 对象序列化后存放

	public void saveObject(String key, Object obj) {
		// When serialisation fails, stringWithObject returns null, and that null is what putString
		// receives.
		mObjectPref.edit().putString(key, StringUtil.stringWithObject(obj)).commit();
	}

	public Object getObject(String key) {
		return StringUtil.objectWithString(mObjectPref.getString(key, null));
	}

	public void delObject(String key) {
		mObjectPref.edit().remove(key).commit();
	}

	/**
	 * 清空对象存储和联系人缓存。
	 */
	public void clearObjectAll() {
		// Person entries live in the same file, so they are wiped as well.
		mObjectPref.edit().clear().commit();
	}

	// 联系人缓存

	public Addressbook.Person getPerson(long contactId) {
		// Person entries use the decimal contact id as key, so an object key of that form shares
		// the same slot. A missing entry gives null, and another stored type makes the cast throw.
		return (Addressbook.Person) StringUtil.objectWithString(
				mObjectPref.getString(Long.toString(contactId), null));
	}

	public void savePerson(long contactId, Addressbook.Person person) {
		mObjectPref.edit().putString(Long.toString(contactId),
				StringUtil.stringWithObject(person)).commit();
	}

	public void savePerson(long contactId, PinyinSearch.ContactInPersist contact) {
		// The persisted contact is wrapped in a Person before it is stored.
		savePerson(contactId, new Addressbook.Person(contact));
	}

	public void deletePerson(long contactId) {
		mObjectPref.edit().remove(Long.toString(contactId)).commit();
	}

	// 云通讯录关系表（cloud_id_2_contact_id 等），不存在时返回 null

	public Object getCloudContact(String key) {
		return StringUtil.objectWithString(mCloudPref.getString(key, null));
	}

	public void saveCloudContact(String key, HashMap<?, ?> map) {
		mCloudPref.edit().putString(key, StringUtil.stringWithObject(map)).commit();
	}

	public void delCloudContact() {
		mCloudPref.edit().clear().commit();
	}

	/**
	 * 清空（clear）不通知监听器：本应用 targetSdkVersion 17，平台对它不以 null 键报告 clear()。
	 */
	public void registerCloudContactListener(final OnSharedPreferenceChangeListener listener) {
		OnSharedPreferenceChangeListener filter = new OnSharedPreferenceChangeListener() {
			public void onSharedPreferenceChanged(SharedPreferences sp, String changed) {
				// A null key is dropped, so clearing the file reaches no listener.
				if (changed != null) {
					listener.onSharedPreferenceChanged(sp, changed);
				}
			}
		};
		// The map keeps the filter reachable so that unregisterCloudContactListener can find it.
		mCloudFilters.put(listener, filter);
		mCloudPref.registerOnSharedPreferenceChangeListener(filter);
	}

	public void unregisterCloudContactListener(OnSharedPreferenceChangeListener listener) {
		// The filter is removed from the map and from the file in one step.
		mCloudPref.unregisterOnSharedPreferenceChangeListener(mCloudFilters.remove(listener));
	}

	// 未登录时订阅的云群组 id，形如 "56,12,34,"

	public String getGidStr() {
		// Returns an empty string when no groups are stored.
		return mPref.getString(LOCAL_GID, "");
	}

	public void saveGidStr(String gids) {
		save(LOCAL_GID, gids);
	}

	public void clearLocalGid() {
		delete(LOCAL_GID);
	}
}
