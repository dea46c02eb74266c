/*
 * Groups the device contacts in the background in two ways: by the area that PhoneNumberArea
 * derives from each phone number, and by the first character of each display name. Each execute
 * method starts a new AsyncTask whose background step calls a parse method. The parse method
 * queries the contacts provider and collects contact ids per key into a HashMap of HashSets. It
 * then turns the map into a list sorted by group size, largest first. On the UI thread the result
 * goes to the given adapter, the header TextView shows the number of groups, and that number is
 * saved in preferences.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.bririvia.bohaojingling.CityGroupActivity.CityGroup;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class GroupCenter {
	
    /**
     * Used off the UI thread for the contact queries and on it for string and preference lookups.
     */
    private Context mContext = null;

    public GroupCenter(Context context) {
        mContext = context;
    }

    /**
     * Each call runs one new task. The header shows the waiting text until the area groups are
     * ready, and results are applied only if the task was not cancelled.
     */
    public void executeCityGroup(final TextView tv, final CityGroupListAdapter adapter, final String selectCity) {
        AsyncTask<Void, Void, ArrayList<CityGroup>> task = new AsyncTask<Void, Void, ArrayList<CityGroup>>() {
            @Override
            protected void onPreExecute() {
                tv.setText(R.string.waiting);
            }

            @Override
            protected ArrayList<CityGroup> doInBackground(Void... params) {
                return parseCityGroupList();
            }
            
            @Override
            protected void onPostExecute(final ArrayList<CityGroup> result) {
                if (!this.isCancelled()) {
                    adapter.setData(result, selectCity);
                    // The count is adapter.getCount() after setData, so it is the number of
                    // distinct areas, not the number of contacts.
                    tv.setText(mContext.getString(R.string.city_group_header_str, adapter.getCount()));
                    PreferenceUtil.getInstance(mContext).save("city_group_total_count", adapter.getCount());
                }
            }
        };
        task.execute();
    }

    /**
     * Unlike executeCityGroup there is no onPreExecute, so the TextView keeps its old text until
     * the name groups arrive.
     */
    public void executeLastNameGroup(final TextView tv, final LastNameGroupAdapter adapter, final String selectedName) {
        AsyncTask<Void, Void, ArrayList<LastNameGroup>> task = new AsyncTask<Void, Void, ArrayList<LastNameGroup>>() {
            @Override
            protected ArrayList<LastNameGroup> doInBackground(Void... params) {
                return parseLastNameList();
            }
            
            @Override
            protected void onPostExecute(final ArrayList<LastNameGroup> result) {
                if (!this.isCancelled()) {
                    adapter.setData(result, selectedName);
                    tv.setText(mContext.getString(R.string.last_name_summary, adapter.getCount()));
                    PreferenceUtil.getInstance(mContext).save("last_name_total_count", adapter.getCount());
                }
            }
        };
        task.execute();
    }
    
    /**
     * The key is the first character of the display name, upper-cased when it is a lower-case
     * letter, so "alice" and "Adam" both land under "A". Any other first character is used
     * unchanged.
     */
    private ArrayList<LastNameGroup> parseLastNameList() {
        Cursor c = null;
        HashMap<String, HashSet<Long>> lastNameGroup = new HashMap<String, HashSet<Long>>();
        HashSet<Long> contactIdSet = null;

        try {
            c = getLastNameContactIdCursor();
            // Column 0 is _id and column 1 is display_name, following the projection order in
            // getLastNameContactIdCursor.
            while (c.moveToNext()) {
                String temp, name = c.getString(1);
                // Contacts with a null or empty name are skipped and so appear in no group, which
                // also keeps charAt(0) in range.
                if (name == null || name.length() == 0) {
                    continue;
                }
                char lastName = name.charAt(0);
                // 转换为大写的
                if (Character.isLowerCase(lastName)) {
                    lastName = Character.toUpperCase(lastName);
                }

                temp = String.valueOf(lastName);
                contactIdSet = lastNameGroup.get(temp);
                // The first id of a key creates its set. Later ids join that set, and a repeated
                // id is stored once.
                if (contactIdSet == null) {
                    contactIdSet = new HashSet<Long>();
                    contactIdSet.add(c.getLong(0));
                    lastNameGroup.put(temp, contactIdSet);
                } else {
                    contactIdSet.add(c.getLong(0));
                }
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if (c != null) {
                c.close();
            }
        }

        ArrayList<LastNameGroup> cityGroupList = new ArrayList<LastNameGroup>();
        LastNameGroup cityGroup;
        // HashMap iteration order is unspecified, so groups of equal size keep whatever order the
        // map yields, because Collections.sort is stable.
        for (Iterator<String> it = lastNameGroup.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            cityGroup = new LastNameGroup();
            cityGroup.cityName = key;
            cityGroup.contactIdSet = lastNameGroup.get(key);
            cityGroupList.add(cityGroup);
        }

        // 根据组的大小降序排序
        Collections.sort(cityGroupList, new Comparator<LastNameGroup>() {
            @Override
            public int compare(LastNameGroup city1, LastNameGroup city2) {
                // Descending by set size: sizes 3, 5, 3 end up as 5, 3, 3.
                int result = 0;
                if (city1.contactIdSet.size() > city2.contactIdSet.size()) {
                    result = -1;
                } else if (city1.contactIdSet.size() < city2.contactIdSet.size()) {
                    result = 1;
                } else {
                    result = 0;
                }
                return result;
            }

        });
        
        return cityGroupList;
    }
    
    /**
     * Reads one row per phone number. Because ids go into sets, a contact with two numbers in area
     * X is counted once there. If it also has a number in area Y, it is in both groups.
     */
    private ArrayList<CityGroup> parseCityGroupList() {
        Cursor c = null;
        HashMap<String, HashSet<Long>> localArea = new HashMap<String, HashSet<Long>>();
        HashSet<Long> contactIdSet = null;

        try {
            c = getContactIdCursor();
            PhoneNumberArea area = PhoneNumberArea.getInstance(mContext);

            String temp;
            while (c.moveToNext()) {
                // Column 1 is the number (data1) and column 0 is contact_id. A null or empty area
                // skips the row, so every stored key has at least one character.
                temp = area.getAreaNew(c.getString(1));
                if(temp == null || temp.length() == 0) {
                    continue;
                }
                contactIdSet = localArea.get(temp);
                if(contactIdSet == null) {
                    contactIdSet = new HashSet<Long>();
                    contactIdSet.add(c.getLong(0));
                    localArea.put(temp, contactIdSet);
                } else {
                    contactIdSet.add(c.getLong(0));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        ArrayList<CityGroup> cityGroupList = new ArrayList<CityGroup>();
        CityGroup cityGroup;
        for (Iterator<String> it = localArea.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            cityGroup = new CityGroup();
            cityGroup.cityName = key;
            cityGroup.contactIdSet = localArea.get(key);
            cityGroupList.add(cityGroup);
        }

        // 根据组的大小降序排序
        Collections.sort(cityGroupList, new Comparator<CityGroup>() {
            @Override
            public int compare(CityGroup city1, CityGroup city2) {
                // First pass: larger groups first, the same ordering as for name groups.
                int result = 0;
                if (city1.contactIdSet.size() > city2.contactIdSet.size()) {
                    result = -1;
                } else if (city1.contactIdSet.size() < city2.contactIdSet.size()) {
                    result = 1;
                } else {
                    result = 0;
                }
                return result;
            }

        });

        // 大小相同的组按组名首字符逆序排列
        Collections.sort(cityGroupList, new Comparator<CityGroup>() {
            // Groups of different sizes keep the larger one first, and only the first character is compared,
            // so names sharing it keep their relative order.
            @Override
            public int compare(CityGroup city1, CityGroup city2) {
                // Sizes are non-negative ints, so this difference cannot overflow. A positive
                // result puts city2 first, which keeps larger groups ahead, e.g. sizes 4 and 6
                // give 2.
                int result = city2.contactIdSet.size() - city1.contactIdSet.size();
                if (result == 0) {
                    // charAt(0) is always valid because empty keys were skipped while reading. For
                    // equal sizes, the higher first character comes first.
                    if (city1.cityName.charAt(0) > city2.cityName.charAt(0)) {
                        result = -1;
                    } else if (city1.cityName.charAt(0) < city2.cityName.charAt(0)) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
                return result;
            }

        });
        
        return cityGroupList;
    }
    
    private Cursor getContactIdCursor() {
        // No selection and no sort order, so every phone row of every contact is returned.
        Cursor c = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"contact_id", "data1", }, null, null, null);
        return c;
    }
    
    private Cursor getLastNameContactIdCursor() {
        // Only contacts flagged has_phone_number=1 are returned, one row per contact.
        Cursor c = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id", "display_name", }, "has_phone_number=1", null, null);
        return c;
    }
}
