/*
 * Binds rows of a cursor holding a name column and a number column to list rows with a checkbox,
 * and records which rows the user ticked in the public checks set. newView inflates each row once
 * and caches its three views in a ViewHolder tag. bindView reuses that holder, restores the tick
 * from checks, and refreshes the click listener so the set follows the user's clicks.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.SIMImportActivity;

import java.util.HashSet;

public class SimImportAdapter extends CursorAdapter {
    /**
     * Cursor positions of ticked rows. Entries are keyed by position, so they match rows only
     * while the same cursor stays bound.
     */
    public HashSet<Integer> checks = new HashSet<Integer>();
    
    public SimImportAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        final ViewHolder vh;
        final int pos;
        vh = (ViewHolder) v.getTag();
        pos = cursor.getPosition();
        
        // Recycled row views still carry the previous row's tick, so the tick is reset from checks
        // on every bind.
        if (checks.contains(pos)) {
            vh.check.setChecked(true);
        } else {
            vh.check.setChecked(false);
        }
        
        vh.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs after the checkbox has toggled, so isChecked already gives the new state.
                if (vh.check.isChecked()) {
                    if (!checks.contains(pos)) {
                        checks.add(pos);
                    }
                } else {
                    if (checks.contains(pos)) {
                        checks.remove(pos);
                    }
                }
            }
        });
        
        int index;
        index = cursor.getColumnIndex(SIMImportActivity.COLUMN_NAMES[0]);
        vh.name.setText(cursor.getString(index));
        
        index = cursor.getColumnIndex(SIMImportActivity.COLUMN_NAMES[1]);
        vh.number.setText(cursor.getString(index));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.importitem, null);
        ViewHolder vh = new ViewHolder();
        vh.check = (CheckBox) v.findViewById(R.id.importcheck);
        vh.name = (TextView) v.findViewById(R.id.importname);
        vh.number = (TextView) v.findViewById(R.id.importnumber);
        v.setTag(vh);
        
        return v;
    }

    class ViewHolder {
        CheckBox check;
        TextView name;
        TextView number;
    }
}
