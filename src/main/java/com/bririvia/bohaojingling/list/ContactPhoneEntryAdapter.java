/*
 * Binds a sectioned list of contact ids to the rows of a dialer contacts screen, and adds one
 * footer row that reports how many contacts matched the current search. The id list is a sequence
 * of pairs of a section title and the contact ids under it. getCount, getItem,
 * getPositionForSection and getSectionForPosition each walk it with a running offset, so a flat
 * position maps either to one id or, past the last id, to the footer. For each contact row,
 * getAmazingView reads that contact's data rows from the contacts provider and fills in the name,
 * one checkbox per number, area and group text, call count, search highlight, status icon and
 * photo. onClick and onLongClick then dial the first stored number, open a website or detail
 * screen, or toggle ids in the shared checked set, depending on the host activity's flags and the
 * checkbox mode.
 */
package com.bririvia.bohaojingling.list;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvia.bohaojingling.ContactInfoActivity;
import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.DisplayContactActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.chat.LocalLogin;
import com.bririvia.bohaojingling.contactssearch.BuildContacts;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader.GroupInfo;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch.HighLightFormat;
import com.bririvia.bohaojingling.util.AllDialogUtil;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.ContactsUtils;
import com.bririvia.bohaojingling.util.IphoneDialogUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The adapter is its own click and long-click listener for every contact row it binds, and it is
 * also the preference listener registered in the constructor.
 */
public class ContactPhoneEntryAdapter extends AmazingAdapter implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnLongClickListener, View.OnClickListener {

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_NORMAL = 1;
    protected static final int TYPE_FOOTER = 2;
    protected LayoutInflater mInflater;
    protected static final int TYPE_COUNT = 3;

    /**
     * Text of the active search. When it is non-empty, getAmazingView tries to highlight the name
     * and the footer repeats it.
     */
    protected String mCurrentSearchText;
    private Drawable noName;
    /**
     * When true, rows hide the number list and the group/organization line. It mirrors the
     * preference display_name_only.
     */
    private boolean mDisplayNameOnly = false;

    /**
     * Sections in display order: first is the section title, second the contact ids in that
     * section. A null list counts as zero sections through getAllContactsIdSize.
     */
    List<Pair<String, List<Long>>> mAllContactsIdBySection;
    /**
     * Contact id of the row drawn as selected, with white text and the pressed background. When it
     * is null, binds leave the row colors as set from the skin values.
     */
    private Long selectedId;

    protected DialerContactsActivity mContext;
    private PinyinSearch mPinyinSearch; // 延迟初始化

    /**
     * Mirrors the displayphoto preference. When true, rows show a photo with any status icon
     * painted into it; otherwise they show the separate status icon view.
     */
    private boolean mIsPhotoShow = false;
    protected PreferenceUtil mPreferenceUtil;

    protected boolean mIfCheckBoxShow = false;
    /**
     * Ids ticked in checkbox mode. The per-number checkboxes and selectAllPhoneNum store phone
     * data row ids, while tapping a row in checkbox mode stores that row's contact id, so both
     * kinds of id live in this one set.
     */
    private HashSet<Long> mCheckedIdSet = new HashSet<Long>();

    /**
     * Maps a contact id to a status code. A row gets a status icon only if its contact has an
     * entry here and LocalLogin reports a login.
     */
    private HashMap<Long, Integer> mCloudUserData = new HashMap<Long, Integer>();

    /**
     * Checked between the costly steps of getAmazingView; a bind that sees it true returns the row
     * view as filled so far.
     */
    private boolean mInterrupted = false; // 为真时跳过数据加载

    /**
     * Reads displayphoto and display_name_only once here, then registers for later changes to
     * those keys and to name_sort.
     */
    public ContactPhoneEntryAdapter(LayoutInflater inflater,
            DialerContactsActivity aContext,
            List<Pair<String, List<Long>>> contactIds) {
        this.mContext = aContext;
        mInflater = inflater;
        mAllContactsIdBySection = contactIds;
        mPreferenceUtil = PreferenceUtil.getInstance(mContext);
        mIsPhotoShow = mPreferenceUtil.get("displayphoto",
                Boolean.class);
        mDisplayNameOnly = mPreferenceUtil.get(
                "display_name_only", Boolean.class);
        mPreferenceUtil.registerOnSharedPreferenceChangeListener(
                "displayphoto", this);
        mPreferenceUtil.registerOnSharedPreferenceChangeListener(
                "name_sort", this);
        mPreferenceUtil.registerOnSharedPreferenceChangeListener(
                "display_name_only", this);
    }

    /**
     * Row view cache stored as each row's tag. The click handlers read back contactId and
     * phoneNum; phoneNum holds every number followed by a newline, or the no-number string.
     */
    public static class ContactEntryHolder {
        public TextView nameTextView;
        public TextView timesContactedView;
        public TextView orgTextView;
        public ImageView quickContact;
        public ImageView contactDisturbStatus;
        public LinearLayout numberTextView;
        public Long contactId;
        public String phoneNum;
        public CheckBox checkBox;
    }

    /**
     * Restores the skin colors and transparent background on the given row. It resets selectedId
     * only if that row shows the selected contact, and it notifies the list even for a null view
     * so every visible row rebinds.
     */
    public void clearSelectedStatus(View view) {
        if (view != null) {
            ContactEntryHolder holder = (ContactEntryHolder) view.getTag();
            if (holder != null) {
                if (holder.contactId.equals(selectedId)) {
                    selectedId = null;
                }
                showUnselected(holder, view);
            }
        }
        notifyDataSetChanged();
    }

    private void showUnselected(ContactEntryHolder holder, View view) {
        holder.nameTextView.setTextColor(mContext.mSkinCommon.nameColor);
        holder.timesContactedView.setTextColor(mContext.mSkinCommon.phoneColor);
        holder.orgTextView.setTextColor(mContext.mSkinCommon.jobTitleColor);
        view.setBackgroundResource(R.drawable.transbg);
    }

    public void setNoNameDrawable(Drawable drawable) {
        noName = drawable;
    }

    /**
     * Loaded on first use unless setNoNameDrawable supplied one; it serves both as the placeholder
     * photo and as the base bitmap for status overlays.
     */
    private Drawable getNoNameDrawable() {
        if (noName == null) {
            noName = mContext.getResources().getDrawable(R.drawable.noname);
        }
        return noName;
    }

    public void setInterrupted(boolean interrupted) {
        mInterrupted = interrupted;
    }

    public int getCurrentPage() {
        return mContext.getCurrentPage();
    }

    public void setSelect(int index) {
        mContext.setSelect(index);
    }

    /**
     * Only repaints the row; it does not change selectedId, so callers that want the choice to
     * survive a rebind set selectedId first, as onClick does.
     */
    public void setSelectedStatus(View view) {
        if (view != null) {
            ContactEntryHolder holder = (ContactEntryHolder) view.getTag();
            if (holder != null) {
                showSelected(holder, view);
            }
        }
        notifyDataSetChanged();
    }

    private void showSelected(ContactEntryHolder holder, View view) {
        holder.nameTextView.setTextColor(Color.WHITE);
        holder.orgTextView.setTextColor(Color.WHITE);
        holder.timesContactedView.setTextColor(Color.WHITE);
        view.setBackgroundResource(R.drawable.centersel_pressed);
    }

    /**
     * Entering or leaving checkbox mode drops all ticks and the selected row;
     * setIfCheckBoxShowNoClear switches the mode but keeps both.
     */
    public void setIfCheckBoxShow(boolean mIfCheckBoxShow) {
        this.mIfCheckBoxShow = mIfCheckBoxShow;
        mCheckedIdSet.clear();
        selectedId = null;
    }

    public void setIfCheckBoxShowNoClear(boolean show) {
        this.mIfCheckBoxShow = show;
    }

    public void clearSelected() {
        mCheckedIdSet.clear();
    }

    // 全选或全不选
    public void selectAllPhoneNum() {
        // Works as a toggle. With nothing ticked, it ticks the _ID of every phone data row in the
        // whole provider, not just the listed contacts; with anything ticked, even one id, it
        // clears the set.
        if (mCheckedIdSet.size() == 0) {
            Cursor c = mContext.getContentResolver().query(Data.CONTENT_URI,
                    new String[] {
                        Data._ID
                    },
                    "mimetype='vnd.android.cursor.item/phone_v2'",
                    null, null);
            try {
                while (c.moveToNext()) {
                    mCheckedIdSet.add(c.getLong(0));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // The select-all image is turned on only if the query actually found phone rows.
            if (mCheckedIdSet.size() != 0)
                mContext.setSelectImage(true);
        } else {
            mCheckedIdSet.clear();
            mContext.setSelectImage(false);
        }

        notifyDataSetChanged();
    }

    public HashSet<Long> getCheckedPhoneNumId() {
        return mCheckedIdSet;
    }

    public void changeContent(List<Pair<String, List<Long>>> contactIds) {
        this.mAllContactsIdBySection = contactIds;
    }

    /**
     * Flattens the sections in order, so [("A",[1,2]),("B",[3])] gives [1,2,3].
     */
    public List<Long> getChangeContentId() {
        List<Long> newList = new ArrayList<Long>();
        for (Pair<String, List<Long>> item : mAllContactsIdBySection) {
            List<Long> list = item.second;
            newList.addAll(list);
        }
        return newList;
    }

    /**
     * A null argument empties the current map in place. A non-null map is kept by reference, so
     * updateContactStatus later writes into the caller's map.
     */
    public void setCloudUserData(HashMap<Long, Integer> cloudUserData) {
        if (cloudUserData != null) {

            mCloudUserData = cloudUserData;
        } else {
            mCloudUserData.clear();
        }
    }

    /**
     * Sums the section sizes and adds one for the footer. For sections of sizes 3 and 2 it returns
     * 6, and position 5 is the footer.
     */
    @Override
    public int getCount() {
        int res = 0;
        int size = getAllContactsIdSize();
        for (int i = 0; i < size; i++) {
            res += mAllContactsIdBySection.get(i).second.size();
        }
        return res + 1;
    }

    /**
     * Finds the section whose offset range holds the position. For sizes 3 and 2, position 4 fails
     * the first range [0,3), moves the offset to 3, and falls in [3,5), giving index 1 of the
     * second section. The footer position, or any position past the ids, returns null.
     */
    @Override
    public Long getItem(int position) {
        int offset = 0;
        int size = getAllContactsIdSize();
        Long contactId = null;
        for (int i = 0; i < size; i++) {
            if (position >= offset
                    && position < (mAllContactsIdBySection.get(i).second
                            .size() + offset)) {
                contactId = mAllContactsIdBySection.get(i).second.get(position
                        - offset);
                break;
            }
            offset += mAllContactsIdBySection.get(i).second.size();
        }

        return contactId;
    }

    /**
     * Uses the flat position as the id, since contact ids are reached through getItem.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {

    }

    @Override
    protected void bindSectionHeader(View view, int position,
            boolean displaySectionHeader) {

        // 最后一项（页脚）不隐藏头部
        if (displaySectionHeader) {
            // The header view is found twice, once to show it and once to set its title from the
            // section that owns this position.
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
            lSectionTitle.setText(getSections()[getSectionForPosition(position)]);

        } else if (position != getCount() - 1) {
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }

    // 更新当前搜索文本
    public void setCurrentSearchText(String searchText) {
        mCurrentSearchText = searchText;
    }

    /**
     * A null id from getItem means the footer position. Every other position is bound as a contact
     * row by querying the provider for that contact, so each bind costs one data query and
     * possibly a call-count query.
     */
    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        Long contactId = getItem(position);
        if (contactId != null) {
            // A recycled view that is a LinearLayout is not reused; a fresh contact row is
            // inflated instead, so only views of other types are recycled here.
            if (convertView == null || convertView instanceof LinearLayout) {
                convertView = mInflater
                        .inflate(R.layout.contact_phone_entry_item, null);
            }

            // A recycled row keeps its old holder, and a fresh row gets a new one. The view
            // lookups below run on every bind either way.
            ContactEntryHolder holder = (ContactEntryHolder) convertView
                    .getTag();
            if (holder == null) {
                holder = new ContactEntryHolder();
            }

            holder.contactDisturbStatus = (ImageView) convertView
                    .findViewById(R.id.contact_disturb_status);
            holder.nameTextView = (TextView) convertView
                    .findViewById(R.id.search_contact_name);
            holder.nameTextView.setTextColor(nameColor);
            holder.timesContactedView = (TextView) convertView
                    .findViewById(R.id.contact_count);
            holder.timesContactedView.setTextColor(phoneColor);
            holder.numberTextView = (LinearLayout) convertView
                    .findViewById(R.id.search_contact_number);
            holder.orgTextView = (TextView) convertView
                    .findViewById(R.id.organizational);
            holder.orgTextView.setTextColor(jobTitleColor);
            holder.quickContact = (ImageView) convertView
                    .findViewById(R.id.quickContact);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.isSel);

            // An interrupted bind returns before the holder is tagged and before listeners are
            // set, so a freshly inflated row goes back with no contact data and no click handling.
            if (mInterrupted) {
                return convertView;
            }

            holder.contactId = contactId;
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);

            String name = null;
            StringBuilder number = null;
            // 这里使用标记来区分Organization是否为空
            boolean orgFlag = false;
            long photoId;
            StringBuilder orgnization = null;
            StringBuilder groupString = null;
            StringBuilder emailString = null;
            boolean areaFlag = false;
            StringBuilder area = null;
            List<Pair<String, Long>> phoneNumList = new ArrayList<Pair<String, Long>>();
            List<String> areaList = null;

            PhoneNumberArea phoneNumberArea = PhoneNumberArea
                    .getInstance(mContext);

            if (mInterrupted) {
                return convertView;
            }

            // Builds the contact/#/data uri so that a single query returns the name, phone, email
            // and group rows for this contact.
            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                    contactId);
            Uri methodUri = Uri.withAppendedPath(contactUri, Contacts.Data.CONTENT_DIRECTORY); // contact/#/data
            Cursor c = null;
            try {
                c = mContext.getContentResolver().query(methodUri,
                        ContactsDBReader.DATA_PROJECTION, null, null, null);
            } catch (IllegalArgumentException e) {
                if (c != null) {
                    c.close();
                }
            }
            if (c != null) {
                try {

                    // Indices come from ContactsDBReader.DATA_PROJECTION; every row type is read
                    // through the same set of columns, chosen by mimetype.
                    int phoneNumIdx = c.getColumnIndex(Phone.NUMBER);
                    int phoneNumRowIdx = c.getColumnIndex(Phone._ID);
                    int mimeTypeIdx = c.getColumnIndex(Data.MIMETYPE);
                    int groupRowIdx = c.getColumnIndex(GroupMembership.GROUP_ROW_ID);
                    int emailIdx = c.getColumnIndex(Email.DATA);
                    int displayNameIdx = c.getColumnIndex(StructuredName.DISPLAY_NAME);

                    while (c.moveToNext()) {
                        if (mInterrupted) {
                            return convertView;
                        }
                        String mimetype = c.getString(mimeTypeIdx);
                        if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            String phone = c.getString(phoneNumIdx);
                            // Phone rows with an empty number are skipped entirely, so they add
                            // nothing to the number text or the checkboxes.
                            if (!StringUtil.isEmpty(phone)) {
                                String area3 = phoneNumberArea.getArea(phone, false);
                                if (!StringUtil.isEmpty(area3)) {
                                    if (areaList == null) {
                                        areaList = new ArrayList<String>();
                                    }
                                    // Areas are kept once each in first-seen order, so two numbers
                                    // from the same area show that area once.
                                    if (!areaList.contains(area3)) {
                                        areaList.add(area3);
                                    }
                                }
                            } else {
                                continue;
                            }
                            if (number == null) {
                                number = new StringBuilder();
                            }
                            // Each number is followed by a newline. The paired Phone._ID row id
                            // becomes the id of that number's checkbox in mCheckedIdSet.
                            number.append(phone).append("\n");
                            phoneNumList.add(new Pair<String, Long>(phone, c
                                    .getLong(phoneNumRowIdx)));
                        } else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            String groupRowId = c.getString(groupRowIdx);
                            // Group titles come from the cached ContactsDBReader.mGroupList, keyed
                            // by the group row id as a string. Unknown ids and empty titles add
                            // nothing.
                            HashMap<String, GroupInfo> groupMap = ContactsDBReader.mGroupList;
                            if (groupMap != null) {
                                GroupInfo groupInfo = groupMap.get(groupRowId);
                                if (groupInfo != null) {
                                    String groupTitle = groupInfo.mGroupTitle;
                                    if (!StringUtil.isEmpty(groupTitle)) {
                                        if (groupString == null) {
                                            groupString = new StringBuilder();
                                        }
                                        groupString.append(groupTitle)
                                                .append(",");
                                    }
                                }
                            }
                        } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            String email = c.getString(emailIdx);
                            if (emailString == null) {
                                emailString = new StringBuilder();
                            }
                            emailString.append(email).append(",");

                        } else if (StructuredName.CONTENT_ITEM_TYPE
                                .equals(mimetype)) {
                            // If there are several structured-name rows, the last one read wins.
                            name = c.getString(displayNameIdx);
                        }
                    }

                } catch (Exception e) {
                } finally {
                    c.close();
                }
            }

            photoId = ContactsDBReader.getPhotoId(contactId, mContext);

            // Areas go in front of the group titles, each followed by a comma. For example, areas
            // ["X","Y"] and groups "G," give "X,Y,G,".
            if (areaList != null && areaList.size() > 0) {
                if (!areaFlag) {
                    area = new StringBuilder();
                }
                for (String area3 : areaList) {
                    area.append(area3).append(",");
                }
            }
            if (area != null && area.length() > 0) {
                if (groupString == null) {
                    groupString = new StringBuilder();
                }
                groupString.insert(0, area.toString());
            }

            // 处理通讯方式
            holder.numberTextView.removeAllViews();
            for (int i = 0; i < phoneNumList.size(); i++) {
                Pair<String, Long> pair = phoneNumList.get(i);
                addPhoneNumView(holder, pair.first, pair.second);
            }

            if (mInterrupted) {
                return convertView;
            }

            // init PinyinSearch
            if (mPinyinSearch == null) {
                mPinyinSearch = PinyinSearch
                        .getInstance(mContext.getApplicationContext());
            }
            // The call count comes from the in-memory PinyinSearch node when one exists, and only
            // otherwise from a provider query.
            int timesContacted = 0;
            PinyinSearch.ContactInfoNode memoryNode = (PinyinSearch.ContactInfoNode) mPinyinSearch.getContactInfo()
                    .get(contactId);

            if (memoryNode == null) {
                timesContacted = ContactsDBReader.getContactedNumber(contactId,
                        mContext.getContentResolver());
            } else {
                timesContacted = memoryNode.contactedNumber;
            }

            // Shown only when the count is above zero and the host activity has
            // mShowTimesContacted set.
            if (timesContacted > 0 && mContext.mShowTimesContacted) {
                holder.timesContactedView.setText(mContext.getString(
                        R.string.call_count, timesContacted));
                holder.timesContactedView.setVisibility(View.VISIBLE);
            } else {
                holder.timesContactedView.setVisibility(View.GONE);
            }
            if (StringUtil.isEmpty(name)) {
                name = mContext.getString(R.string.unknown);
            }
            holder.nameTextView.setText(name);
            holder.nameTextView.setTextSize(mContext.mFontSizeValue);// 字体

            // 处理显示名字搜索结果，高亮显示
            boolean nameMatch = false;
            // Highlighting needs both a search text and a HighLightFormat stored for this contact
            // in mContactIdPosition; without one, the plain name stays.
            if (!StringUtil.isEmpty(mCurrentSearchText)) {
                if (mPinyinSearch.mContactIdPosition != null) {
                    HighLightFormat result = mPinyinSearch.mContactIdPosition
                            .get(contactId);
                    if (result != null) {
                        nameMatch = true;
                        SpannableString wordtoSpan = new SpannableString(name);
                        int startPosition = -1;
                        int blanke = 0;
                        // rankLevel is the match start counted over non-whitespace characters
                        // only, and matchnameLength is the match length in non-whitespace
                        // characters.
                        int temp = result.rankLevel;
                        int num = result.matchnameLength;
                        // 名字中含空格时，换算高亮的起点和长度
                        if (name.indexOf(" ") != -1) {
                            char[] names = name.toCharArray();
                            int k = 0;
                            for (int m = 0; m < names.length; m++) {
                                if (!Character.isWhitespace(names[m])) {
                                    if (k == temp) {
                                        startPosition = m;
                                        int blanke1 = 0;
                                        for (int l = m + 1; l < names.length; l++) {
                                            if (!Character.isWhitespace(names[l])) {
                                                blanke1++;
                                                if (blanke1 == num) {
                                                    break;
                                                }
                                            } else {
                                                blanke++;
                                                continue;
                                            }
                                        }
                                        break;
                                    } else {
                                        k++;
                                    }
                                }
                            }
                        } else {
                            // Without spaces, character and non-whitespace positions are the same,
                            // so rankLevel is used as the start directly.
                            startPosition = temp;
                        }
                        num += blanke;
                        // 设置高亮显示
                        if (selectedId != null) {
                            if (selectedId.equals(holder.contactId))
                                hightLightColor = Color.WHITE;
                            else
                                hightLightColor = highLightColorBck;
                        } else
                            hightLightColor = highLightColorBck;
                        // A match running past the end of the name is cut off at the end. For
                        // "Wang" with start 2 and length 5, the span covers 2..4.
                        if (startPosition < name.length() || num <= 0) {
                            wordtoSpan = new SpannableString(name);
                            if (startPosition + num > name.length()
                                    && (startPosition < name.length())
                                    && startPosition >= 0) {// 匹配长度超出名字时截到末尾
                                wordtoSpan.setSpan(new ForegroundColorSpan(
                                        hightLightColor), startPosition, name
                                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                wordtoSpan.setSpan(new ForegroundColorSpan(
                                        hightLightColor), startPosition, startPosition + num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        holder.nameTextView.setText(wordtoSpan);
                    }
                }
            }

            if (mInterrupted) {
                return convertView;
            }

            if (!mDisplayNameOnly) {
                if (number != null && number.length() > 0) {

                    // phoneNum keeps the trailing newline because the click handlers split it;
                    // only the local builder has the newline removed.
                    holder.phoneNum = number.toString();
                    // 处理电话搜索结果，高亮显示
                    number = number.deleteCharAt(number.length() - 1);
                    if (!nameMatch
                            && !StringUtil.isEmpty(mCurrentSearchText)) {
                        if (!StringUtil.isEmpty(mCurrentSearchText)) {
                            int firstIndex = number.toString().indexOf(
                                    mCurrentSearchText);
                            int num = 0;
                            if (firstIndex == -1) {
                                firstIndex = 0;
                                num = number.length();
                            } else {
                                num = mCurrentSearchText.length();
                            }
                            if (selectedId != null) {
                                if (selectedId.equals(holder.contactId))
                                    hightLightColor = Color.WHITE;
                                else
                                    hightLightColor = highLightColorBck;
                            } else
                                hightLightColor = highLightColorBck;
                            SpannableString numbertoSpan = new SpannableString(
                                    number);
                            numbertoSpan.setSpan(new ForegroundColorSpan(
                                    hightLightColor), firstIndex, firstIndex + num, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        holder.numberTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The no-number string is stored as phoneNum so the click handlers can
                    // recognize it by comparing ss[0] and fall back to a website or a dialog.
                    String noNum = mContext.getResources().getString(
                            R.string.no_number);
                    holder.phoneNum = noNum;
                    holder.numberTextView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.numberTextView.setVisibility(View.GONE);
            }

            // The group text ends with a comma only when organization text follows it; otherwise
            // its trailing comma is dropped, so "X,Y,G," is shown as "X,Y,G".
            int groupStringLength = 0;
            if (groupString != null) {
                groupStringLength = groupString.length();
            }
            int orgStringLength = 0;
            if (orgFlag) {
                orgStringLength = orgnization.length();
            }
            if (groupStringLength > 0) {
                if (orgStringLength > 0) {
                    if (groupString.charAt(groupStringLength - 1) != ',') {
                        groupString.append(",");
                    }
                } else {
                    if (groupString.charAt(groupStringLength - 1) == ',') {
                        groupString.deleteCharAt(groupStringLength - 1);
                    }
                }
            }
            if (orgStringLength > 0) {
                if (orgnization.charAt(orgStringLength - 1) == ',') {
                    orgnization = orgnization.deleteCharAt(orgStringLength - 1);
                }
            }
            // 设置公司和职务信息
            if (groupString == null && orgnization == null || mDisplayNameOnly) {
                holder.orgTextView.setVisibility(View.GONE);
            } else {
                holder.orgTextView.setText(new StringBuilder()
                        .append(groupString != null ? groupString.toString() : "")
                        .append(orgnization != null ? orgnization.toString() : "").toString());
                holder.orgTextView.setVisibility(View.VISIBLE);
            }

            // 显示复选框，显示照片时不显示快速联系人
            if (mIfCheckBoxShow) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // Ticks are looked up by contact id, the same id a row tap in checkbox mode adds.
                if (mCheckedIdSet.contains(holder.contactId)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
                if (mIsPhotoShow) {
                    holder.quickContact.setVisibility(View.GONE);
                }

            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // 设置在线状态、照片信息
            Integer status = null;
            // Status is looked up only while LocalLogin reports a login, so after logout every row
            // hides its status icon.
            LocalLogin localLogin = LocalLogin.getInstance();
            if (localLogin.isLogedin()) {
                status = mCloudUserData.get(contactId);
            }

            // Without photos, the status shows in its own icon view. With photos, that view stays
            // invisible and the status is painted into the photo below.
            if (null != status) {
                if (!mIsPhotoShow) {
                    holder.contactDisturbStatus.setVisibility(View.VISIBLE);
                    holder.contactDisturbStatus.setImageDrawable(AllDialogUtil
                            .getImageByStatus(mContext, contactId));
                } else {
                    holder.contactDisturbStatus.setVisibility(View.INVISIBLE);
                }

            } else {
                holder.contactDisturbStatus.setVisibility(View.INVISIBLE);
            }

            if (mIsPhotoShow) {
                // 设置照片，如果状态非空，需要先叠加状态图标
                if (photoId <= 0) {
                    if (null != status) {
                        // The no-name drawable must be a BitmapDrawable for this cast, including
                        // one passed through setNoNameDrawable.
                        Bitmap mapDefult = ((BitmapDrawable) getNoNameDrawable()).getBitmap();
                        Bitmap mapStatus = AllDialogUtil.getBitmapByStatus(mContext,
                                contactId);
                        mapDefult = compressIcon(mapDefult, mapStatus, 1.5F);
                        holder.quickContact.setImageBitmap(mapDefult);
                    } else {
                        holder.quickContact.setImageDrawable(getNoNameDrawable());
                    }
                } else {
                    // A positive photo id whose bitmap cannot be loaded falls back to the no-name
                    // image, and still gets the status overlay.
                    Bitmap mapContact = ContactsDBReader.getPhoto(
                            mContext, photoId);
                    // 头像为空时，显示无人照片
                    if ((mapContact == null)) {
                        mapContact = ((BitmapDrawable) getNoNameDrawable()).getBitmap();
                    }
                    if (null != status) {
                        Bitmap mapStatus = AllDialogUtil.getBitmapByStatus(mContext,
                                contactId);
                        mapContact = compressIcon(
                                mapContact,
                                mapStatus,
                                1.5F);
                    }
                    holder.quickContact.setImageBitmap(mapContact);
                }
                holder.quickContact.setVisibility(View.VISIBLE);
            } else {
                holder.quickContact.setVisibility(View.GONE);
            }

            // Header colors are reapplied on every bind because the skin values can change between
            // binds.
            TextView tv = (TextView) convertView.findViewById(R.id.header);
            tv.setBackgroundColor(headerColor);
            tv.setTextColor(headerTextColor);

            // When selectedId is null neither branch runs, and the row keeps the colors set while
            // the holder was filled.
            if (selectedId != null) {
                if (selectedId.equals(holder.contactId)) {
                    showSelected(holder, convertView);
                } else {
                    showUnselected(holder, convertView);
                }
            }

        } else {
            // The footer is inflated fresh on every bind. With 5 listed ids, match is 6-1=5 and
            // the text is built from "5/" followed by ContactsDBReader.ALL_CONTACTS_NUMBER.
            convertView = mInflater.inflate(R.layout.search_contact_footerview,
                    null);
            TextView text = (TextView) convertView
                    .findViewById(R.id.footer_match_text);
            int match = getCount() - 1;
            StringBuffer sb = new StringBuffer();
            sb.append(match + "/").append(ContactsDBReader.ALL_CONTACTS_NUMBER);
            String footerText = mContext.getString(R.string.footer_view_match,
                    sb.toString());
            text.setText(footerText);
            text.setTextColor(jobTitleColor);

            TextView text1 = (TextView) convertView
                    .findViewById(R.id.footer_search_text);
            if (!StringUtil.isEmpty(mCurrentSearchText)) {
                footerText = mContext.getString(R.string.footer_view_search,
                        mCurrentSearchText);
            } else {
                footerText = mContext.getString(R.string.footer_view_search, "");
            }
            text1.setText(footerText);
            text1.setTextColor(phoneColor);

            TextView line = (TextView) convertView
                    .findViewById(R.id.footer_line);
            line.setText("_____________________");
            line.setTextColor(nameColor);

        }
        return convertView;
    }

    // 为每个号码添加一个复选框
    protected void addPhoneNumView(ContactEntryHolder holder,
            final String phoneNumber, final long numId) {
        final CheckBox cb = new CheckBox(mContext);
        cb.setButtonDrawable(mContext.getResources().getDrawable(
                R.drawable.checkbox_sel_bulksms));
        cb.setText(PhoneNumberArea.formatPhoneNumDisplay(phoneNumber));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cb.setChecked(mCheckedIdSet.contains(numId));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    mCheckedIdSet.add(numId);

                } else {
                    mCheckedIdSet.remove(numId);
                }

                mContext.sendMessageToHandler(12);
            }
        });
        holder.numberTextView.addView(cb, params);
    }

    // 在头像右下角叠加状态图标
    private Bitmap compressIcon(Bitmap src, Bitmap statusBitmap, float ratio) {
        Paint mypaint = new Paint();
        Bitmap bitBG = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        Canvas canvas = new Canvas(bitBG);
        canvas.drawBitmap(src, matrix, mypaint);
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(
                src.getWidth() - statusBitmap.getWidth() * ratio,
                src.getHeight() - statusBitmap.getHeight() * ratio);
        canvas.drawBitmap(statusBitmap, matrix, mypaint);

        return bitBG;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView lSectionHeader = (TextView) header.findViewById(R.id.header);
        int section = getSectionForPosition(position);

        if (section != -1) {
            lSectionHeader.setText(getSections()[section]);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0)
            section = 0;
        int offset = 0;
        int size = getAllContactsIdSize();
        if (section >= size)
            section = size - 1;
        for (int i = 0; i < size; i++) {
            if (section == i) {
                return offset;
            }
            offset += mAllContactsIdBySection.get(i).second.size();
        }

        return offset;
    }

    @Override
    public int getSectionForPosition(int position) {
        int offset = 0;
        int size = getAllContactsIdSize();
        for (int i = 0; i < size; i++) {
            if (position >= offset
                    && position < (mAllContactsIdBySection.get(i).second.size() + offset)) {
                return i;
            }
            offset += mAllContactsIdBySection.get(i).second.size();
        }
        return -1;
    }

    private int getAllContactsIdSize() {
        return mAllContactsIdBySection == null ? 0 : mAllContactsIdBySection
                .size();
    }

    @Override
    public String[] getSections() {
        int size = getAllContactsIdSize();
        String[] res = null;
        if (size > 0) {
            res = new String[size];
            for (int i = 0; i < size; i++) {
                res[i] = mAllContactsIdBySection.get(i).first;
            }
        }
        return res;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("displayphoto")) {
            mIsPhotoShow = mPreferenceUtil.get("displayphoto", Boolean.class);
        } else if (!key.equals("name_sort") && "display_name_only".equals(key)) {
            mDisplayNameOnly = mPreferenceUtil.get("display_name_only", Boolean.class);
        }
    }

    /**
     * Last row view that was tapped or long-pressed. onClick uses it to clear the previous row's
     * highlight when a different contact is tapped.
     */
    public View mTouchView = null;

    @Override
    public boolean onLongClick(View v) {
        if (mContext.getDmg()
                .getCurrentPage() != 1) {

            mContext.getDmg().setSelect(1, true);

        } else {
            mTouchView = v;
            ContactEntryHolder holder = (ContactEntryHolder) mTouchView.getTag();
            if (holder == null) {
                return true;
            }
            if (mIfCheckBoxShow) {
                return true;
            }

            // quick_dial defaults to true, so unless it is turned off, a long press dials.
            boolean ifLongClickDial = mPreferenceUtil.getPreference()
                    .getBoolean("quick_dial", true);
            if (ifLongClickDial) {
                // 监听多通讯方式时屏蔽快拨
                if (!mContext.mIsDisplayCommunication) {
                    String phoneNum = holder.phoneNum;
                    String[] ss = null;
                    // ss stays null when phoneNum is null or empty. Otherwise split drops trailing
                    // empty strings, so "123\n456\n" gives ["123","456"].
                    if (!StringUtil.isEmpty(phoneNum)) {
                        ss = phoneNum.split("\n");
                    }
                    // With no usable number, the first website row of the contact is opened; if
                    // there is none, a dialog is shown. Either way the long press ends there.
                    if (ss == null || ss[0].equals(mContext.getString(R.string.no_number))) {
                        String UrlPath = null;
                        Uri contactUri = ContentUris.withAppendedId(
                                Contacts.CONTENT_URI, holder.contactId);
                        Uri methodUri = Uri.withAppendedPath(contactUri, Contacts.Data.CONTENT_DIRECTORY); // contact/#/data
                        Cursor c = mContext.getContentResolver().query(methodUri,
                                ContactsDBReader.DATA_PROJECTION, null, null, null);
                        while (c.moveToNext()) {
                            String mimeType = c.getString(c.getColumnIndex(Data.MIMETYPE));
                            if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                UrlPath = c.getString(c.getColumnIndex(Website.URL));
                                break;
                            }
                            continue;
                        }
                        c.close();
                        if (!TextUtils.isEmpty(UrlPath)) {
                            ContactInfoActivity.go2Url(mContext, UrlPath);
                            return true;
                        } else {
                            IphoneDialogUtil.showCustomMessageOK(
                                    mContext,
                                    -1,
                                    R.string.dialog_label_dial_none,
                                    R.string.dialog_label_dial_btn); // 显示提示
                            return true;
                        }
                    }
                    String[] split;
                    // The first stored number is the one dialed.
                    split = holder.phoneNum.split("\n");
                    if (split.length != 0) {
                        CommonCodeUtil.launchCallByNumber(mContext, ss[0]);
                    }
                }
            } else if (!mContext.mIsDisplayCommunication) {
                setSelectedStatus(mTouchView);
                enterDisplayCommunication(holder);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (mContext.getDmg()
                .getCurrentPage() != 1) {

            mContext.getDmg().setSelect(1, true);

        } else {
            ContactEntryHolder holder = (ContactEntryHolder) v.getTag();
            selectedId = holder.contactId;
            if (mTouchView != null) {
                ContactEntryHolder holder2 = (ContactEntryHolder) mTouchView
                        .getTag();
                // An untagged previous row ends the tap early, before mTouchView is updated.
                if (holder2 == null) {
                    return;
                }
                if (!holder2.contactId.equals(holder.contactId)) {
                    clearSelectedStatus(mTouchView);
                }
                notifyDataSetChanged();
            }
            mTouchView = v;

            String phoneNum = holder.phoneNum;
            boolean longClickDial = mContext.mLongClickDial;
            String[] ss = null;
            if (!StringUtil.isEmpty(phoneNum)) {
                ss = phoneNum.split("\n");
            }

            if (!mIfCheckBoxShow) {
                // 监听多通讯方式时屏蔽单击事件
                if (!mContext.mIsDisplayCommunication) {
                    // Marks any status of this contact as read before acting on the tap.
                    updateContactStatus(holder);
                    // When mLongClickDial is off, a tap dials the first number or falls back to
                    // the website or dialog, just as a long press does with quick dial on.
                    if (!longClickDial) {

                        if (ss == null
                                || ss[0].equals(mContext.getResources().getString(
                                        R.string.no_number))) {

                            String UrlPath = null;
                            Uri contactUri = ContentUris.withAppendedId(
                                    Contacts.CONTENT_URI, holder.contactId);
                            Uri methodUri = Uri.withAppendedPath(contactUri, Contacts.Data.CONTENT_DIRECTORY); // contact/#/data
                            Cursor c = mContext.getContentResolver().query(methodUri,
                                    ContactsDBReader.DATA_PROJECTION, null, null, null);
                            while (c.moveToNext()) {
                                String mimeType = c.getString(c.getColumnIndex(Data.MIMETYPE));
                                if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
                                    UrlPath = c.getString(c.getColumnIndex(Website.URL));
                                    break;
                                }
                                continue;
                            }
                            c.close();
                            if (!TextUtils.isEmpty(UrlPath)) {
                                ContactInfoActivity.go2Url(mContext, UrlPath);
                                return;
                            } else {
                                IphoneDialogUtil.showCustomMessageOK(
                                        mContext,
                                        -1,
                                        R.string.dialog_label_dial_none,
                                        R.string.dialog_label_dial_btn); // 显示提示
                                return;
                            }

                        }
                        String[] split = holder.phoneNum.split("\n");
                        if (split.length != 0) {
                            ss = split;
                            CommonCodeUtil.launchCallByNumber(mContext, ss[0]);
                        }

                    } else {
                        boolean isThrowCall = mPreferenceUtil.get(
                                "isthrow_call", Boolean.class);
                        // When mLongClickDial is on, a tap selects the row and opens the display
                        // screen, leaving dialing to the long press.
                        setSelectedStatus(mTouchView);
                        enterDisplayCommunication(holder);
                    }
                }

            } else {
                // isCheck is the state before the toggle, so it decides below whether the contact
                // id is removed from or added to the set.
                boolean isCheck = holder.checkBox.isChecked();
                holder.checkBox.setChecked(!isCheck);

                setSelectedStatus(mTouchView);

                if (isCheck) {
                    mCheckedIdSet.remove(holder.contactId);
                } else {
                    mCheckedIdSet.add(holder.contactId);
                    // Runs only when checkboxSelectedFor reports 1, 3 and 4 as false and 6 as
                    // true, and only when a contact is newly ticked.
                    if (!mContext.checkboxSelectedFor(1)
                            && !mContext.checkboxSelectedFor(3)
                            && !mContext.checkboxSelectedFor(4)
                            && mContext.checkboxSelectedFor(6)) {
                        // 保存到已有联系人: the call log's number becomes a mobile number of the
                        // tapped contact, as the contact editor writes its phone rows.
                        ContentValues values = new ContentValues();
                        // The phone row is attached to the contact's raw contact id looked up
                        // through ContactsUtils; mContext.mPhoneNum supplies the number.
                        values.put(Data.RAW_CONTACT_ID, ContactsUtils.queryForRawContactId(
                                mContext.getContentResolver(), holder.contactId));
                        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                        values.put(Data.DATA1, mContext.mPhoneNum);
                        values.put(Data.DATA2, Phone.TYPE_MOBILE);
                        mContext.getContentResolver().insert(Data.CONTENT_URI, values);
                        // Rebuilds this contact's entry through BuildContacts so that later
                        // searches see the new number.
                        new BuildContacts(mContext).startBuildContacts(holder.contactId);
                        Toast.makeText(mContext, R.string.contactSavedToast, Toast.LENGTH_SHORT).show();
                        // leaves mode 6 and refreshes the list the way the back key does
                        mContext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                }

                // Sent after every checkbox-mode tap, whether or not a number was saved.
                mContext.sendMessageToHandler(12);
            }
        }
    }

    /**
     * Sets mIsDisplayCommunication before the screen starts; while it is true, taps and long-press
     * dialing on rows are ignored. The screen is started for result with request code 21.
     */
    private void enterDisplayCommunication(ContactEntryHolder holder) {
        Intent intent = new Intent(mContext, DisplayContactActivity.class);
        intent.setAction("com.bririvia.bohaojingling.ACTION_CONTACT");
        intent.putExtra("ContactID", holder.contactId);
        mContext.mIsDisplayCommunication = true;
        mContext.startActivityForResult(intent, 21);
        mContext.getParent().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * Contacts without a status entry are left alone. Otherwise the status is replaced by
     * AllDialogUtil.setReaded, the whole map is saved under contact_id_2_dist_status, and the list
     * redraws.
     */
    private void updateContactStatus(ContactEntryHolder holder) {
        Integer status = mCloudUserData.get(holder.contactId);
        if (status != null) {
            mCloudUserData.put(holder.contactId, AllDialogUtil.setReaded(status));
            mPreferenceUtil.saveCloudContact("contact_id_2_dist_status",
                    mCloudUserData);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
