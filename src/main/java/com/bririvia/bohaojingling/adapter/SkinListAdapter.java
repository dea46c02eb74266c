/*
 * Shows a list of skin directories, each row with the skin's name, icon bitmap and a radio button.
 * The button is checked for the entry whose directory name equals the package name given at
 * construction. setData swaps the backing list and asks the list to redraw. getView inflates a row
 * only when no recycled view is offered, and caches the row's views in a SkinViewHolder tag.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bririvia.bohaojingling.DataBin.SkinDirData;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;

public class SkinListAdapter extends BaseAdapter {
    private ArrayList<SkinDirData> mData;    
    private LayoutInflater mInflater;
    /**
     * Name compared with each entry's dirName to pick the checked row; it is set once in the
     * constructor.
     */
    private String mPackageName;
    
    public SkinListAdapter(Context aContext, String packageName){
        mInflater = LayoutInflater.from(aContext);
        mPackageName = packageName;
    }

    public void setData(ArrayList<SkinDirData> aData) {
        mData = aData;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view can be shown before setData is called.
        return (mData != null && mData.size() > 0) ? mData.size() : 0;
    }

    @Override
    public SkinDirData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SkinViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.skin_item, null);
            holder = new SkinViewHolder();
            holder.head_desc = (TextView) view.findViewById(R.id.head_descr);
            holder.iv_icon = (ImageView) view.findViewById(R.id.head_label);
            holder.isSelect = (RadioButton) view.findViewById(R.id.isSelRow);
            view.setTag(holder);
        } else {
            holder = (SkinViewHolder) view.getTag();
        }
        
        SkinDirData info = getItem(position);
        holder.head_desc.setText(info.skinName);
        holder.iv_icon.setImageBitmap(info.skinIcon);
        
        // Both branches set the radio button, because a recycled row may still hold another
        // entry's checked state.
        if (!StringUtil.isEmpty(mPackageName) && mPackageName.equals(info.dirName)) {
            holder.isSelect.setChecked(true);
        } else {
            holder.isSelect.setChecked(false);
        }
        return view;
    }

    class SkinViewHolder {
        public TextView head_desc;
        public RadioButton isSelect;
        public ImageView iv_icon;
    }
}
