package com.bririvia.bohaojingling;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.method.KeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DataBin.SkinHorizData;
import com.bririvia.bohaojingling.DataBin.SkinVertyData;
import com.bririvia.bohaojingling.adapter.CityGroupListAdapter;
import com.bririvia.bohaojingling.adapter.GroupCenter;
import com.bririvia.bohaojingling.adapter.GroupListViewAdapter;
import com.bririvia.bohaojingling.adapter.LastNameGroup;
import com.bririvia.bohaojingling.adapter.LastNameGroupAdapter;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.list.AmazingListView;
import com.bririvia.bohaojingling.skin.GetSkinResource;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.ImageUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.widget.DialerMainGroup;
import com.bririvia.bohaojingling.widget.OnLongPressListener;
import java.util.ArrayList;

public class DialerContactsActivity extends FragmentActivity implements
	                                                                                                    View.OnClickListener,
	                                                                                                    View.OnLongClickListener,
	                                                                                                    View.OnKeyListener,
	                                                                                                    OnLongPressListener,
	                                                                                                    KeyListener,
	                                                                                                    ServiceConnection,
	                                                                                                    SharedPreferences.OnSharedPreferenceChangeListener,
	                                                                                                    View.OnTouchListener,
	                                                                                                    DialerMainGroup.OnChangeListener,
	                                                                                                    AbsListView.OnScrollListener
{
	/**
	 * Static, so one value is shared by every instance of this activity.
	 */
	public static CloudGroup selectedGroup = null;

	public enum ListStatus
	{
		ENUM_SHOW_CONTACT_INFO
		// 显示群组的所有联系人
		, ENUM_SHOW_GROUP_INFO
		// 显示通话记录
		, ENUM_SHOW_CALL_LOG
		// 显示所有联系人姓名
		, ENUM_SHOW_PICK_NAME
		// 显示分享联系人页面
		, ENUM_SHOW_SEND_NAMECARD
		// 显示批量操作窗口
		, ENUM_SHOW_BATCH_OPERATION
        // 显示云联系人组
        ,ENUM_SHOW_CLOUD_CONTACT
        // 显示城市分组
        ,ENUM_SHOW_CITY_GROUP
        // 显示姓氏分组
        ,ENUM_SHOW_LAST_NAME_GROUP
	}

	public DialerMainGroup dmg;

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	private View mMainView;

	public PreferenceUtil mPreferenceUtil;

	public SkinVertyData     mVertySkin;
	public SkinHorizData     mHorizSkin;
	public SkinCommonData    mSkinCommon;

	private int mIsHaveTone;

	private RelativeLayout mTitleBarNormalMode;

	
	private TextView mTvListName;
	
	
	public boolean mDisplayCallLog;// true:最近通话记录需要显示在屏幕上 fasle:不显示
	private Button mBtnSelectGroup;

	private Button mTabContactGroup;

	private String mSelectGroupName;

	public ListStatus mListStatus;

	public int mBatchOperationType = 0;
	
	public int mSortByProperty = 0;

	public int mKeyboardOri = 0;
	
	private AmazingListView mContactsListView;

	private PopupWindow mPopupWindow;

    private PopupWindow mOrderContactsWin;
	
	private ImageView mIvCloud;


    /**
     * Lets the user type an interface address and stores it under test_version. The typed text is
     * saved exactly as entered, without any checks.
     */
    public void  testVersion(){
        AllDialogUtil allDialogUtil = AllDialogUtil.getInstance(this);
        String api =
                PreferenceUtil.getInstance(this).getString("test_version","http://test.example:8000");
        allDialogUtil.titleEditBtnStyle("自己打接口吧～",api ,"不填为默认正式版本接口","走起!","取消");
        allDialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener() {
            @Override
            public void onConfirmClick(Dialog lDialog, EditText ed) {
                lDialog.dismiss();
                PreferenceUtil.getInstance(DialerContactsActivity.this).save("test_version", ed.getText().toString());
                Toast.makeText(DialerContactsActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelClick(Dialog lDialog, EditText ed) {
                lDialog.dismiss();
                Toast.makeText(DialerContactsActivity.this, ">_<!", Toast.LENGTH_SHORT).show();
            }});
    }
	/**
	 * Pull-to-refresh is turned off for the call log and for cloud contacts, and on for every
	 * other list status.
	 */
	public void isRefreshable(){
		if (mListStatus == ListStatus.ENUM_SHOW_CALL_LOG){
			mContactsListView.setCanRefreshable(false);
		}else if (mListStatus == ListStatus.ENUM_SHOW_CLOUD_CONTACT){
            mContactsListView.setCanRefreshable(false);
        }else {
			mContactsListView.setCanRefreshable(true);
		}
	}

    /**
     * Bottom sheet for choosing the contact order. name_sort 1 means by name and 2 means by
     * frequency, with 2 as the default. Any other stored value leaves both check marks as the
     * layout defines them.
     */
    private void orderContactsWindow(){
        View mainView = mLayoutInflater.inflate(R.layout.order_contacts_activity, null);
        mOrderContactsWin = new PopupWindow(this);
        mOrderContactsWin.setBackgroundDrawable(new BitmapDrawable());
        mOrderContactsWin.setFocusable(true);
        mOrderContactsWin.setTouchable(true);
        mOrderContactsWin.setOutsideTouchable(true);
        mOrderContactsWin.setContentView(mainView);
        mOrderContactsWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mOrderContactsWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mOrderContactsWin.setAnimationStyle(R.style.bottomStyle);

        ImageView fre_image = (ImageView) mainView.findViewById(R.id.image_frequency_select);
        ImageView name_image = (ImageView)mainView.findViewById(R.id.image_name_select);
        int type = PreferenceUtil.getInstance(this).getInt("name_sort", 2);
        if (type == 2){
            fre_image.setVisibility(View.VISIBLE);
            name_image.setVisibility(View.GONE);
        }else if (type == 1){
            fre_image.setVisibility(View.GONE);
            name_image.setVisibility(View.VISIBLE);
        }
        LinearLayout orderByName = (LinearLayout)mainView.findViewById(R.id.order_by_name);
        LinearLayout orderByFre = (LinearLayout)mainView.findViewById(R.id.order_by_frequency);
        Button cancel = (Button) mainView.findViewById(R.id.order_cancel);

        orderByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderContactsWin.dismiss();
                // The stored preference and mSortByProperty are set to the same value so they stay
                // in step before the list is refreshed.
                PreferenceUtil.getInstance(DialerContactsActivity.this).save("name_sort",1);
                mSortByProperty = 1;
                dmg.setSelect(1,true);
                freshContactsByStatus();
            }
        });
        orderByFre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderContactsWin.dismiss();
                PreferenceUtil.getInstance(DialerContactsActivity.this).save("name_sort",2);
                mSortByProperty = 2;
                dmg.setSelect(1,true);
                freshContactsByStatus();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderContactsWin.dismiss();
            }
        });
        mOrderContactsWin.showAtLocation(mMainView, Gravity.BOTTOM, 0,0);
        mOrderContactsWin.update();
    }


	/**
	 * mTvListName and mIvCloud must already be bound, because both are used without a null check
	 * at the end.
	 */
	private void initSkin()
	{

		mIsHaveTone = mPreferenceUtil.getInt("ishavesound", 0);
		// The stored value is compared with Configuration orientation constants. The default 1 is
		// ORIENTATION_PORTRAIT, so an unset preference loads the vertical skin.
		mKeyboardOri = mPreferenceUtil.getInt("keyboard_layout_orientation", 1);
		String path = mPreferenceUtil.getString("keyboard_packagename", "local");
		// 获取皮肤信息
		GetSkinResource mGetSkinResource = new GetSkinResource(this);
		boolean isT9 = mPreferenceUtil.getBoolean("is_t9_vertial",true);
		// In landscape only mHorizSkin is loaded, and mVertySkin keeps whatever it held before.
		if (mKeyboardOri == Configuration.ORIENTATION_LANDSCAPE)
		{// 横屏
			mHorizSkin = mGetSkinResource.getAllHorizSkinData(this, path);
		}
		else
		{// 竖屏

			// mVertySkin is created only once and then passed back to the loader on later calls,
			// which return the object to keep.
			if (mVertySkin == null){
				mVertySkin = new SkinVertyData();
			}
			// is_t9_vertial picks the T9 or the ABC vertical keyboard skin, with T9 as the
			// default.
			if (isT9){
				mVertySkin = mGetSkinResource.getVertT9SkinData(mVertySkin,this, path);
			}else {
				mVertySkin = mGetSkinResource.getVertABCSkinData(mVertySkin,this, path);
			}
			
		}
		// The common skin is loaded in both orientations because the title colour below comes from
		// it.
		mSkinCommon = mGetSkinResource.loadCommon(this, path, mIsHaveTone);
		
		mTvListName.setTextColor(mSkinCommon.barTitleColor);
		Bitmap cloud_icon_bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cloud_icon);
		// The cloud icon is derived from the drawable using the skin's bar title colour, so it
		// matches the title text.
		cloud_icon_bitmap =  ImageUtil.getAlphaBitmap(cloud_icon_bitmap, mSkinCommon.barTitleColor);
		mIvCloud.setImageBitmap(cloud_icon_bitmap);
	}
	/**
	 * Builds and shows the grouping popup under the title bar. It has three tabs (contact groups,
	 * city, last name) that share one container and always hold exactly one of the three views.
	 */
	private void fenZuPopupWindow() {

        final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);

        final int mode = preferenceUtil.getInt("group_mode", 0);
        View mainView = mLayoutInflater.inflate(R.layout.item_popu_fenzu, null);
        ListView viewList = (ListView) mLayoutInflater.inflate(R.layout.list_fenzu, null);
        final ListView list = (ListView) viewList.findViewById(R.id.item_list);

        final RelativeLayout containerCity = (RelativeLayout) mLayoutInflater.inflate(R.layout.item_city_group, null);
        final View lastNameContainer = (View) mLayoutInflater.inflate(R.layout.display_last_name_item, null);
        final LinearLayout container_list = (LinearLayout) mainView.findViewById(R.id.container_list);
        final GroupListViewAdapter listAdapter = new GroupListViewAdapter(this);
        final LastNameGroupAdapter lastNameAdapter = new LastNameGroupAdapter(this, "");

        final CityGroupListAdapter cityGroupAdapter = new CityGroupListAdapter(this);
        final GridView gridList = (GridView)lastNameContainer.findViewById(R.id.msg_list);


        final GroupCenter center = new GroupCenter(this);

        final ListView cityList = (ListView) containerCity.findViewById(R.id.item_list);
        mPopupWindow = new PopupWindow(this);
        // A non-null background is set because PopupWindow on older Android versions does not
        // dismiss on outside touches or Back without one.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(mainView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.popuStyle);

        final Button btnLeft = (Button) mainView.findViewById(R.id.btn_main_left);
        final Button btnCenter = (Button) mainView.findViewById(R.id.btn_main_center);
        final Button btnRight = (Button) mainView.findViewById(R.id.btn_main_right);
        Button groups = (Button) mainView.findViewById(R.id.groups_all);
        final Button btn_add = (Button) mainView.findViewById(R.id.btn_add);
        final TextView desc = (TextView) mainView.findViewById(R.id.tv_desc);

        //耗时
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {

                // Only the contact-group modes reload ContactsDBReader's shared data. They do so
                // when the total is zero, the group list is empty or the no-group set is empty.
                // City and last-name modes skip the reload because their adapters are filled by
                // GroupCenter after the task finishes.
                switch (mode){
                    case 5:     //通讯录分组
                        if (ContactsDBReader.ALL_CONTACTS_NUMBER == 0
                                || ContactsDBReader.mGroupList.isEmpty()
                                || ContactsDBReader.mNoGroupsSet.isEmpty()) {
                            ContactsDBReader.resetAllContactsNumber(DialerContactsActivity.this);
                        }
                        break;
                    case 6:     //城市为分组
                    case 7:     //姓氏为分组
                        break;
                    default:
                        if (ContactsDBReader.ALL_CONTACTS_NUMBER == 0
                                || ContactsDBReader.mGroupList.isEmpty()
                                || ContactsDBReader.mNoGroupsSet.isEmpty()) {
                            ContactsDBReader.resetAllContactsNumber(DialerContactsActivity.this);
                        }
                        break;
                }
                return null;
            }
            @Override
            protected void onPreExecute() {

            }
            @Override
            protected void onPostExecute(Void aVoid) {
                switch (mode){
                    case 5:     //通讯录分组
                        if (container_list.getChildCount() != 0) {
                            container_list.removeAllViews();
                        }
                        btn_add.setVisibility(View.VISIBLE);
                        desc.setVisibility(View.GONE);

                        String selectedGroup = preferenceUtil.getString("group_selected_group","");

                        bgClearBg(btnLeft, btnCenter, btnRight);
                        btnLeft.setBackgroundResource(R.drawable.tab_left_press);
                        btnLeft.setTextColor(Color.WHITE);
                        listAdapter.setData(new ArrayList<ContactsDBReader.GroupInfo>(ContactsDBReader.mGroupList.values()), selectedGroup);
                        list.setAdapter(listAdapter);
                        container_list.addView(list);
                        break;
                    case 6:     //城市为分组
                        if (container_list.getChildCount() != 0) {
                            container_list.removeAllViews();
                        }
                        String selected_group =
                                preferenceUtil.getString("group_selected_city","");
                        bgClearBg(btnLeft, btnCenter, btnRight);
                        btnCenter.setBackgroundResource(R.drawable.tab_center_press);
                        btnCenter.setTextColor(Color.WHITE);
                        btn_add.setVisibility(View.GONE);
                        desc.setVisibility(View.VISIBLE);

                        center.executeCityGroup(desc, cityGroupAdapter, selected_group);
                        cityList.setAdapter(cityGroupAdapter);
                        container_list.addView(containerCity);
                        break;
                    case 7:     //姓氏为分组
                        if (container_list.getChildCount() != 0) {
                            container_list.removeAllViews();
                        }
                        String selected_name =
                                preferenceUtil.getString("group_selected_name","");
                        bgClearBg(btnLeft, btnCenter, btnRight);
                        btnRight.setBackgroundResource(R.drawable.tab_right_press);
                        btnRight.setTextColor(Color.WHITE);
                        btn_add.setVisibility(View.GONE);
                        desc.setVisibility(View.VISIBLE);
                        center.executeLastNameGroup(desc, lastNameAdapter, selected_name);
                        gridList.setAdapter(lastNameAdapter);
                        container_list.addView(lastNameContainer);
                        break;
                    default:
                        btn_add.setVisibility(View.VISIBLE);
                        desc.setVisibility(View.GONE);

                        String selectedGroup1 = preferenceUtil.getString("group_selected_group","");

                        bgClearBg(btnLeft, btnCenter, btnRight);
                        btnLeft.setBackgroundResource(R.drawable.tab_left_press);
                        btnLeft.setTextColor(Color.WHITE);
                        listAdapter.setData(new ArrayList<ContactsDBReader.GroupInfo>(ContactsDBReader.mGroupList.values()), selectedGroup1);
                        list.setAdapter(listAdapter);
                        break;
                }
            }
        }.execute();
        //取消分组
        groups.setOnClickListener(new View.OnClickListener() {
            // Resets every grouping choice and the saved tab, so the next opening falls back to
            // contact groups. It then returns the list to all contacts.
            @Override
            public void onClick(View v) {
                mSelectGroupName = getString(R.string.allcontacts_displayname);
                // The down-pointing triangle after the name marks the button as a dropdown.
                mBtnSelectGroup.setText(mSelectGroupName+" \u25BC");
                preferenceUtil.save("group_selected_group",mSelectGroupName);
                preferenceUtil.delete("group_selected_city");
                preferenceUtil.delete("group_selected_name");
                preferenceUtil.delete("group_mode");
                mDisplayCallLog = false;
                mListStatus = ListStatus.ENUM_SHOW_CONTACT_INFO;
                mPopupWindow.dismiss();
                freshContactsByStatus();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mPopupWindow.dismiss();
                ContactsDBReader.GroupInfo info = (ContactsDBReader.GroupInfo) parent.getAdapter().getItem(position);
                mSelectGroupName = info.mGroupTitle;
                mBtnSelectGroup.setText(mSelectGroupName+" \u25BC");
                // The tab label is changed only while a batch operation is active
                // (mBatchOperationType non-zero) and the tab exists.
                if(mTabContactGroup!=null&&mBatchOperationType!=0){
                    mTabContactGroup.setText(mSelectGroupName);
                }
                // Only one of the three selection keys is kept at a time. Choosing a contact group
                // clears the city and last-name keys, and the other two click handlers do the same
                // for their own keys.
                preferenceUtil.save("group_selected_group",mSelectGroupName);
                preferenceUtil.delete("group_selected_city");
                preferenceUtil.delete("group_selected_name");
                updateGroupInfo(id);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mPopupWindow.dismiss();
                CityGroupActivity.CityGroup cityGroup = (CityGroupActivity.CityGroup) parent.getAdapter().getItem(position);
                mSelectGroupName = cityGroup.cityName;
                if(mTabContactGroup!=null&&mBatchOperationType!=0){
                    mTabContactGroup.setText(mSelectGroupName);
                }
                mBtnSelectGroup.setText(mSelectGroupName+" \u25BC");
                preferenceUtil.save("group_selected_city",mSelectGroupName);
                preferenceUtil.delete("group_selected_name");
                preferenceUtil.delete("group_selected_group");
                updateCityGroup(cityGroup.cityName, cityGroup.contactIdSet);
            }
        });
        gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mPopupWindow.dismiss();
                LastNameGroup lastNameGroup = (LastNameGroup) parent.getAdapter().getItem(position);
                // LastNameGroup exposes its name through the field cityName, which is used here as
                // it stands.
                mSelectGroupName = lastNameGroup.cityName;
                if(mTabContactGroup!=null&&mBatchOperationType!=0){
                    mTabContactGroup.setText(mSelectGroupName);
                }
                mBtnSelectGroup.setText(mSelectGroupName+" \u25BC");
                preferenceUtil.save("group_selected_name",mSelectGroupName);
                preferenceUtil.delete("group_selected_city");
                preferenceUtil.delete("group_selected_group");
                updateLastNameGroup(lastNameGroup.cityName, lastNameGroup.contactIdSet);
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(DialerContactsActivity.this, GroupOperationActivity.class);
                // Request code 3131 identifies the result coming back from GroupOperationActivity.
                startActivityForResult(intent, 3131);
            }
        });
        // Same freshness check as the background task, but it runs on the UI thread. Empty or
        // missing shared data therefore blocks the click while it reloads.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container_list.getChildCount() != 0) {
                    container_list.removeAllViews();
                }
                if (ContactsDBReader.ALL_CONTACTS_NUMBER == 0
                        || ContactsDBReader.mGroupList.isEmpty()
                        || ContactsDBReader.mNoGroupsSet.isEmpty()) {
                    ContactsDBReader.resetAllContactsNumber(DialerContactsActivity.this);
                }
                btn_add.setVisibility(View.VISIBLE);
                desc.setVisibility(View.GONE);

                bgClearBg(btnLeft, btnCenter, btnRight);
                btnLeft.setBackgroundResource(R.drawable.tab_left_press);
                btnLeft.setTextColor(Color.WHITE);
                // An empty selection is passed here, so no group is marked. When the popup first
                // opens, the stored group_selected_group is marked instead.
                listAdapter.setData(new ArrayList<ContactsDBReader.GroupInfo>(ContactsDBReader.mGroupList.values()), "");
                list.setAdapter(listAdapter);
                container_list.addView(list);
                // Persisting the tab makes the next opening of the popup land on it. The center
                // and right tabs save 6 and 7 the same way.
                preferenceUtil.save("group_mode",5);
            }
        });
        btnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container_list.removeAllViews();
                String selected_group =
                        preferenceUtil.getString("group_selected_city","");

                bgClearBg(btnLeft, btnCenter, btnRight);
                btnCenter.setBackgroundResource(R.drawable.tab_center_press);
                btnCenter.setTextColor(Color.WHITE);
                btn_add.setVisibility(View.GONE);
                desc.setVisibility(View.VISIBLE);

                center.executeCityGroup(desc, cityGroupAdapter, selected_group);

                cityList.setAdapter(cityGroupAdapter);
                container_list.addView(containerCity);
                preferenceUtil.save("group_mode",6);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container_list.removeAllViews();
                String selected_group =
                        preferenceUtil.getString("group_selected_name", "");
                bgClearBg(btnLeft, btnCenter, btnRight);
                btnRight.setBackgroundResource(R.drawable.tab_right_press);
                btnRight.setTextColor(Color.WHITE);
                btn_add.setVisibility(View.GONE);
                desc.setVisibility(View.VISIBLE);

                center.executeLastNameGroup(desc, lastNameAdapter, selected_group);
                gridList.setAdapter(lastNameAdapter);
                container_list.addView(lastNameContainer);
                preferenceUtil.save("group_mode",7);
            }
        });
        // The group list is attached right away so the popup opens with content before the
        // background reload ends. onPostExecute later swaps in the saved tab's view.
        if (container_list.getChildCount() == 0) {
            container_list.addView(list);
        }
        mPopupWindow.showAsDropDown(mTitleBarNormalMode);
        mPopupWindow.update();
    }

}
