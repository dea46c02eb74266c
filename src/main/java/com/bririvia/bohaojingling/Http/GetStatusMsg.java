/*
 * Applies a batch of contact status updates from the server to maps stored in preferences. Each
 * entry's cloud id is looked up in the cloud-to-contact map saved by AddContactsMessage. Known ids
 * write a do-not-disturb flag and a status text for every contact behind them; unknown ids are
 * collected for removal on the server. The updated maps are saved, a "broadcast_status_change"
 * broadcast is sent, and then the caller's Message is sent. A missing Status array or missing
 * saved map reports 1001.
 */
package com.bririvia.bohaojingling.Http;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.bririvia.bohaojingling.chat.AbsMsgStructure;
import com.bririvia.bohaojingling.telephony.CommonService;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusMsg extends AbsMsgStructure {

    private Message mmCallback;
    private Context mmContext;

    public GetStatusMsg(Context context, Message callback) {
        this.mmContext = context;
        mmCallback = callback;
    }

    @Override
    public void onReceive(JSONObject data) {
        JSONArray statusArr = null;
        try {
            JSONObject body = data.getJSONObject("body");

            statusArr = body.getJSONArray("Status");
        } catch (JSONException e) {
        }
        // statusArr stays null both when body or Status is absent and when parsing throws, so both
        // cases report 1001.
        if (statusArr == null) {
            // wrong data
            if (mmCallback != null) {
                mmCallback.arg1 = 1001;
                mmCallback.sendToTarget();
            }
        } else {
            PreferenceUtil prefUtil = PreferenceUtil.getInstance(mmContext);
            @SuppressWarnings("unchecked")
            HashMap<Long, HashSet<Long>> cloudId2ContactId =
                    (HashMap<Long, HashSet<Long>>) prefUtil.getCloudContact("cloud_id_2_contact_id");
            // Without the saved mapping no cloud id can be resolved, so the batch is dropped and
            // no removal request is made.
            if (cloudId2ContactId == null) {
                // error
                if (mmCallback != null) {
                    mmCallback.arg1 = 1001;
                    mmCallback.sendToTarget();
                }
                return;
            }
            @SuppressWarnings("unchecked")
            HashMap<Long, Integer> contactId2DistStatus =
                    (HashMap<Long, Integer>) prefUtil.getCloudContact("contact_id_2_dist_status");
            @SuppressWarnings("unchecked")
            HashMap<Long, String> contactId2TextStatus =
                    (HashMap<Long, String>) prefUtil.getCloudContact("contact_id_2_text_status");
            // A missing stored map starts empty. Existing entries for contacts absent from this
            // batch are kept as they were.
            if (contactId2DistStatus == null) {
                contactId2DistStatus = new HashMap<Long, Integer>();
            }
            if (contactId2TextStatus == null) {
                contactId2TextStatus = new HashMap<Long, String>();
            }
            HashSet<Long> unknownContactIdSet = new HashSet<Long>();
            for (int i=0; i<statusArr.length(); i++) {
                try {
                    JSONObject status = statusArr.getJSONObject(i);
                    Long cloudId = status.getLong("UserId");
                    String str = status.getString("Status");

                    // An empty status string for a known id is skipped and leaves that contact's
                    // stored values unchanged.
                    if(!cloudId2ContactId.containsKey(cloudId)) {
                        unknownContactIdSet.add(cloudId);
                    } else if (str.length() >= 1) {
                        Integer statusDisturb = null;
                        String statusStr = null;
                        try {
                            // The first character is the numeric flag and the rest is text:
                            // "0busy" gives 0 and "busy". A non-digit first character, as in
                            // "xbusy", falls back to 1 and an empty text.
                            statusDisturb = Integer.parseInt(str.substring(0,1));
                            statusStr = str.substring(1);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            statusDisturb = 1;
                            statusStr = "";
                        }
                        HashSet<Long> contactIdSet = cloudId2ContactId.get(cloudId);
                        if (contactIdSet != null) {
                            Iterator<Long> it = contactIdSet.iterator();
                            while (it.hasNext()) {
                                Long contactId = it.next();
                                // One cloud id can stand for several local contacts, so each of
                                // them gets the same status.
                                contactId2DistStatus.put(contactId, AllDialogUtil.setUnReaded(statusDisturb));
                                contactId2TextStatus.put(contactId, statusStr);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            } // end of for loop

            // Cloud ids unknown locally are sent for removal.
            if (unknownContactIdSet.size() > 0) {
                // not exist contactId
                CommonService.removeContactAtServer(mmContext, unknownContactIdSet);
            }

            // The maps are saved before the broadcast, so any receiver reading them sees this
            // batch.
            prefUtil.saveCloudContact("contact_id_2_dist_status", contactId2DistStatus);
            prefUtil.saveCloudContact("contact_id_2_text_status", contactId2TextStatus);
            Intent intent = new Intent("broadcast_status_change");
            mmContext.sendBroadcast(intent);

            // send no error msg
            if (mmCallback != null) {
                // Success leaves arg1 and obj as the caller set them; only failures set arg1.
                mmCallback.sendToTarget();
            }
        }

    }

    @Override
    public void onError(int error, Object ret) {
        if (mmCallback != null) {
            // Transport errors pass their code straight through in arg1.
            mmCallback.arg1 = error;
            mmCallback.sendToTarget();
        }
    }

}
