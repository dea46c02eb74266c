/*
 * onCreate binds the adapter to the plugins list that the activity owns. Each onResume rescans
 * packages on an AsyncTask, building one PluginItem per package off the main thread. Back on the
 * main thread it swaps the results into plugins and switches between the list and the empty
 * message. A row's delete button opens the system uninstall screen, and the rescan on the next
 * resume shows the result.
 */
package com.bririvia.bohaojingling;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists installed apps that have an activity for action "com.bririvia.twosimplugin" and lets the user
 * uninstall them.
 */
public class PluginActivity extends Activity{
	private ListView plugin_list;
	private PluginAdapter adapter;
	private ArrayList<PluginItem> plugins = new ArrayList<PluginItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.plugin_center_activity);
		plugin_list = (ListView) findViewById(R.id.plugin_list);
		adapter = new PluginAdapter();
		// The adapter holds this same list object, so refilling plugins later shows up after
		// notifyDataSetChanged.
		adapter.setData(plugins);
		plugin_list.setAdapter(adapter);
	}
	
	class PluginItem{
		String pluginName;
		String packageName;
		@Override
		public boolean equals(Object o) {
			PluginItem pi = (PluginItem)o;
			return packageName.equals(pi.packageName);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so that returning from an uninstall rescans the packages.
		new AsyncTask<Void, Void, Void>() {
			// Results collect in a separate list so the background thread never changes plugins
			// while the adapter reads it on the main thread.
			private final ArrayList<PluginItem> found = new ArrayList<PluginItem>();
			
			@Override
			protected Void doInBackground(Void... params) {
				PackageManager pm = getPackageManager();
				Intent intent = new Intent("com.bririvia.twosimplugin");
				List<ResolveInfo> lists = pm.queryIntentActivities(intent, 0);

				for (ResolveInfo ri : lists) {
					// The label comes from the plugin's own resources when labelRes is set; when
					// it is 0, loadLabel supplies it instead.
					int lableId = ri.activityInfo.applicationInfo.labelRes;
					String packageName = ri.activityInfo.packageName;
					Resources res;
					try {
						res = pm.getResourcesForApplication(packageName);
					} catch (PackageManager.NameNotFoundException e) {
						// Packages whose resources cannot be loaded are left out of the list.
						continue;
					}

					PluginItem pi = new PluginItem();
					pi.pluginName = lableId != 0 ? res.getString(lableId)
							: ri.activityInfo.applicationInfo.loadLabel(pm).toString();
					pi.packageName = packageName;
					
					if (!found.contains(pi)) {
						found.add(pi);
					}
				}
				
				return null;
			}
			
			protected void onPostExecute(Void result) {
				plugins.clear();
				plugins.addAll(found);
				adapter.notifyDataSetChanged();
				
				// An empty scan hides the list and shows empty_msg; otherwise the reverse.
				if (plugins.size()==0) {
					findViewById(R.id.empty_msg).setVisibility(View.VISIBLE);
					plugin_list.setVisibility(View.GONE);
				}else{
					findViewById(R.id.empty_msg).setVisibility(View.GONE);
					plugin_list.setVisibility(View.VISIBLE);
					
					adapter.setData(plugins);
					adapter.notifyDataSetChanged();
				}
			};
		}.execute();
	}
	
	/**
	 * Only btn_back does anything, and it finishes the activity; every other id is ignored.
	 */
	public void OnClick(View view){
		int id = view.getId();
		switch(id){
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	class PluginAdapter extends BaseAdapter{
		private ArrayList<PluginItem> mplugins = new ArrayList<PluginItem>();
		
		public void setData(ArrayList<PluginItem> datas) {
			mplugins = datas;
		}


        @Override
        public int getCount() {
            return mplugins.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mplugins.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
        	return arg0;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.plugin_center_list_item, null);
                ViewHolder vh = new ViewHolder();
                vh.pluginNameTv = (TextView) convertView.findViewById(R.id.display_text);
                vh.deleteButton = (ImageButton) convertView.findViewById(R.id.ic_next_action);
                convertView.setTag(vh);
            }

           // Binding runs for both new and recycled rows, so each row's text and delete listener
           // always match its current position.
           bindView(pos, convertView);
            
            return convertView;
        }
        
		public void bindView(final int pos, View convertView) {
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.pluginNameTv.setText(mplugins.get(pos).pluginName);
			
			vh.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deletePlugin(mplugins.get(pos).packageName);
				}
			});
		}
    }

    class ViewHolder{
    	TextView pluginNameTv;
    	ImageButton deleteButton;
    }
	
	public void deletePlugin(String packageName){
		// ACTION_DELETE with a "package:" URI asks the system to uninstall, and the user confirms
		// there.
		Uri packageURI = Uri.parse("package:"+packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}
}
