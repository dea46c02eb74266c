/*
 * Shows the user's cloud groups inside DialerContactsActivity, which onCreate casts getActivity()
 * to, so any other host fails with ClassCastException. When the host pager is on page 0 during
 * onResume, the cached group list from CloudGroupListCenter is shown at once. A progress dialog
 * appears, and a listener is registered whose callbacks refresh the adapter, close the dialog and
 * switch the error text on or off. The create button leads either to group creation or to the
 * login screen, depending on LocalLogin. Tapping a group writes that group and a new list mode
 * into the host's fields and asks the host to show that group's contacts.
 */
package com.bririvia.bohaojingling;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.chat.CloudGroupAdapter;
import com.bririvia.bohaojingling.chat.CloudGroupListCenter;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CloudFragement extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    private ListView mCloudList;

    private CloudGroupAdapter mAdapter;

    /**
     * Cached list returned by getCloudGroupList. It is shown before any update arrives and is
     * reused unchanged in onNoChange.
     */
    private ArrayList<DialerContactsActivity.CloudGroup> mGroupListData;

    private CloudGroupListCenter mCenter;
    private DialerContactsActivity mActivity;

    private TextView btn_hook_group, btn_create_group;
    
    private Button mBtnLogin;
    
    private AllDialogUtil mDialogUtil;

    private PreferenceUtil mPreferenceUtil;

    private LocalLogin mLocalLogin;

    private View mView;

    private LayoutInflater mInflater;

    private TextView tvError;
    
    private AllDialogUtil mUtil;
    /**
     * Built once per fragment. It is shown in setCloudListData and dismissed only by the listener
     * callbacks.
     */
    private Dialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = (DialerContactsActivity) getActivity();

        mAdapter = new CloudGroupAdapter(mActivity);
        mCenter = CloudGroupListCenter.getInstance(mActivity);
        mDialogUtil = AllDialogUtil.getInstance(mActivity);
        mPreferenceUtil = PreferenceUtil.getInstance(mActivity);
        mLocalLogin = LocalLogin.getInstance();
        mInflater = LayoutInflater.from(mActivity);
        mUtil = AllDialogUtil.getInstance(getActivity());
        mProgress = mUtil.styleProgress("请稍等...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        View view = inflater.inflate(R.layout.number_cloud, null);

        mView = view;

        mCloudList = (ListView) view.findViewById(R.id.list_cloud);
        tvError = (TextView) view.findViewById(R.id.tv_error);
        btn_create_group = (TextView) view.findViewById(R.id.btn_create_group);
        btn_hook_group = (TextView) view.findViewById(R.id.tv_hook);
        
        btn_create_group.setOnClickListener(this);
        btn_hook_group.setOnClickListener(this);

        mCloudList.setOnItemClickListener(this);
        mCloudList.setOnItemLongClickListener(this);
        mCloudList.setAdapter(mAdapter);

        return view;
    }

    /**
     * true shows the error text and empties the adapter by passing null. false only hides the text
     * and leaves the list alone.
     */
    private void setError(boolean flag) {
        if (flag) {
            tvError.setVisibility(View.VISIBLE);
            mAdapter.updateCloudGroupList(null);
        } else {
            tvError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Loads only when the host pager is on page 0.
        if(mActivity.dmg.getCurrentPage() == 0){
            setCloudListData();
        }
        
        if(mLocalLogin != null){
            if(mLocalLogin.isLogedin()){
                if(mBtnLogin != null){
                    mBtnLogin.setVisibility(View.GONE);
                }
            }else{
                if(mBtnLogin != null){
                    mBtnLogin.setVisibility(View.VISIBLE);
                }
            }
        }

        MobclickAgent.onResume(mActivity);
    }
    

    /**
     * Order matters: the dialog is shown first, the cached data is read, and the empty-state hint
     * is set. The listener is registered next, and only then is the cached list pushed to the
     * adapter, so the user sees old data while an update is pending.
     */
    private void setCloudListData() {
        mProgress.show();
        mGroupListData = mCenter.getCloudGroupList(mActivity);

        // More than one entry hides the arrow, cloud image and description. A list of one entry or
        // none keeps them visible.
        if (mGroupListData.size() > 1) {
            mView.findViewById(R.id.img_arrow).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.img_cloud).setVisibility(View.INVISIBLE);
            mView.findViewById(R.id.tv_desc).setVisibility(View.INVISIBLE);
            mView.postInvalidate();
        } else {
            mView.findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.img_cloud).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.tv_desc).setVisibility(View.VISIBLE);
            mView.postInvalidate();
        }
        
        // A new listener is registered on each call. The progress dialog closes only when one of
        // these callbacks fires.
        mCenter.setGroupListListener(new CloudGroupListCenter.CloudGroupDataListener() {
            
            @Override
            public void onNoChange() {
                mAdapter.updateCloudGroupList(mGroupListData);
                mProgress.dismiss();
                setError(false);
            }
            
            @Override
            public void onError(int type) {
                // Clears the adapter, then setError(true) passes null to it as well.
                mAdapter.clearCloudGroupList();
                mProgress.dismiss();
                setError(true);
            }
            
            @Override
            public void onChange(ArrayList<DialerContactsActivity.CloudGroup> groupList) {
                // Uses the same more-than-one threshold as the cached-list path, so the hint
                // matches the fresh data.
                if (groupList.size() > 1) {
                    mView.findViewById(R.id.img_arrow).setVisibility(View.INVISIBLE);
                    mView.findViewById(R.id.img_cloud).setVisibility(View.INVISIBLE);
                    mView.findViewById(R.id.tv_desc).setVisibility(View.INVISIBLE);
                    mView.postInvalidate();
                } else {
                    mView.findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.img_cloud).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.tv_desc).setVisibility(View.VISIBLE);
                    mView.postInvalidate();
                }
                mAdapter.updateCloudGroupList(groupList);
                mProgress.dismiss();
                setError(false);
            }
        });
        
        mAdapter.updateCloudGroupList(mGroupListData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_create_group:
            createGroup();
            break;

        case R.id.tv_hook:
            Intent intent = new Intent(mActivity,CloudGroupList.class);
            startActivity(intent);
            break;
            
        default:
            break;
        }
    }

    private void createGroup() {
        Intent i = new Intent();
            // Logged-in users go to group creation. Others are sent to Tongxingzheng and no result
            // is requested.
            if (LocalLogin.getInstance().isLogedin()) {
                i.setComponent(new ComponentName(mActivity,
                        CreateGroupActivity.class));
                i.setAction("com.bririvia.bohaojingling.ACTION_GROUP_CREATE");
                // Started from the host activity with request code 10089, so the result reaches
                // the activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(i, 10089);
            } else {
                i.setComponent(new ComponentName(mActivity,
                        Tongxingzheng.class));
                getActivity().startActivity(i);
            }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        Adapter apt = parent.getAdapter();

        // 103 is the adapter's view type for a group row
        if (103 == apt.getItemViewType(position)) {
            DialerContactsActivity.CloudGroup group = (DialerContactsActivity.CloudGroup) apt.getItem(position);
            
            mActivity.showExitGroupDlg(group);
        }

        // Returns true for every row, so a long press never also fires onItemClick.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter apt = parent.getAdapter();
        DialerContactsActivity.CloudGroup group = (DialerContactsActivity.CloudGroup) apt.getItem(position);

        // Shares the chosen group with the host through its public fields; the calls below read
        // them.
        mActivity.selectedGroup = group;

        mActivity.mCloudGid = group.groupId;
        // The previous mode is saved only when switching into cloud-contact mode. Starting in mode
        // A, the first tap saves A and a second tap keeps A rather than saving cloud mode over it.
        if (mActivity.mListStatus != DialerContactsActivity.ListStatus.ENUM_SHOW_CLOUD_CONTACT) {
            mActivity.mOldListStatus = mActivity.mListStatus;
            mActivity.mListStatus = DialerContactsActivity.ListStatus.ENUM_SHOW_CLOUD_CONTACT;
        }
        mActivity.mCurrentPage = 0;
        // Resets the host to page 0, blocks swiping left and selects pager page 1 for the contact
        // view.
        mActivity.dmg.setCanLeft(false);
        mActivity.dmg.setSelect(1, true);
        // Empties the contact list before freshCloudContact reloads it for the new mCloudGid, so
        // the previous group's contacts do not linger.
        mActivity.updateCloudContactList(null);
        mActivity.tagId = "";
        mActivity.freshCloudContact();
        mActivity.isRefreshable();

        mActivity.showCloudHelp();
        mActivity.setTextFenzu(mActivity.selectedGroup.groupName);
        mActivity.tagName = mActivity.selectedGroup.groupName;
		mActivity.mListTitle.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.list_title_max));
        if(mActivity.selectedGroup!=null){
			// In group mode the exit control is shown, the add and settings buttons are hidden,
			// and the title is formatted with the group name.
			mActivity.mExitCloud.setVisibility(View.VISIBLE);
			mActivity.mAddContact.setVisibility(View.GONE);
			mActivity.mSettingBtn.setVisibility(View.GONE);
			mActivity.mListTitle.setText(getString(R.string.title_bar_list_name, mActivity.selectedGroup.groupName));
		}
        
    }

}
