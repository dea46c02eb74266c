/*
 * Creates and upgrades the SQLite file "dialer.db" behind the contacts-search provider, holding
 * seven tables whose column names match the constants in ContactsSearchDB. SQLiteOpenHelper calls
 * onCreate on a fresh file and onUpgrade when the stored version is below DATABASE_VERSION;
 * onUpgrade drops four tables and reuses onCreate to rebuild them.
 */
package com.bririvia.bohaojingling.contactssearch.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsSearchDBHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "dialer.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade the next time an older file is
     * opened.
     */
    private static final int DATABASE_VERSION = 21;

    private static final String CREATE_CLOUD_GROUP =
            "CREATE TABLE IF NOT EXISTS cloud_group (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "group_id INTEGER NOT NULL, "
                    + "group_name TEXT, group_type INTEGER DEFAULT 0, group_desc TEXT, "
                    + "is_creator INTEGER NOT NULL, "
                    + "creator_uid INTEGER DEFAULT 0, "
                    + "contact_count INTEGER DEFAULT 0, "
                    + "member_count INTEGER DEFAULT 0, "
                    + "update_time INTEGER DEFAULT 0);";
	
    private static final String CREATE_MSG_ITEM =
            "CREATE TABLE IF NOT EXISTS msg_item (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        			+ "cloud_id INTEGER NOT NULL,"
        			+ "phone_num TEXT,"
        			+ "is_readed INTEGER NOT NULL,"
        			+ "execcode INTEGER NOT NULL,"
        			+ "date_time INTEGER NOT NULL, "
        			+ "display_text TEXT, "
        			+ "msg_type_drawable_id INTEGER, "
        			+ "next_action_drawable_id INTEGER, "
        			+ "cloud_group_id TEXT, "
        			+ "cloud_group_invitecode TEXT, "
        			+ "arg_list TEXT);";
    
    private static final String CREATE_STATEDATA =
            "CREATE TABLE IF NOT EXISTS state_table (" + "state_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        			+ "state_text TEXT NOT NULL);";
	
    
    /**
     * Unlike the other table statements this has no IF NOT EXISTS, so it succeeds only when
     * communication_rule is absent, as on a fresh file or after onUpgrade drops it.
     */
    private static final String CREATE_BLACKLIST_TABLE =
            "CREATE TABLE communication_rule (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "phone_number TEXT NOT NULL, " + "contact_name TEXT, "
                    + "pattern INTEGER NOT NULL, " + "contact_id INTEGER );";
    private static final String CREATE_CIRCLE_CHAT_LOG = 
	    		"CREATE TABLE IF NOT EXISTS circle_chat_log (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	    				+"group_id INTEGER NOT NULL, "
	    				+"insert_time INTEGER NOT NULL, "
	    				+"msg_status INTEGER, "
	    				+"content TEXT, "
	    				+"box_type INTEGER, "
	    				+"mime_type INTEGER, "
	    				+"sender_number TEXT, "
	    				+"binary_content BLOB, "
	    				+"uid INTEGER );";
    
    private static final String CREATE_CIRCLE_MEMBER = 
    		"CREATE TABLE IF NOT EXISTS circle_member (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
    				+"member_name TEXT NOT NULL, "
    				+"member_number TEXT NOT NULL, "
    				+"uid INTEGER NOT NULL, "
    				+"circle_id INTEGER );";
    
    private static final String CREATE_ACQCOMM_TABLE = 
    		"CREATE TABLE IF NOT EXISTS acquaintance_circle (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
    				+"circle_id INTEGER NOT NULL,"
    				+"circle_name TEXT NOT NULL,"
    				+"circle_creater INTEGER NOT NULL,"
    				+"circle_version INTEGER NOT NULL, "
    				+ "circle_uid INTEGER NOT NULL);";
    		
    
    public ContactsSearchDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
        // The two index statements also lack IF NOT EXISTS and must come after the table exists;
        // dropping a table in SQLite removes its indexes, so they can be created again after an
        // upgrade.
        db.execSQL(CREATE_BLACKLIST_TABLE);
        db.execSQL("create index communication_phone_number on communication_rule (phone_number)");
        db.execSQL("create index communication_contact_id on communication_rule (contact_id)");
        db.execSQL(CREATE_STATEDATA);
        db.execSQL(CREATE_MSG_ITEM);
        db.execSQL(CREATE_CLOUD_GROUP);
        db.execSQL(CREATE_CIRCLE_CHAT_LOG);
        db.execSQL(CREATE_CIRCLE_MEMBER);
        db.execSQL(CREATE_ACQCOMM_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade, whatever oldVersion and newVersion are, discards all rows of these four
		// tables, while circle_chat_log, circle_member and acquaintance_circle are not dropped and
		// keep their rows because their IF NOT EXISTS statements skip them in onCreate.
		db.execSQL("DROP TABLE IF EXISTS communication_rule;");
		db.execSQL("DROP TABLE IF EXISTS state_table;");
		db.execSQL("DROP TABLE IF EXISTS msg_item;");
		db.execSQL("DROP TABLE IF EXISTS cloud_group;");
		// Rebuilds the dropped tables and indexes with the current schema; tables that already
		// exist stay as they are, even if their columns differ from the current definitions.
		onCreate(db);
	}
}
