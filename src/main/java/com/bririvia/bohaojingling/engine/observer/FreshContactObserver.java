package com.bririvia.bohaojingling.engine.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.bririvia.bohaojingling.contactssearch.conversion.NameConvertServiceStarter;

/**
 * 监听联系人数据变化 (content://com.android.contacts/data), and refreshes the app's contact index
 * (NameConvertService) when it changes. While LOCAL_SAVE is set (a restore or a card import is
 * writing many contacts) changes are ignored; the writer clears it when done.
 */
public class FreshContactObserver extends ContentObserver {
	public static boolean LOCAL_SAVE = false;
	private Context mContext;

	public FreshContactObserver(Context context, Handler handler) {
		super(handler);
		mContext = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (LOCAL_SAVE) {
			return;
		}
		new NameConvertServiceStarter(mContext).startService();
	}
}
