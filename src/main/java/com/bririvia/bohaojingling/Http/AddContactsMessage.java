/*
 * Turns the server's reply to an add-contacts request into two cloud-id/contact-id maps saved in
 * preferences, and hands the caller's Message the list of returned cloud ids. onReceive first
 * checks that the UserIds array holds whole pairs. persistCloudContact then matches each pair's
 * data id against the pending contacts and builds both maps. A format error or JSONException
 * reports 1001 in arg1, and transport errors pass their code through.
 */
package com.bririvia.bohaojingling.Http;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.bririvia.bohaojingling.chat.AbsMsgStructure;
import com.bririvia.bohaojingling.task.CreateRelationShipTask.User;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactsMessage extends AbsMsgStructure {

    private Message mmCallback;
    private Context mmContext;
    /**
     * Pending contacts keyed by data id. persistCloudContact removes each matched entry, so after
     * a reply the caller's map holds only the contacts that were not matched.
     */
    private HashMap<String, User> mmContactToAdd;

    public AddContactsMessage(Context context, Message callback, HashMap<String, User> contactToAdd) {
        this.mmContext = context;
        this.mmCallback = callback;
        this.mmContactToAdd = contactToAdd;
    }

    @Override
    public void onReceive(JSONObject data) {
        JSONArray jCloudIdList = null;
        boolean ret = false;
        try {
            JSONArray userIds = data.getJSONObject("body").getJSONArray("UserIds");
            // UserIds is a flat list of alternating cloud id and data id, so an odd length cannot
            // be split into pairs.
            if (userIds.length() % 2 != 0) {
                // wrong data
                if (mmCallback != null) {
                    mmCallback.arg1 = 1001;
                    mmCallback.sendToTarget();
                }
                // Returning here keeps the same Message from being sent a second time below.
                return;
            }
            jCloudIdList = new JSONArray();
            persistCloudContact(data, jCloudIdList);
            ret = true;

        } catch (JSONException e) {
        }
        if (mmCallback != null) {
            // On success arg1 is left as the caller set it and obj carries the cloud ids. A
            // JSONException anywhere leaves ret false and reports 1001.
            if (ret) {
                mmCallback.obj = jCloudIdList;
            } else {
                mmCallback.arg1 = 1001;
            }
            mmCallback.sendToTarget();
        }
    }

    @Override
    public void onError(int error, Object ret) {
        if (mmCallback != null) {
            mmCallback.arg1 = error;
            mmCallback.sendToTarget();
        }
    }

    private void persistCloudContact(JSONObject respJson, JSONArray jCloudIdList)
            throws JSONException {
        JSONArray userIds = respJson.getJSONObject("body").getJSONArray("UserIds");
        HashMap<Long, HashSet<Long>> cloudId2ContactId = new HashMap<Long, HashSet<Long>>();
        HashMap<Long, HashSet<Long>> contactId2CloudId = new HashMap<Long, HashSet<Long>>();
        // The index advances by two per pass inside the body. For example, ["501","a","502","b"]
        // yields cloud 501 with data id "a", then 502 with "b".
        for (int i=0; i<userIds.length();) {
            Long cloudId = Long.parseLong(userIds.getString(i++));
            String dataId = userIds.getString(i++);
            // Every returned cloud id is listed, even one whose data id matches no pending
            // contact.
            jCloudIdList.put(cloudId);

            // remove is used rather than get, so a data id that repeats later in the list finds
            // nothing and is skipped.
            User u = mmContactToAdd.remove(dataId);
            if (u != null) {
                HashSet<Long> contactIdSet = cloudId2ContactId.get(cloudId);
                if (contactIdSet == null) {
                    contactIdSet = new HashSet<Long>();
                    contactIdSet.add(u.contactId);
                    cloudId2ContactId.put(cloudId, contactIdSet);
                } else {
                    contactIdSet.add(u.contactId);
                }

                // The reverse map lets one contact hold several cloud ids, just as one cloud id
                // can hold several contacts.
                HashSet<Long> cloudIdSet = contactId2CloudId.get(u.contactId);
                if (cloudIdSet == null) {
                    cloudIdSet = new HashSet<Long>();
                    cloudIdSet.add(cloudId);
                    contactId2CloudId.put(u.contactId, cloudIdSet);
                } else {
                    cloudIdSet.add(cloudId);
                }
                Log.d("test_tag", "Tongxingzheng persistCloudContact");

            }

        }

        // GetStatusMsg reads the cloud-to-contact map saved here to route status updates. Both
        // maps are saved even when empty.
        PreferenceUtil prefUtil = PreferenceUtil.getInstance(mmContext);
        prefUtil.saveCloudContact("cloud_id_2_contact_id", cloudId2ContactId);
        prefUtil.saveCloudContact("contact_id_2_cloud_id", contactId2CloudId);
    }
}
