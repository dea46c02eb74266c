/*
 * Keeps the session id, phone number and the cheap-call and second-call numbers and balances as a
 * lazily created singleton, loading them from StorageData and pushing the session into the Client
 * singleton. A visitor sid stands in whenever no user is logged in: logout and localDeactive both
 * reset to it, and isLogedin treats it as logged out. localDeactive also wipes stored data,
 * message and group data and several preferences.
 */
package com.bririvia.bohaojingling.chat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bririvia.bohaojingling.DataBin.DianxinRegisterData;
import com.bririvia.bohaojingling.DataBin.SecondCallData;
import com.bririvia.bohaojingling.util.PreferenceUtil;

public class LocalLogin {
	public static final String VISITOR_SID = "AA2Fhot5Uu4AlYxYm7YRgg==";
	private static LocalLogin sInstance = null;
	
	public String mSid = VISITOR_SID;
	public String mPhoneNum;
	public long   mUserId;
	private ConnectivityManager mCm;
	
	private String mDianxinNum;
	private String mScNum;
	private String mScBalance;
	private String mDxBalance;
	
	
	
	public boolean login(Context c){
		StorageData storageData = new StorageData();
		mDianxinNum = storageData.readCheapCall(c);
		mScNum = storageData.readScCall(c);
		mScBalance = storageData.readScBalance(c);
		mDxBalance = storageData.readCheapCallBalance(c);
		
		// The serialized object under key.obj supplies sid and number, and both are copied into
		// Client as well as this object.
		SerializeData data = (SerializeData) storageData.readOut(c, "key.obj");
		if(data != null) {
			mSid = data.mSid;
			mPhoneNum = data.number;
			Client.getInstance(c).mSid = mSid;
			Client.getInstance(c).mPhoneNum = mPhoneNum;
		}
		// Because mSid defaults to the visitor sid, this returns true even when nothing was
		// stored; isLogedin is the check that tells a real user apart.
		return !TextUtils.isEmpty(mSid);
	}
	
	
	
	/**
	 * 优惠拨打登入
	 * @param c
	 * @return
	 */
	public boolean loginCheapCall(Context c){
		StorageData storageData = new StorageData();
		
		DianxinRegisterData regData = (DianxinRegisterData) storageData.readOut(c, "cheap_call_data.obj");
		
		// When nothing is stored, the number and balance already held are kept, so the result
		// reflects the last known state.
		if(regData != null) {
			mDianxinNum = regData.getIms();
			mDxBalance = regData.getAllPoint();
		}
		
		return  !TextUtils.isEmpty(mDianxinNum);
	}
	
	/**
	 * 第二拨打登入
	 * @param c
	 * @return
	 */
	public boolean loginScCall(Context c){
		StorageData storageData = new StorageData();
		SecondCallData regData = (SecondCallData) storageData.readOut(c, "second_call_data.obj");
		if(regData != null) {
			mScNum = regData.getBind_number();
			mScBalance = regData.getBalance();
		}
		return  !TextUtils.isEmpty(mScNum);
	}
	
	/**
	 * 判断是否开通优惠拨打号码
	 * @param context
	 * @return
	 */
	public boolean isActivedCheapCall(Context context){
		StorageData storageData = new StorageData();
		mDianxinNum = storageData.readCheapCall(context);
		mDxBalance = storageData.readCheapCallBalance(context);
		return !TextUtils.isEmpty(mDianxinNum);
	}
	
	/**
	 * 判断是否开通第二拨打号码
	 * @param context
	 * @return
	 */
	public boolean isActiveScCall(Context context){
		StorageData storageData = new StorageData();
		// Unlike the other checks, this only tests that stored second-call data exists and leaves
		// the cached fields untouched.
		SecondCallData regData = storageData.readSecondCall(context);
		if (regData != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 获取优惠统一接入号
	 * @return
	 */
	public String getCheapCallNum(){
		return mDianxinNum;
	}
	
	
	public String getDxBalance(){
		return mDxBalance;
	}
	
	
	public void logout(Context c){
		// Ends the session in memory and in Client and stops it, but leaves stored files,
		// mPhoneNum and the call numbers in place; localDeactive does the full wipe.
		mSid = VISITOR_SID;
		Client.getInstance(c).mSid = VISITOR_SID;
		Client.getInstance(c).mPhoneNum = null;
		Client.getInstance(c).Stop();
		
	}
	
	public boolean isNetworkEnable(Context c){
		// The ConnectivityManager is fetched from the first Context passed and reused afterwards;
		// no active network counts as disabled.
		if(mCm == null){
			mCm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo ni = mCm.getActiveNetworkInfo();
		if(ni == null) return false;
		return ni.isConnected();
	}
	
	/**
	 * 本地注销时清楚本地数据
	 * @param c
	 */
	public void localDeactive(Context c){
		mSid = VISITOR_SID;
		mDianxinNum = null;
		mDxBalance = null;
		Client.getInstance(c).mSid = VISITOR_SID;
		Client.getInstance(c).mPhoneNum = null;
		Client.getInstance(c).Stop();
		
		//删除存在本地的数据的信息
		StorageData storageData = new StorageData();
		storageData.delete(c);
		
		
		//删除聊天中心数据
		MsgCenter.getInstance(c).eraseMsgData();
		CloudGroupListCenter.getInstance(c).eraseGroupData();
		
		
		//删除其他本地数据
		PreferenceUtil prefUtil = PreferenceUtil.getInstance(c);
		prefUtil.delCloudContact();//云通讯录
		prefUtil.delete("local_cloud_relationship_ready");//本地存储云关系文件已准备完毕
		prefUtil.clearLocalGid();//本地GID
	}
	
	/**
	 * 检测是否已登陆
	 * @return
	 */
	public boolean isLogedin(){
		return !TextUtils.isEmpty(mSid) && !VISITOR_SID.equals(mSid);
	}
	
	public static LocalLogin getInstance(){
		if(sInstance == null) sInstance = new LocalLogin();
		return sInstance;
	}
	
	private LocalLogin(){}
}
