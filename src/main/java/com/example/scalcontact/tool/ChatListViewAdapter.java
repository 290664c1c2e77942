/*
 * Binds a list of ChatListEntity rows into item_list_chat views, showing sender name, message and
 * date. An unread badge comes from a map from sender id to count. The adapter keeps the caller's
 * list and map references, so changes to them show on the next getView call.
 */
package com.example.scalcontact.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.scalcontact.R;
import com.example.scalcontact.model.ChatListEntity;

import java.util.List;
import java.util.Map;

public class ChatListViewAdapter extends BaseAdapter {
	private List<ChatListEntity> chatList;
	private LayoutInflater mInflater;

	private Map<String, Integer> userMessageCount = null;

	public ChatListViewAdapter(Context ctx, List<ChatListEntity> chatList,
			Map<String, Integer> userMessageCount) {
		this.chatList = chatList;
		mInflater = LayoutInflater.from(ctx);
		this.userMessageCount = userMessageCount;

	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public ChatListEntity getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_chat, null);
			// The ViewHolder constructor tags itself onto the view, which lets the next line fetch
			// the holder the same way for new and recycled rows.
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder) convertView.getTag();
		ChatListEntity chat = getItem(position);
		holder.tv_name.setText(chat.getFromName());
		holder.tv_msg.setText(chat.getMsgContent());
		holder.tv_date.setText(chat.getDate());

		// The badge starts hidden and shows only when the map has a count above zero for this sender,
		// so a reused row does not keep another sender's count.
		holder.msgCount.setVisibility(View.GONE);
		if (userMessageCount != null) {
			if (userMessageCount.containsKey(chat.getFromID())) {
				// The count is unboxed from the map: a stored 3 shows as " 3 ", and a stored 0
				// still sets the text but leaves the badge hidden.
				int count = userMessageCount.get(chat.getFromID());
				holder.msgCount.setText(" " + count + " ");
				if (count != 0) {
					holder.msgCount.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Shared field rewritten on every getView call before use, so it only holds the holder of the
	 * row most recently bound.
	 */
	ViewHolder holder;

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_msg;
		TextView tv_date;
		TextView msgCount;

		public ViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_msg = (TextView) view.findViewById(R.id.tv_msg);
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			msgCount = (TextView) view.findViewById(R.id.msg_count);

			view.setTag(this);
		}
	}
}
