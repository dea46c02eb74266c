/*
 * Extends ContactPhoneEntryAdapter and reuses its checked-id set, context and preference fields.
 * It adds contact selection helpers, applies skin colors, and replaces the per-number row body
 * with plain TextViews, highlighting the search text in them.
 */
package com.bririvia.bohaojingling.list;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvia.bohaojingling.DataBin.SkinCommonData;
import com.bririvia.bohaojingling.DialerContactsActivity;
import com.bririvia.bohaojingling.contactssearch.conversion.PinyinSearch;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 主界面的联系人列表。与批量操作用的 ContactPhoneEntryAdapter 相同（分组、页脚、高亮、点击），
 * 只是号码显示为文字而不是逐个号码的复选框，多选时选中的是联系人。
 */
public class ContactEntryAdapter extends ContactPhoneEntryAdapter {

    /**
     * 号码为一个 TextView 的行（search_contact_item，云通讯录列表用）。
     */
    public static class ContactEntryHolder {
        public TextView nameTextView;
        public TextView timesContactedView;
        public TextView numberTextView;
        public TextView orgTextView;
    }

    public ContactEntryAdapter(LayoutInflater inflater, DialerContactsActivity aContext,
            List<Pair<String, List<Long>>> contactIds) {
        super(inflater, aContext, contactIds);
    }

    public boolean getIfCheckBoxShow() {
        return mIfCheckBoxShow;
    }

    public ArrayList<Long> getSelectedContacts() {
        // Returns a new list, so callers can change it without touching the adapter's checked set.
        return new ArrayList<Long>(getCheckedPhoneNumId());
    }

    // 全选或全不选
    public void selectAllContacts(ArrayList<Long> contactIds) {
        // Toggles the whole selection. If nothing is checked, all given ids are added, and the
        // select image is turned on only if the list was not empty. Otherwise any selection, even
        // a partial one, is cleared.
        HashSet<Long> checked = getCheckedPhoneNumId();
        if (checked.size() == 0) {
            checked.addAll(contactIds);
            if (checked.size() != 0)
                mContext.setSelectImage(true);
        } else {
            checked.clear();
            mContext.setSelectImage(false);
        }
        notifyDataSetChanged();
    }

    public void setSkin(SkinCommonData skin) {
        // The highlight color fills both highlight fields; the section color becomes the header
        // background, and the bar title color becomes the header text color.
        setColor(skin.nameColor, skin.jobTitleColor, skin.phoneColor, skin.listTextHightLightColor,
                skin.listSectionColor, skin.barTitleColor);
        setNoNameDrawable(skin.noNameBitmap);
    }

    /**
     * Unregisters the three preference listeners.
     */
    public void destroy() {
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener("displayphoto", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener("name_sort", this);
        mPreferenceUtil.unregisterOnSharedPreferenceChangeListener("display_name_only", this);
    }

    /**
     * 每个号码一行文字。姓名没有匹配搜索文字时，号码中与搜索文字相同的部分高亮。
     */
    @Override
    protected void addPhoneNumView(ContactPhoneEntryAdapter.ContactEntryHolder holder,
            String phoneNumber, long numId) {
        TextView tv = new TextView(mContext);
        tv.setTextColor(phoneColor);
        SpannableString text = new SpannableString(phoneNumber);
        // Highlights the number only when there is search text and this contact id has no entry in
        // PinyinSearch's mContactIdPosition map.
        if (!StringUtil.isEmpty(mCurrentSearchText) && PinyinSearch.getInstance(mContext
                .getApplicationContext()).mContactIdPosition.get(holder.contactId) == null) {
            // Only the first match is colored: for search text "555" and number "13555501",
            // indexOf gives 2, and characters 2 to 5 are highlighted.
            int index = phoneNumber.indexOf(mCurrentSearchText);
            if (index != -1) {
                text.setSpan(new ForegroundColorSpan(highLightColorBck), index,
                        index + mCurrentSearchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(text);
        // numberTextView is used as a container, so each call appends another line, one per
        // number.
        holder.numberTextView.addView(tv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
