/*
 * Exposes six SQLite tables through the Android content provider interface, giving each table a
 * collection URI and a numeric single-row URI under one authority. Every entry point matches the
 * incoming URI against the static matcher and picks the table. For single-row URIs it also builds
 * an equality filter from the second path segment, then runs the operation on a database obtained
 * from the helper created in onCreate. Writes run inside a transaction that commits only when the
 * matched branch calls setTransactionSuccessful. Queries register the request URI for change
 * notifications, but of the writes only msg_item operations send a notification, on
 * MsgItem.CONTENT_URI.
 */
package com.bririvia.bohaojingling.contactssearch.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB.AcquaintanceCommunication;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB.CircleChatLog;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB.CircleMember;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB.CloudGroupDbo;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB.CommunicationRule;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB.MsgItem;

public class ContactsSearchProvider extends ContentProvider {

	/**
	 * Set once in onCreate; query asks it for a readable database and insert, delete and update
	 * ask it for a writable one.
	 */
	private SQLiteOpenHelper mDbHelper;
	/**
	 * Held only around insert; delete and update open their transactions without taking it.
	 */
	private Object mLock = new Object();
	
	//规则在这里添加匹配Uri
    private static final int CommunicationRule_DATA = 1;
    private static final int CommunicationRule_DATA_ID = 2;
    private static final int CircleChatLog_DATA = 3;
    private static final int CircleChatLog_DATA_ID = 4;
    private static final int AcquaintCommunication = 5;
    private static final int AcquaintCommunication_ID = 6;
    private static final int CircleMember_DATA = 7;
    private static final int CircleMember_DATA_ID = 8;
    private static final int CONTACT_INFO = 11;
    private static final int CONTACT_INFO_ID = 12;
    private static final int MSG_ITEM = 15;
    private static final int MSG_ITEM_ID = 16;
    private static final int CLOUD_GROUP = 17;
    private static final int CLOUD_GROUP_ID = 18;
    
    /**
     * URIs that fit no pattern match as NO_MATCH (-1), which every switch below sends to its
     * default branch and an exception. Each table uses an odd code for its collection path and the
     * next even code for its path/# form.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // All routes share one authority. The "#" wildcard accepts only a numeric segment, so
        // "msg_item/abc" matches nothing, while "msg_item/3" matches MSG_ITEM_ID.
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "acquaintance_circle", AcquaintCommunication);
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "acquaintance_circle/#", AcquaintCommunication_ID);
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "communication_rule", CommunicationRule_DATA);
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "communication_rule/#", CommunicationRule_DATA_ID);
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "circle_member", CircleMember_DATA);
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "circle_member/#", CircleMember_DATA_ID);
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "circle_chat_log", CircleChatLog_DATA);
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "circle_chat_log/#", CircleChatLog_DATA_ID);        
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "msg_item", MSG_ITEM);
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "msg_item/#", MSG_ITEM_ID);
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "cloud_group", CLOUD_GROUP);
        sUriMatcher.addURI("com.bririvia.bohaojingling.contactssearch", "cloud_group/#", CLOUD_GROUP_ID);
    }
	
	@Override
	public boolean onCreate() {
		// Only constructs the helper; SQLiteOpenHelper opens or creates the database lazily on the
		// first get*Database call, so returning true here says nothing about whether the database
		// can be opened.
		mDbHelper = new ContactsSearchDBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        // A fresh builder per call keeps the table, projection map and appended where clause of
        // one request from carrying into the next.
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        StringBuilder sb = new StringBuilder();
        Cursor c = null;
        final int match = sUriMatcher.match(uri);
        switch(match) {
        case CommunicationRule_DATA :
        	sqb.setTables("communication_rule");
        	// The projection map limits which columns a caller may name; SQLiteQueryBuilder
        	// rejects a requested column missing from the map, and a null projection selects the
        	// map's columns.
        	sqb.setProjectionMap(CommunicationRule.sProjectionMap);
        	c = sqb.query(db, projection, selection, selectionArgs,
        			null, null, sortOrder);
            break;
        case CommunicationRule_DATA_ID :
        	sqb.setTables("communication_rule");
        	sqb.setProjectionMap(CommunicationRule.sProjectionMap);
            // For communication_rule the number in the URI is compared with contact_id, not _id:
            // "communication_rule/42" has path segments ["communication_rule", "42"] and yields
            // the clause contact_id=42, so it returns every rule row for that contact.
            sb.append("contact_id")
              .append("=")
              .append(uri.getPathSegments().get(1));
            // The builder combines this appended clause with the caller's selection using AND, so
            // on single-row URIs both filters apply.
            sqb.appendWhere(sb.toString());
        	c = sqb.query(db, projection, selection, selectionArgs,
        			null, null, sortOrder);
            break;
        case CircleChatLog_DATA:
        	sqb.setTables("circle_chat_log");
        	sqb.setProjectionMap(CircleChatLog.log);
        	c = sqb.query(db, projection, selection, selectionArgs,
        			null, null, sortOrder);
        	break;
        case CircleChatLog_DATA_ID:
        	sqb.setTables("circle_chat_log");
        	sqb.setProjectionMap(CircleChatLog.log);
        	// Chat log single-row URIs filter on group_id, so "circle_chat_log/5" returns every
        	// log row whose group_id is 5.
        	sb.append("group_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	sqb.appendWhere(sb.toString());
        	c = sqb.query(db, projection, selection, selectionArgs, 
        			null, null, sortOrder);
        	break;
        case AcquaintCommunication:
        	sqb.setTables("acquaintance_circle");
        	sqb.setProjectionMap(AcquaintanceCommunication.mCircleMap);
        	c = sqb.query(db, projection, selection, selectionArgs, 
        			null, null, sortOrder);
        	break;
        case AcquaintCommunication_ID:
        	sqb.setTables("acquaintance_circle");
        	sqb.setProjectionMap(AcquaintanceCommunication.mCircleMap);
        	// The remaining tables filter their single-row URIs on _id.
        	sb.append("_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	sqb.appendWhere(sb.toString());
        	c = sqb.query(db, projection, selection, selectionArgs, 
        			null, null, sortOrder);
        	break;
        case CircleMember_DATA:
        	sqb.setTables("circle_member");
        	sqb.setProjectionMap(CircleMember.mMemberMap);
        	c = sqb.query(db, projection, selection, selectionArgs, 
        			null, null, sortOrder);
        	break;
        case CircleMember_DATA_ID:
        	sqb.setTables("circle_member");
        	sqb.setProjectionMap(CircleMember.mMemberMap);
        	sb.append("_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	sqb.appendWhere(sb.toString());
        	c = sqb.query(db, projection, selection, selectionArgs, 
        			null, null, sortOrder);
        	break;
        case MSG_ITEM:
			sqb.setTables("msg_item");
			sqb.setProjectionMap(MsgItem.MSG_ITEM_MAP);
			c = sqb.query(db, projection, selection, selectionArgs, 
					null, null, sortOrder);
			break;
		case MSG_ITEM_ID:
			sqb.setTables("msg_item");
			sqb.setProjectionMap(MsgItem.MSG_ITEM_MAP);
			sb.append("_id")
			  .append("=")
			  .append(uri.getPathSegments().get(1));
			sqb.appendWhere(sb.toString());
			c = sqb.query(db, projection, selection, selectionArgs, 
					null, null, sortOrder);
			break;
		case CLOUD_GROUP:
			sqb.setTables("cloud_group");
			sqb.setProjectionMap(CloudGroupDbo.CLOUD_GROUP_MAP);
			c = sqb.query(db, projection, selection, selectionArgs, 
					null, null, sortOrder);
			break;
		case CLOUD_GROUP_ID:
			sqb.setTables("cloud_group");
			sqb.setProjectionMap(CloudGroupDbo.CLOUD_GROUP_MAP);
			sb.append("_id")
			  .append("=")
			  .append(uri.getPathSegments().get(1));
			sqb.appendWhere(sb.toString());
			c = sqb.query(db, projection, selection, selectionArgs, 
					null, null, sortOrder);
			break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Registers the cursor on the exact request URI so it can be told to requery; among this
        // class's write methods, only msg_item operations send any notification.
        if(c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
	}

	@Override
	public String getType(Uri uri) {
        // The item and dir MIME types below are returned without touching the database, so getType
        // works before any query has opened it.
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case CommunicationRule_DATA : return "vnd.android.cursor.dir/contactssearch-communication_rule";
            case CommunicationRule_DATA_ID : return "vnd.android.cursor.item/contactssearch-communication_rule";
            // The member and circle types end in member_id and circle_id rather than the table
            // names; callers comparing MIME types must use these exact strings.
            case CircleMember_DATA : return "vnd.android.cursor.dir/contactssearch-member_id";
            case CircleMember_DATA_ID : return "vnd.android.cursor.item/contactssearch-member_id";
            case CircleChatLog_DATA : return "vnd.android.cursor.dir/contactssearch-circle_chat_log";
            case CircleChatLog_DATA_ID : return "vnd.android.cursor.item/contactssearch-circle_chat_log";
            case AcquaintCommunication : return "vnd.android.cursor.dir/contactssearch-circle_id";
            case AcquaintCommunication_ID : return "vnd.android.cursor.item/contactssearch-circle_id";
            case CLOUD_GROUP : return "vnd.android.cursor.dir/contactssearch-cloud_group";
            case CLOUD_GROUP_ID : return "vnd.android.cursor.item/contactssearch-cloud_group";
            case MSG_ITEM : return "vnd.android.cursor.dir/contactssearch-msg_item";
            case MSG_ITEM_ID : return "vnd.android.cursor.item/contactssearch-msg_item";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        // Each insert runs in its own transaction while holding mLock, so concurrent inserts
        // through this provider instance are applied one at a time.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long result;
        Uri resultUri = null;
        // Only collection URIs are accepted for insert; a single-row URI such as "msg_item/3"
        // reaches the default branch and throws.
        final int match = sUriMatcher.match(uri);
        synchronized (mLock) {
	        db.beginTransaction();
	        try {
		        switch (match) {
		        case CommunicationRule_DATA :
		        	// db.insert returns the new row id, or -1 when the insert fails without
		        	// throwing.
		        	result = db.insert("communication_rule", "", values);
		            db.setTransactionSuccessful();
		        	break;
		        case CircleChatLog_DATA:
		        	result = db.insert("circle_chat_log", "", values);
		            db.setTransactionSuccessful();
		        	break;
		        case AcquaintCommunication:
		        	result = db.insert("acquaintance_circle", "", values);
		            db.setTransactionSuccessful();
		        	break;
		        case CircleMember_DATA:
		        	result = db.insert("circle_member", "", values);
		            db.setTransactionSuccessful();
		        	break;
		        case MSG_ITEM:
					result = db.insert("msg_item", "", values);
					// The msg_item notification is sent from inside the transaction, before
					// endTransaction commits the row.
					if(result > 0) {
						notifyChangeMsgItem();
					}
					db.setTransactionSuccessful();
					break;
		        case CLOUD_GROUP:
		        	result = db.insert("cloud_group", "", values);
		        	db.setTransactionSuccessful();
		        	break;
		        default:
		            throw new IllegalArgumentException("Unknown URL " + uri);
		        }
	        } finally {
	        	db.endTransaction();
	        }
        }
		// A failed insert (-1) leaves resultUri null; otherwise the id is appended, so row 7
		// inserted via ".../msg_item" returns ".../msg_item/7".
		if(result > 0) {
			resultUri = ContentUris.withAppendedId(uri, result);
		}
		return resultUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unlike insert, delete takes no lock. Single-row branches ignore selection and
        // selectionArgs and delete by the id filter alone.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        StringBuilder sb = new StringBuilder();
        final int match = sUriMatcher.match(uri);
        db.beginTransaction();
        try {
        switch(match) {
        case CommunicationRule_DATA :
        	// A null selection on a collection URI is passed straight through, and
        	// SQLiteDatabase.delete then removes every row in the table.
        	count = db.delete("communication_rule", selection, selectionArgs);
            db.setTransactionSuccessful();
        	break;
        case CommunicationRule_DATA_ID :
        	// Builds contact_id=N from the URI, so every communication_rule row for that contact
        	// is removed, not a single row.
        	sb.append("contact_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	count = db.delete("communication_rule",
        			sb.toString(), null);
            db.setTransactionSuccessful();
        	break;
        case CircleChatLog_DATA:
        	count = db.delete("circle_chat_log", selection, selectionArgs);
            db.setTransactionSuccessful();
        	break;
        case CircleChatLog_DATA_ID:
        	// Removes all chat log rows of the group named in the URI.
        	sb.append("group_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	count = db.delete("circle_chat_log",
        			sb.toString(), null);
            db.setTransactionSuccessful();
        	break;
        case AcquaintCommunication:
        	count = db.delete("acquaintance_circle", selection, selectionArgs);
            db.setTransactionSuccessful();
        	break;
        case AcquaintCommunication_ID:
        	sb.append("_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	count = db.delete("acquaintance_circle",
        			sb.toString(), null);
            db.setTransactionSuccessful();
        	break;
        case CircleMember_DATA:
        	count = db.delete("circle_member", selection, selectionArgs);
            db.setTransactionSuccessful();
        	break;
        case CircleMember_DATA_ID:
        	sb.append("_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	count = db.delete("circle_member",
        			sb.toString(), null);
            db.setTransactionSuccessful();
        	break;
        case MSG_ITEM:
			count = db.delete("msg_item", selection, selectionArgs);
			// Notifies only when at least one row was removed, so a delete that matches nothing
			// sends no change.
			if(count > 0) {
				notifyChangeMsgItem();
			}
			db.setTransactionSuccessful();
			break;
		case MSG_ITEM_ID:
			sb.append("_id")
			  .append("=")
			  .append(uri.getPathSegments().get(1));
			count = db.delete("msg_item",
					sb.toString(), null);
			if(count > 0) {
				notifyChangeMsgItem();
			}
			db.setTransactionSuccessful();
			break;
		case CLOUD_GROUP:
			count = db.delete("cloud_group", selection, selectionArgs);
			db.setTransactionSuccessful();
			break;
        case CLOUD_GROUP_ID:
        	sb.append("_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	count = db.delete("cloud_group", sb.toString(), null);
            db.setTransactionSuccessful();
        	break;
        default:
            // Throwing inside the try still runs endTransaction, and since the success mark was
            // never set nothing is committed.
            throw new UnsupportedOperationException("Cannot delete that URL: " + uri);
        }
        } finally {
        	db.endTransaction();
        }
		// Number of rows removed; 0 when nothing matched.
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Follows delete: the same id column per table, caller selection ignored for single-row
		// URIs, no lock, and a notification only for msg_item.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int count = 0;
        StringBuilder sb = new StringBuilder();
        final int match = sUriMatcher.match(uri);
        db.beginTransaction();
        try {
        switch(match) {
        case CommunicationRule_DATA :
        	// With a null selection every row of the table receives the new values.
        	count = db.update("communication_rule", values, selection, selectionArgs);
            db.setTransactionSuccessful();
        	break;
        case CommunicationRule_DATA_ID :
        	// Updates every communication_rule row belonging to the contact in the URI.
        	sb.append("contact_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	count = db.update("communication_rule", values,
        			sb.toString(), null);
            db.setTransactionSuccessful();
        	break;
        case CircleChatLog_DATA:
        	count = db.update("circle_chat_log", values, selection, selectionArgs);
            db.setTransactionSuccessful();
        	break;
        case CircleChatLog_DATA_ID:
        	// Applies the values to all chat log rows of the group in the URI.
        	sb.append("group_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	count = db.update("circle_chat_log", values,
        			sb.toString(), null);
            db.setTransactionSuccessful();
        	break;
        case AcquaintCommunication:
        	count = db.update("acquaintance_circle", values, selection, selectionArgs);
            db.setTransactionSuccessful();
        	break;
        case AcquaintCommunication_ID:
        	sb.append("_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	count = db.update("acquaintance_circle", values,
        			sb.toString(), null);
            db.setTransactionSuccessful();
        	break;
        case CircleMember_DATA:
        	count = db.update("circle_member", values, selection, selectionArgs);
            db.setTransactionSuccessful();
        	break;
        case CircleMember_DATA_ID:
        	sb.append("_id")
        	  .append("=")
        	  .append(uri.getPathSegments().get(1));
        	count = db.update("circle_member", values,
        			sb.toString(), null);
            db.setTransactionSuccessful();
        	break;
        case MSG_ITEM:
			count = db.update("msg_item", values, selection, selectionArgs);
			// Like delete, an update that changes no rows sends no notification.
			if(count > 0) {
				notifyChangeMsgItem();
			}
			db.setTransactionSuccessful();
			break;
		case MSG_ITEM_ID:
			sb.append("_id")
			  .append("=")
			  .append(uri.getPathSegments().get(1));
			count = db.update("msg_item", values,
					sb.toString(), null);
			if(count > 0) {
				notifyChangeMsgItem();
			}
			db.setTransactionSuccessful();
			break;
		case CLOUD_GROUP:
			count = db.update("cloud_group", values, selection, selectionArgs);
			db.setTransactionSuccessful();
			break;
		case CLOUD_GROUP_ID:
			sb.append("_id")
			  .append("=")
			  .append(uri.getPathSegments().get(1));
			count = db.update("cloud_group", values,
					sb.toString(), null);
			db.setTransactionSuccessful();
			break;
        default:
            // Unknown URIs throw UnsupportedOperationException here, while query and insert throw
            // IllegalArgumentException for the same case.
            throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        } finally {
        	db.endTransaction();
        }
        // Number of rows changed, as reported by SQLiteDatabase.update.
        return count;
	}
	
	/**
	 * Notifies MsgItem.CONTENT_URI with no observer to skip and without a network sync request.
	 * The specific row URI, such as "msg_item/3", is never passed, so listeners only learn that
	 * the collection changed.
	 */
	private void notifyChangeMsgItem() {
		getContext().getContentResolver().notifyChange(MsgItem.CONTENT_URI, null, false);
	}

}
