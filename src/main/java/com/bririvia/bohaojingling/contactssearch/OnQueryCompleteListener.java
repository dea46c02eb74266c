/*
 * Callback through which a search returns its result, either as a cursor or as ordered contact
 * ids.
 */
package com.bririvia.bohaojingling.contactssearch;

import android.database.Cursor;

import java.util.LinkedHashSet;

public interface OnQueryCompleteListener {
    public abstract void onQueryComplete(Cursor c);

    public abstract void onQueryComplete(LinkedHashSet<Long> contactsId);
}
