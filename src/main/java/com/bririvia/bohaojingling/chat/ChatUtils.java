/*
 * Provides static helpers and shared constants. getDateTime turns a millisecond timestamp into a
 * "/Date(...)/" string carrying the local zone offset. putInt and getInt write and read a 32-bit
 * int as four little-endian bytes, and each undoes the other. The rest of the class is string
 * keys, "Sys.<Service>/<Operation>" method names, numeric sync-channel and status codes, and
 * change-type strings. The class keeps no per-call state, so its methods can be called in any
 * order.
 */
package com.bririvia.bohaojingling.chat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatUtils 
{
    /**
     * Joins the raw millisecond count and the zone offset with no separator between them. For
     * mms=1000 in a +08:00 zone the result is "/Date(1000+0800)/", and for mms=0 in UTC it is
     * "/Date(0+0000)/". A negative mms keeps its minus sign, so -5 in UTC gives "/Date(-5+0000)/".
     */
    public static String getDateTime(long mms)
    {
        // The "Z" pattern prints only the signed four-digit offset, such as "+0800" or "-0500". A
        // new formatter is built on every call because SimpleDateFormat instances are not
        // thread-safe, so sharing one across threads could garble the output.
        SimpleDateFormat f = new SimpleDateFormat("Z");
        // The offset is the one in effect at the instant mms in the default time zone.
        String ret = "/Date(" + mms + f.format(new Date(mms))+")/";
        return ret;
    }
    
    /**
     * Writes value into to[start] through to[start+3], lowest byte first. For example, 0x12345678
     * at start 0 gives 78 56 34 12, and -1 gives FF FF FF FF. The array must hold at least start+4
     * bytes. Otherwise an ArrayIndexOutOfBoundsException is thrown, possibly after the lower bytes
     * are already written.
     */
    public static void putInt(byte[] to, int start, int value)
    {
        // Each step shifts the wanted byte to the bottom and keeps only its 8 bits, and the cast
        // stores those bits as a byte. Negative values therefore round-trip without special
        // handling.
        to[start+0] = (byte) ((value>>0)&0xFF);
        to[start+1] = (byte) ((value>>8)&0xFF);
        to[start+2] = (byte) ((value>>16)&0xFF);
        to[start+3] = (byte) ((value>>24)&0xFF);
    }
    
    /**
     * Reads the four bytes at from[start..start+3] as a little-endian int and reverses putInt. For
     * example, bytes 78 56 34 12 give 0x12345678. The array needs at least start+4 bytes.
     */
    public static int getInt(byte[] from, int start)
    {
        int ret = 0;
        // The 0xFF mask is needed because Java bytes are signed. Without it, the byte 0x80 would
        // widen to 0xFFFFFF80 and its high bits would corrupt the sum. Since each masked byte
        // fills its own 8-bit slot, adding them gives the same result as OR-ing them.
        ret+=(from[start+0]&0xFF);
        ret+=(from[start+1]&0xFF)<<8;
        ret+=(from[start+2]&0xFF)<<16;
        // Shifting the top byte by 24 can set the sign bit, so values of 0x80 or more there give
        // negative results. For example, FF FF FF FF reads back as -1.
        ret+=(from[start+3]&0xFF)<<24;
        return ret;
    }
    
    /**
     * Change-type strings sit alongside the int codes GROUP_REMOVED (1000) and
     * CURRENT_USER_REMOVED (1001). CURRENT_USER_REMOVED has the same value as
     * SYNC_INTERNAL_USERNOTBEACTIVED, so a plain number comparison cannot tell those two apart.
     */
    public static String CHANGED_TYPE_CURRENT_USER_ADDED = "CurrentUserAdded";
    public static String CHANGED_TYPE_CURRENT_USER_REMOVED = "CurrentUserRemoved";
    public static String CHANGED_TYPE_GROUP_REMOVED = "GroupRemoved";
    public static int GROUP_REMOVED = 1000;
    public static int CURRENT_USER_REMOVED = 1001;
    public static String CHANGED_TYPE_EXIT_GROUP = "ExitGroup";
    public static String CHANGED_TYPE_INFO_CHANGED = "InfoChanged";
    
    public static final String KEY_BODY = "body";
    public static final String KEY_CHANNEL = "c";
    public static final String KEY_ATTACHMENT = "a";
    public static final String KEY_PROPERTIES = "p";
    
    /**
     * MSG_GET_DATA has the same value, 10001, as SYNC_CHANNEL_USERACTIVED. Code that mixes both
     * kinds of number in one comparison would treat them as the same.
     */
    public static final int MSG_GET_DATA = 10001;
    public static final String NEED_FIRST_LOAD = "need_first_load";
    /**
     * One 365-day year is 31,536,000,000 ms, with no leap day. The L suffix makes the whole
     * product long arithmetic. As an int product it would overflow, since the result is far above
     * 2,147,483,647.
     */
    public static final long TIME_MILLIS_ONE_YEAR = 365L*24*60*60*1000;
    public static final String ANDROID_DEV = "Android";
    public static final int SYNC_CHANNEL_PUSH_YCLOUD_MEMBER_NOTIFY = 21001;
    public static final int SYNC_CHANNEL_HAVE_TWOSIM_PLUGIN = 10008;
    
    /**
     * Sync channel numbers are grouped by range: 10001–10008, 20001–20002, 21001, 30001,
     * 40001–40002 and 41001–41003.
     */
    public static final int SYNC_CHANNEL_USERACTIVED = 10001;
    public static final int SYNC_CHANNEL_STATUSCHANGE = 10002;
    public static final int SYNC_CHANNEL_NAMECARDCHANGE = 10003;  
    public static final int SYNC_CHANNEL_APP_UPDATE = 10004;  
    /*
     * show first login welcome message.
     */
    public static final int SYNC_CHANNEL_SHOW_WELCOME = 10005;
    public static final int SYNC_CHANNEL_PUSH_ALERT = 20001;
    public static final int SYNC_CHANNEL_PUSH_URL = 20002;
    /**
     * SYNC_CHANNEL_UNDO_BUSINESSCARD and SYNC_CHANNEL_INVIEJOINCGROUP share 10006. Comparing a
     * channel number cannot tell them apart, and both cannot be case labels in one switch.
     */
    public static final int SYNC_CHANNEL_UNDO_BUSINESSCARD = 10006;
    public static final int SYNC_CHANNEL_INVIEJOINCGROUP = 10006;
    public static final int SYNC_CHANNEL_BLOCK_USER = 10007;
    public static final int SYNC_CHANNEL_PUSH_DIANXIN_EFFECTDATEEXPIRE = 41001;
    public static final int SYNC_CHANNEL_PUSH_DIANXIN_AMOUNT_NOTENOUGH = 41003;
    public static final int SYNC_CHANNEL_DIANXIN_IMS_STATUSCHANGE = 40002;
    public static final int SYNC_CHANNEL_DIANXIN_BALANCECHANGE = 40001;
    public static final int SYNC_CHANNEL_PUSH_DIANXIN_IMSRECYCLED = 41002;
    public static final int SYNC_CHANNEL_DIANXIN_AUTH_FAILED = 30001;
    /**
     * Shares 10005 with SYNC_CHANNEL_SHOW_WELCOME, so the same single-switch and comparison limit
     * applies to this pair.
     */
    public static final int SYNC_CHANNEL_FOLLOWERSREADY = 10005;
    /**
     * Internal sync result codes lie outside the channel ranges. 1001 also equals
     * CURRENT_USER_REMOVED.
     */
    public static final int SYNC_INTERNAL_USERNOTBEACTIVED = 1001;
    public static final int SYNC_INTERNAL_USERNOTFOUND = 1002;
    public static final int SYNC_INTERNAL_USERBEDISABLED = 1003;
    public static final int SYNC_INTERNAL_REMOTESERVERERROR = 101;
    
    public static final String KEY_METHOD = "method";
    public static final String KEY_PHONE_NUMBER = "PhoneNumber";
    public static final String KEY_VERIFY_CODE = "VerifyCode";
    public static final String DEVICE_ID = "DeviceId";
    public static final String KEY_DEVICE_NUM = "DeviceNum";
    public static final String DEVICE_NAME = "DeviceName";
    public static final String OS_VERSION = "OsVersion";
    public static final String KEY_AUTO_LOGIN = "AutoLogin";
    public static final String kEY_NEW_PHONE_NUMBER = "NewPhoneNumber";
    /**
     * KEY_CAPITAL_SID ("Sid") and KEY_SID ("sid") differ only in case. String lookups are
     * case-sensitive, so they name two different keys.
     */
    public static final String KEY_CAPITAL_SID = "Sid";
    public static final String KEY_SID = "sid";
    public static final String KEY_SECURITY_ID = "SecurityId";
    public static final String KEY_USER_ID = "UserId";
    public static final String KEY_STATUS = "Status";
    public static final String KEY_STATUS_URL = "StatusUrl";
    public static final String KEY_DETAILS = "Details";
    public static final String KEY_NICK_NAME = "NickName";
    public static final String KEY_CONTACTS = "Contacts";
    public static final String KEY_USERS = "Users";
    public static final String KEY_PHONE_NUMBERS = "PhoneNumbers";
    public static final String KEY_SINCE = "Since";
    public static final String KEY_ONLINE = "Online";
    public static final String KEY_LOCAL_VERSIONS = "LocalVersions";
    public static final String KEY_INFOS = "Infos";
    public static final String KEY_CONTENT = "Content";
    public static final String KEY_GROUP_IDS = "GroupIds";
    public static final String KEY_GROUP_UID = "GroupUid";
    public static final String KEY_GROUP_CREATOR = "Creator";
    public static final String KEY_GROUP_ID = "GroupId";
    public static final String KEY_OLD_PASSWORD = "OldPassword";
    public static final String KEY_NEW_PASSWORD = "NewPassword";
    public static final String KEY_PASSWORD = "Password";
    public static final String KEY_BACKUP_ID = "BackupId";
    public static final String KEY_RELATES_TO = "relatesTo";
    public static final String KEY_TO = "To";
    public static final String KEY_PROPERTY = "Property";
    public static final String KEY_MEMBERS = "Members";
    public static final String KEY_USER_IDS = "UserIds";
    public static final String KEY_NOT_EXISTS_GROUP_IDS = "NotExistsGroupIds";
    public static final String KEY_FIRST_NAME = "FirstName";
    public static final String KEY_LAST_NAME = "LastName";
    public static final String KEY_NAME = "Name";
    public static final String KEY_CARD_INFO = "CardInfo";
    public static final String FLAG = "flag";
    public static final String KEY_MSG_ID = "msgId";
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_STATUS_CODE = "statusCode";
    public static final String KEY_STATUS_DESC = "statusDesc";

    public static final String KEY_HASH_VERIFY_CODE = "HashVerifyCode";
    public static final String KEY_STATUS_CHANGED_TIME = "StatusChangedTime";
    public static final String KEY_DETAILS_CHANGED_TIME = "DetailsChangedTime";
    public static String KEY_GROUP_CHANGED_TYPE = "ChangedType";
    public static final String KEY_ENABLE = "Enable";
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_CREATE_TIME = "CreateTime";
    public static final String KEY_USER_NAMES = "UserNames";
    public static final String KEY_CHANGED_TIME = "ChangedTime";
    public static final String KEY_INFO= "Info";
    public static final String KEY_FOR = "For";
    public static final String KEY_GROUP_VERSION = "Version";


    /**
     * Each method name has the form "Sys.<Service>/<Operation>", with services Proxy, Navigation,
     * User, Sync and Group.
     */
    public static final String METHOD_PROXY_INIT = "Sys.Proxy/Init";
    public static final String METHOD_NAVIGATE = "Sys.Navigation/GetProxy";
    public static final String METHOD_SEND_VERIFY_CODE = "Sys.User/SendVerifyCode";
    public static final String METHOD_SET_USER_PASSWORD = "Sys.User/SetUserPassword";
    public static final String METHOD_HAS_PASSWORD = "Sys.User/HasPassword";
    public static final String METHOD_MODIFY_USER_INFO  = "Sys.User/ModifyUserInfo";
    public static final String METHOD_USER_SEND_MESSAGE = "Sys.User/SendMessage";
    public static final String METHOD_USER_MOBILE_ACTIVE = "Sys.User/MobileActive";
    public static final String METHOD_USER_MOBILE_DEACTIVE = "Sys.User/MobileDeactive";
    public static final String METHOD_USER_LOGIN = "Sys.User/UserLogin";
    public static final String METHOD_SET_DETAILS = "Sys.User/SetDetails";
    public static final String METHOD_GET_INFO = "Sys.User/GetDetails";
    public static final String METHOD_SET_STATUS = "Sys.User/SetStatus";
    public static final String METHOD_GET_STATUS = "Sys.User/GetStatus";
    public static final String METHOD_ADD_CONTACTS = "Sys.User/AddContacts";
    public static final String METHOD_REMOVE_CONTACTS = "Sys.User/RemoveContacts";
    public static final String METHOD_REMOVE_CONTACTS_BY_PHONE_NUMBER = "Sys.User/RemoveContactsByPhoneNumber";
    public static final String METHOD_GET_CONTACT_LIST = "Sys.User/GetContactList";
    public static final String METHOD_UPDATE_CONTACTLIST = "Sys.User/UpdateContactList";
    public static final String METHOD_SYNC_ACK = "Sys.Sync/Ack";
    public static final String METHOD_GET_FOLLOWERS = "Sys.User/GetFollowers";
    public static final String METHOD_GET_FOLLOWINGS = "Sys.User/GetFollowings";
    public static final String METHOD_GET_USER_INFOS = "Sys.User/GetUserInfos";
    public static final String METHOD_GET_FOLLOWING_INFOS = "Sys.User/GetFollowingInfos";
    public static final String METHOD_GET_USER_INFO = "Sys.User/GetUserInfo";

    public static final String METHOD_CREATE_GROUP = "Sys.Group/CreateGroup";
    public static final String METHOD_ADD_MEMBERS = "Sys.Group/AddMembers";
    public static final String METHOD_REMOVE_GROUP_MEMBERS = "Sys.Group/RemoveGroupMembers";
    public static final String METHOD_REMOVE_GROUP = "Sys.Group/RemoveGroup";
    public static final String METHOD_GROUP_SEND_MESSAGE = "Sys.Group/SendMessage";
    public static final String METHOD_GET_GROUP_INFO = "Sys.Group/GetGroupInfo";
    public static final String METHOD_GROUP_GET_MY_GROUPS = "Sys.Group/GetMyGroups";
    public static final String METHOD_GROUP_GET_MY_GROUP_INFOS = "Sys.Group/GetMyGroupInfos";
    public static final String METHOD_GROUP_GET_MY_GROUP_INFOS_EX = "Sys.Group/GetMyGroupInfosEx";
    public static final String METHOD_GET_MEMBERS = "Sys.Group/GetMembers";
    public static final String METHOD_EXIT_GROUP = "Sys.Group/ExitGroup";
    public static final String METHOD_GET_GROUPS_MEMBERS = "Sys.Group/GetGroupsMembers";

    public static final String METHOD_UP_LOAD = "Sys.User/UploadDetails";
    /**
     * The system-user codes run upward from SC_SYSTEM_USER_ERROR. INVALID_USER is +1,
     * INVALID_PASSWORD +2, USER_ALREADY_EXISTS +3 and TRY_TOO_MARY_TIMES +4, while
     * INVALID_VERYFY_CODE sits at +20. SC_BUSINESS_ERROR lies outside that run.
     */
    public static final int SC_SYSTEM_USER_INVALID_PASSWORD = -1069023230;
    public static final int SC_SYSTEM_USER_USER_ALREADY_EXISTS = -1069023229;
    public static final int SC_SYSTEM_USER_TRY_TOO_MARY_TIMES = -1069023228;
    public static final int SC_SYSTEM_USER_INVALID_USER = -1069023231;
    public static final int SC_SYSTEM_USER_ERROR = -1069023232;
    public static final int SC_BUSINESS_ERROR = -1073741824;
    public static final int SC_SYSTEM_USER_INVALID_VERYFY_CODE = -1069023212;

    /**
     * Push method names follow the same "Sys.<Service>/<Operation>" form as the request methods
     * above.
     */
    public static final String PUSH_METHOD_INFO_CHANGED = "Sys.User/InfoChanged";
    public static final String PUSH_METHOD_STATUS_CHANGED = "Sys.User/StatusChanged";
    public static final String PUSH_METHOD_GROUP_CHANGED = "Sys.Group/GroupChanged";
    public static final String PUSH_METHOD_NEW_USER = "Sys.User/NewUser";
    public static final String PUSH_METHOD_GROUP_MESSAGE = "Sys.Group/Message";
    public static final String PUSH_METHOD_MEMBER_ADDED = "Sys.Group/MemberAdded";
    public static final String PUSH_METHOD_MEMBER_REMOVED = "Sys.Group/MemberRemoved";
    public static final String PUSH_METHOD_USER_MESSAGE = "Sys.User/Message";
    
    /**
     * These values match the operation parts of PUSH_METHOD_MEMBER_ADDED and
     * PUSH_METHOD_MEMBER_REMOVED.
     */
    public static String CHANGED_TYPE_MEMBER_ADDED  = "MemberAdded";
    public static String CHANGED_TYPE_MEMBER_REMOVED = "MemberRemoved";
}
