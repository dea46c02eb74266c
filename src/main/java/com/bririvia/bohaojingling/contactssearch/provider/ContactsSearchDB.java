package com.bririvia.bohaojingling.contactssearch.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

/**
 * Contract for the provider under AUTHORITY. Each nested class pairs a table name with its URI
 * path, its dir and item MIME types and a projection map. The column constants must match the
 * CREATE statements in ContactsSearchDBHelper.
 */
public class ContactsSearchDB {
	/**
	 * Every CONTENT_URI below is built from this value, so changing it moves all of them at once.
	 */
	public static final String AUTHORITY = "com.bririvia.bohaojingling.contactssearch";
	private static final Uri CONTENT_URI_BASE = Uri.parse("content://"
			+ AUTHORITY);
	public static final String PERMISSION = "com.bririvia.bohaojingling.permission.contactssearch";
	
	/**
     * Base MIME type for directories. The table specific suffix is appended.
     */
    private static final String DIR_TYPE_BASE = "vnd.android.cursor.dir/";

    /**
     * Base MIME type for single items. The table specific suffix is appended.
     */
    private static final String ITEM_TYPE_BASE = "vnd.android.cursor.item/";

    /**
     * Table that lists the acquaintance circles.
     */
    public static class AcquaintanceCommunication implements BaseColumns{

        /**
         * The path for the {@link #CONTENT_URI}
         */
        public static final String PATH = "acquaintance_circle";

        /**
         * In UriMatcher syntax "#" matches one numeric segment, so this path addresses a single
         * row by id, e.g. acquaintance_circle/42.
         */
        protected static final String ID_PATH = "acquaintance_circle/#";

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "acquaintance_circle";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(CONTENT_URI_BASE, PATH);
        
        /**
         * The MIME type of  {@link #CONTENT_URI} providing a directory of
         * acquaintance circles.
         */
        public static final String CONTENT_TYPE = DIR_TYPE_BASE
            + "contactssearch-circle_id";
        
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single acquaintance circle.
         */
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_BASE
            + "contactssearch-circle_id";

        /**
         * The projection map used to select columns from the database
         */
        protected static final HashMap<String, String> mCircleMap =
            new HashMap<String, String>();

        /**
         * These names must match the acquaintance_circle schema in ContactsSearchDBHelper, where
         * all five columns are NOT NULL.
         */
        public static final String CIRCLE_ID = "circle_id";
        public static final String CIRCLE_NAME = "circle_name";
        public static final String CIRCLE_CREATER = "circle_creater";
        public static final String CIRCLE_VERSION = "circle_version";
        public static final String CIRCLE_UID = "circle_uid";

        
        static {
            // Each key maps to itself, so a requested column is passed through under its own name.
            // A new column has to be added both as a constant and here to be selectable through
            // the map.
            mCircleMap.put(_ID, _ID);
            mCircleMap.put(CIRCLE_ID, CIRCLE_ID);
            mCircleMap.put(CIRCLE_NAME, CIRCLE_NAME);
            mCircleMap.put(CIRCLE_CREATER, CIRCLE_CREATER);
            mCircleMap.put(CIRCLE_VERSION, CIRCLE_VERSION);
            mCircleMap.put(CIRCLE_UID, CIRCLE_UID);
        }
    } 
    
    /**
     * Contract for circle_member rows. The schema makes member_name, member_number and uid NOT
     * NULL, while circle_id may be null.
     */
    public static class CircleMember implements BaseColumns{
     
        /**
         * The path for the {@link #CONTENT_URI}
         */
        public static final String PATH = "circle_member";

        protected static final String ID_PATH = "circle_member/#";

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "circle_member";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(CONTENT_URI_BASE, PATH);
        
        /**
         * The MIME type of  {@link #CONTENT_URI} providing a directory of
         * circle members.
         */
        public static final String CONTENT_TYPE = DIR_TYPE_BASE
            + "contactssearch-member_id";
        
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single circle member.
         */
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_BASE
            + "contactssearch-member_id";

        /**
         * The projection map used to select columns from the database
         */
        protected static final HashMap<String, String> mMemberMap =
            new HashMap<String, String>();

        public static final String MEMBER_NAME = "member_name";
        public static final String MEMBER_NUMBER = "member_number";
        public static final String UID = "uid";
        public static final String CIRCLE_ID = "circle_id";

        static {
        	mMemberMap.put(_ID, _ID);
        	mMemberMap.put(MEMBER_NAME, MEMBER_NAME);
        	mMemberMap.put(MEMBER_NUMBER, MEMBER_NUMBER);
        	mMemberMap.put(UID, UID);
        	mMemberMap.put(CIRCLE_ID, CIRCLE_ID);
        }
    }
    
    /**
     * Contract for circle_chat_log. Unlike the two classes above, the MIME suffixes are built from
     * PATH, e.g. "vnd.android.cursor.dir/contactssearch-circle_chat_log".
     */
    public static class CircleChatLog implements BaseColumns {

        /**
         * The path for the {@link #CONTENT_URI}
         */
        public static final String PATH = "circle_chat_log";

        protected static final String ID_PATH = "circle_chat_log/#";

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "circle_chat_log";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(CONTENT_URI_BASE, PATH);
        
        /**
         * The MIME type of  {@link #CONTENT_URI} providing a directory of
         * chat log entries.
         */
        public static final String CONTENT_TYPE = DIR_TYPE_BASE
            + "contactssearch-" + PATH;
        
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single chat log entry.
         */
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_BASE
            + "contactssearch-" + PATH;

        /**
         * The projection map used to select columns from the database
         */
        protected static final HashMap<String, String> log =
            new HashMap<String, String>();

        //ID from the group the chatlog belongs to
        public static final String GROUP_ID = "group_id";
        //insert time
        public static final String INSERT_TIME = "insert_time";
        //the direction of the chat log
        public static final String MSG_STATUS = "msg_status";
        //chat content
        public static final String CONTENT = "content";
        //the location where the msg is saved
        public static final String BOX_TYPE = "box_type";
        //the msg type
        public static final String MIME_TYPE = "mime_type";
        //the sender number if it's from teammember
        public static final String SENDER_NUMBER = "sender_number";
        //the binary content 
        public static final String BINARY_CONTENT = "binary_content";
        //the id of the teammember
        public static final String UID = "uid";
        
        static {
        	log.put(_ID, _ID);
        	log.put(GROUP_ID, GROUP_ID);
        	log.put(INSERT_TIME, INSERT_TIME);
        	log.put(MSG_STATUS, MSG_STATUS);
        	log.put(CONTENT, CONTENT);
        	log.put(BOX_TYPE, BOX_TYPE);
        	log.put(MIME_TYPE, MIME_TYPE);
        	log.put(SENDER_NUMBER, SENDER_NUMBER);
        	log.put(BINARY_CONTENT, BINARY_CONTENT);
        	log.put(UID, UID);
        }
    	
    }
    
    /**
     * Table that lists the phone numbers along with their communication rule pattern.
     */
    public static class CommunicationRule implements BaseColumns{

        /**
         * The path for the {@link #CONTENT_URI}
         */
        protected static final String PATH = "communication_rule";

        protected static final String ID_PATH = "communication_rule/#";

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "communication_rule";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(CONTENT_URI_BASE, PATH);
        
        /**
         * The MIME type of  {@link #CONTENT_URI} providing a directory of
         * communication rules.
         */
        public static final String CONTENT_TYPE = DIR_TYPE_BASE
            + "contactssearch-" + PATH;
        
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single communication rule.
         */
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_BASE
            + "contactssearch-" + PATH;

        /**
         * The projection map used to select columns from the database
         */
        protected static final HashMap<String, String> sProjectionMap =
            new HashMap<String, String>();

        //The phone number of the rule
        public static final String PHONE_NUMBER = "phone_number";
        //The contact name of the number
        public static final String CONTACT_NAME = "contact_name";
        //The pattern to match
        public static final String PATTERN = "pattern";
        //The contact id of the communication rule
        public static final String CONTACT_ID = "contact_id";

        static {
            // Identity map. In the schema, phone_number and pattern are NOT NULL, while
            // contact_name and contact_id may be null.
            sProjectionMap.put(_ID, _ID);
            sProjectionMap.put(PHONE_NUMBER, PHONE_NUMBER);
            sProjectionMap.put(PATTERN, PATTERN);
            sProjectionMap.put(CONTACT_ID, CONTACT_ID);
            sProjectionMap.put(CONTACT_NAME, CONTACT_NAME);
        }

    }
    
    /**
     * Contract for state_table. Its key column is state_id (AUTOINCREMENT), not _id, even though
     * the class implements BaseColumns.
     */
    public static class StateData implements BaseColumns{

        /**
         * The path for the {@link #CONTENT_URI}
         */
    	public static final String PATH = "state_table";

        protected static final String ID_PATH = "state_table/#";

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "state_table";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(CONTENT_URI_BASE, PATH);
        
        /**
         * The MIME type of  {@link #CONTENT_URI} providing a directory of
         * state entries.
         */
        public static final String CONTENT_TYPE = DIR_TYPE_BASE
            + "contactssearch-" + PATH;
        
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single state entry.
         */
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_BASE
            + "contactssearch-" + PATH;

        /**
         * The projection map used to select columns from the database
         */
        protected static final HashMap<String, String> state_map =
            new HashMap<String, String>();

        public static final String STATE_ID = "state_id";
        public static final String STATE_TEXT = "state_text";

        static {
            // _ID is left out of this map because state_table has no _id column.
            state_map.put(STATE_ID, STATE_ID);
            state_map.put(STATE_TEXT, STATE_TEXT);
        }
    }
    
    /**
     * Contract for msg_item. The schema makes cloud_id, is_readed, execcode and date_time NOT
     * NULL, so inserts must supply them.
     */
    public static class MsgItem implements BaseColumns{

        /**
         * The path for the {@link #CONTENT_URI}
         */
        public static final String PATH = "msg_item";

        public static final String ID_PATH = "msg_item/#";
       
        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "msg_item";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(CONTENT_URI_BASE, PATH);
        
        /**
         * The MIME type of  {@link #CONTENT_URI} providing a directory of
         * message items.
         */
        public static final String CONTENT_TYPE = DIR_TYPE_BASE
            + "contactssearch-" + PATH;
        
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single message item.
         */
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_BASE
            + "contactssearch-" + PATH;

        /**
         * The projection map used to select columns from the database
         */
        protected static final HashMap<String, String> MSG_ITEM_MAP =
            new HashMap<String, String>();

        //coming from where
        public static final String CLOUD_ID = "cloud_id";

        public static final String PHONE_NUM = "phone_num";
        public static final String IS_READED = "is_readed";
        /**
         * Values stored in the IS_READED column.
         */
        public static final int UNREAD = 0;
        public static final int READED = 1;
        public static final int OTHER = 2;

        /**
         * The stored column is named "execcode", without the underscore that the constant name
         * suggests.
         */
        public static final String EXEC_CODE = "execcode";

        public static final String DATE_TIME = "date_time";

        public static final String DISPLAY_TEXT = "display_text";

        public static final String MSG_TYPE_DRAWABLE_ID = "msg_type_drawable_id";
        
        public static final String NEXT_ACTION_DRAWABLE_ID = "next_action_drawable_id";
        
        /**
         * This is an SQL aggregate, not a stored column. Mapping it to itself lets a projection
         * ask for the row count, e.g. {COUNT} with a selection on IS_READED = UNREAD.
         */
        public static final String COUNT = "count(*)";

        public static final String ARG_LIST = "arg_list";
        /**
         * Both are TEXT columns in msg_item, whereas cloud_group.group_id is INTEGER.
         */
        public static final String CLOUD_GROUP_GROUPID = "cloud_group_id";
        public static final String CLOUD_GROUP_INVITECODE = "cloud_group_invitecode";
        static {
        	MSG_ITEM_MAP.put(_ID, _ID);
        	MSG_ITEM_MAP.put(CLOUD_ID, CLOUD_ID);
        	MSG_ITEM_MAP.put(PHONE_NUM, PHONE_NUM);
        	MSG_ITEM_MAP.put(IS_READED, IS_READED);
        	MSG_ITEM_MAP.put(EXEC_CODE, EXEC_CODE);
        	MSG_ITEM_MAP.put(DISPLAY_TEXT, DISPLAY_TEXT);
        	MSG_ITEM_MAP.put(ARG_LIST, ARG_LIST);
        	MSG_ITEM_MAP.put(DATE_TIME, DATE_TIME);
        	MSG_ITEM_MAP.put(MSG_TYPE_DRAWABLE_ID, MSG_TYPE_DRAWABLE_ID);
        	MSG_ITEM_MAP.put(NEXT_ACTION_DRAWABLE_ID, NEXT_ACTION_DRAWABLE_ID);
        	MSG_ITEM_MAP.put(COUNT, COUNT);
        	MSG_ITEM_MAP.put(CLOUD_GROUP_GROUPID, CLOUD_GROUP_GROUPID);
        	MSG_ITEM_MAP.put(CLOUD_GROUP_INVITECODE, CLOUD_GROUP_INVITECODE);
        }
    }

    /**
     * Table that lists the cloud groups.
     */
    public static class CloudGroupDbo implements BaseColumns{

        /**
         * The path for the {@link #CONTENT_URI}
         */
        public static final String PATH = "cloud_group";

        public static final String ID_PATH = "cloud_group/#";

        /**
         * The table name offered by this provider
         */
        public static final String TABLE_NAME = "cloud_group";

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(CONTENT_URI_BASE, PATH);
        
        /**
         * The MIME type of  {@link #CONTENT_URI} providing a directory of
         * cloud group.
         */
        public static final String CONTENT_TYPE = DIR_TYPE_BASE
            + "contactssearch-" + PATH;
        
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single cloud group.
         */
        public static final String CONTENT_ITEM_TYPE = ITEM_TYPE_BASE
            + "contactssearch-" + PATH;

        /**
         * The projection map used to select columns from the database
         */
        protected static final HashMap<String, String> CLOUD_GROUP_MAP =
            new HashMap<String, String>();

        /**
         * GROUP_ID is a value separate from the row's _ID. It is NOT NULL, as is IS_CREATOR. The
         * remaining numeric columns default to 0 when omitted.
         */
        public static final String GROUP_ID = "group_id";
        public static final String GROUP_NAME = "group_name";
        public static final String GROUP_TYPE = "group_type";
        public static final String GROUP_DESC = "group_desc";
        public static final String IS_CREATOR = "is_creator";
        public static final String CREATOR_UID = "creator_uid";
        public static final String CONTACT_COUNT = "contact_count";
        public static final String MEMBER_COUNT = "member_count";
        public static final String UPDATE_TIME = "update_time";





        static {
            CLOUD_GROUP_MAP.put(_ID, _ID);
            CLOUD_GROUP_MAP.put(GROUP_ID, GROUP_ID);
            CLOUD_GROUP_MAP.put(GROUP_NAME, GROUP_NAME);
            CLOUD_GROUP_MAP.put(GROUP_TYPE, GROUP_TYPE);
            CLOUD_GROUP_MAP.put(GROUP_DESC, GROUP_DESC);
            CLOUD_GROUP_MAP.put(IS_CREATOR, IS_CREATOR);
            CLOUD_GROUP_MAP.put(CREATOR_UID, CREATOR_UID);
            CLOUD_GROUP_MAP.put(CONTACT_COUNT, CONTACT_COUNT);
            CLOUD_GROUP_MAP.put(MEMBER_COUNT, MEMBER_COUNT);
            CLOUD_GROUP_MAP.put(UPDATE_TIME, UPDATE_TIME);

        }
    }
    
}
