/*
 * Groups the device's contacts by the area their phone numbers resolve to and lets the user pick
 * one area. An AsyncTask reads every phone row (contact id, number) off the UI thread and maps
 * each number to a city with PhoneNumberArea.getAreaNew. It collects the distinct contact ids per
 * city and sorts the cities by contact count. The result goes to the adapter together with the
 * city that arrived in CHECKED_KEY, and the adapter's count is saved to preferences. Tapping a row
 * returns RESULT_OK with the city name and its set of contact ids, and the activity closes with a
 * slide-out animation.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.adapter.CityGroupListAdapter;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class CityGroupActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    
    private static final boolean D = false;
    private static final String TAG = "CityGroupActivity";
    
    public static final boolean TEST_TRACE= false;
    
    /**
     * Result extra holding the chosen city's HashSet<Long> of contact ids.
     */
    public static final String SELECTED_CONTACT_ID = "selected_contact_id";
    /**
     * Used both ways: it is read in onCreate as the currently chosen city, and written back as the
     * newly chosen one.
     */
    public static final String CHECKED_KEY = "checked_key";
    
    private ListView mCityGroupListView;
    
    private CityGroupListAdapter mCityGroupListAdapter;
    /**
     * Stays empty until the background task finishes, then is replaced by its result.
     */
    private ArrayList<CityGroup> mCityGroupList=new ArrayList<CityGroup>();
    private String mCheckedCity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCheckedCity = getIntent().getStringExtra(CHECKED_KEY);
        setContentView(R.layout.city_group_activity);
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting the load keeps a finished result from being applied to a destroyed
        // activity. The isCancelled check in onPostExecute also guards against that.
        if (mAsynTask != null) {
            mAsynTask.cancel(true);
        }
    }
    
    private TextView mTitleView;
    private Button mBackBtn;
    private TextView mNoticeMsg;
    
    private void initView() {
        mTitleView = (TextView) findViewById(R.id.head_title);
        mTitleView.setText(R.string.choose_city);
        
        mBackBtn = (Button) findViewById(R.id.btn_back);
        mBackBtn.setText(R.string.cancel);
        mBackBtn.setOnClickListener(this);
        
        mNoticeMsg = (TextView) findViewById(R.id.notice_msg);
        
        mCityGroupListView = (ListView) findViewById(R.id.msg_list);
        mCityGroupListView.setOnItemClickListener(this);
        mCityGroupListAdapter = new CityGroupListAdapter(this);
        mCityGroupListView.setAdapter(mCityGroupListAdapter);
        
        mAsynTask = new AsyncTask<Void, Void, ArrayList<CityGroup>>(){
            private long timeMillis = 0;
            @Override
            protected void onPreExecute() {
                mNoticeMsg.setText(R.string.waiting);
                timeMillis = SystemClock.uptimeMillis();
            }
            
            @Override
            protected ArrayList<CityGroup> doInBackground(Void... params) {
                return parseCityGroupList();
            }
            @Override
            protected void onPostExecute(ArrayList<CityGroup> result) {
                // Applied only if the task was not cancelled, since onDestroy may have cancelled
                // it after the work completed.
                if (!isCancelled()) {
                    mCityGroupList = result;
                    mCityGroupListAdapter.setData(mCityGroupList, mCheckedCity);
                    mNoticeMsg.setText(getString(R.string.city_group_summary, mCityGroupListAdapter.getCount()));
                    // Persists the count the adapter reports after setData, so other screens can
                    // read it without loading again.
                    PreferenceUtil.getInstance(CityGroupActivity.this).save("city_group_total_count", mCityGroupListAdapter.getCount());
                }
            }
        }.execute();
    }
    
    private AsyncTask<Void, Void, ArrayList<CityGroup>> mAsynTask;
    
    private void backPressed() {
        finish();
        // Called after finish() so the slide animation applies to this activity's exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    @Override
    public void onBackPressed() {
        backPressed();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            backPressed();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter's getItem returning CityGroup objects.
        CityGroup cityGroup = (CityGroup)parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra(CHECKED_KEY, cityGroup.cityName);
        // HashSet is Serializable, so the set travels in the Intent as a Serializable extra.
        intent.putExtra(SELECTED_CONTACT_ID, cityGroup.contactIdSet);
        setResult(RESULT_OK, intent);
        backPressed();
    }

    /**
     * Runs on the background thread. A contact with numbers in two cities appears in both groups.
     * Two numbers in the same city count once because of the HashSet: contact 7 with two numbers
     * in one city gives that city the set {7}, size 1.
     */
    private ArrayList<CityGroup> parseCityGroupList() {
        Cursor c = null;
        HashMap<String, HashSet<Long>> localArea = new HashMap<String, HashSet<Long>>();
        try {
            c = getContactIdCursor();
            PhoneNumberArea phoneNumberArea = PhoneNumberArea.getInstance(this);
            while (c.moveToNext()) {
                // Column 1 is NUMBER and column 0 is CONTACT_ID, matching the projection order in
                // getContactIdCursor.
                String city = phoneNumberArea.getAreaNew(c.getString(1));
                // Numbers with no known area are dropped, which also keeps every stored city name
                // non-empty.
                if (city == null || city.length() == 0) {
                    continue;
                }
                HashSet<Long> contactIdSet = localArea.get(city);
                if (contactIdSet == null) {
                    contactIdSet = new HashSet<Long>();
                    contactIdSet.add(c.getLong(0));
                    localArea.put(city, contactIdSet);
                } else {
                    contactIdSet.add(c.getLong(0));
                }
            }
        } finally {
            // The cursor is closed in finally so it is released even if area lookup throws.
            if (c != null) {
                c.close();
            }
        }
        
        ArrayList<CityGroup> cityGroupList = new ArrayList<CityGroup>();
        // HashMap iteration order is unspecified, so the list order before sorting is arbitrary.
        Iterator<String> keyIterator = localArea.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            CityGroup cityGroup = new CityGroup();
            cityGroup.cityName = key;
            cityGroup.contactIdSet = localArea.get(key);
            cityGroupList.add(cityGroup);
        }
        
        // Orders by set size, largest first: sizes 2, 5, 3 become 5, 3, 2.
        Collections.sort(cityGroupList, new Comparator<CityGroup>() {
            @Override
            public int compare(CityGroup city1, CityGroup city2) {
                return city1.contactIdSet.size() > city2.contactIdSet.size() ? -1 : (city1.contactIdSet.size() < city2.contactIdSet.size() ? 1 : 0);
            }
        });
        
        // Cities with more contacts stay first, and pairs this comparator calls equal keep the
        // order from the first pass. Among cities of equal size, the one with the higher first-character value
        // comes first. For example, two cities with 3 contacts each are ordered by their first
        // character, descending.
        Collections.sort(cityGroupList, new Comparator<CityGroup>() {
            @Override
            public int compare(CityGroup city1, CityGroup city2) {
                // charAt(0) cannot fail here because empty city names never reach the map. A
                // first-character tie returns 0, and Collections.sort is stable, so the earlier
                // order holds for it.
                return city1.contactIdSet.size() == city2.contactIdSet.size() 
                        ? (city1.cityName.charAt(0) > city2.cityName.charAt(0) ? -1 : (city1.cityName.charAt(0) < city2.cityName.charAt(0) ? 1 : 0))
                        : (city1.contactIdSet.size() > city2.contactIdSet.size() ? -1 : 1);
            }
        });
        
        return cityGroupList;
    }
    
    private Cursor getContactIdCursor() {
        // No selection, so every phone row of every contact is returned in the provider's default
        // order.
        Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        return c;
    }
    
    /**
     * Filled only by parseCityGroupList. toString tolerates a null set by reporting size 0.
     */
    public static class CityGroup {
        public String cityName;
        
        public HashSet<Long> contactIdSet;
        
        @Override
        public String toString() {
            return "[" + cityName + ", " + (contactIdSet != null ? contactIdSet.size() : 0) + "]";
        }
    }
}
