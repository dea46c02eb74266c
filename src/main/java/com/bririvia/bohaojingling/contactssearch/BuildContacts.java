/*
 * Rebuilds one contact on demand by passing its id to the shared PersistWorker. That call rewrites
 * both the contact's persisted record and its pinyin index node, whether or not anything changed.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.content.Context;

import com.bririvia.bohaojingling.contactssearch.conversion.PersistWorker;

/**
 * 重建一个联系人的持久记录和搜索索引（例如合并重复号码之后）。
 */
public class BuildContacts {
    private final Context mContext;

    public BuildContacts(Context context) {
        mContext = context;
    }

    public void startBuildContacts(long contactId) {
        PersistWorker.getInstance(mContext).build(contactId);
    }
}
