/*
 * Keeps a cache of cloud groups read from the CloudGroupDbo content provider and refreshes that
 * table from the server. getCloudGroupList returns the cache and sends a getlist request, by saved
 * group ids when the user is not logged in. GetGroupListMsg parses the reply into CloudGroup
 * objects and sends MSG_GROUP_GETLIST to mHandler. The handler diffs the reply against a copy of
 * the cache, writes inserts, updates and deletes to the provider, then reloads the cache. It
 * reports onChange, onNoChange or onError to the one registered listener. Static helpers for time
 * parsing, search strings and starting activities are included.
 */
package com.bririvia.bohaojingling.chat;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bririvia.bohaojingling.CloudGroupList;
import com.bririvia.bohaojingling.DialerContactsActivity.CloudGroup;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB.CloudGroupDbo;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudGroupListCenter {
	private static final String TAG = "GetGroupsListMessage";
	/**
	 * One shared instance per process, created on the first getInstance call.
	 */
	private static CloudGroupListCenter sInstance;
	private Context mContext;
	private LocalLogin mLocalLogin;
	private CloudGroupDataListener mListener;
	/**
	 * Cache of groups as last read from the provider. getCloudGroupList hands out this object
	 * itself, and notifyCloudGroupUpdate replaces it rather than filling it in place.
	 */
	private ArrayList<CloudGroup> mLocalGroupList = new ArrayList<CloudGroup>();
	/**
	 * Matches the server's update_time once 'T' is replaced by a space; parsing uses the default
	 * time zone.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final int MSG_GROUP_GETLIST = 1000;

	public static String ANDROID_APP_URL_PREFIX = "hfx.bhjl.android:";
	 
	public interface CloudGroupDataListener {
		void onChange(ArrayList<CloudGroup> cloudGroups);
		void onNoChange();
		void onError(int errCode);
	}
	
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_GROUP_GETLIST:
					// arg1 0 means success. A message from obtainMessage starts with arg1 0, and
					// GetGroupListMsg sets -1 on parse failure or the server's code on error.
					if(msg.arg1 == 0) {
						//retrieve group list success.
						ArrayList<CloudGroup> cloudGroupList = (ArrayList<CloudGroup>)msg.obj;
						// updateCloudGroupData removes matched entries from the list it is given,
						// so it works on a copy and mLocalGroupList stays intact until the reload.
						ArrayList<CloudGroup> localGroupList = new ArrayList<CloudGroup>();
						localGroupList.addAll(mLocalGroupList);
						if(cloudGroupList.size() == 1) { // remember the single returned group id locally
							String gid = Long.toString(cloudGroupList.get(0).groupId);
							String idStr = PreferenceUtil.getInstance(mContext).getGidStr();
							boolean isJoined = false;
							if(!TextUtils.isEmpty(idStr)) {
								isJoined = CloudGroupList.isInGroup(gid, idStr);
							}
							if(!isJoined) {
								// Prepends the id and keeps the comma-separated form: id 42 with
								// saved "7,9," gives "42,7,9,", and with an empty saved string
								// gives "42,".
								idStr = gid + ',' + idStr;
								PreferenceUtil.getInstance(mContext).saveGidStr(idStr);
							}
						}
						if(updateCloudGroupData(localGroupList, cloudGroupList)) {
							// Empties the old cache object, which earlier getCloudGroupList
							// callers may still hold, before the reload builds a new list from the
							// provider.
							mLocalGroupList.clear();
							notifyCloudGroupUpdate();
						} else if(mListener != null) {
							mListener.onNoChange();
						}
					} else {
						if(mListener != null) {
							mListener.onError(msg.arg1);
						}
					}
					break;
			}
		}
	};
	
	private CloudGroupListCenter(Context context){
		// Keeps the first context given; later getInstance calls get this instance whatever
		// context they pass.
		mContext = context;
		mLocalLogin = LocalLogin.getInstance();
	}
	
	public static CloudGroupListCenter getInstance(Context context){
		if(sInstance == null) {
			sInstance = new CloudGroupListCenter(context);
		}
		return sInstance;
	}
	
	private ArrayList<CloudGroup> getLocalGroupList() {
		ArrayList<CloudGroup> groupList = new ArrayList<CloudGroup>();
		Cursor cursor = null;
		try{
			cursor = mContext.getContentResolver().query(
					CloudGroupDbo.CONTENT_URI, null, null, null, "group_type");
			if(cursor == null)return groupList;
			final int iId = cursor.getColumnIndex("group_id");
			final int iGroupName = cursor.getColumnIndex("group_name");
			final int iGroupDesc = cursor.getColumnIndex("group_desc");
			final int iGroupType = cursor.getColumnIndex("group_type");
			final int iIsCreator = cursor.getColumnIndex("is_creator");
			final int iCreatorUid = cursor.getColumnIndex("creator_uid");
			final int iContactCount = cursor.getColumnIndex("contact_count");
			final int iMemberCount = cursor.getColumnIndex("member_count");
			final int iUpdateTime = cursor.getColumnIndex("update_time");
			while(cursor.moveToNext()){
				CloudGroup groupItem = new CloudGroup();
				groupItem.groupId = cursor.getLong(iId);
				groupItem.groupName = cursor.getString(iGroupName);
				groupItem.groupType = cursor.getInt(iGroupType);
				groupItem.groupDesc = cursor.getString(iGroupDesc);
				groupItem.isCreator = cursor.getInt(iIsCreator);
				groupItem.contactCount = cursor.getInt(iContactCount);
				groupItem.memberCount = cursor.getInt(iMemberCount);
				groupItem.updateTime = cursor.getLong(iUpdateTime);
				groupItem.creator_uid = cursor.getLong(iCreatorUid);
				groupList.add(groupItem);
			}
		} finally{
			// The cursor is closed in finally, even if a column read throws.
			if(cursor != null) {
				cursor.close();
			}
		}
		return groupList;
	}
	
	
	/**
	 * Returns true when any provider write changed something. The local list loses every match,
	 * and in the non-empty branch every server item is removed as it is read. Example: local
	 * {1,2,3} and server {2,4} update 2 if newer, insert 4, and delete 1 and 3.
	 */
	private boolean updateCloudGroupData(ArrayList<CloudGroup> localGroupList, ArrayList<CloudGroup> cloudGroupList) {
		boolean isHasChange = false;
		// With an empty local list, every server group is inserted and nothing is compared or
		// deleted.
		if(localGroupList.size() == 0) {
			for(int i = 0; i < cloudGroupList.size(); i++) {
				isHasChange |= (insertCloudGroupItem(cloudGroupList.get(i)) != null);
			}
		} else {
			Iterator<CloudGroup> iterator = cloudGroupList.iterator();
			while(iterator.hasNext()) {
				CloudGroup cloudItem = iterator.next();
				iterator.remove();
				CloudGroup localItem = removeGroupById(cloudItem.groupId, localGroupList);
				if(localItem == null) {
					isHasChange |= (insertCloudGroupItem(cloudItem) != null);
				} else if(cloudItem.updateTime > localItem.updateTime) {
					isHasChange |= (updateCloudGroupItem(cloudItem) > 0);
				}
			}
			// Groups still left here were not in the server reply, so their rows are deleted.
			if(localGroupList.size() > 0) {
				isHasChange |= (deleteCloudGroupItem(localGroupList) > 0);
			}
		}
		return isHasChange;
	}
	
	private int deleteCloudGroupItem(ArrayList<CloudGroup> groupList) {
		int ret = 0;
		if(groupList == null || groupList.size() == 0) {
			Log.w(TAG, "deleteCloudGroupItem with null group list.");
		} else {
			StringBuilder selection = new StringBuilder();
			// Builds a clause such as "group_id IN (1,3)". The ids are longs, so they are appended
			// directly.
			selection.append("group_id").append(" IN (").append(groupList.get(0).groupId);
			for(int i = 1; i < groupList.size(); i++){
				selection.append(',').append(groupList.get(i).groupId);
			}
			selection.append(')');
			ret = mContext.getContentResolver().delete(CloudGroupDbo.CONTENT_URI, selection.toString(), null);
		}
		return ret;
	}
	
	public int deleteCloudGroupItem(long gid) {
		int ret = 0;
		// A gid of 0 is skipped, and the listener is notified only when a row was actually
		// removed.
		if(gid == 0){
			Log.w(TAG, "delete cloud group item with 0.");
		} else {
			ret = mContext.getContentResolver().delete(CloudGroupDbo.CONTENT_URI, "group_id=" + gid, null);
			if(ret > 0) {
				notifyCloudGroupUpdate();
			}
		}
		return ret;
	}
	
	public void eraseGroupData() {
		// Deletes every row, so the listener receives the list reloaded from the now empty table.
		mContext.getContentResolver().delete(CloudGroupDbo.CONTENT_URI, null, null);
		notifyCloudGroupUpdate();
	}
	
	private void notifyCloudGroupUpdate() {
		mLocalGroupList = getLocalGroupList();
		if(mListener != null) {
			mListener.onChange(mLocalGroupList);
		}
	}
	
	private Uri insertCloudGroupItem(CloudGroup item){
		ContentValues values = new ContentValues();
		values.put("group_id", item.groupId);
		values.put("group_name", item.groupName);
		values.put("group_desc", item.groupDesc);
		values.put("group_type", item.groupType);
		values.put("is_creator", item.isCreator);
		values.put("contact_count", item.contactCount);
		values.put("member_count", item.memberCount);
		values.put("creator_uid", item.creator_uid);
		values.put("update_time", item.updateTime);
		// The insert counts as a change in updateCloudGroupData when it returns a non-null Uri.
		return mContext.getContentResolver().insert(CloudGroupDbo.CONTENT_URI, values);
	}
	
	private int updateCloudGroupItem(CloudGroup item) {
		ContentValues values = new ContentValues();
		values.put("group_name", item.groupName);
		values.put("group_desc", item.groupDesc);
		values.put("group_type", item.groupType);
		values.put("is_creator", item.isCreator);
		values.put("contact_count", item.contactCount);
		values.put("member_count", item.memberCount);
		values.put("update_time", item.updateTime);
		values.put("creator_uid", item.creator_uid);
		// Rewrites every column except group_id for the row with this id, and returns the number
		// of rows changed.
		return mContext.getContentResolver().update(CloudGroupDbo.CONTENT_URI, values, "group_id" + "=" + item.groupId, null);
	}

	/**
	 * Removes and returns the first entry with this id, or returns null when there is none.
	 */
	private CloudGroup removeGroupById(long gid, ArrayList<CloudGroup> cloudGroupList) {
		CloudGroup group = null;
		for(int i = 0; i < cloudGroupList.size(); i++){
			if(cloudGroupList.get(i).groupId == gid) {
				group = cloudGroupList.remove(i);
				break;
			}
		}
		return group;
	}
	
	/**
	 * group_ids is sent only when non-empty, so a logged-in request omits it. GetGroupListMsg
	 * fills the callback from the response.
	 */
	public void reqCloudGroupList(Context context, String cloudGroupIds, Message callback) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("auth_token", LocalLogin.getInstance().mSid));
		nvps.add(new BasicNameValuePair("support_os", "2"));
		if(!TextUtils.isEmpty(cloudGroupIds)){
			nvps.add(new BasicNameValuePair("group_ids", cloudGroupIds));
		}
		GetGroupListMsg getGroup = new GetGroupListMsg(callback);
		getGroup.mApi = "/api/group/getlist";
		getGroup.mParams = nvps;
		AsynHttpClient.getInstance(context).execCcHttp(getGroup);
	}
	
	public void setGroupListListener(CloudGroupDataListener l) {
		mListener = l;
	}
	
	public void removeGroupListListener() {
		mListener = null;
	}
	
	public ArrayList<CloudGroup> getCloudGroupList(Context context){
		// The cache is read from the provider only when empty. The returned list is the current
		// cache, and the server refresh arrives later through mHandler.
		if(mLocalGroupList.size() == 0) {
			mLocalGroupList = getLocalGroupList();
		}
		if(mLocalLogin.isLogedin()) {
			reqCloudGroupList(context, null, mHandler.obtainMessage(MSG_GROUP_GETLIST));
		} else {
			// not logged in: request by the locally saved group ids
			String gids = PreferenceUtil.getInstance(mContext).getGidStr();
			// The saved id string ends with a comma, which is stripped before sending: "42,7,9,"
			// becomes "42,7,9".
			if(gids.endsWith(",")) {
				gids = gids.substring(0, gids.length() - 1);
			}
			reqCloudGroupList(context, gids, mHandler.obtainMessage(MSG_GROUP_GETLIST));
		}
		return mLocalGroupList;
	}
	
	static class GetGroupListMsg extends CcMsgStructure {
    	private Message mmCallback;
		public GetGroupListMsg(Message callback){
    		mmCallback = callback;
    	}
    	
	    @Override
	    public void onReceive(JSONObject data) {
	    	try {
				ArrayList<CloudGroup> groupList = new ArrayList<CloudGroup>();
				// Any missing key or wrong type throws JSONException, which discards the whole
				// list and reports -1.
				JSONArray groupData = data.getJSONArray("data");
				for(int i = 0; i < groupData.length(); i++) {
					JSONObject item = groupData.getJSONObject(i);
					CloudGroup groupitem = new CloudGroup();
					groupitem.groupId = item.getLong("group_id");
					groupitem.groupName = item.getString("group_name");
					groupitem.groupDesc = item.getString("group_desc");
					groupitem.groupType = item.getInt("group_type");
					groupitem.isCreator = item.getInt("is_creator");
					groupitem.creator_uid = item.getLong("creator_uid");
					groupitem.contactCount = item.getInt("contact_count");
					groupitem.memberCount = item.getInt("member_count");
					groupitem.updateTime = jsonTime2Mills(item.getString("update_time"));
					groupList.add(groupitem);
				}
				// On success arg1 is left as the sender set it (0 from obtainMessage), so the
				// handler takes the success branch.
				if(mmCallback != null) {
					mmCallback.obj = groupList;
					mmCallback.sendToTarget();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	if(mmCallback != null) {
	    		mmCallback.arg1 = -1;
		    	mmCallback.sendToTarget();
				
			}
	    }

	    @Override
	    public void onError(int error, Object ret) {
	        Log.d(TAG, "onError : " + error + " ret: " + ret);
	       if(mmCallback != null) {
	    	   // The error code is passed in arg1 and reaches listener.onError through the
	    	   // handler.
	    	   mmCallback.arg1 = error;
		    	mmCallback.sendToTarget();
			}
	    }
	}
	
	public static boolean isJsonNull(String str){
		// The literal text "null" counts the same as a null reference.
		return (str == null || "null".equals(str));
	}
	
	public static long jsonTime2Mills(String jTime) {
		long mills = 0;
		try {
			// A 'T' separator is turned into a space so the pattern matches; a parse failure
			// returns 0.
			mills = FORMAT.parse(jTime.replace('T', ' ')).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mills;
	}
	
    public static boolean isT9Key(String search) {
        // true when empty or when any character is a digit
        boolean ret = true;
        if (!TextUtils.isEmpty(search)) {
            char[] chars = search.toCharArray();
            // Example: "ab1" returns true at the digit, and "abc" returns false.
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] <= '9' && chars[i] >= '0') {
                    return ret;
                }
            }
            return false;
        }
        return ret;
    }
    
    public static String searchReplace(String query) {
        if (TextUtils.isEmpty(query)){
            query = ""; //in case of null
        } else if (query.contains("*") && query.charAt(0) != '*'){
        	query = '*' + query;
        }
        return query;
    }
    
	
	public static void startActivitySafe(Context context, Intent intent){
		try{
			context.startActivity(intent);
		} catch(ActivityNotFoundException ex) {
			Toast.makeText(context, context.getString(R.string.activity_not_found),
                    Toast.LENGTH_LONG).show();
		}
	}
}
