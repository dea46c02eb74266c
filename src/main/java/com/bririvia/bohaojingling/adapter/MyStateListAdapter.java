/*
 * Lists status options from a list the caller supplies, each row with a text and a check box. The
 * row whose stateId equals mStatusId, set through setCheckedItem, is shown checked. While binding,
 * each entry's ischecked field is rewritten to match. Row backgrounds depend on position so the
 * rows form one rounded block.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bririvia.bohaojingling.MyStateActivity;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.util.AllDialogUtil;

import java.util.ArrayList;

public class MyStateListAdapter extends BaseAdapter {
	
	/**
	 * One option: its label, its id and whether it was checked when last bound.
	 */
	public static  class StateDataHolder{
		public String stateText;
		public int stateId;
		public boolean ischecked;
	}

    private LayoutInflater inflater;
    private MyStateActivity myStateActivity = null;
    private boolean mItemChecked;
    private Context mContext;
    /**
     * Stays 0 until setCheckedItem runs, so an entry whose stateId is 0 shows as checked by
     * default.
     */
    private int mStatusId;
    private ArrayList<StateDataHolder> mList = null;
	
    public MyStateListAdapter(MyStateActivity context, boolean itemChecked,ArrayList<StateDataHolder> list) {
    	mContext = context;
        inflater = LayoutInflater.from(context);
        myStateActivity = context;
        mItemChecked = itemChecked;
        mList = list;
    }
    
    public void setCheckedItem(int id) {
    	// Does not notify observers; the new check shows only when rows are bound again.
    	mStatusId = id;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	StateDataHolder mDataHolder = mList.get(position);
    	
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vip_group_list_item, null);
            StateViewHolder holder = new StateViewHolder();
            holder.mStateText = (TextView) convertView.findViewById(R.id.group_operation_label);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkable_item);
            // 35 dp is converted to pixels so the minimum row height is the same across screen
            // densities.
            convertView.setMinimumHeight(AllDialogUtil.DipToPixels(mContext, 35));
            convertView.setTag(holder);
        }
        // Reached for new and recycled rows alike, because a new row sets its tag just above.
        final StateViewHolder vh = (StateViewHolder) convertView.getTag();
        vh.mStateText.setText(mDataHolder.stateText);
        // Only rows that get bound are updated, so an entry never shown keeps its previous
        // ischecked value.
        mDataHolder.ischecked = mDataHolder.stateId == mStatusId;
        vh.checkBox.setChecked(mDataHolder.ischecked);
        // A single row uses list_bg_sel. Otherwise the first row gets the top shape, the last the
        // bottom shape and the rest the center shape: with 3 rows, 0 is top, 1 is center and 2 is
        // bottom.
        if(getCount() == 1){
        	convertView.setBackgroundResource(R.drawable.list_bg_sel);
        }else{
        	if(position == 0){
        		convertView.setBackgroundResource(R.drawable.yaoyiyao_frient_item_topsel);
        	}else if(position == getCount() -1){
        		convertView.setBackgroundResource(R.drawable.yaoyiyao_frient_item_bottomsel);
        	}else{
        		convertView.setBackgroundResource(R.drawable.yaoyiyao_frient_item_centersel);
        	}
        }
        return convertView;
    }
 
    public final class StateViewHolder {
        public TextView mStateText;
        public CheckBox checkBox;
    }

}
