/*
 * Lists BlackListActivity.PeopleInList entries, each row showing a contact name, a phone number
 * and a delete button. The delete button removes the matching communication rule through
 * ContactsDBReader, then posts a message to the activity's mHandler. The adapter does not drop the
 * entry from its own list. Each row view also gets the contact id as its view id, the person as
 * its tag, and the adapter as its long-click listener.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bririvia.bohaojingling.BlackListActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.contactssearch.ContactsDBReader;

import java.util.ArrayList;

public class WhiteListAdapter extends BaseAdapter implements View.OnClickListener,
        View.OnLongClickListener {
    private LayoutInflater mInflater;
    private boolean mDeleteFlag;
    BlackListActivity mContext;

    ArrayList<BlackListActivity.PeopleInList> mPeopleList = new ArrayList<BlackListActivity.PeopleInList>();

    public WhiteListAdapter(BlackListActivity context) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mPeopleList.size();
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so callers must trigger the
     * redraw themselves.
     */
    public void setList(ArrayList<BlackListActivity.PeopleInList> aList) {
        mPeopleList = aList;
    }

    public void setDeleteFlag(boolean aFlag) {
        mDeleteFlag = aFlag;
    }

    @Override
    public BlackListActivity.PeopleInList getItem(int position) {
        return mPeopleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        // Inflates with the parent but without attaching, so the row takes the parent's layout
        // params; recycled views are reused as they are.
        if (convertView == null) {
            res = mInflater.inflate(R.layout.white_list_row, parent, false);
        }

        TextView nameTextView = (TextView) res
                .findViewById(R.id.whitelist_contact_name);
        TextView numberTextView = (TextView) res
                .findViewById(R.id.whitelist_phonenumber);

        final BlackListActivity.PeopleInList people = getItem(position);
        if (people != null) {
            nameTextView.setText(people.contactName);
            numberTextView.setText(people.phoneNumber);
        }

        final Button deleteButton = (Button) res
                .findViewById(R.id.whitelist_delete);
        // The button's tag and its new click listener both refer to this row's person, so a
        // recycled row's button acts on the newly bound entry.
        deleteButton.setTag(people);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsDBReader.deleteCommunicationRule(
                        mContext.getContentResolver(), people.phoneNumber,
                        people.contactName);
                // Sent after the delete call returns, so the handler sees the state left by that
                // call.
                Message msg = mContext.mHandler.obtainMessage();
                msg.arg1 = 100;
                msg.arg2 = 3;
                mContext.mHandler.sendMessage(msg);
            }
        });

        int contactId = (int) people.contactId;
        res.setId(contactId);
        // onLongClick returns false, so long clicks are not consumed and other long-click handling
        // still runs.
        res.setOnLongClickListener(this);
        res.setTag(people);
        return res;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {

        return false;
    }

    public View newView(Context aContext, Cursor aCursor, ViewGroup aParent) {
        return null;
    }
}
