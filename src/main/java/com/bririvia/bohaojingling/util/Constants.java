/*
 * Gathers the app's shared constants: Intent extra keys and actions, activity request and result
 * codes, Handler message codes, batch and list type values, contact query columns and labels.
 * Callers compare these values on both sides of an exchange. Static final primitive and String
 * constants are inlined into the classes that use them, so changing one means recompiling those
 * classes. A few fields are not final (TAG_COUNT, IS_START_UP, NOTI_ID and two lock objects), so
 * any code can change them and every class sees the change. Three static helpers read the app
 * version and the device id and return fallbacks when the lookup fails.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.io.File;

/*

   应用程序常量定义类

*/


public class Constants {
	
	//----------------------------------常量定义------------------------------------------//
	
	public static int TAG_COUNT = 0;
	
	//Intent Extra 
	public static final String INTENT_FLAG_CONTACTID = "ContactID";
	/**
	 * Keys for Intent extras. The sender's putExtra and the receiver's get call must use the same
	 * constant, because a key with a different spelling just reads back as absent.
	 */
	public static final String INTENT_FLAG_CONTACTNAME = "ContactName";
	public static final String INTENT_FLAG_PHONENUMBER = "PhoneNumber";
	
	/**
	 * Separate keys for a number to text, dial or dial with the IP prefix, so one Intent can carry
	 * several numbers without them overwriting each other.
	 */
	public static final String INTENT_FLAG_PHONENUMBER_SENDSMS = "PhoneNumberToSendSms";
	public static final String INTENT_FLAG_PHONENUMBER_DIAL = "PhoneNumberToDial";
	public static final String INTENT_FLAG_PHONENUMBER_DIALIP = "PhoneNumberToDialIP";
	public static final String INTENT_FLAG_EMAILVALUE = "EmailValue";
	public static final String INTENT_FLAG_PHOTOID = "PhotoID";
	public static final String INTENT_FLAG_CALLLOGID = "CallLogId";
	public static final String INTENT_FLAG_ISHAVENAME = "IsHaveName";
	public static final String INTENT_FLAG_PHONENUMBER_SENDEMAIL = "SendEmail";
	public static final String INTENT_FLAG_PHONENUMBER_OPERATION = "PhoneNumberOp";
	public static final String INTENT_FLAG_URL = "url";
	
	/**
	 * Extras for a backup screen. The target extra takes TARGET_SIM or TARGET_SD and the process
	 * extra takes IMPORT_PROCESS or EXPORT_PROCESS, both defined below.
	 */
	public static final String INTENT_BACKUP_TARGET_EXTRA = "backup_target";
	public static final String INTENT_BACKUP_PROCESS_EXTRA = "backup_process";
	
	
	/**
	 * Key kept apart from INTENT_FLAG_CALLLOGID, so both call log ids can travel in the same
	 * Intent.
	 */
	public static final String INTENT_FLAG_REAL_CALL_LOG_ID = "intent_flag_real_call_log_id"; 
	
	//存储所有的Extra
	public static final String INTENT_FLAG_ALL_DATA = "intent_flag_holder";
	public static final String EXTRA_PHOTO_BITMAP = "photo_bitmap";
	
	public static final String INTENT_FLAG_ISCALLLOG = "IsCallLog";
	
	//分组拼接符
	public static final String GROUPNAME_SPLIT = "@#$";
	/**
	 * Separators for packing several group names or phone numbers into one string. A name or
	 * number that contains the separator would be split in the wrong place. GROUPNAME_SPLIT holds
	 * '$', which String.split reads as a regex end anchor, so a split on it needs Pattern.quote.
	 */
	public static final String PHONENUMBER_SPLIT = "&!&";
	public static final String GROUPNAME_SPLIT_2DISPLAY = ",";
	//Intent Values 
	//黑名单的intent
	public static final String BLACK_LIST_SERVICE = "com.bririvia.bohaojingling.adapter.BlacklistService";
	// 搜索的service
	public static final String SEARCH_CONTACT_SERVICE  = "com.bririvia.bohaojingling.contactssearch.SearchContactNameService";
	/**
	 * Custom action strings in the app's own namespace. An Intent with one of them only resolves
	 * to a component whose intent filter names the same string.
	 */
	public static final String INSERT_CONTACT_ACTION = "com.bririvia.bohaojingling.action.INSERT";
	public static final String EDIT_CONTACT_ACTION = "com.bririvia.bohaojingling.action.EDIT";
	// 根据号码或者联系人ID，加载显示联系人的服务
	public static final String SHOW_CALL_CONTACT = "com.bririvia.bohaojingling.telephony.CallShowContactInfoService";
	
	//Intent actions
	public static final String ACTION_CLOUD_CHEAP_CALL = "action_choud_cheap_call";
	/**
	 * Action strings compared with Intent.getAction by the receiving component. Only exact string
	 * equality matches.
	 */
	public static final String ACTION_CLOUD_SMS = "action_cloud_sms";
	public static final String ACTION_DO_CLOSE = "action_do_close";
	public static final String ACTION_MULTI_CALL_ADD_CONTACT = "action_multi_call_add_contact";
	
	//yaoyiyao
	public static final int YAOYIYAO_EXCHANGE = 2;
	/**
	 * Mode values 0, 1 and 2 for yaoyiyao. They are distinct, so a switch can tell send, receive
	 * and exchange apart.
	 */
	public static final int YAOYIYAO_RECEIVE = 1;
	public static final int YAOYIYAO_SEND = 0;
	
	public static final String TEST_TAG = "test_tag";;
	
	/**
	 * Application id string. It is inlined at compile time like the other String constants, so a
	 * new value needs a rebuild of every user.
	 */
	public static final String APP_ID  = "YOUR_WECHAT_APP_ID";
	
	public static final int GROUP_UPDATE = 103;
	
	public static final int SCREEN_WIDTH = 0;
	/**
	 * Equals the Android baseline density, where one dp is one pixel. Pixels are dp * densityDpi /
	 * 160, so 10 dp on a 320 dpi screen gives 20 px.
	 */
	public static final int DISPLAYDIP = 160;
	
	//Permission type
	public static final int SHARE_POLICY_ONLY_RECEIVE = 1;
	/**
	 * Sharing policies 1 to 3. None of them is 0, so a default int of 0 matches no policy.
	 */
	public static final int SHARE_POLICY_EXCHANGE = 2;
	public static final int SHARE_POLICY_ONLY_SEND = 3;
	
	//FREQUENCY TASKS 
	public static final int DELETE_INTERVAL = 50;
	public static final int DELETE_AT_ONCE = 20;
	
	/**
	 * Mutable flag that starts true, and any class can set it. It lives in a static field, so it
	 * resets only when the process is recreated.
	 */
	public static boolean IS_START_UP = true;
	
	//Activity Result
	public static final int ACTIVITY_RESULT_DISPLAYCOMMUNICATION_DELETE = 0;
	/**
	 * Result codes passed to setResult and compared in the caller's onActivityResult, together
	 * with the request code that started the activity.
	 */
	public static final int ACTIVITY_RESULT_DISPLAYCOMMUNICATION_SHARE = 1;
	public static final int ACTIVITY_RESULT_DISPLAYCOMMUNICATION_GROUP = 2;
	
	/**
	 * Result codes above 10000 are kept apart from the small codes 0 to 2 above.
	 */
	public static final int ACTIVITY_RESULT_CLOUD_CONTACT_DELETE = 10001;
	
	public static final int ACTIVITY_RESULT_SAVE2_OLD_CONTACT = 10002;
	public static final int ACTIVITY_RESULT_CLEAR_DIAL_NUM = 10003;
	
	//Activity Request
	public static final int ACTIVITY_REQUEST_GROUPOPERATION = 28;
	/**
	 * Request codes for startActivityForResult. Only a request code of 0 or more makes the
	 * platform deliver onActivityResult. This set uses each value from 20 to 39 exactly once, so
	 * every result can be traced back to its request.
	 */
	public static final int ACTIVITY_REQUEST_BATCHOPERATION = 29;
	public static final int ACTIVITY_REQUEST_GETALLGROUPACTIVITY = 20;
	public static final int ACTIVITY_REQUEST_DISPLAYCOMMUNICATION = 21;
	public static final int ACTIVITY_REQUEST_DISPLAYPHONEOPERATION = 22;
	public static final int ACTIVITY_REQUEST_INSERTCONTACTACTIVITY = 23;
	public static final int ACTIVITY_REQUEST_KEYBOARDSTYLE = 24;
	public static final int ACTIVITY_REQUEST_SETTINGACTIVITY = 25;
	public static final int ACTIVITY_REQUEST_SHARE_NAMECARD = 26;
	public static final int ACTIVITY_REQUEST_RECEIVECARD = 27;
	public static final int ACTIVITY_REQUEST_DISPLAYCONTACT = 31;
	public static final int ACTIVITY_REQUEST_EDITCONTACT = 30;
	public static final int ACTIVITY_REQUEST_SETBLACKLIST = 32;
	public static final int ACTIVITY_REQUEST_BULK_SENDSMS = 33;
	public static final int ACTIVITY_REQUEST_SEND_MULTICARD = 34;
	public static final int ACTIVITY_REQUEST_SIM_IMPORT = 35;
	public static final int ACTIVITY_REQUEST_IMPORTEXPORT = 36;
	public static final int ACTIVITY_REQUEST_SD_IMPORT = 37;
	public static final int ACTIVITY_REQUEST_INSERTCONTACTACTIVITY_FOR_SWITCHCARD = 38;
	public static final int ACTIVITY_REQUEST_DELETET = 39;

	/**
	 * Values a name card screen returns to say whether the user chose to find a contact (3) or
	 * send a card (4).
	 */
	public static final int NAMECARD_RETURN_FIND = 3;
	public static final int NAMECARD_RETURN_SEND_NAMECARD = 4;
	
	//Backup and import & export
	public static final int IMPORT_PROCESS = 0;
	/**
	 * Values for INTENT_BACKUP_PROCESS_EXTRA: 0 for import, 1 for export.
	 */
	public static final int EXPORT_PROCESS = 1;
	public static final String TABLE_NAME_CALLS = "calls";
	
	//Backup target
	public static final int TARGET_SIM = 0;
	/**
	 * Values for INTENT_BACKUP_TARGET_EXTRA: 0 for the SIM card, 1 for the SD card.
	 */
	public static final int TARGET_SD = 1;

	//Batch Delete over msg
	public static final int BATCH_DELETE_OVER = 7;
	
	//Batch operation type
	public static final int BATCH_OPERATION_DELETE = 4;
	/**
	 * Batch operation kinds, compared by int value.
	 */
	public static final int BATCH_OPERATION_ADDGROUP = 5;
	public static final int BATCH_OPERATION_SENDSMS = 6;
	public static final int BATCH_OPERATION_SENDCARD = 7;
	public static final int BATCH_OPERATION_SIM = 8;
	public static final int BATCH_OPERATION_ADDQMEMBER = 9;
	public static final int BATCH_OPERATION_CREATE_GROUP = 10;
	public static final int BATCH_OPERATION_MSG = 11;
	public static final int BATCH_OPERATION_RINGTONE = 11;
	public static final int BATCH_OPERATION_CLOUD_UPLOAD = 12;
	public static final int BATCH_OPERATION_BLACK_LIST = 13;
	public static final int BATCH_OPERATION_WHITE_LIST = 14;
	public static final int BATCH_OPERATION_MULTI_CALL = 15;
	public static final int BATCH_OPERATION_MULTI_ADD_CONTACTS = 16;
	public static final int BATCH_OPERATION_MULTI_VOICE_SMS = 17;
	public static final int BATCH_OPERATION_INVITE = 18;
	
	//Quick Dial key value
	public static final int KEY_FIRST_INVERSE = 1;
	/**
	 * Key values 1 to 4 for the first and second quick dial keys, each in the inverse or clockwise
	 * direction.
	 */
	public static final int KEY_FIRST_CLOCKWISE = 2;
	public static final int KEY_SECOND_INVERSE = 3;
	public static final int KEY_SECOND_CLOCKWISE = 4;
	
	//BlackList Return
	public static final int RESULT_INBLACKLIST = 0;
	public static final int RESULT_INWHITELIST = 1;
	/**
	 * -1 means the number is on neither list, which keeps it apart from 0 (blacklist) and 1
	 * (whitelist).
	 */
	public static final int RESULT_NOTINBLACKWHITELIST = -1;
	
	//Setting Request
	public static final int SETTING_RETURN_FIND_BLACKLIST = 7;
	public static final int SETTING_RETURN_FIND_WHITELIST = 8;
	
	//BlackList / WhiteList find
	public static final int BLACK_LIST_RETURN_FIND = 5;
	public static final int WHITE_LIST_RETURN_FIND = 6;
	
	public static final String WX_IDS_SET = "wx_ids_set";
	
	public static final String RECEIVE = "receive";
	
	//Switch Card Use
	public static final String MULTI_CONTACT_ID_KEY = "multi-contactId";
	/**
	 * Bundle keys for a contact in the card switch flow. MULTI_CONTACT_ID_KEY carries several ids,
	 * while the other keys describe one contact.
	 */
	public static final String CONTACT_ID_KEY = "contactId";
	public static final String CONTACT_PHOTOID_KEY = "photoID";
	public static final String CONTACT_NAME_KEY = "name";
	
	//Switch Card path
	public static final String NAMECARD_PATH = "/namecard";
	
	//Name card field codes
	public static final String CODE_ADDRESS = "address";
	/**
	 * Field codes for a name card. Each one names one piece of contact data when a card is built
	 * or read.
	 */
	public static final String CODE_COM = "company";
	public static final String CODE_DISPLAYNAME = "display_name";
	public static final String CODE_EMAIL = "email";
	public static final String CODE_PHONE = "phone";
	public static final String CODE_WEBSITE = "web_site";
	
	public static final int DIALER_CONTACTS_QUERY_TOKEN = 300;
	/**
	 * Different tokens, so one query callback that receives both results can tell the contact list
	 * query from the contact info query.
	 */
	public static final int DIALER_CONTACTS_INFO_QUERY_TOKEN = 301;
	
	//Contact selection clauses
	public static final String CLAUSE_NO_PHONE = "has_phone_number=0";
	/**
	 * SQL selection fragments on the contacts has_phone_number column, which holds 0 or 1. They
	 * can be joined to other selections with AND.
	 */
	public static final String CLAUSE_ONLY_PHONES = "has_phone_number=1";
	
	//Pinned Header
	public static final int PINNED_HEADER_GONE = 0;
	/**
	 * Pinned header states: hidden (0), shown (1), or partly pushed up by the next section header
	 * (2).
	 */
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;
	
	//Number of total list types
    protected static final int TYPE_COUNT = 3;
	
	//List Type sort
	public static final int TYPE_NORMAL = 1;
	/**
	 * TYPE_HEADER, TYPE_NORMAL and TYPE_FOOTER cover 0, 1 and 2. That is exactly the range 0 to
	 * TYPE_COUNT-1 an Adapter's getItemViewType must return when getViewTypeCount is 3. A fourth
	 * type means raising TYPE_COUNT to 4.
	 */
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_FOOTER = 2;
	
	//Merge Type
	public static final int TYPE_INSERT = 0;
	/**
	 * Merge outcomes 0 to 3 for a record: insert, update, delete or unchanged. They reuse the
	 * numbers of the list view types above, so the two groups must not share a switch.
	 */
	public static final int TYPE_UPDATE = 1;
	public static final int TYPE_DELETE = 2;
	public static final int TYPE_EQUAL = 3;
	
	//Theme
	public static final int CHANGE_SKIN = 0;
	/**
	 * Skin change message codes, with separate values for the start and the end of a change.
	 */
	public static final int CHANGE_SKIN_BEGIN = 3;
	public static final int CHANGE_SKIN_END = 4;
	
	//Multi Call type
	public static final int TYPE_MULTI_CALL = 0;
	public static final int TYPE_NORMAL_CALL = 1;
	
	//Read Temp picture Uri
	public static final Uri TEMP_PICTURE_URI = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ".tempContactImg.jpg"));
	

	public static final String QUERY_URL = "http://www.mapdigit.com/guidebeemap/offsetinchina.php";
	
	//微信添加联系人检测账号
	public static final String WX_CHAT = "vnd.android.cursor.item/vnd.com.tencent.mm.chatting.profile";
	
	//微信朋友圈
	public static final String FRIEND_CRICLE = "vnd.android.cursor.item/vnd.com.tencent.mm.plugin.sns.timeline";
	
	/**
	 * Contacts data MIME type for a text message address. A data row matches when its mimetype
	 * column equals this string exactly.
	 */
	public static final String MIME_SMS_ADDRESS = "vnd.android.cursor.item/sms-address";
	
	//Google Group Name
	public static final String GOOGLE_CO_WORKERS_GROUP = "System Group: Coworkers";
	/**
	 * Each system group title is paired with the Chinese name shown for it. A group is matched on
	 * the exact English title string.
	 */
	public static final String GOOGLE_CO_WORKERS_GROUP_NAME = "同事";
	public static final String GOOGLE_FAMILY_GROUP = "System Group: Family";
	public static final String GOOGLE_FAMILY_GROUP_NAME = "家人";
	public static final String GOOGLE_FRIENDS_GROUP = "System Group: Friends";
	public static final String GOOGLE_FRIENDS_GROUP_NAME = "朋友";
	public static final String GOOGLE_MY_CONTACTS_GROUP = "System Group: My Contacts";
	public static final String GOOGLE_MY_CONTACTS_GROUP_NAME = "我的联系人";
	public static final String GOOGLE_STARRED_GROUP = "Starred in Android";
	public static final String GOOGLE_STARRED_GROUP_NAME = "关注";
	
	//ContactInfoIntent
	public static final int ORDER_BY_NAME_INDEX = 1;
	/**
	 * Sort option labels. Index constant 1 selects the single name order, and index 2 selects the
	 * two call log orders.
	 */
	public static final  String[] ORDER_BY_NAME = new String[] {
		"姓名排序"
	};
	public static final int ORDER_BY_CALL_LOG_INDEX = 2;
	public static final String[] ORDER_BY_CALL_LOG = new String[] {
		"常用联系",
		"尚未联系"
	};
	
	public static final int SHOW_PEOPLE_WITH_NOPHONENUMBER = 1;
	
	//Search from Dialer
	public static final String[] COMMUNICATION_RULE_PROJECTION = 
		new String[] {
		    "contact_id",
		    "phone_number",
		    "pattern",
		    "contact_name"
    };
	
	/**
	 * Projection for a number search. Cursor column indexes follow array order, so index 0 is
	 * contact_id and index 1 is times_contacted.
	 */
	public static final String[] SEARCH_PHONENUMBER_COLUMNS =  new String[] {
		"contact_id",
		"times_contacted"
    };
	
	/**
	 * Grouping modes 5 to 7: by group, by city or by name.
	 */
	public static final int GROUP_MODE_FENZU = 5;
	public static final int GROUP_MODE_CITY = 6;
	public static final int GROUP_MODE_NAME = 7;
	
	public static final int CREATE_GROUP = 102;
	/**
	 * Bundle keys for group display. The no-group keys mark contacts that belong to no group.
	 */
	public static final String DISPLAY_ALLGROUP_GROUPID = "groupId";
	public static final String DISPLAY_ALLGROUP_GROUPNAME = "groupName";
	public static final String DISPLAY_NO_GROUP = "display_no_group";
	public static final String DISPLAY_ALLGROUP_NOGROUP_ID = "noGroupId";
	public static final String DISPLAY_ALL_GROUP = "display_all_group";
	
	/**
	 * Phone labels are compared as exact strings. Most are wrapped in _$!<...>!$_, while
	 * PHONE_LABEL_IPHONE is plain, so the wrapper must be kept to match a stored label.
	 */
	public static final String PHONE_LABEL_WORKFAX = "_$!<WorkFAX>!$_";
	public static final String PHONE_LABEL_HOMEFAX = "_$!<HomeFAX>!$_";
	public static final String PHONE_LABEL_IPHONE = "iPhone";
	public static final String PHONE_LABEL_PAGER = "_$!<Pager>!$_";
	public static final String PHONE_LABEL_MAIN = "_$!<Main>!$_";
	public static final String PHONE_LABEL_MOBILE = "_$!<Mobile>!$_";
	
	//Address label
	public static final String ADDRESS_LABEL_STREET = "Street";
	/**
	 * Address field labels are plain words, with no _$!<...>!$_ wrapper.
	 */
	public static final String ADDRESS_LABEL_CITY = "City";
	public static final String ADDRESS_LABEL_STATE = "State";
	public static final String ADDRESS_LABEL_COUNTRY = "Country";
	public static final String ADDRESS_LABEL_COUNTRYCODDE = "CountryCode";
	public static final String ADDRESS_LABEL_ZIP = "ZIP";
	
	//General label
	public static final String GENERAL_LABEL_HOME = "_$!<Home>!$_";
	/**
	 * Home, Work and Other labels in the same wrapped form as the phone labels, for any kind of
	 * field.
	 */
	public static final String GENERAL_LABEL_WORK = "_$!<Work>!$_";
	public static final String GENERAL_LABEL_OTHER = "_$!<Other>!$_";
	
	//Url label
	public static final String URL_LABEL_HOMEPAGE = "_$!<HomePage>!$_";
	
	//Communication show type
	public static final int COMMUNICATION_STATUS_NOT_INLIST = 1;
	/**
	 * Communication states 1 to 7. Telephony, SMS and combined black and white lists each have
	 * their own value, and 1 means the number is on no list.
	 */
	public static final int COMMUNICATION_STATUS_IN_TELEPHONY_BLACK = 2;
	public static final int COMMUNICATION_STATUS_IN_TELEPHONY_WHITE = 3;
	public static final int COMMUNICATION_STATUS_IN_SMS_BLACK = 4;
	public static final int COMMUNICATION_STATUS_IN_SMS_WHITE = 5;
	public static final int COMMUNICATION_STATUS_IN_BLACK = 6;
	public static final int COMMUNICATION_STATUS_IN_WHITE = 7;
	
	/**
	 * URI schemes. For example, Uri.fromParts(SCHEME_TEL, "12345", null) gives tel:12345, which
	 * dial and call Intents expect.
	 */
	public static final String SCHEME_TEL = "tel";
	public static final String SCHEME_SMSTO = "smsto";
	public static final String SCHEME_SMS = "sms";
	public static final String SCHEME_MAILTO = "mailto";
	public static final String SCHEME_IMTO = "imto";
	public static final String SCHEME_SIP = "sip";
	public static final String WX_FLAG = "wx_contact:";
	public static final String NAME_FLAG = "通过“拨号精灵”发送";
	
	public static final int IP_DIAL = 3;
	
	public static final String ALIPAY_PN = "com.alipay.android.app";
	
	//点击同步联系人的数目
	public static final int FRESH_SEND_BUTTON_NUMBER = 12;
	/**
	 * Handler message codes in the thousands, apart from the small message values elsewhere in
	 * this class.
	 */
	public static final int FRESH_STATE = 3151;
	public static final int CONTACTS_MODIFY = 4001;
	public static final int REQUEST_FRESH = 3121;
	public static final int REQUEST_SMS_INSERT = 3141;
	public static final int REQEST_CLOUD_FINSH = 10089;
	
	public static final String YAOYIYAO_GROUP_ID = "yaoyiyao_group_id";
	public static final int SWITCH_NAME_CARD = 400;
	public static final int REQUEST_CLOUD_FENZU = 3171;
	public static final int GROUP_OPERATION = 3131;
	public static final int CLOSE_CAPTURE = 3161;
	public static final int RECONNECT = 10087;
	public static final String YAOYIYAO_GROUP_NAME = "yaoyiyao_group_name";
	public static final int REQUEST_FINISH = 10086;
	//提示音
	public static final int SOUND_CLOSE = 0;
	/**
	 * Sound modes: 0 turns sounds off, 1 uses the default sound and 2 uses the theme's sound.
	 */
	public static final int SOUND_DEFAULT = 1;
	public static final int SOUND_THEME = 2;
	
	public static final String INSERT_PHOTO = "insert_photo";
	
	//字体
	public static final int FONT_SIZE_BIG = 28;
	public static final int FONT_SIZE_MEDIUM = 18;
	public static final int FONT_SIZE_SMALL = 16;
	
	public static final int NORMAL_DIAL = 1;
	public static final int QUICK_DIAL_DIALOG = 3;
	
	public static final int GROUP_DIALOG = 1001;
	/**
	 * Dialog ids are separate ints, so each dialog request can be recognised by its id.
	 */
	public static final int JOIN_GROUP_DIALOG = 101;
	public static final int REMOVE_GROUP = 4;
	public static final int EXIT_GROUP = 5;
	
	public static final int MSG_WX = 100;
	/**
	 * Handler message codes, compared with Message.what by the handler that receives them.
	 */
	public static final int MSG_REGISTER_DONE = 101;
	public static final int MSG_CLEAN_UP = 102;
	public static final int MSG_SHOW_NAERBY = 102;
	public static final int MSG_SHOW_NOFREND = 103;
	public static final int MSG_CARDDATA_READLY = 104;
	public static final int MSG_DATA_READY = 333;
	public static final int MSG_POST_DELAY = 304;
	public static final int MSG_UPLOAD_DONE = 305;
	public static final int MSG_GET_CLOUD_GROUP = 444;
	public static final int MSG_CLOSE_INPUT = 306;
	
	//Global service messages
	public static final int GLOBAL_MSG_REGISTER_CLIENT = 1;
	/**
	 * Codes for a global service: 1 registers a client, 2 removes it and 3 changes the search
	 * scope.
	 */
	public static final int GLOBAL_MSG_UNREGISTER_CLIENT = 2;
	public static final int GLOBAL_MSG_UPDATE_SEARCHSCOPE = 3;
	
	//Error codes
	public static final int ERR_NONE = 0;
	/**
	 * 0 means success. Callers treat any other value as a cancel (by the user or by an activity)
	 * or as an unknown error.
	 */
	public static final int ERR_CANCEL = 1;
	public static final int ERR_UNKNOWN = 2;
	public static final int ERR_CANCEL_BY_ACTIVITY = 3;
	
	public static final String BULKSMS_BUNDLE = "bulksms_bundle";
	
	public static final int CHOICE_SIM = 7;
	
	public static final String BULKSMS_SELCONTACT_INTENT = "bulksms_selcontact_intent";
	
	//当前是哪个界面
	public static final String CURRENT_ACTIVITY = "current_activity";
	/**
	 * Keys that record which screen or tab is active, so a receiver can adjust what it shows.
	 */
	public static final String TAB_CONTACT_GROUP = "tab_contact_group";;
	
	public static final String URL_READ_ME = "http://www.dialer-app.example/biz/dianxin/readme?";
	public static final String URL_RECHARGE = "http://billing.example:8000/dianxin/recharge?";
	public static final String URL_HISTORY = "http://billing.example:8000/dianxin/bills?";
	public static final String URL_SUPPORT = "http://www.dialer-app.example/support";
	
	/**
	 * Extra keys for a URL and a tag's id and name passed to another screen.
	 */
	public static final String INTENT_URL = "intent_url";
	public static final String INTENT_TAG_ID = "tag_id";
	public static final String INTENT_TAG_NAME = "intent_tag_name";
	
	//最近联系人取消和倒计时的自定义状态
	public static final int FRESH_ALL = 8;
	/**
	 * Refresh states for recent contacts: refresh everything, refresh in the background, or only
	 * refresh the group text.
	 */
	public static final int FRESH_ON_BACKGROUND = 9;
	public static final int FRESH_SHOWGROUP_TEXT = 10;
	
	public static final int CREATE_SHORTCUT = 10;
	
	public static final String COME_FROM_SEND_CARD = "come_from_send_card";
	
	public static final int SHOW_CONTACT_INFO = 1;
	/**
	 * What to show: 1 for contact info, 2 for the call log, 3 for group info.
	 */
	public static final int SHOW_CALL_LOG = 2;
	public static final int SHOW_GROUP_INFO = 3;
	
	public static final int APP_START = 1;
	
	//Keyboard and tab messages
	public static final int SELECT_KEYBOARD = 2;
	public static final int SETUP_KEYBOARD = 2;
	public static final int SET_TAB_VISIBLE = 14;
	public static final int SET_TAB_GONE = 15;
	
	//Update messages
	public static final int UPDATE_SIM_EXPORT = 5;
	/**
	 * Update message codes. Each UI update (create, remove, edit, progress) has its own value.
	 */
	public static final int UPDATE_APP = 6;
	public static final int UPDATE_AREA = 13;
	public static final int UPDATE_UI_CREATE = 16;
	public static final int UPDATE_UI_REMOVE = 17;
	public static final int UPDATE_UI_EDIT = 18;
	public static final int UPDATE_UI_PROGRESSBAR = 19;
	
	public static final String TJ_EVENT_CALL = "click_second_call";
	public static final String TJ_EVENT_DIALOG_OK = "dialog_click_ok";
	public static final String TJ_EVENT_DIALOG_CANCEL = "dialog_click_cancel";
	public static final String TJ_EVENT_END_CALL = "end_call";
	
	public static final int CHECKBOX_STATUS_BUSINESSCARD = 1;
	/**
	 * Selection modes for a contact checkbox list. Each value changes what the chosen entries are
	 * used for.
	 */
	public static final int CHECKBOX_STATUS_BUSINESSCARD_WITHSMS = 2;
	
	public static final int CHECKBOX_STATUS_SELECT_BLACKLIST = 3;
	public static final int CHECKBOX_STATUS_SELECT_WHITELIST = 4;
	public static final int CHECKBOX_STATUS_DELETE_CALL_LOG = 5;
	public static final int CHECKBOX_STATUS_SAVE2_OLD_CONTACT = 6;
	public static final int CHECKBOX_STATUS_SELECT_CONTACT_URI = 7;
	
	public static final String START_TIME = "start_time";
	
	public static final int PRECODE_CALL = 5;
	public static final int ROAMING_CALL_BACK = 4;
	public static final int CALL_SHOW_CONTACT_DISPLAY = 11;
	public static final int CALL_SHOW_CONTACT_CANCEL = 12;
	
	//合并后面跟着的退出界面
	public static final int REDIAL_ENDCALL_DISPLAY = 1;
	/**
	 * Choices for the screen that follows an ended redial: show it (1) or cancel it (2).
	 */
	public static final int REDIAL_ENDCALL_CANCEL = 2;
	
	//内置两个sim的手机
	public static final String TWO_SIM_PLUGIN = "com.bririvia.twosimplugin";
	
	/**
	 * File names for stored call data. If one is renamed, files already saved under the old name
	 * are no longer found by name.
	 */
	public static final String CHEAP_CALL_FILE_NAME = "cheap_call_data.obj";
	public static final String SECOND_CALL_FILE_NAME = "second_call_data.obj";
	
	public static final int SEND_SMS = 2;
	public static final int CHEAP_CALL = 11;
	public static final int CHEAP_SMS = 12;
	
	public static final int STATUS_IP_CALL = 1;
	/**
	 * Call kinds 1 to 3, kept as different values so a switch can tell the call paths apart.
	 */
	public static final int STATUS_DX_CALL = 2;
	public static final int STATUS_SC_CALL = 3;
	
	public static final String YAOYIYAO_FLAG = "yaoyiyao";
	
	public static final String MAIN_ACTIVITY_STARTUP = "main_startup";
	
	public static final int BLOCK_MODE_NOT_BLOCK = 1;
	/**
	 * Blocking modes: 1 blocks nothing, 2 blocks the blacklist, 3 lets only the whitelist through,
	 * and 4 is for strangers.
	 */
	public static final int BLOCK_MODE_BLOCK_BLACK = 2;
	public static final int BLOCK_MODE_PERMIT_WHITE = 3;
	public static final int BLOCK_MODE_STRANGER = 4;

	public static final int NONE_NUMBER = 213;
	
	/**
	 * Fixed id for a view built in code. It must not equal another id in the same hierarchy, or
	 * findViewById may return the wrong view.
	 */
	public static final int EDIT_CONTACT_LABEL_BUTTON_DIALOG_EXPANDABLE_VIEW_ID = 99999;
	
	//同步锁
	public static Object persisWorkerlock = new Object();
	
	/**
	 * Shared monitors: code that synchronizes on the same object cannot run at the same time
	 * anywhere in the process. The fields are not final, so reassigning one would leave threads
	 * locking on different objects.
	 */
	public static Object InstanceLock = new Object();
	
	/**
	 * Mutable notification id starting at 100. Any class can change it, and every class then uses
	 * the new value.
	 */
	public static int NOTI_ID = 100;
	
	/**
	 * Declares no constants, so the only value a StartingStatus variable can hold is null.
	 */
	public static enum StartingStatus
	{
		;
	}
	
	/**
	 * Like StartingStatus, this enum has no constants, so only null can be assigned.
	 */
	public static enum RunningStatus
	{
		;
	}
	/**
	 * Lifecycle states in declaration order, with ordinals 0 to 5. Comparisons with compareTo or
	 * ordinal follow that order, so inserting a state shifts the numbers of later ones.
	 */
	public static enum MainStatus
	{
		Starting,
		BackInitSuccessed,
		ListInitSuccessed,
		Running,		
		Stopped,
		Completed 
	}
	
	
	/**
	 * Reads this app's own PackageInfo with flags 0 and returns its versionName.
	 * PackageInfo.versionName is null when the manifest sets no version name, and then null is
	 * returned.
	 */
	public static String getVersionName(Context c){  
	      PackageInfo packInfo = null;
		try {
			packInfo = c.getPackageManager().getPackageInfo(c.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
	      // If the lookup threw NameNotFoundException, packInfo is still null, so "?" is returned
	      // instead of dereferencing it.
	      return packInfo != null ? packInfo.versionName : "?";  
	}
	
	/**
	 * Same lookup as getVersionName, but it returns the int versionCode and falls back to 0 when
	 * the package is not found.
	 */
	public static int getVersionCode(Context ctx) {  
	    int versionCode = 0;  
	    try {  
	      PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);  
	      versionCode = pi.versionCode;  
	    }  
	    catch (PackageManager.NameNotFoundException e) {  
	      e.printStackTrace();
	    }  
	    return versionCode;  
	}  
	
	/**
	 * Looks up the telephony service and asks it for the device id. The result starts as an empty
	 * string.
	 */
	public static String getDeviceId(Context ctx)
	{
		String imei = "";
		
		try{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// Can return null, for example on a device without telephony. In that case the method
			// returns null, not the empty string.
			imei = tm.getDeviceId();
		}catch(Exception ep){
			// Any exception is caught here, such as a SecurityException without the phone state
			// permission or a null service. The method then returns the initial empty string.
			ep.printStackTrace();
		}
		
		
		return imei;
	}
		
	
    /**
     * Extended contact data stored under the contacts authority.
     */
    public static final class ExtendData {
        /**
         * This utility class cannot be instantiated
         */
        private ExtendData() {
        }
        
        /**
         * The content:// style URL for all extend data
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
        		ContactsContract.AUTHORITY_URI, "semc_data");
    }
    
    

    /**
     * The interface for HR photo of contact.
     */
    public static final class ExtendHrPhoto implements BaseColumns  {

        /**
         * Only holds column names. They map the generic data1, data2 and data15 columns of a
         * contacts data row whose mimetype equals CONTENT_ITEM_TYPE. Data15 is the contacts column
         * used for binary data, and BaseColumns adds _ID and _COUNT.
         */
        private ExtendHrPhoto() {
        }
        
        /**
         * The MIME type of an HR photo data row.
         */
        public static final String CONTENT_ITEM_TYPE = 
        						"vnd.android.cursor.item/vnd.sonyericsson.android.hrphoto";
        
        /**
         * The photo id.
         */
        public static final String PHOTO_ID = "data1";
        
        /**
         * The timestamp of the record.
         */
        public static final String TIMESTAMP = "data2";
        
        /**
         * The HR photo.
         */
        public static final String  HR_PHOTO = "data15";

		
    }
}
