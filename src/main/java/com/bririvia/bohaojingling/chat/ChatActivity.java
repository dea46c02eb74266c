/*
 * Shows one group chat screen with a page of group members and a page of messages. Both pages are
 * filled from the local provider when the screen opens and then kept in step with the server
 * through Client. Each outgoing action (adding members, removing a member, fetching members,
 * sending a message) builds a JSON request holding the session id, a method name and a body, then
 * hands an AbsMsgStructure subclass to Client.SendMessage. That subclass's onReceive or onError
 * later applies the reply. Replies and pushed group messages update the in-memory lists and the
 * provider tables, and adapter refreshes and toasts go through mHandler.
 */
package com.bririvia.bohaojingling.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.list.GroupChatAdapter;
import com.bririvia.bohaojingling.list.GroupMembersAdapter;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.widget.ChatGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button and the text box. It also serves as Client's push
 * listener, so pushed group messages arrive in handleMsg between onCreate and onDestroy.
 */
public class ChatActivity extends Activity implements View.OnClickListener,
		Client.PushMsgListener {

	private static final String TAG = "ChatActivity";

	/**
	 * These are intent extra keys. The mere presence of GROUP_SELECT, a long[] of person ids,
	 * decides whether onCreate adds members or fetches them. GROUP_VERSION is sent as Version in
	 * the GetMembers request.
	 */
	public static final String GROUP_ID = "group_id";
	public static final String GROUP_NAME = "group_name";
	public static final String GROUP_SELECT = "group_select";
	public static final String GROUP_VERSION = "group_version";

	/**
	 * Built with no looper argument while the activity is constructed on the main thread, so
	 * runnables posted here from reply callbacks touch views and adapters on that thread.
	 */
	private Handler mHandler = new Handler();

	private Client mClient;
	private long mGroupId;
	private String mGroupName;
	/**
	 * Holds -1 when the intent has no GROUP_VERSION extra.
	 */
	private long mGroupVersion;

	/**
	 * Page switcher: page 0 shows members and page 1 shows the chat.
	 */
	private ChatGroup chatGroup;

	/**
	 * This is the same list object the members adapter was built on, so every change must be
	 * followed by notifyDataSetChanged. It is replaced wholesale by onGetGroupMemberList or shrunk
	 * by one on a confirmed removal.
	 */
	private ArrayList<GroupMembersAdapter.GroupMemberItem> mMemberList;
	private GroupMembersAdapter mGroupMembersAdapter;
	private ListView mGroupMembersListView;

	/**
	 * Backing list of the chat adapter. It holds stored rows in insert_time order, followed by
	 * local sends and pushes in arrival order.
	 */
	private ArrayList<GroupChatAdapter.GroupChatItem> mChatList;
	private GroupChatAdapter mGroupChatAdapter;
	private EditText mChatContent;
	private ListView mChatListView;
	private Button mSendChat;
	private Button mBack;
	private Button mAddMember;
	private Button mMemberButton;
	/**
	 * One dialog shared by the add and remove requests. It is shown before the request and
	 * dismissed by the reply, by onError or by the early returns in the request builders.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// Defaults to -1 when the extra is missing, and the provider queries below then filter on
		// group_id=-1.
		mGroupId = i.getLongExtra(GROUP_ID, -1);
		mGroupName = i.getStringExtra(GROUP_NAME);
		mGroupVersion = i.getLongExtra(GROUP_VERSION, -1);

		// Client
		mClient = Client.getInstance(this);
		mClient.registerPushListener(this);

		setContentView(R.layout.shurenquan_chat);

		progressDialog = new ProgressDialog(this);

		chatGroup = (ChatGroup) findViewById(R.id.shurenquan_chat_group);

		// Title
		TextView tv = (TextView) findViewById(R.id.shurenquan_chat_title);
		tv.setText(mGroupName);

		// Members
		mMemberList = new ArrayList<GroupMembersAdapter.GroupMemberItem>();

		mGroupMembersListView = (ListView) findViewById(R.id.shurenquan_chat_friends_list);
		mGroupMembersListView
				.setOnItemLongClickListener(new GroupMembersLongCLickListener());

		mGroupMembersAdapter = new GroupMembersAdapter(this, mMemberList);
		mGroupMembersListView.setAdapter(mGroupMembersAdapter);

		// Chat List
		mChatList = new ArrayList<GroupChatAdapter.GroupChatItem>();

		mChatListView = (ListView) findViewById(R.id.shurenquan_chat_list);
		mChatListView.setDivider(null);
		mGroupChatAdapter = new GroupChatAdapter(this, mChatList);
		mChatListView.setAdapter(mGroupChatAdapter);

		// chat content
		mChatContent = (EditText) findViewById(R.id.chat_content);
		mChatContent.setOnClickListener(this);
		mSendChat = (Button) findViewById(R.id.send_chat);
		mSendChat.setOnClickListener(this);

		mBack = (Button) findViewById(R.id.shurenquan_chat_btn_back);
		mBack.setOnClickListener(this);

		mAddMember = (Button) findViewById(R.id.shurenquan_chat_btn_add);
		mAddMember.setOnClickListener(this);

		mMemberButton = (Button) findViewById(R.id.shurenquan_chat_btn_members);
		mMemberButton.setOnClickListener(this);

		// if select, add member; else query member
		if (i.hasExtra(GROUP_SELECT)) {
			// Person ids, resolved to phone numbers through PreferenceUtil in addGroupMembers.
			long[] selectPeople = i.getLongArrayExtra(GROUP_SELECT);

			// show the members page
			chatGroup.setCurrentPage(0);
			// In select mode the members toggle is hidden and the add button is shown instead.
			mMemberButton.setVisibility(View.GONE);
			mAddMember.setVisibility(View.VISIBLE);

			// The progress dialog stays up until the AddGroupMembersMessage reply or error dismisses it.
			progressDialog.show();
			addGroupMembers(mGroupId, selectPeople);
		} else {
			// Without a selection, the member list is fetched from the server and the reply is
			// handled by GetMembersMessage.
			getGroupMembers(mGroupId);
		}

		// query chat record
		Cursor cursor = getContentResolver().query(
				ContactsSearchDB.CircleChatLog.CONTENT_URI,
				null,
				"group_id=" + mGroupId,
				null,
				"insert_time");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				GroupChatAdapter.GroupChatItem p = new GroupChatAdapter.GroupChatItem();
				int i1 = cursor
						.getColumnIndex("group_id");
				p.group_id = cursor.getLong(i1);
				i1 = cursor
						.getColumnIndex("box_type");
				p.type = cursor.getInt(i1);
				i1 = cursor
						.getColumnIndex("content");
				p.content = cursor.getString(i1);
				i1 = cursor
						.getColumnIndex("msg_status");
				p.msg_status = cursor.getInt(i1);
				i1 = cursor
						.getColumnIndex("insert_time");
				p.insert_time = cursor.getLong(i1);
				i1 = cursor
						.getColumnIndex("mime_type");
				p.mime_type = cursor.getInt(i1);
				i1 = cursor
						.getColumnIndex("sender_number");
				p.sender_number = cursor.getString(i1);
				i1 = cursor
						.getColumnIndex("binary_content");
				p.binary_content = cursor.getBlob(i1);

				mChatList.add(p);
				mGroupChatAdapter.notifyDataSetChanged();
			}
			cursor.close();
		}

		// query members
		cursor = getContentResolver().query(
				ContactsSearchDB.CircleMember.CONTENT_URI,
				null,
				"circle_id=" + mGroupId
						+ " and "
						+ "uid="
						+ currentUid, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				GroupMembersAdapter.GroupMemberItem p = new GroupMembersAdapter.GroupMemberItem();
				int i1 = cursor.getColumnIndex("_id");
				p._id = cursor.getLong(i1);
				i1 = cursor
						.getColumnIndex("member_name");
				p.name = cursor.getString(i1);
				i1 = cursor
						.getColumnIndex("member_number");
				p.number = cursor.getString(i1);
				i1 = cursor
						.getColumnIndex("circle_id");
				p.groupId = cursor.getLong(i1);
				i1 = cursor.getColumnIndex("uid");
				p.uid = cursor.getLong(i1);

				mMemberList.add(p);

				mGroupMembersAdapter.notifyDataSetChanged();
			}
			cursor.close();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerPushListener in onCreate so that handleMsg stops receiving pushes
		// once the activity is destroyed.
		mClient.unregisterPushListener(this);
		super.onDestroy();
	}

	/**
	 * Each selected person contributes at most one number, the first in their phone list. People
	 * without phones are skipped, so ids {5, 7} where 7 has no phone yield one number, and an
	 * all-empty result ends in the "Please choose Member" toast.
	 */
	private void addGroupMembers(long groupId, long[] persons) {
		PreferenceUtil p = PreferenceUtil.getInstance(this);
		ArrayList<String> users = new ArrayList<String>();

		for (long l : persons) {
			Addressbook.Person pp = p.getPerson(l);
			List<Addressbook.Person.PhoneNumber> phones = pp.getPhoneList();
			// only the first phone number is used
			if (phones.size() > 0) {
				String number = phones.get(0).getNumber();
				users.add(number);
			}
		}
		createAddGroupMessage(groupId, users);
	}

	/**
	 * The checks run in order, connection first and then member list, and both early returns
	 * dismiss the progress dialog shown by onCreate. The Members string is "un:" followed by the
	 * comma-joined numbers, so ["111","222"] gives "un:111,222" and a single entry gives "un:111".
	 */
	public void createAddGroupMessage(long groupId, ArrayList<String> Members) {

		if (!Client.getInstance(this).ensureConnect()) {
			progressDialog.dismiss();
			Toast.makeText(this, "Network error...", Toast.LENGTH_SHORT).show();
			return;
		} else if (Members == null || Members.size() == 0) {
			progressDialog.dismiss();
			Toast.makeText(this, "Please choose Member", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		StringBuilder members = new StringBuilder();

		members.append("un:");
		for (int i = 0; i < Members.size(); i++) {
			members.append(Members.get(i));
			if (i != Members.size() - 1) {
				members.append(',');
			}
		}

		JSONObject addMembers = new JSONObject();
		JSONObject content = new JSONObject();

		// A JSONException is only logged, and the request is still sent with whatever fields were
		// put before the failure.
		try {
			content.put("GroupId", groupId);
			content.put("Members", members.toString());

			addMembers.put("sid", mClient.mSid);
			addMembers.put("method", "Sys.Group/AddMembers");
			addMembers.put("body", content);

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		AddGroupMembersMessage addMembersMsg = new AddGroupMembersMessage();
		addMembersMsg.mContent = addMembers;
		// The reply goes to AddGroupMembersMessage, which does not refresh the local member list.
		mClient.SendMessage(addMembersMsg);
	}

	/**
	 * Builds the same request shape as createAddGroupMessage, with method RemoveGroupMembers. The
	 * delete dialog passes a one-entry list holding the member's name.
	 */
	public void createRemoveGroupMessage(long groupId,
			ArrayList<String> Members) {

		if (!Client.getInstance(this).ensureConnect()) {
			progressDialog.dismiss();
			Toast.makeText(this, "Network error...", Toast.LENGTH_SHORT).show();
			return;
		} else if (Members == null || Members.size() == 0) {
			Toast.makeText(this, "Please choose Member", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		StringBuilder members = new StringBuilder();

		members.append("un:");
		for (int i = 0; i < Members.size(); i++) {
			members.append(Members.get(i));
			if (i != Members.size() - 1) {
				members.append(',');
			}
		}

		JSONObject removeMembers = new JSONObject();
		JSONObject content = new JSONObject();

		try {
			content.put("GroupId", groupId);
			content.put("Members", members.toString());

			removeMembers.put("sid", mClient.mSid);
			removeMembers.put("method", "Sys.Group/RemoveGroupMembers");
			removeMembers.put("body", content);

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		RemoveGroupMembersMessage addMembersMsg = new RemoveGroupMembersMessage();
		addMembersMsg.mContent = removeMembers;
		mClient.SendMessage(addMembersMsg);
	}

	/**
	 * Handles the AddMembers reply by dismissing the dialog on success or error without reading
	 * the reply body.
	 */
	class AddGroupMembersMessage extends AbsMsgStructure {

		@Override
		public void onReceive(JSONObject ret) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onError(int errorCode, Object content) {
			progressDialog.dismiss();
		}
	}

	/**
	 * A reply carrying statusCode is an error. In that case a toast is posted to the main thread
	 * and the method returns before anything local is removed. Exceptions while reading statusCode
	 * are logged and the method returns without removing anything.
	 */
	class RemoveGroupMembersMessage extends AbsMsgStructure {

		@Override
		public void onReceive(JSONObject ret) {
			// dismiss progress dialog
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			try {
				if (ret.has("statusCode")) {
					// errors
					String jStatusCode = (String) ret.get("statusCode");
					// ret.get returns Object, so the cast expects statusCode as a JSON string; a
					// number or non-numeric text throws and is caught below.
					int statusCode = Integer.parseInt(jStatusCode);
					switch (statusCode) {
					// This one specific status code gets its own toast, and every other code falls
					// to the generic one.
					case -1069023212:
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ChatActivity.this,
										"Verify code error...",
										Toast.LENGTH_LONG).show();
							}
						});
						return;
					default:
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ChatActivity.this,
										"Unknow error...", Toast.LENGTH_LONG)
										.show();
							}
						});
						return;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				return;
			}

			// Captures mMemberToRemove now, because a later long press can overwrite the field
			// before the posted runnable runs.
			final GroupMembersAdapter.GroupMemberItem removed = mMemberToRemove;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mMemberList.remove(removed);
					mGroupMembersAdapter.notifyDataSetChanged();
				}
			});
			// The list removal is posted to the main thread, but this provider delete runs right
			// here on the callback's thread. It is keyed by the _id that GetMembersMessage or the
			// onCreate query filled in.
			getContentResolver().delete(
					ContactsSearchDB.CircleMember.CONTENT_URI,
					"_id="
							+ removed._id, null);
		}

		@Override
		public void onError(int errorCode, Object content) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Sends mGroupId and the intent's version. When there is no connection it only shows a toast,
	 * since this path never shows the progress dialog.
	 */
	private void getGroupMembers(long groupId) {
		if (!Client.getInstance(this).ensureConnect()) {
			Toast.makeText(this, "Network error...", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject group = new JSONObject();
			JSONObject content = new JSONObject();

			try {
				content.put("GroupId", mGroupId);
				content.put("Version", mGroupVersion);

				group.put("sid", mClient.mSid);
				group.put("method", "Sys.Group/GetMembers");
				group.put("body", content);

			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}

			GetMembersMessage getMembersMsg = new GetMembersMessage();
			getMembersMsg.mContent = group;
			mClient.SendMessage(getMembersMsg);
		}
	}

	/**
	 * Scopes the cached member rows. The onCreate query and the delete and insert in
	 * GetMembersMessage all filter or write by this value.
	 */
	public long currentUid = 0L;

	/**
	 * On a status error this only shows a toast, and the cached rows and on-screen list stay as
	 * they were. On success it rewrites the cache from the reply's Members array and posts the new
	 * list for display.
	 */
	class GetMembersMessage extends AbsMsgStructure {

		@Override
		public void onReceive(JSONObject ret) {
			try {
				if (ret.has("statusCode")) {
					// errors
					String jStatusCode = (String) ret.get("statusCode");
					int statusCode = Integer.parseInt(jStatusCode);
					switch (statusCode) {
					case -1069023212:
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ChatActivity.this,
										"Verify code error...",
										Toast.LENGTH_LONG).show();
							}
						});
						break;
					default:
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ChatActivity.this,
										"Unknow error...", Toast.LENGTH_LONG)
										.show();
							}
						});
						break;
					}
				} else {
					final ArrayList<GroupMembersAdapter.GroupMemberItem> memberList = new ArrayList<GroupMembersAdapter.GroupMemberItem>();

					JSONObject j = ret.getJSONObject("body");
					JSONArray jMemberList = j.getJSONArray("Members");

					// Deleting before the inserts makes the cache match the reply exactly: three
					// cached rows and a two-member reply leave two rows. A JSONException partway
					// through the loop leaves the rows already inserted and skips the on-screen
					// swap.
					getContentResolver().delete(
							ContactsSearchDB.CircleMember.CONTENT_URI,
							"circle_id=? and uid=?",
							new String[] { String.valueOf(mGroupId), String.valueOf(currentUid) });

					for (int i = 0; i < jMemberList.length(); i++) {

						JSONObject json = (JSONObject) (jMemberList.get(i));

						GroupMembersAdapter.GroupMemberItem m = new GroupMembersAdapter.GroupMemberItem();

						ContentValues values = new ContentValues();

						m.name = json.getString("UserName");
						values.put("member_name",
								m.name);

						// Only UserName is read from each member, so the stored number is always
						// an empty string.
						m.number = "";
						values.put("member_number",
								m.number);

						m.groupId = mGroupId;
						values.put("circle_id",
								m.groupId);

						m.uid = currentUid;
						values.put("uid", m.uid);

						memberList.add(m);

						Uri uri = getContentResolver().insert(
								ContactsSearchDB.CircleMember.CONTENT_URI,
								values);
						// parseId reads the trailing numeric segment of the returned URI. A later
						// removal reply deletes by this _id.
						m._id = ContentUris.parseId(uri);
					}

					// The fresh local list is handed to the main thread, where it replaces the
					// contents of the adapter's backing list.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							onGetGroupMemberList(memberList);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int errorCode, Object content) {
		}
	}

	/**
	 * Id of the managed dialog. onCreateDialog builds it once and onPrepareDialog retitles it on
	 * each later show.
	 */
	private static final int DELETE_GROUP_MEMBER = 0;
	/**
	 * Set by the long-press listener and read by the dialog title, the confirm handler and the
	 * removal reply.
	 */
	private GroupMembersAdapter.GroupMemberItem mMemberToRemove;

	class GroupMembersLongCLickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Indexing mMemberList by position works because the adapter is built over that same
			// list.
			mMemberToRemove = mMemberList.get(position);

			showDialog(DELETE_GROUP_MEMBER);

			return false;
		}

	}

	/**
	 * Builds the dialog with the negative button, labelled OK, as the confirmation. It shows
	 * progress and sends the remove request carrying the member's name. The positive button,
	 * labelled cancel, only dismisses.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DELETE_GROUP_MEMBER:
			String str = getString(R.string.label_remove_group_member);
			str = String.format(str, mMemberToRemove.name);

			dialog = new AlertDialog.Builder(this)
					.setTitle(str)
					.setNegativeButton(getString(R.string.label_btn_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog(DELETE_GROUP_MEMBER);
									// accept
									progressDialog.show();
									ArrayList<String> userList = new ArrayList<String>();
									userList.add(mMemberToRemove.name);
									createRemoveGroupMessage(mGroupId, userList);
								}
							})
					.setPositiveButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog(DELETE_GROUP_MEMBER);
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Needed because a managed dialog is created only once, so without this a second removal would
	 * still show the first member's name.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DELETE_GROUP_MEMBER:
			String str = getString(R.string.label_remove_group_member);
			str = String.format(str, mMemberToRemove.name);
			dialog.setTitle(str);
			break;
		}
	}

	/**
	 * Runs on the main thread through mHandler. It clears and refills the same list object so the
	 * adapter keeps its reference.
	 */
	private void onGetGroupMemberList(ArrayList<GroupMembersAdapter.GroupMemberItem> memberList) {
		mMemberList.clear();
		mMemberList.addAll(memberList);
		mGroupMembersAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps p on the request object so the reply can settle its status. With no connection it only
	 * shows a toast, and the item stays at msg_status 2 as saved by onClick.
	 */
	private void sendChatMsg(GroupChatAdapter.GroupChatItem p) {
		if (!Client.getInstance(this).ensureConnect()) {
			Toast.makeText(this, "Network error...", Toast.LENGTH_SHORT).show();
		} else {
			JSONObject group = new JSONObject();
			JSONObject content = new JSONObject();

			try {
				content.put("GroupId", p.group_id);
				content.put("Content", p.content);

				group.put("sid", mClient.mSid);
				group.put("method", "Sys.Group/SendMessage");
				group.put("body", content);

			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}

			SendMsgMessage sendMsgMsg = new SendMsgMessage();
			sendMsgMsg.mContent = group;
			sendMsgMsg.item = p;
			mClient.SendMessage(sendMsgMsg);
		}
	}

	/**
	 * Settles the sent item's status to 0 on success or 1 on any error status, updating both the
	 * item and its CircleChatLog row by _id inside a posted runnable. onError is empty, so a
	 * failed delivery leaves status 2.
	 */
	class SendMsgMessage extends AbsMsgStructure {

		private GroupChatAdapter.GroupChatItem item;

		@Override
		public void onError(int errorCode, Object content) {
		}

		@Override
		public void onReceive(JSONObject ret) {
			try {
				if (ret.has("statusCode")) {
					// errors
					String jStatusCode = (String) ret.get("statusCode");
					int statusCode = Integer.parseInt(jStatusCode);
					switch (statusCode) {
					case -1069023212:
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ChatActivity.this,
										"Verify code error...",
										Toast.LENGTH_LONG).show();
								item.msg_status = 1;
								mGroupChatAdapter.notifyDataSetChanged();

								ContentValues values = new ContentValues();
								values.put("msg_status",
										1);

								getContentResolver()
										.update(ContactsSearchDB.CircleChatLog.CONTENT_URI,
												values,
												"_id"
														+ "=" + item._id, null);
							}
						});
						break;
					default:
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ChatActivity.this,
										"Unknow error...", Toast.LENGTH_LONG)
										.show();
								item.msg_status = 1;
								mGroupChatAdapter.notifyDataSetChanged();

								ContentValues values = new ContentValues();
								values.put("msg_status",
										1);

								getContentResolver()
										.update(ContactsSearchDB.CircleChatLog.CONTENT_URI,
												values,
												"_id"
														+ "=" + item._id, null);
							}
						});
						break;
					}
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ChatActivity.this, "OK...",
									Toast.LENGTH_LONG).show();
							item.msg_status = 0;
							mGroupChatAdapter.notifyDataSetChanged();

							ContentValues values = new ContentValues();
							values.put("msg_status",
									0);

							getContentResolver()
									.update(ContactsSearchDB.CircleChatLog.CONTENT_URI,
											values,
											"_id"
													+ "=" + item._id, null);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back hides the keyboard and returns RESULT_OK, while add returns result code 9 to the
	 * caller. The members button selects page 0, and tapping the text box on the members page
	 * moves to the chat page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shurenquan_chat_btn_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(mChatContent.getWindowToken(), 0);
			}

			setResult(RESULT_OK);
			finish();
			break;
		case R.id.shurenquan_chat_btn_add:
			setResult(9);
			finish();
			break;
		case R.id.shurenquan_chat_btn_members:
			chatGroup.setSelect(0);
			break;
		case R.id.chat_content:
			if (chatGroup.getCurrentPage() == 0) {
				chatGroup.setSelect(1);
			}

			break;
		case R.id.send_chat:
			// A tap on send from the members page only switches to the chat page and sends
			// nothing.
			if (chatGroup.getCurrentPage() == 0) {
				chatGroup.setSelect(1);
			} else {
				// Type 0 marks own messages, while pushed ones use 1. msg_status 2 marks the item
				// pending until SendMsgMessage sets 0 or 1.
				GroupChatAdapter.GroupChatItem p = new GroupChatAdapter.GroupChatItem();
				p.group_id = mGroupId;
				p.type = 0;
				p.content = mChatContent.getText().toString();
				p.msg_status = 2;
				p.insert_time = System.currentTimeMillis();
				p.mime_type = 0;
				p.sender_number = "";
				p.binary_content = null;

				mChatList.add(p);
				mGroupChatAdapter.notifyDataSetChanged();

				// save
				ContentValues values = new ContentValues();
				values.put("group_id", mGroupId);
				values.put("box_type", p.type);
				values.put("content", p.content);
				values.put("msg_status",
						p.msg_status);
				values.put("mime_type",
						p.mime_type);
				values.put("insert_time",
						p.insert_time);
				values.put("sender_number", p.sender_number);
				values.put("binary_content", p.binary_content);

				// The row is saved before the request so that p._id exists when the reply updates
				// by _id.
				Uri uri = getContentResolver()
						.insert(ContactsSearchDB.CircleChatLog.CONTENT_URI,
								values);
				p._id = ContentUris.parseId(uri);

				// An empty text box is not checked, so an item with empty content is still saved
				// and sent.
				mChatContent.setText("");
				sendChatMsg(p);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A back key press finishes with RESULT_OK like the back button, but without hiding the
	 * keyboard. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(RESULT_OK);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * A missing method field leaves method null, which falls through to the warning. Only
	 * Sys.Group/Message is handled: its Content is stored as type 1 with status 0 under mGroupId,
	 * and the body is not checked for a group id.
	 */
	@Override
	public void handleMsg(JSONObject data) {
		String method = null;
		try {
			method = data.getString("method");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if ("Sys.Group/Message".equals(method)) {
			try {
				JSONObject jBody = data.getJSONObject("body");
				String content = jBody.getString("Content");
				GroupChatAdapter.GroupChatItem p = new GroupChatAdapter.GroupChatItem();

				p.group_id = mGroupId;
				p.type = 1;
				p.content = content;
				p.msg_status = 0;
				p.insert_time = System.currentTimeMillis();
				p.mime_type = 0;
				p.sender_number = "";
				p.binary_content = null;

				// The item is appended and its row inserted on the calling thread, and only the
				// adapter refresh is posted to the main thread.
				mChatList.add(p);

				// save
				ContentValues values = new ContentValues();
				values.put("group_id", mGroupId);
				values.put("box_type", p.type);
				values.put("content", p.content);
				values.put("msg_status",
						p.msg_status);
				values.put("mime_type",
						p.mime_type);
				values.put("insert_time",
						p.insert_time);
				values.put("sender_number",
						p.sender_number);
				values.put("binary_content",
						p.binary_content);

				Uri uri = getContentResolver()
						.insert(ContactsSearchDB.CircleChatLog.CONTENT_URI,
								values);
				p._id = ContentUris.parseId(uri);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mGroupChatAdapter.notifyDataSetChanged();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "Unknown method...");
		}
	}
}
