/*
 * Adapter listing city groups, each row showing the city name, the size of its contact id set and
 * a checkmark on the group whose name equals the selected city. setData replaces both the list and
 * the selection, while updateCityGroup replaces only the list; both notify observers so the list
 * redraws.
 */
package com.bririvia.bohaojingling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvia.bohaojingling.CityGroupActivity.CityGroup;
import com.bririvia.bohaojingling.R;
import com.bririvia.bohaojingling.util.StringUtil;

import java.util.ArrayList;

public class CityGroupListAdapter extends BaseAdapter {
	private String mSelectedCity;
	private Context mmContext;
	private LayoutInflater mmInflater;
	/**
	 * Null until data is set; getCount then returns 0 and getItem returns null.
	 */
	private ArrayList<CityGroup> mmCityGroupMap;
	
	public CityGroupListAdapter(Context c) {
		mmContext = c;
		mmInflater = LayoutInflater.from(c);
	}
	
	public void setData(ArrayList<CityGroup> data, String selectedCity) {
		mmCityGroupMap= data;
		mSelectedCity = selectedCity;
		notifyDataSetChanged();
	}
	
	public void updateCityGroup(ArrayList<CityGroup> cityGroupMap) {
		if (cityGroupMap != null) {
			mmCityGroupMap= cityGroupMap;
		} else if (mmCityGroupMap != null) {
			// A null argument empties the current list in place, which also empties any caller
			// list held by the same reference; the selection is kept.
			mmCityGroupMap.clear();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (mmCityGroupMap != null) 
			return mmCityGroupMap.size();
		else
			return 0;
	}

	@Override
	public CityGroup getItem(int position) {
		if (mmCityGroupMap != null) 
			return mmCityGroupMap.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		CityGroup mCityGroup = getItem(position);
		// The holder caches the three child views on the row's tag so recycled rows skip
		// findViewById.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mmInflater.inflate(R.layout.display_list_item, null);			
			mViewHolder.humanCount = (TextView) convertView.findViewById(R.id.list_item_gourpcount);
			mViewHolder.cityName = (TextView) convertView.findViewById(R.id.list_item_groupname);
			mViewHolder.check_selected = (ImageView) convertView.findViewById(R.id.check_selected);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The icon is set in every branch because a recycled row may still show another city's
		// checkmark; an empty selection marks no row.
		if (!StringUtil.isEmpty(mSelectedCity)) {
			if (mSelectedCity.equals(mCityGroup.cityName)) {
				mViewHolder.check_selected.setImageResource(R.drawable.check_mark_setting);
			} else {
				mViewHolder.check_selected.setImageResource(R.drawable.transbg);
			}
		} else {
			mViewHolder.check_selected.setImageResource(R.drawable.transbg);
		}
		
		// The count is the size of the group's contactIdSet, formatted through the human_count
		// string resource.
		mViewHolder.humanCount.setText(mmContext.
				getString(R.string.human_count,
						mCityGroup.contactIdSet.size()));
		mViewHolder.cityName.setText(mCityGroup.cityName);
		
		return convertView;
	}
	
	class ViewHolder {
		TextView humanCount;
		TextView cityName;
		ImageView check_selected;
	}
}
