/*
 * Shows the cloud contacts of one group as a list with three kinds of row: a header row at
 * position 0, one row per loaded contact, and a footer row at the end that asks the activity for
 * more contacts. Contact rows colour the part of the name, number or remarks that matched the
 * search key, using the contact's key fields and the fuzzy flag from updateData. A tap or long
 * press either dials the contact or opens its detail screen, depending on the "quick_dial"
 * preference. The tapped row is then painted as selected. The adapter always reports exactly one
 * section.
 */
package com.bririvia.bohaojingling.list;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bririvia.bohaojingling.ContactInfoActivity;
import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.DialerContactsActivity.CloudContact;
import com.bririvia.bohaojingling.DialerContactsActivity.CloudGroup;
import com.bririvia.bohaojingling.DialerContactsActivity.PhoneNumItem;
import com.bririvia.bohaojingling.DisplayContactActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.adapter.ActionCloudContactsCenter;
import com.bririvia.bohaojingling.util.CommonCodeUtil;
import com.bririvia.bohaojingling.util.IphoneDialogUtil;
import com.bririvia.bohaojingling.util.PhoneNumberArea;
import com.bririvia.bohaojingling.util.PreferenceUtil;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;

public class CloudContactAdapter extends AmazingAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * The row last tapped; setSelectedStatus paints it white and clearSelectedStatus restores the
     * skin colours and clears the background.
     */
    private View mTouchedView;
    /**
     * The adapter keeps its own list, so later changes to the caller's list are not shown until
     * updateData or appendData is called.
     */
    private ArrayList<CloudContact> mContactList = new ArrayList<CloudContact>();
    private DialerContactsActivity mContext;
    private LayoutInflater mInflater;
    /**
     * Total number of contacts in the group; the footer shows it next to the number loaded so far.
     */
    private int mTotalCount;
    /**
     * A value of 1 makes dial report the call to ActionCloudContactsCenter; the value is also
     * passed to the detail screen.
     */
    private int isCreator;
    /**
     * While true, contact rows are returned with whatever text they already hold, and their click
     * listeners are not bound again.
     */
    private boolean mInterrupted;
    /**
     * Static, so every instance shares it. onClick sets it to false before opening the detail
     * screen, and further taps open nothing until something sets it back to true.
     */
    public static boolean opening = true;
    /**
     * Starts at 0 and only updateCloudGroup changes it; a value of 1 enables the call-count label.
     */
    private int mGroupType;
    private String section;

    /**
     * A null contactList leaves just the header and footer rows. The group must not be null.
     * mGroupType is not taken from the group here.
     */
    public CloudContactAdapter(DialerContactsActivity context, CloudGroup group, ArrayList<CloudContact> contactList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (contactList != null) {
            mContactList.addAll(contactList);
        }
        mTotalCount = group.contactCount;
        isCreator = group.isCreator;
    }

    public void setInterrupted(boolean interrupted) {
        mInterrupted = interrupted;
    }

    public void updateCloudGroup(CloudGroup group) {
        mTotalCount = group.contactCount;
        isCreator = group.isCreator;
        mGroupType = group.groupType;
    }

    /**
     * A null list is ignored completely, so isFuzzy is not stored either. isFuzzy decides whether
     * an exact number match is coloured.
     */
    public void updateData(ArrayList<CloudContact> contactList, boolean isFuzzy) {
        if (contactList != null) {
            mContactList.clear();
            mContactList.addAll(contactList);
            mIsFuzzy = isFuzzy;
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike updateData, contactList must not be null here.
     */
    public void appendData(ArrayList<CloudContact> contactList) {
        mContactList.addAll(contactList);
        notifyDataSetChanged();
    }
    
    public void setSection(String section) {
        this.section = section;
    }
    
    @Override
    public String[] getSections() {
        String[] sect = new String[1];
        // Falls back to the built-in title when no section text was set.
        if(!StringUtil.isEmpty(section)) {
            sect[0] = section;
        } else {
            sect[0] = "云通讯录";
        }
        return  sect;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public int getCount() {
        // Counts the contacts plus two extra rows: with 3 contacts there are 5 positions, where 0
        // is the header, 1 to 3 are contacts and 4 is the footer.
        int size = 0;
        if (mContactList != null) {
            size = mContactList.size();
        }
        // add header and footer view
        size += 2;
        return size;
    }

    @Override
    public CloudContact getItem(int position) {
        // Subtracts one for the header row; the header and footer positions return null.
        return getItemViewType(position) == 1 && mContactList != null ? mContactList.get(position - 1) : null;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Returns 0 for the header, 1 for a contact and 2 for the footer. With an empty list the
        // count is 2, so position 1 is already the footer.
        return position == 0 ? 0 : (position < getCount() - 1 ? 1 : 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // Looks for composer_header first and falls back to header. When hiding, footer rows are
        // left alone.
        if (displaySectionHeader) {
            TextView sectionTitle = (TextView) view.findViewById(R.id.composer_header);
            if (sectionTitle == null) {
                sectionTitle = (TextView) view.findViewById(R.id.header);
                if (sectionTitle != null) {
                    sectionTitle.setVisibility(View.VISIBLE);
                    sectionTitle.setText(getSections()[getSectionForPosition(position)]);
                }
            } else {
                sectionTitle.setVisibility(View.VISIBLE);
                sectionTitle.setText(getSections()[getSectionForPosition(position)]);
            }
        } else {
            if (2 != getItemViewType(position)) {
                TextView sectionTitle = (TextView) view.findViewById(R.id.composer_header);
                if (sectionTitle == null) {
                    sectionTitle = (TextView) view.findViewById(R.id.header);
                    if (sectionTitle != null) {
                        sectionTitle.setVisibility(View.GONE);
                    }
                } else {
                    sectionTitle.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        int typeCount = getItemViewType(position);
        ContactEntryAdapter.ContactEntryHolder holder;
        if (typeCount == 1) {
            CloudContact cloudContact = getItem(position);
            // Only a view that carries a holder under the search_contact_item tag is reused.
            // Header and footer views never get that tag, so they are inflated again instead.
            if (convertView == null || convertView.getTag(R.layout.search_contact_item) == null) {
                convertView = mInflater.inflate(R.layout.search_contact_item, null);
                holder = new ContactEntryAdapter.ContactEntryHolder();
                holder.nameTextView = (TextView) convertView.findViewById(R.id.search_contact_name);
                // Colours and font size are set only when the row is inflated, so recycled rows
                // keep the values they were created with.
                holder.nameTextView.setTextColor(nameColor);
                holder.nameTextView.setTextSize(mContext.mFontSizeValue);
                holder.timesContactedView = (TextView) convertView.findViewById(R.id.contact_count);
                holder.numberTextView = (TextView) convertView.findViewById(R.id.search_contact_number);
                holder.numberTextView.setTextColor(phoneColor);
                holder.orgTextView = (TextView) convertView.findViewById(R.id.organizational);
                holder.orgTextView.setTextColor(jobTitleColor);
                convertView.setTag(R.layout.search_contact_item, holder);
            } else {
                holder = (ContactEntryAdapter.ContactEntryHolder) convertView.getTag(R.layout.search_contact_item);
            }
            bindSectionHeader(convertView, position, false);

            // Returns after the holder is ready, without changing the row's text.
            if (mInterrupted) {
                return convertView;
            }
            // keyType 0 means the key matched the name, and keyCount characters are coloured from
            // keyStartLocation.
            if (cloudContact.keyType == 0) {
                Spannable hlName = hightLightMatch(cloudContact.contactName, hightLightColor,
                        cloudContact.keyStartLocation, cloudContact.keyCount);
                holder.nameTextView.setText(hlName);
            } else {
                holder.nameTextView.setText(cloudContact.contactName);
            }
            String phoneNum = getPhoneNumStr(cloudContact.contactPhoneNum);
            holder.numberTextView.setVisibility(!TextUtils.isEmpty(phoneNum) ? View.VISIBLE : View.GONE);
            // In an exact search, a name-type key with start 0 and count 0 colours the whole
            // number string; an empty string gets no colour because both values are below 1.
            if (mIsFuzzy == false && cloudContact.keyType == 0 && cloudContact.keyStartLocation == 0
                    && cloudContact.keyCount == 0) {
                Spannable hlPhoneNum = hightLightMatch(phoneNum, hightLightColor, 0, phoneNum.length());
                holder.numberTextView.setText(hlPhoneNum);
            } else {
                holder.numberTextView.setText(phoneNum);
            }

            holder.orgTextView.setVisibility(!TextUtils.isEmpty(cloudContact.contactRemarks) ? View.VISIBLE : View.GONE);
            // keyType 1 means the key matched the remarks. The full remarks length is passed as
            // the count, so the colour runs to the end of the text. For example, with 10
            // characters and a start of 4, the sum 14 is greater than 10, so characters 4 to 10
            // are coloured and a warning is logged. With a start of 0, characters 0 to 10 are
            // coloured with no warning.
            if (cloudContact.keyType == 1) {
                Spannable hlRemarks = hightLightMatch(cloudContact.contactRemarks, hightLightColor,
                        cloudContact.keyStartLocation, cloudContact.contactRemarks.length());
                holder.orgTextView.setText(hlRemarks);
            } else {
                holder.orgTextView.setText(cloudContact.contactRemarks);
            }

            // The call count is shown only for groups of type 1 when the activity has the count
            // display turned on.
            if (mGroupType == 1 && cloudContact.contactedCount > 0 && mContext.mShowTimesContacted) {
                holder.timesContactedView.setText(mContext.getString(R.string.call_count, cloudContact.contactedCount));
                holder.timesContactedView.setVisibility(View.VISIBLE);
            } else {
                holder.timesContactedView.setVisibility(View.GONE);
            }
            // onClick and onLongClick read this tag to find the contact for the row.
            convertView.setTag(R.id.searchContactItem, cloudContact);
            convertView.setOnClickListener(this);
            convertView.setOnLongClickListener(this);
        } else if (typeCount == 0) {
            // The header row is inflated fresh on every call.
            convertView = mInflater.inflate(R.layout.item_composer_header, null);
            TextView sectionName = (TextView) convertView.findViewById(R.id.header);
            int pos = getSectionForPosition(position);
            sectionName.setText(getSections()[pos].toString());
            bindSectionHeader(convertView, position, true);
        } else {
            convertView = mInflater.inflate(R.layout.search_contact_footerview, null);
            convertView.setBackgroundResource(R.drawable.list_selector);
            TextView line = (TextView) convertView.findViewById(R.id.footer_line);
            TextView matchText = (TextView) convertView.findViewById(R.id.footer_match_text);
            TextView searchText = (TextView) convertView.findViewById(R.id.footer_search_text);
            line.setTextColor(nameColor);
            line.setText("_____________________");
            matchText.setTextColor(jobTitleColor);
            // getCount() - 2 is the number of contacts loaded, for example 20 loaded out of a
            // total of 57.
            matchText.setText(mContext.getString(R.string.cloud_contact_count, getCount() - 2, mTotalCount));
            searchText.setTextColor(phoneColor);
            searchText.setText(mContext.getString(R.string.for_more));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the activity for the next page of cloud contacts.
                    mContext.appendCloudContactListReq();
                }
            });
        }
        return convertView;
    }
    private boolean mIsFuzzy;

    /**
     * Joins all numbers with line breaks, for example two numbers become "a\nb". A null or empty
     * list gives "", which hides the number view.
     */
    private String getPhoneNumStr(ArrayList<PhoneNumItem> phoneNumList) {
        if (phoneNumList != null && phoneNumList.size() != 0) {
            StringBuilder phoneNum = new StringBuilder();
            phoneNum.append(phoneNumList.get(0).phoneNum);
            for (int i = 1; i < phoneNumList.size(); i++) {
                phoneNum.append('\n').append(phoneNumList.get(i).phoneNum);
            }
            return phoneNum.toString();
        } else {
            return "";
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView sectionHeader = (TextView) header.findViewById(R.id.header);

        // getSectionForPosition always returns 0, so the header always shows the single section
        // title.
        int section = getSectionForPosition(position);
        if (section != -1) {
            sectionHeader.setText(getSections()[section]);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // With one section, section 0 starts at position 0 and any later section returns -1.
        if (section > 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // getPositionForSection(1) is -1, so state 2 (pushed up) is never returned. getCount is at
        // least 2, so only a negative position gives 0; every other position gives 1.
        int realPosition = position;
        if (realPosition < 0 || getCount() == 0) {
            // header gone
            return 0;
        }
        int section = getSectionForPosition(realPosition); // 获取当前的position处是第几个组
        int nextSectionPosition = getPositionForSection(section + 1); // 第一个之后所有的position标示为-1
        if (nextSectionPosition != -1 && (realPosition == nextSectionPosition - 1)) {
            // header pushed up
            return 2;
        }
        // header visible
        return 1;
    }

    /**
     * For "Alice", a start of 1 and a count of 2 colours "li" (characters 1 to 3). A start and
     * count both below 1 colour nothing. A start of 5 or more only logs a warning. A range past
     * the end is cut at the end of the name and logged.
     */
    public static Spannable hightLightMatch(String name, int hlColor, int keyStart, int keyCount) {
        Spannable wordtoSpan = new SpannableString(name);
        if (keyStart < 1 && keyCount < 1) {
            // nothing to highlight
        } else if (keyStart >= name.length() && keyCount > 0) {
            Log.w(TAG, "unexpected keyStart: " + keyStart + " keyCount: " + keyCount);
        } else if (keyStart + keyCount > name.length() && keyStart < name.length() && keyStart >= 0) {
            wordtoSpan.setSpan(new ForegroundColorSpan(hlColor), keyStart, name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Log.w(TAG, "unexpected keyStart: " + keyStart + " keyCount: " + keyCount);
        } else {
            wordtoSpan.setSpan(new ForegroundColorSpan(hlColor), keyStart, keyStart + keyCount,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return wordtoSpan;
    }

    private void dial(CloudContact item) {
        // Dials only the first number. Creators also report the call. The number is rewritten for
        // IP calls and stored with the name in ActionCloudContactsCenter's static fields before
        // the call starts. Without a number, the contact's URL is opened, and without either a
        // dialog is shown.
        if (item.contactPhoneNum != null && item.contactPhoneNum.size() > 0) {
            if (isCreator == 1) {
                ActionCloudContactsCenter.updateCloudContactedCount(mContext, item.contactId);
            }
            String phoneNum = item.contactPhoneNum.get(0).phoneNum;
            phoneNum = PhoneNumberArea.getInstance(mContext).replaceIpCall(phoneNum);
            ActionCloudContactsCenter.sPhoneNum = phoneNum;
            ActionCloudContactsCenter.sCloudDisplayName = item.contactName;
            CommonCodeUtil.launchCallByNumber(mContext, phoneNum);
        } else if (!TextUtils.isEmpty(item.contactUrl)) {
            ContactInfoActivity.go2Url(mContext, item.contactUrl);
        } else {
            IphoneDialogUtil.showCustomMessageOK(mContext, -1, R.string.dialog_label_dial_none,
                    R.string.dialog_label_dial_btn);
        }
    }
    
    private void displayCommunicationActivity(CloudContact item) {
        Intent intent = new Intent(mContext, DisplayContactActivity.class);
        intent.setAction("com.bririvia.bohaojingling.ACTION_CLOUD_CONTACT");
        intent.putExtra("cloud_contact_id", item.contactId);
        intent.putExtra("contact_desc", item.contactRemarks);
        intent.putExtra("cloud_group_id", item.gid);
        intent.putExtra("cloud_is_creator", isCreator);
        intent.putExtra("PhoneNumber", item.contactPhoneNum);
        intent.putExtra("ContactName", item.contactName);
        intent.putExtra("url", item.contactUrl);
        // The result comes back to the activity under request code 21.
        mContext.startActivityForResult(intent, 21);
        mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    public boolean onLongClick(View v) {
        // If the activity is not on page 1, the press only switches to page 1.
        if (mContext.getDmg().getCurrentPage() != 1) {
            mContext.getDmg().setSelect(1, true);
        } else {
            CloudContact item = (CloudContact) v.getTag(R.id.searchContactItem);
            PreferenceUtil prefUtil = PreferenceUtil.getInstance(mContext);
            boolean ifLongClickDial;
            
            // The preference defaults to true, so by default a long press dials. Returning true
            // consumes the press.
            ifLongClickDial = prefUtil.getPreference().getBoolean("quick_dial", true);
            
            if (ifLongClickDial) {
                dial(item);
            } else {
                displayCommunicationActivity(item);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (mContext.getDmg().getCurrentPage() != 1) {
            mContext.getDmg().setSelect(1, true);
        } else {
            CloudContact item = (CloudContact) v.getTag(R.id.searchContactItem);
            

            PreferenceUtil prefUtil = PreferenceUtil.getInstance(mContext);
            boolean ifLongClickDial;
            
            ifLongClickDial = prefUtil.getPreference().getBoolean("quick_dial", true);
            
            // This is the reverse of onLongClick: with quick_dial on, a tap opens the detail
            // screen, and only while opening is true.
            if (!ifLongClickDial) {
                dial(item);
            } else {
                if (opening == true) {
                    opening = false;
                    displayCommunicationActivity(item);
                }
            }
            // The row is marked as selected even when the detail screen was not opened.
            mTouchedView = v;
            setSelectedStatus(mTouchedView);
        }
    }

    /**
     * Restores the skin colours to the last tapped row and clears its background, then rebinds the
     * list.
     */
    public void clearSelectedStatus() {
        if (mTouchedView != null) {
            ContactEntryAdapter.ContactEntryHolder holder = (ContactEntryAdapter.ContactEntryHolder) mTouchedView.getTag(R.layout.search_contact_item);
            if (holder != null) {
                holder.nameTextView.setTextColor(mContext.mSkinCommon.nameColor);
                holder.numberTextView.setTextColor(mContext.mSkinCommon.phoneColor);
                holder.orgTextView.setTextColor(mContext.mSkinCommon.jobTitleColor);
                mTouchedView.setBackgroundResource(R.drawable.transbg);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Paints the given row's texts white on the pressed background; a view without a holder is
     * left as it is, but the list is still rebound.
     */
    public void setSelectedStatus(View view) {
        if (view != null) {
            ContactEntryAdapter.ContactEntryHolder holder = (ContactEntryAdapter.ContactEntryHolder) view.getTag(R.layout.search_contact_item);
            if (holder != null) {
                holder.nameTextView.setTextColor(Color.WHITE);
                holder.orgTextView.setTextColor(Color.WHITE);
                holder.numberTextView.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.centersel_pressed);
            }
        }
        notifyDataSetChanged();
    }
}
