/*
 * Fills list rows from MessageInfo items. Each row view is inflated from message_list_item once,
 * then reused through convertView, with its three text views set from the item at that position.
 */
package com.gartetor.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.superlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息列表：每条显示标题、内容和发送时间
 */
public class MessageListAdapter extends ArrayAdapter<MessageInfo> {
	private final LayoutInflater inflater;

	public MessageListAdapter(Context context, List<MessageInfo> messages) {
		super(context, R.layout.message_list_item, messages);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still shows the previous item's texts, so every field is overwritten
		// below on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_list_item, parent, false);
		}
		// The send time is formatted as yyyy/MM/dd HH:mm in the default locale and time zone, with
		// a new formatter built for each row.
		MessageInfo message = getItem(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(message.getTitle());
		((TextView) convertView.findViewById(R.id.tvContent)).setText(message.getContent());
		((TextView) convertView.findViewById(R.id.tvPublishTime)).setText(new SimpleDateFormat("yyyy/MM/dd HH:mm",
				Locale.getDefault()).format(new Date(message.getSendTime())));
		return convertView;
	}
}
