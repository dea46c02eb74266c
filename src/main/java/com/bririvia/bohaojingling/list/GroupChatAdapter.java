/*
 * Shows a group chat, using one layout for sent messages and another for received ones, chosen by
 * each item's type. getViewTypeCount and getItemViewType keep recycled rows on the matching
 * layout, so each holder fits its view. Sent messages show a progress bar while their status is
 * sending.
 */
package com.bririvia.bohaojingling.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririvia.bohaojingling.R;

import java.util.ArrayList;

/**
 * 熟人圈消息
 */
public class GroupChatAdapter extends BaseAdapter {
	ArrayList<GroupChatItem> datas;
	LayoutInflater inflate;
	Context context;
	/**
	 * Values for GroupChatItem.msg_status; only CHAT_STATUS_SENDING shows the progress bar.
	 */
	public static final int CHAT_STATUS_SUCCESS = 0;
	public static final int CHAT_STATUS_FAILED = 1;
	public static final int CHAT_STATUS_SENDING = 2;
	/**
	 * 发送消息
	 */
	public static final int CHAT_TYPE_SEND = 0;
	/**
	 * 接受消息
	 */
	public static final int CHAT_TYPE_RECEIVE = 1;
	/**
	 * 文本类型
	 */
	public static final int CHAT_MIME_TYPE_TEXT = 0;
	/**
	 * Matches the two values returned by getItemViewType.
	 */
	final int TYPE_COUNT = 2;
	
	public GroupChatAdapter(Context context, ArrayList<GroupChatItem> datas) {
		super();
		this.context = context;
		this.datas = datas;
		inflate = (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		GroupChatItem item = datas.get(position);
		// Any type other than CHAT_TYPE_SEND uses the received layout.
		return item.type == CHAT_TYPE_SEND ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		GroupChatItem item = (GroupChatItem)getItem(position);
		if(convertView == null) {
			// The case labels CHAT_TYPE_SEND and CHAT_TYPE_RECEIVE have the same values, 0 and 1,
			// that getItemViewType returns.
			switch (type) {
			// 发送消息
			case CHAT_TYPE_SEND:
				convertView = inflate.inflate(R.layout.shurenquan_chat_item_send, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				
				ViewHolder vh = new ViewHolder();
				vh.iv = (ImageView)convertView.findViewById(R.id.shurenquan_chat_item_img);
				vh.tv = (TextView)convertView.findViewById(R.id.shurenquan_chat_item_text);
				// Only the sent layout holds a progress bar; received holders leave waiting null.
				vh.waiting=(ProgressBar)convertView.findViewById(R.id.waiting);
				
				convertView.setTag(vh);
				break;
			// 接受消息
			case CHAT_TYPE_RECEIVE:
				convertView = inflate.inflate(R.layout.shurenquan_chat_item_receive, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				
				vh = new ViewHolder();
				vh.iv = (ImageView)convertView.findViewById(R.id.shurenquan_chat_item_img);
				vh.tv = (TextView)convertView.findViewById(R.id.shurenquan_chat_item_text);
				
				convertView.setTag(vh);
				break;
			}
		}
		
		binderView(item, convertView, position);
		return convertView;
	}

	/**
	 * Sets the message text and, for sent rows, shows the bar only while msg_status is
	 * CHAT_STATUS_SENDING.
	 */
	public void binderView(GroupChatItem item, View view, int pos) {
		ViewHolder vh = (ViewHolder)view.getTag();
		
		vh.tv.setText(item.content);
		// received rows have no progress indicator
		if (vh.waiting != null) {
			if(item.msg_status==CHAT_STATUS_SENDING){
			    vh.waiting.setVisibility(View.VISIBLE);
			}else{
			    vh.waiting.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * One chat message: type picks the layout and msg_status controls the progress bar.
	 */
	public static class GroupChatItem {
		/**
		 * 唯一id
		 */
		public long _id;
		/**
		 * 群id
		 */
		public long group_id;
		/**
		 * 创建时间
		 */
		public long insert_time;
		/**
		 * 消息类型
		 */
		public int type;
		/**
		 * mime类型
		 */
		public int mime_type;
		/**
		 * 文本
		 */
		public String content;
		/**
		 * 二进制
		 */
		public byte[] binary_content;
		/**
		 * 状态
		 */
		public int msg_status;
		/**
		 * 发件人号码
		 */
		public String sender_number;
	}
	
	/**
	 * Caches a row's views; waiting stays null for received rows.
	 */
	static class ViewHolder {
		ImageView iv;
		TextView tv;
		ProgressBar waiting;
	}
}
