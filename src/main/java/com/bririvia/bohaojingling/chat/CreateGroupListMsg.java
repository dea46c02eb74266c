/*
 * Forwards a create-group response to a caller-supplied Message. Success sends arg1 0 with the
 * response JSONObject in obj.
 */
package com.bririvia.bohaojingling.chat;

import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

public class CreateGroupListMsg extends CcMsgStructure {
	private static String TAG = "CreateGroupListMsg";
	private Message mmCallback;

	    public CreateGroupListMsg(Message callback){
	    	mmCallback = callback;
	    }
	    
	    @Override
	    public void onReceive(JSONObject data) {
	        Log.d(TAG, "onReceive --> " + data.toString());
	        if(mmCallback != null) {
	        	mmCallback.arg1 = 0;
		        mmCallback.obj = data;
		    	mmCallback.sendToTarget();
		}
	    }

	    @Override
	    public void onError(int error, Object ret) {
	        Log.d(TAG, "onError : " + error + " ret: " + ret);
	       if(mmCallback != null) {
	    	   // Sends arg1 -1 for any failure; the error code and payload are only logged.
	    	   mmCallback.arg1 = -1;
		    	mmCallback.sendToTarget();
			}
	    }

}
