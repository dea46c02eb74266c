/*
 * Shows the device's contact groups in a list and lets the user act on them in one of four modes,
 * chosen in onCreate from the launching intent: toggling group membership for one or more
 * contacts, managing groups, choosing one group to return, or multi-selecting groups whose members
 * become communication rules. Row clicks and long clicks lead to the dialogs in
 * showGroupOperation, which create, rename or delete groups and set a group ringtone through the
 * contacts provider and ContactsDBReader. The per-contact cache in PreferenceUtil is then
 * rewritten on background threads so that its group ids match the provider. onTouch must record
 * the touched row before onLongClick reads it, and backPressed sets the result that callers
 * receive.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.adapter.GroupOperationListAdapter;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.conversion.Addressbook;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.provider.ContactsSearchDB;
import com.bririvia.bohaojingling.task.BatchGroupOpTask;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupOperationActivity
  extends Activity
  implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
{
  /**
   * Id of the list entry for all contacts. onLongClick refuses to open the edit dialog for it in
   * SELECT_GROUP mode.
   */
  public static final long DISPLAY_GROUP_BUTTON_ALLCONTACTS = -101L;
  /**
   * Id of the list entry for contacts in no group. It is also excluded from the edit dialog in
   * SELECT_GROUP mode.
   */
  public static final long DISPLAY_GROUP_BUTTON_NOGROUP = -102L;
  /**
   * Mode used when the intent carries a "contactId" extra: tapping a row adds the given contacts
   * to that group or removes them from it.
   */
  private static final int GROUP_OP_CONTACT_MODE = 2;
  /**
   * Default mode when there is no contact and neither a pick action nor "tab_contact_group"
   * applies: tapping a row opens the group operations dialog.
   */
  private static final int GROUP_OP_NO_CONTACT_MODE = 1;
  /**
   * Mode for the PICK action: rows toggle checkboxes, and leaving the screen turns the checked
   * groups into communication rules in saveBlackList.
   */
  private static final int GROUP_OP_SELECT = 3;
  public static final String NEED_UPDATE_GROUP = "need_update_group";
  /**
   * Request code for the system ringtone picker, matched in onActivityResult.
   */
  private static final int RINGTONE_PICKED = 1000;
  /**
   * Mode used when launched from "tab_contact_group": tapping a row returns that group's id to the
   * caller and finishes.
   */
  private static final int SELECT_GROUP = 4;
  private static final String TAG = "GroupOperationActivity";
  /**
   * Set at the end of onCreate as 250 scaled by densityDpi / 160 and rounded half up, e.g. 320 dpi
   * gives 250 * 2 + 0.5 = 500.5, which truncates to 500.
   */
  private int REL_SWIPE_MAX_OFF_PATH;
  private ImageView mAddBtn;
  private Button mBackBtn;
  private Context mContext;
  /**
   * Group id passed as "current_group_id" (-1 when absent). Renaming or deleting this same group
   * sets mNeedUpdateGroup.
   */
  private long mCurGroupId;
  /**
   * String form of the last custom ringtone URI picked, or null when the default was picked. It is
   * written to every member of mGroupPickRingtone.
   */
  private String mCustomRingtone;
  DialerApp mDialerApp;
  /**
   * Another reference to this activity, used as the Context for RingtoneManager.getRingtone.
   */
  private GroupOperationActivity done = this;
  /**
   * Group whose members receive the ringtone. It is set from the dialog before the picker is
   * launched and read later by saveData.
   */
  private long mGroupPickRingtone;
  /**
   * Ids of the groups checked in GROUP_OP_SELECT mode, kept in the order they were checked.
   */
  private ArrayList<Long> mGroupId;
  public GroupOperationListAdapter mListAdapterBulkSms;
  private ListView mListView;
  TextView mLabel;
  /**
   * Value of the "black_list_pick_group" extra (-1 when absent). saveBlackList treats 1000 as
   * "write to the blacklist".
   */
  private int mPickMode;
  PreferenceUtil mPreferenceUtil;
  public PinyinSearch mPinyinSearch;
  private ProgressDialog mProgressDialog;
  /**
   * Last view that received a touch event. The long-click handler and the dialog buttons rely on
   * it to find and unhighlight the row.
   */
  private View mTouchView;
  /**
   * Maps each contact id from the "contactId" extra to the group ids it belonged to when the
   * screen opened.
   */
  public HashMap<Long, ArrayList<Long>> mContactIdGroup = new HashMap();
  private int mGroupOpMode = GROUP_OP_CONTACT_MODE;
  /**
   * Becomes true after a group is added, or after the group named by mCurGroupId is renamed or
   * deleted. backPressed reports it to the caller.
   */
  private boolean mNeedUpdateGroup = false;
  public String mWhichActivity;
  ArrayList<Long> mAddedContacts = new ArrayList<Long>();
  
  public GroupOperationActivity()
  {
    this.mGroupId = new ArrayList();
  }
  
  /**
   * Strips groupId from the cached group list of every contact known to the pinyin search, so the
   * cache stays consistent after a group is deleted. It runs on a background thread from the
   * delete dialog.
   */
  public void removeSpecifiedGroup(long groupId)
  {
    // Only the keys of the contact-info map are used. Each key is a contact id whose cached Person
    // is then loaded from PreferenceUtil.
    Set<Long> set = ((AbstractMap)this.mPinyinSearch.getContactInfo()).keySet();
    Iterator<Long> it = set.iterator();
    while (it.hasNext())
    {
      long contactId = it.next().longValue();
      Addressbook.Person person = this.mPreferenceUtil.getPerson(contactId);
      if (person != null)
      {
        List<Addressbook.Person.GroupIdSet> groupIdSet = person.getGroupIdSetList();
        if (groupIdSet != null)
        {
          // Finds the position of the first entry with a matching id. For ids [3, 7, 9] and
          // groupId 7 the loop stops at index 1, so only that one entry is removed.
          int index = 0;
          for (Addressbook.Person.GroupIdSet groupIdIt : groupIdSet)
          {
            if (groupIdIt.getGroupId() == groupId) {
              break;
            }
            index++;
          }
          // If no entry matched, index ends equal to the list size, e.g. 3 for [3, 7, 9], and
          // nothing is removed.
          if (index < groupIdSet.size()) {
            person.getGroupIdSetList().remove(index);
          }
          // The person is saved again even when nothing was removed.
          this.mPreferenceUtil.savePerson(contactId, person);
        }
      }
    }
  }
  
  /**
   * Rewrites every cached person from its current fields. The rebuilt record keeps the person's
   * group ids, and the old entry is deleted before the new one is saved.
   */
  public void renameAllGroupInfo(long groupId, String groupNewName)
  {
    // Visits each contact id known to the pinyin search. Contacts with no cached Person are
    // skipped.
    Set<Long> set = ((AbstractMap)this.mPinyinSearch.getContactInfo()).keySet();
    Iterator<Long> it = set.iterator();
    while (it.hasNext())
    {
      long contactId = it.next().longValue();
      Addressbook.Person person = this.mPreferenceUtil.getPerson(contactId);
      if (person != null)
      {
        // Copies the Person into the persisted form field by field, flattening phone and area
        // objects into plain strings.
        PinyinSearch.ContactInPersist memory = new PinyinSearch.ContactInPersist();
        memory.fuzzyString = person.getFuzzyString();
        List<Addressbook.Person.PhoneNumber> phoneList = person.getPhoneList();
        // A null phone or area list leaves the matching field unset instead of storing an empty
        // list.
        if (phoneList != null)
        {
          memory.phoneNumber = new ArrayList();
          for (Addressbook.Person.PhoneNumber phoneSub : phoneList) {
            memory.phoneNumber.add(phoneSub.getNumber());
          }
        }
        List<Addressbook.Person.PhoneNumberArea> phoneNumberAreaList = person.getPhoneNumberAreaList();
        if (phoneNumberAreaList != null)
        {
          memory.phoneNumberArea = new ArrayList();
          for (Addressbook.Person.PhoneNumberArea phoneAreaSub : phoneNumberAreaList) {
            memory.phoneNumberArea.add(phoneAreaSub.getArea());
          }
        }
        memory.organization = person.getOrganization();
        // Group ids move into a HashSet, so duplicate ids collapse to one. A person with no group
        // list gets a null set.
        HashSet<Long> groupIdHashSet = null;
        List<Addressbook.Person.GroupIdSet> groupIdList = person.getGroupIdSetList();
        if (groupIdList != null)
        {
          groupIdHashSet = new HashSet<Long>();
          for (Addressbook.Person.GroupIdSet groupIdSub : groupIdList) {
            groupIdHashSet.add(groupIdSub.getGroupId());
          }
        }
        memory.groupIdSet = groupIdHashSet;
        memory.email = person.getEmail();
        memory.fullName = person.getDisplayName();
        memory.photoId = person.getPhotoId();
        memory.rawId = person.getRawId();
        memory.version = person.getVersion();
        // The old entry is deleted first, so savePerson writes a fresh record instead of merging
        // with the stale one.
        this.mPreferenceUtil.deletePerson(contactId);
        this.mPreferenceUtil.savePerson(contactId, memory);
      }
    }
  }
  
  /**
   * Dispatches the three clickable views: the back button, the add-group icon and a group row.
   * What a row tap does depends on mGroupOpMode.
   */
  public void onClick(View view)
  {
    int id = view.getId();
    switch (id)
    {
    case R.id.group_operation_back: 
      backPressed();
      break;
    case R.id.group_imageview_add: 
    {
      // The add button opens a text-input dialog. On confirm, the group is created with the typed
      // name and the list is rebuilt from the refreshed group data.
      String addText = getString(R.string.group_operation_add);
      String okText = getString(R.string.label_btn_ok);
      String cancelText = getString(R.string.cancel);
      AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
      dialogUtil.titleEditBtnStyle(addText, null, okText, cancelText);
      dialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener()
      {
        public void onConfirmClick(Dialog dialog, EditText editText)
        {
          String name = editText.getEditableText().toString();
          ContactsDBReader.createGroup(GroupOperationActivity.this.getContentResolver(), name);
          ContactsDBReader.resetAllContactsNumber(GroupOperationActivity.this);
          GroupOperationActivity.this.mListAdapterBulkSms.freshGroupList();
          GroupOperationActivity.this.mListAdapterBulkSms.notifyDataSetChanged();
          // A new group changes the group list, so the caller is told to reload when it is in
          // SELECT_GROUP mode (see backPressed).
          GroupOperationActivity.this.mNeedUpdateGroup = true;
          dialog.dismiss();
        }
        
        public void onCancelClick(Dialog dialog, EditText editText)
        {
          dialog.dismiss();
        }
      });
      break;
    }
    case R.id.group_operation: 
    {
      // Rows carry their ViewHolder as the view tag, which gives both the checkbox and the group
      // id.
      GroupOperationListAdapter.ViewHolder holder = (GroupOperationListAdapter.ViewHolder)view.getTag();
      if (this.mGroupOpMode == GROUP_OP_SELECT)
      {
        CheckBox checkBox = holder.checkBox;
        // In pick mode the row toggles first and the new checkbox state decides whether the id is
        // added or removed.
        checkBox.toggle();
        boolean isCheck = checkBox.isChecked();
        long groupId = holder.groupId;
        if (isCheck)
        {
          this.mGroupId.add(Long.valueOf(groupId));
          break;
        }
        // groupId is boxed, so this calls remove(Object) and deletes the id by value, not the
        // element at that position.
        this.mGroupId.remove(Long.valueOf(groupId));
        break;
      }
      if (this.mGroupOpMode == GROUP_OP_CONTACT_MODE)
      {
        CheckBox checkBox = holder.checkBox;
        // The state is read before toggling, so BatchGroupOpTask receives whether the row was
        // checked before this tap.
        boolean isCheck = checkBox.isChecked();
        checkBox.toggle();
        long groupId = holder.groupId;
        // The membership change runs off the UI thread. The holder is passed along so the task can
        // work with this row.
        new BatchGroupOpTask(this, isCheck, groupId, holder).execute(new Void[0]);
        break;
      }
      if (this.mGroupOpMode == SELECT_GROUP)
      {
        Intent data = new Intent();
        data.putExtra("groupId", holder.groupId);
        // -1 is RESULT_OK. The caller receives the tapped row's id under "groupId".
        setResult(-1, data);
        finish();
        break;
      }
      // Reached only in GROUP_OP_NO_CONTACT_MODE, where a tap opens the same edit dialog that a
      // long click would.
      showGroupOperation(this, holder);
      break;
    }
    default: 
      break;
    }
  }
  
  /**
   * Chooses the mode from the intent, builds the adapter with the right set of pre-checked groups,
   * shows or hides the label, tip and empty-state views, and keeps them in step with later adapter
   * changes.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.group_operation_activity);
    Intent intent = getIntent();
    // Names the screen that launched this one. Only "tab_contact_group" changes behaviour.
    this.mWhichActivity = intent.getStringExtra("current_activity");
    this.mCurGroupId = intent.getLongExtra("current_group_id", -1L);
    this.mDialerApp = (DialerApp)getApplication();
    this.mPreferenceUtil = PreferenceUtil.getInstance(this);
    this.mPinyinSearch = PinyinSearch.getInstance(getApplicationContext());
    this.mListView = (ListView)findViewById(R.id.all_group_list);
    this.mBackBtn = (Button)findViewById(R.id.group_operation_back);
    this.mBackBtn.setOnClickListener(this);
    this.mAddBtn = (ImageView)findViewById(R.id.group_imageview_add);
    this.mAddBtn.setOnClickListener(this);
    // A comma-separated list of contact ids. Its presence alone selects contact mode.
    String contactsIdString = intent.getStringExtra("contactId");
    // With no contacts, the adapter gets no checked groups and the label showing a contact name is
    // hidden (8 is View.GONE).
    if (contactsIdString == null)
    {
      this.mListAdapterBulkSms = new GroupOperationListAdapter(this, false, null);
      findViewById(R.id.group_operation_label).setVisibility(8);
      TextView groupOpTitle = (TextView)findViewById(R.id.group_operation_title);
      // The PICK action takes priority over the "current_activity" extra when choosing between the
      // two selection modes.
      if ("android.intent.action.PICK".equals(intent.getAction()))
      {
        // In pick mode groups cannot be added, so the add icon is hidden.
        this.mPickMode = intent.getIntExtra("black_list_pick_group", -1);
        this.mGroupOpMode = GROUP_OP_SELECT;
        this.mAddBtn.setVisibility(8);
        groupOpTitle.setText(R.string.group_op_title_select);
      }
      else if ((this.mWhichActivity != null) && (this.mWhichActivity.equals("tab_contact_group")))
      {
        // Single-group selection shows the label with a fixed title and relabels the back button.
        this.mGroupOpMode = SELECT_GROUP;
        groupOpTitle.setText(R.string.group_op_title_select);
        TextView titleView = (TextView)findViewById(R.id.group_operation_label);
        titleView.setVisibility(0);
        String titleText = getString(R.string.local_address_book);
        titleView.setText(titleText);
        titleText = getString(R.string.btn_back);
        this.mBackBtn.setText(titleText);
      }
      else
      {
        this.mGroupOpMode = GROUP_OP_NO_CONTACT_MODE;
        groupOpTitle.setText(R.string.group_operation_title);
      }
    }
    else
    {
      // Each id is parsed, and its current groups come from the cached Person when there is one,
      // otherwise from the contacts provider.
      this.mGroupOpMode = GROUP_OP_CONTACT_MODE;
      String[] contactsIdArray;
      // For input "12,40" this gives ["12", "40"]. A single id such as "12" becomes a one-element
      // array.
      if (contactsIdString.contains(",")) {
        contactsIdArray = contactsIdString.split(",");
      } else {
        contactsIdArray = new String[] { contactsIdString };
      }
      for (int i = 0; i < contactsIdArray.length; i++)
      {
        // A non-numeric id makes Long.parseLong throw NumberFormatException, which ends onCreate.
        long contactId = Long.parseLong(contactsIdArray[i]);
        Addressbook.Person person = this.mPreferenceUtil.getPerson(contactId);
        ArrayList<Long> groupId;
        // A missing cache entry falls back to querying the provider for the contact's group ids.
        if (person == null)
        {
          groupId = ContactsDBReader.getGroupIdByContactId(getContentResolver(), contactId);
        }
        else
        {
          groupId = new ArrayList<Long>();
          List<Addressbook.Person.GroupIdSet> groupIdList = person.getGroupIdSetList();
          if (groupIdList != null)
          {
            Iterator<Addressbook.Person.GroupIdSet> it = groupIdList.iterator();
            while (it.hasNext()) {
              groupId.add(Long.valueOf(it.next().getGroupId()));
            }
          }
        }
        this.mContactIdGroup.put(contactId, groupId);
      }
      boolean itemChecked = false;
      // With exactly one contact, the label names that contact and its groups start checked. With
      // several, the label shows how many contacts are affected and no group starts checked.
      if (contactsIdArray.length == 1)
      {
        long contactId = Long.parseLong(contactsIdArray[0]);
        Addressbook.Person person = this.mPreferenceUtil.getPerson(contactId);
        String fullName;
        if (person == null) {
          fullName = ContactsDBReader.getContactNameByContactId(getContentResolver(), contactId);
        } else {
          fullName = person.getDisplayName();
        }
        // The display name comes from the cache when present, otherwise from the provider.
        String blurb = getString(R.string.label_contact_group, fullName);
        this.mLabel = (TextView)findViewById(R.id.group_operation_label);
        this.mLabel.setText(blurb);
        itemChecked = true;
      }
      else
      {
        // The count of parsed ids is passed as the format argument, e.g. 2 for "12,40".
        String blurb = getString(R.string.batch_operation_addgroup_hint, Integer.valueOf(contactsIdArray.length));
        this.mLabel = (TextView)findViewById(R.id.group_operation_label);
        this.mLabel.setText(blurb);
      }
      if (itemChecked) {
        // Passes the group ids recorded above for the single contact, so each of its groups starts
        // checked.
        this.mListAdapterBulkSms = new GroupOperationListAdapter(this, itemChecked, this.mContactIdGroup.get(Long.parseLong(contactsIdArray[0])));
      } else {
        // Batch mode starts from an empty checked set, since the contacts may belong to different
        // groups.
        this.mListAdapterBulkSms = new GroupOperationListAdapter(this, true, new ArrayList<Long>());
      }
    }
    // mContext must be set before any dialog callback uses it to reach the content resolver.
    this.mContext = this;
    this.mListView.setAdapter(this.mListAdapterBulkSms);
    final TextView label = (TextView)findViewById(R.id.group_operation_label);
    final TextView emptyGroup = (TextView)findViewById(R.id.empty_group);
    final TextView tip = (TextView)findViewById(R.id.tip);
    // ContactsDBReader.mGroupList is shared static state. When it is empty only the empty-group
    // message shows (0 is View.VISIBLE).
    if (ContactsDBReader.mGroupList.values().size() == 0)
    {
      emptyGroup.setVisibility(0);
      label.setVisibility(8);
      tip.setVisibility(8);
    }
    else
    {
      emptyGroup.setVisibility(8);
      if (this.mGroupOpMode == GROUP_OP_CONTACT_MODE)
      {
        label.setVisibility(0);
        tip.setVisibility(0);
        tip.setText(R.string.label_group_operation_descr_2);
      }
      else if (this.mGroupOpMode == GROUP_OP_NO_CONTACT_MODE)
      {
        tip.setVisibility(0);
        tip.setText(R.string.label_group_operation_descr);
      }
      else if (this.mGroupOpMode == SELECT_GROUP)
      {
        tip.setVisibility(0);
        tip.setText(R.string.label_group_operation_descr_2);
      }
    }
    // The same visibility rules run again whenever the adapter reports a change, e.g. after a
    // group is created or deleted. Only contact mode and no-contact mode update the tip here.
    this.mListAdapterBulkSms.registerDataSetObserver(new DataSetObserver()
    {
      public void onChanged()
      {
        // Deleting the last group switches the screen to the empty message.
        if (ContactsDBReader.mGroupList.values().size() == 0)
        {
          emptyGroup.setVisibility(0);
          label.setVisibility(8);
          tip.setVisibility(8);
          return;
        }
        emptyGroup.setVisibility(8);
        if (GroupOperationActivity.this.mGroupOpMode == GROUP_OP_CONTACT_MODE)
        {
          label.setVisibility(0);
          tip.setVisibility(0);
          tip.setText(R.string.label_group_operation_descr_2);
          return;
        }
        if (GroupOperationActivity.this.mGroupOpMode == GROUP_OP_NO_CONTACT_MODE)
        {
          tip.setVisibility(0);
          tip.setText(R.string.label_group_operation_descr);
        }
      }
    });
    // 250dp converted to pixels
    this.REL_SWIPE_MAX_OFF_PATH = (int)(250.0F * this.mContext.getResources().getDisplayMetrics().densityDpi / 160.0F + 0.5);
  }
  
  /**
   * The analytics agent is told of every resume and pause so that it can track sessions.
   */
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }
  
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }
  
  /**
   * Opens the system ringtone picker, preselecting the last custom ringtone or the default one.
   * The result comes back in onActivityResult under RINGTONE_PICKED.
   */
  private void doPickRingtone()
  {
    Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
    intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
    // Type 1 is RingtoneManager.TYPE_RINGTONE, so only call ringtones are offered. The silent
    // choice is hidden.
    intent.putExtra("android.intent.extra.ringtone.TYPE", 1);
    intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", false);
    intent.putExtra("android.intent.extra.ringtone.INCLUDE_DRM", true);
    Uri ringtoneUri;
    // A stored URI that RingtoneManager can no longer resolve falls back to the default ringtone
    // URI, so the picker always gets something to preselect.
    if (this.mCustomRingtone != null)
    {
      ringtoneUri = Uri.parse(this.mCustomRingtone);
      Ringtone ringtone = RingtoneManager.getRingtone(this.done, ringtoneUri);
      if (ringtone == null) {
        ringtoneUri = RingtoneManager.getDefaultUri(1);
      }
    }
    else
    {
      ringtoneUri = RingtoneManager.getDefaultUri(1);
    }
    intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", ringtoneUri);
    // The answer arrives in onActivityResult with this request code.
    startActivityForResult(intent, RINGTONE_PICKED);
  }
  
  /**
   * Only a RESULT_OK (-1) from the ringtone picker is handled. Cancelling leaves everything as it
   * was.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if ((resultCode == -1) && (RINGTONE_PICKED == requestCode))
    {
      Uri pickedUri = (Uri)data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
      handleRingtonePicked(pickedUri);
    }
  }
  
  /**
   * Records the picked ringtone and writes it to every member of mGroupPickRingtone on a
   * background thread, with a progress dialog shown in the meantime.
   */
  private void handleRingtonePicked(Uri pickedUri)
  {
    // A null pick or the default ringtone URI is stored as null, meaning "no custom ringtone".
    if ((pickedUri != null) && (!RingtoneManager.isDefault(pickedUri))) {
      this.mCustomRingtone = pickedUri.toString();
    } else {
      this.mCustomRingtone = null;
    }
    // The task receives mCustomRingtone as its only parameter and does the contact updates off the
    // UI thread.
    new AsyncTask<String, Void, Void>()
    {
      protected void onPreExecute()
      {
        super.onPreExecute();
        // Any progress dialog still showing is dismissed before a new one replaces it, so only one
        // is on screen.
        if ((GroupOperationActivity.this.mProgressDialog != null) && (GroupOperationActivity.this.mProgressDialog.isShowing()))
        {
          GroupOperationActivity.this.mProgressDialog.dismiss();
          GroupOperationActivity.this.mProgressDialog = null;
        }
        GroupOperationActivity.this.mProgressDialog = new ProgressDialog(GroupOperationActivity.this);
        GroupOperationActivity.this.mProgressDialog.setIndeterminateDrawable(GroupOperationActivity.this.getResources().getDrawable(R.drawable.progress_large_custom));
        // The dialog cannot be cancelled, so the user waits until the updates finish.
        GroupOperationActivity.this.mProgressDialog.setCancelable(false);
        GroupOperationActivity.this.mProgressDialog.show();
      }
      
      protected Void doInBackground(String... params)
      {
        // A null parameter becomes the default ringtone URI, so saveData always receives a
        // non-null Uri.
        if (params[0] == null) {
          params[0] = RingtoneManager.getDefaultUri(1).toString();
        }
        // saveData writes mCustomRingtone itself, not this Uri, so choosing the default stores
        // null in custom_ringtone.
        GroupOperationActivity.this.saveData(Uri.parse(params[0]));
        return null;
      }
      
      protected void onPostExecute(Void result)
      {
        if ((GroupOperationActivity.this.mProgressDialog != null) && (GroupOperationActivity.this.mProgressDialog.isShowing()))
        {
          GroupOperationActivity.this.mProgressDialog.dismiss();
          GroupOperationActivity.this.mProgressDialog = null;
        }
      }
    }.execute(new String[] { this.mCustomRingtone });
  }
  
  /**
   * Sets custom_ringtone on every aggregate contact that has a raw contact in the group
   * mGroupPickRingtone. An empty or missing member set does nothing.
   */
  private void saveData(Uri ringToneUri)
  {
    ContentResolver cr = getContentResolver();
    // Group membership is returned as raw contact ids, which are then mapped to contact ids
    // because the update targets Contacts rows.
    HashSet<Long> rawContactId = ContactsDBReader.getGroupMembers(cr, this.mGroupPickRingtone);
    if ((rawContactId != null) && (rawContactId.size() != 0))
    {
      // An entry of -1 in the returned array is skipped below.
      long[] contactId = ContactsDBReader.getContactIdArr(cr, rawContactId);
      for (int i = 0; i < contactId.length; i++) {
        if (ringToneUri != null)
        {
          // The same value is written for every member.
          ContentValues values = new ContentValues(2);
          values.put("custom_ringtone", this.mCustomRingtone);
          try
          {
            // Each update sits in its own try block, so a failing contact is skipped and the rest
            // are still updated.
            if (contactId[i] != -1L)
            {
              Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId[i]));
              // Updates one contact row addressed by appending its id to Contacts.CONTENT_URI.
              cr.update(uri, values, null, null);
            }
          }
          catch (Exception e) {}
        }
      }
    }
  }
  
  /**
   * Opens the edit dialog for the row held in mTouchView, which onTouch set earlier. That is why
   * the row is taken from mTouchView and not from the view argument.
   */
  public boolean onLongClick(View view)
  {
    int id = view.getId();
    switch (id)
    {
    case R.id.group_operation: 
    {
      // mTouchView is null until a touch event has reached onTouch.
      GroupOperationListAdapter.ViewHolder tag = (GroupOperationListAdapter.ViewHolder)this.mTouchView.getTag();
      if (this.mGroupOpMode == SELECT_GROUP)
      {
        // the "all contacts" and "no group" entries cannot be edited
        if ((tag.groupId != -102L) && (tag.groupId != -101L))
        {
          this.mTouchView.setSelected(true);
          showGroupOperation(this, tag);
        }
        break;
      }
      // Pick mode (3) has no edit dialog. Contact mode and no-contact mode open it for any row.
      if (this.mGroupOpMode != 3)
      {
        this.mTouchView.setSelected(true);
        showGroupOperation(this, tag);
      }
      break;
    }
    default: 
      break;
    }
    // Returns false, so the long click is reported as not consumed.
    return false;
  }
  
  /**
   * Ends pick mode. If groups are checked, their members' existing communication rules are
   * replaced by new ones in the background. Then it returns RESULT_OK with "show_black_list" set
   * and finishes.
   */
  private void saveBlackList()
  {
    boolean isBlackList;
    // A pick mode of 1000 means the rules are blacklist entries. Any other value, including -1 for
    // a missing extra, means the other pattern.
    if (this.mPickMode == 1000) {
      isBlackList = true;
    } else {
      isBlackList = false;
    }
    // Captured in a final variable so the anonymous task can read it.
    if ((this.mGroupId != null) && (this.mGroupId.size() > 0))
    {
      final boolean show = isBlackList;
      new AsyncTask<Void, Void, Void>()
      {
        protected void onPreExecute()
        {
          super.onPreExecute();
          if ((GroupOperationActivity.this.mProgressDialog != null) && (GroupOperationActivity.this.mProgressDialog.isShowing()))
          {
            GroupOperationActivity.this.mProgressDialog.dismiss();
            GroupOperationActivity.this.mProgressDialog = null;
          }
          GroupOperationActivity.this.mProgressDialog = new ProgressDialog(GroupOperationActivity.this);
          GroupOperationActivity.this.mProgressDialog.setIndeterminateDrawable(GroupOperationActivity.this.getResources().getDrawable(R.drawable.progress_large_custom));
          GroupOperationActivity.this.mProgressDialog.setCancelable(false);
          GroupOperationActivity.this.mProgressDialog.show();
        }
        
        protected Void doInBackground(Void... params)
        {
          // Collects the distinct contacts that belong to any checked group. If none are found,
          // nothing is written.
          ArrayList<Long> contactIdList = GroupOperationActivity.this.getGroupListMem(GroupOperationActivity.this.getContentResolver(), GroupOperationActivity.this.mGroupId);
          if (contactIdList.size() != 0)
          {
            // Old rules for these contacts are deleted before the new ones are inserted, so each
            // contact's numbers end up with exactly the new rules.
            GroupOperationActivity.this.deleteContact(GroupOperationActivity.this.getContentResolver(), contactIdList);
            ArrayList<BlackListContact> contactList = GroupOperationActivity.this.getContactList(GroupOperationActivity.this.getContentResolver(), contactIdList);
            GroupOperationActivity.insertCommunicationRule(GroupOperationActivity.this.getContentResolver(), contactList, show);
          }
          return null;
        }
        
        protected void onPostExecute(Void result)
        {
          super.onPostExecute(result);
          if ((GroupOperationActivity.this.mProgressDialog != null) && (GroupOperationActivity.this.mProgressDialog.isShowing()))
          {
            GroupOperationActivity.this.mProgressDialog.dismiss();
            GroupOperationActivity.this.mProgressDialog = null;
          }
          // The result and finish run in onPostExecute, after the writes are done.
          Intent intent = new Intent(GroupOperationActivity.this, BlackListActivity.class);
          intent.putExtra("show_black_list", show);
          GroupOperationActivity.this.setResult(-1, intent);
          GroupOperationActivity.this.finish();
          GroupOperationActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
      }.execute(new Void[0]);
      // Returns so the immediate-result code below runs only when no group was checked.
      return;
    }
    // With nothing checked, the same result is returned at once without touching the rules.
    Intent intent = new Intent(this, BlackListActivity.class);
    intent.putExtra("show_black_list", isBlackList);
    setResult(-1, intent);
    finish();
    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
  }
  
  /**
   * Deletes every communication rule whose contact_id is in the list. The list must not be empty,
   * because get(0) throws on an empty list.
   */
  private void deleteContact(ContentResolver cr, ArrayList<Long> contactIdList)
  {
    StringBuilder sb = new StringBuilder();
    // The first id is always included. Later ids are included only if positive, e.g. [5, -101, 9]
    // gives "contact_id IN ( 5,9)".
    sb.append("contact_id").append(" IN ( ").append(contactIdList.get(0));
    for (int i = 1; i < contactIdList.size(); i++)
    {
      long id = contactIdList.get(i).longValue();
      if (id > 0L) {
        sb.append(',').append(id);
      }
    }
    sb.append(")");
    // The ids are written into the selection text directly, so no selection arguments are passed.
    cr.delete(ContactsSearchDB.CommunicationRule.CONTENT_URI, sb.toString(), null);
  }
  
  /**
   * Inserts one communication rule per phone entry, all sent as one batch to the contactssearch
   * provider, with the pattern chosen by insertToBlacklist.
   */
  public static void insertCommunicationRule(ContentResolver cr, ArrayList<BlackListContact> contactList, boolean insertToBlacklist)
  {
    ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
    // Each list entry is one contact and one number, so a contact with two numbers gets two rows.
    for (int i = 0; i < contactList.size(); i++)
    {
      ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsSearchDB.CommunicationRule.CONTENT_URI);
      BlackListContact contact = contactList.get(i);
      builder.withValue("contact_id", contact.contactId);
      builder.withValue("phone_number", contact.phoneNum);
      builder.withValue("contact_name", contact.displayName);
      // rule pattern: 84 for the blacklist, 168 otherwise
      int pattern;
      if (insertToBlacklist) {
        pattern = 84;
      } else {
        pattern = 168;
      }
      builder.withValue("pattern", pattern);
      operationList.add(builder.build());
    }
    try
    {
      // Failures are printed and not rethrown, so the caller finishes normally even if the batch
      // fails. An empty list sends an empty batch.
      cr.applyBatch("com.bririvia.bohaojingling.contactssearch", operationList);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
    catch (OperationApplicationException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Expands contact ids into one BlackListContact per phone number, each with the contact's
   * display name. A null or empty id list gives an empty result.
   */
  private ArrayList<BlackListContact> getContactList(ContentResolver resolver, ArrayList<Long> idList)
  {
    ArrayList<BlackListContact> contactList = new ArrayList<BlackListContact>();
    if ((idList != null) && (idList.size() >= 1)) {
      for (int i = 0; i < idList.size(); i++)
      {
        long contactId = idList.get(i).longValue();
        // The cached Person is used when present. Otherwise the Data table is read directly.
        Addressbook.Person person = this.mPreferenceUtil.getPerson(contactId);
        String displayName = null;
        ArrayList<String> phoneNumber;
        if (person == null)
        {
          String[] projection = { "mimetype", "data1" };
          // Reads every Data row for the contact. Column 0 holds the row's mimetype and column 1
          // its data1 value.
          Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, projection, "contact_id=" + String.valueOf(contactId), null, null);
          phoneNumber = new ArrayList<String>();
          if (c != null)
          {
            try
            {
              while (c.moveToNext())
              {
                String mimeType = c.getString(0);
                // For a structured-name row, data1 is the display name. If there are several such
                // rows, the last one wins.
                if ("vnd.android.cursor.item/name".equals(mimeType))
                {
                  displayName = c.getString(1);
                  continue;
                }
                if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
                  phoneNumber.add(c.getString(1));
                }
              }
            }
            finally
            {
              c.close();
            }
          }
        }
        else
        {
          // Cached path: phone numbers come from the Person's phone list and the name from its
          // display name.
          phoneNumber = new ArrayList<String>();
          List<Addressbook.Person.PhoneNumber> phoneList = person.getPhoneList();
          Iterator<Addressbook.Person.PhoneNumber> it = phoneList.iterator();
          while (it.hasNext()) {
            phoneNumber.add(it.next().getNumber());
          }
          displayName = person.getDisplayName();
        }
        // A contact with no phone numbers adds nothing, so it gets no rule.
        for (String num : phoneNumber)
        {
          BlackListContact blackListContact = new BlackListContact();
          blackListContact.phoneNum = num;
          blackListContact.displayName = displayName;
          blackListContact.contactId = contactId;
          contactList.add(blackListContact);
        }
      }
    }
    return contactList;
  }
  
  /**
   * Returns the distinct contact ids that are members of any of the given groups, read from
   * group-membership rows in the Data table. A null or empty list gives an empty result.
   */
  private ArrayList<Long> getGroupListMem(ContentResolver resolver, ArrayList<Long> groupList)
  {
    ArrayList<Long> idList = new ArrayList<Long>();
    if ((groupList != null) && (groupList.size() >= 1))
    {
      StringBuilder sb = new StringBuilder();
      // For group-membership rows data1 holds the group id. The first id is always kept and later
      // ones only if positive, e.g. [4, -102, 8] gives "data1 IN ( 4,8)".
      sb.append("data1").append(" IN ( ").append(groupList.get(0));
      for (int i = 1; i < groupList.size(); i++)
      {
        long id = groupList.get(i).longValue();
        if (id > 0L) {
          sb.append(',').append(id);
        }
      }
      sb.append(")");
      String[] phonePro = { "contact_id" };
      String[] orgWhereParams = { "vnd.android.cursor.item/group_membership" };
      // The mimetype goes in as a selection argument, while the id list is written into the text.
      String orgWhere = "mimetype=? AND " + sb.toString();
      Cursor contacts = resolver.query(ContactsContract.Data.CONTENT_URI, phonePro, orgWhere, orgWhereParams, null);
      if (contacts != null) {
        try
        {
          // A contact in several of the selected groups is added only once, so the list holds no
          // duplicates.
          while (contacts.moveToNext())
          {
            long contactId = contacts.getLong(0);
            if (!idList.contains(Long.valueOf(contactId))) {
              idList.add(Long.valueOf(contactId));
            }
          }
        }
        finally
        {
          contacts.close();
        }
      }
    }
    return idList;
  }
  
  /**
   * Sets the activity result for the current mode and closes with the slide-out animation. Pick
   * mode hands off to saveBlackList, which sets its own result and finishes.
   */
  private void backPressed()
  {
    Intent intent = new Intent();
    // Pick mode must save the chosen groups before leaving, so the normal result below is skipped.
    if (this.mGroupOpMode == GROUP_OP_SELECT)
    {
      saveBlackList();
      return;
    }
    // "need_update_group" is sent in every non-pick mode, but the result code differs.
    intent.putExtra("need_update_group", this.mNeedUpdateGroup);
    // RESULT_OK is used only in SELECT_GROUP mode after a group change. Every other case returns
    // result code 5.
    if ((this.mGroupOpMode == SELECT_GROUP) && (this.mNeedUpdateGroup)) {
      setResult(-1, intent);
    } else {
      setResult(5, intent);
    }
    finish();
    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
  }
  
  /**
   * The hardware back key follows the same path as the on-screen back button, so the result is set
   * either way.
   */
  public void onBackPressed()
  {
    backPressed();
  }
  
  /**
   * Takes one contact out of one group. The cached Person is rewritten without that group id, the
   * in-memory member count drops by one but not below zero, and the provider's membership row is
   * deleted.
   */
  public void removeFromGroup(ContactsDBReader.GroupInfo group, long contactId)
  {
    Addressbook.Person person = this.mPreferenceUtil.getPerson(contactId);
    if (person != null)
    {
      // Stays null when the Person has no group list, so the rewritten record also has no group
      // set.
      HashSet<Long> groupIdHashSet = null;
      if (person.getGroupIdSetList() != null)
      {
        groupIdHashSet = new HashSet<Long>();
        List<Addressbook.Person.GroupIdSet> groupIdSet = person.getGroupIdSetList();
        if (groupIdSet != null)
        {
          Iterator<Addressbook.Person.GroupIdSet> groupIdIt = groupIdSet.iterator();
          while (groupIdIt.hasNext())
          {
            long groupIdSub = groupIdIt.next().getGroupId();
            // Every entry with this group's id is dropped, not just the first, e.g. [2, 5, 2]
            // without group 2 becomes {5}.
            if (groupIdSub != group.mGroupID) {
              groupIdHashSet.add(groupIdSub);
            }
          }
        }
      }
      // The remaining fields are copied exactly as in renameAllGroupInfo.
      PinyinSearch.ContactInPersist memory = new PinyinSearch.ContactInPersist();
      memory.fuzzyString = person.getFuzzyString();
      List<Addressbook.Person.PhoneNumber> phoneList = person.getPhoneList();
      if (phoneList != null)
      {
        memory.phoneNumber = new ArrayList();
        for (Addressbook.Person.PhoneNumber phoneSub : phoneList) {
          memory.phoneNumber.add(phoneSub.getNumber());
        }
      }
      List<Addressbook.Person.PhoneNumberArea> phoneNumberAreaList = person.getPhoneNumberAreaList();
      if (phoneNumberAreaList != null)
      {
        memory.phoneNumberArea = new ArrayList();
        for (Addressbook.Person.PhoneNumberArea phoneAreaSub : phoneNumberAreaList) {
          memory.phoneNumberArea.add(phoneAreaSub.getArea());
        }
      }
      memory.organization = person.getOrganization();
      memory.groupIdSet = groupIdHashSet;
      memory.email = person.getEmail();
      memory.fullName = person.getDisplayName();
      memory.photoId = person.getPhotoId();
      memory.rawId = person.getRawId();
      memory.version = person.getVersion();
      // Delete then save, so the stored record is replaced instead of merged.
      this.mPreferenceUtil.deletePerson(contactId);
      this.mPreferenceUtil.savePerson(contactId, memory);
      person.getRawId();
    }
    else
    {
      ContactsDBReader.getRawContactId(getContentResolver(), contactId);
    }
    // The guard keeps the count from going negative if it is already 0.
    if (group.mMembersCount > 0) {
      group.mMembersCount -= 1;
    }
    // Removes the contact's Data rows whose data1 equals the group id. This runs whether or not a
    // cached Person existed.
    getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "contact_id=? AND data1=?", new String[] { String.valueOf(contactId), String.valueOf(group.mGroupID) });
  }
  
  /**
   * Shows the dialog for one group with cancel, delete, rename and ringtone buttons. Each branch
   * clears the highlight on mTouchView that onLongClick set.
   */
  public void showGroupOperation(Context context, final GroupOperationListAdapter.ViewHolder tag)
  {
    final String modifyGroupWarning = getString(R.string.group_operation_modify);
    final String deleteGroupWarning = getString(R.string.group_operation_delete, tag.groupTitle);
    String settingGroupText = getString(R.string.set_group_ringtone);
    // The same dialog helper serves the first dialog and the follow-up edit or confirm dialog,
    // each set up after the previous one is dismissed.
    final AllDialogUtil dialogUtil = AllDialogUtil.getInstance(this);
    String title = "\"" + tag.groupTitle + "\"";
    // The title is the group name in quotes.
    dialogUtil.titleBtnStyle(title, "取消", "删除此群组", modifyGroupWarning, settingGroupText);
    dialogUtil.setOnDialogBtnListener(new AllDialogUtil.DialogBtnOnClickListner()
    {
      public void onBtnOnClick(View btn, Dialog dialog)
      {
        int id = btn.getId();
        switch (id)
        {
        case -4: 
          // set the group ringtone
          GroupOperationActivity.this.mTouchView.setSelected(false);
          dialog.dismiss();
          // The group is recorded before the picker opens, because the result comes back later in
          // onActivityResult.
          GroupOperationActivity.this.mGroupPickRingtone = tag.groupId;
          GroupOperationActivity.this.doPickRingtone();
          break;
        case -3: 
        {
          // rename the group
          dialog.dismiss();
          String cancelText = GroupOperationActivity.this.getString(R.string.cancel);
          dialogUtil.titleEditBtnStyle(modifyGroupWarning, tag.groupTitle, "修改", cancelText);
          dialogUtil.setOnEditDialogListener(new AllDialogUtil.EditDialogOnClickListener()
          {
            public void onConfirmClick(Dialog editDialog, EditText editText)
            {
              GroupOperationActivity.this.mTouchView.setSelected(false);
              editDialog.dismiss();
              final String name = editText.getEditableText().toString();
              // An empty name leaves the group unchanged, but the list is refreshed and the cache
              // rewritten either way.
              if ((name != null) && (name.length() > 0))
              {
                ContactsDBReader.renameGroup(GroupOperationActivity.this.getContentResolver(), tag.groupId, name);
                ContactsDBReader.resetAllContactsNumber(GroupOperationActivity.this);
              }
              // Rebuilds the adapter's rows from the refreshed group data and redraws the list.
              GroupOperationActivity.this.mListAdapterBulkSms.freshGroupList();
              GroupOperationActivity.this.mListAdapterBulkSms.notifyDataSetChanged();
              // The cache rewrite walks every known contact, so it runs on a background thread.
              AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
              {
                protected Void doInBackground(Void... params)
                {
                  GroupOperationActivity.this.renameAllGroupInfo(tag.groupId, name);
                  return null;
                }
                
                protected void onPostExecute(Void result) {}
              };
              task.execute(new Void[0]);
              // The caller only needs to reload if the renamed group is the one it was showing.
              if (GroupOperationActivity.this.mCurGroupId == tag.groupId) {
                GroupOperationActivity.this.mNeedUpdateGroup = true;
              }
            }
            
            public void onCancelClick(Dialog editDialog, EditText editText)
            {
              GroupOperationActivity.this.mTouchView.setSelected(false);
              editDialog.dismiss();
            }
          });
          break;
        }
        case -2: 
        {
          // delete the group
          dialog.dismiss();
          dialogUtil.alertBtnStyle(deleteGroupWarning, GroupOperationActivity.this.getString(R.string.label_btn_ok), "取消");
          dialogUtil.setOnDialogListener(new AllDialogUtil.DialogOnClickListener()
          {
            public void onConfirmClick(Dialog alertDialog)
            {
              GroupOperationActivity.this.mTouchView.setSelected(false);
              long groupId = tag.groupId;
              // The group is removed from the provider first, then from the adapter and from the
              // static group map, which is keyed by the id as a string.
              ContactsDBReader.removeGroup(GroupOperationActivity.this.mContext.getContentResolver(), groupId);
              GroupOperationActivity.this.mListAdapterBulkSms.deleteGroup(groupId);
              // Removing it here also makes the observer in onCreate show the empty message when
              // no groups are left.
              ContactsDBReader.mGroupList.remove(Long.toString(groupId));
              GroupOperationActivity.this.mListAdapterBulkSms.freshGroupList();
              GroupOperationActivity.this.mListAdapterBulkSms.notifyDataSetChanged();
              // Recounting contacts and stripping the group id from every cached Person run on a
              // background thread.
              new AsyncTask<Void, Void, Void>()
              {
                protected Void doInBackground(Void... params)
                {
                  ContactsDBReader.resetAllContactsNumber(GroupOperationActivity.this.mContext);
                  GroupOperationActivity.this.removeSpecifiedGroup(tag.groupId);
                  return null;
                }
                
                protected void onPostExecute(Void result) {}
              }.execute(new Void[0]);
              alertDialog.dismiss();
              // As with rename, the caller is told to reload only when the deleted group was the
              // current one.
              if (GroupOperationActivity.this.mCurGroupId == groupId) {
                GroupOperationActivity.this.mNeedUpdateGroup = true;
              }
            }
            
            public void onCancelClick(Dialog alertDialog)
            {
              GroupOperationActivity.this.mTouchView.setSelected(false);
              alertDialog.dismiss();
            }
          });
          break;
        }
        // Cancel only clears the highlight and closes the dialog.
        case -1: 
          GroupOperationActivity.this.mTouchView.setSelected(false);
          dialog.dismiss();
          break;
        default: 
          break;
        }
      }
    });
  }
  
  /**
   * Records the view under the finger for onLongClick and the dialog buttons. Returning false lets
   * the touch carry on to the normal click and long-click handling.
   */
  public boolean onTouch(View view, MotionEvent event)
  {
    this.mTouchView = view;
    return false;
  }
  
  /**
   * One communication-rule candidate: a contact, one of its phone numbers and its display name.
   * getContactList makes one per number.
   */
  static class BlackListContact
  {
    long contactId;
    String displayName;
    String phoneNum;
    
    /**
     * Lists all three fields, for logging.
     */
    public String toString()
    {
      return "[contactId: " + this.contactId + ", phoneNum: " + this.phoneNum + ", displayName: " + this.displayName + "]";
    }
  }
}
