/*
 * Adapts a list of chat messages to a ListView, choosing a left layout for received messages and a
 * right layout for sent ones, and fills in the time, sender name and text. The list is stored by
 * reference, so callers change it and then call notifyDataSetChanged.
 */
package com.example.scalcontact.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.scalcontact.R;
import com.example.scalcontact.model.ChatMsgEntity;

import java.util.List;

/**
 * The rows of a conversation: a message received (isComMeg "true") on the left, one sent on the right.
 */
public class ChatMsgViewAdapter extends BaseAdapter
{
	private List<ChatMsgEntity> data;
	private LayoutInflater mInflater;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data)
	{
		this.data = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 0 is received and 1 is sent; getView relies on these exact values to pick the
		// layout.
		return "true".equals(data.get(position).getIsComMeg()) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount()
	{
		// Two types give the ListView separate recycling pools, so a convertView passed to getView
		// always has its own type's layout; without this, a left row could be reused for a sent
		// message.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ChatMsgEntity entity = data.get(position);
		if (convertView == null)
		{
			// parent is passed with attachToRoot false so the row's layout parameters from the XML
			// apply.
			convertView = mInflater.inflate(getItemViewType(position) == 0 ? R.layout.chatting_item_msg_left
					: R.layout.chatting_item_msg_right, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(entity.getDate());
		((TextView) convertView.findViewById(R.id.tv_username)).setText(entity.getFromName());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(entity.getMessage());
		return convertView;
	}
}
