package com.gartetor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.school.SaveLoginInfo;
import com.superlib.R;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<String> {

	private static final int sItemResId = R.layout.item_menu;

	private Context mContext;

	static class ViewHolder {
		ImageView ivIcon;
		TextView tvItemName;
		TextView tvMsgCount;
	}

	public MenuAdapter(Context context, List<String> menuItemNameList) {
		super(context, sItemResId, menuItemNameList);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(sItemResId,
					null);
			viewHolder = new ViewHolder();
			viewHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			viewHolder.tvItemName = (TextView) convertView
					.findViewById(R.id.tvItemName);
			viewHolder.tvMsgCount = (TextView) convertView
					.findViewById(R.id.tvMsgCount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String item = getItem(position);
		viewHolder.tvItemName.setText(item);
		viewHolder.tvMsgCount.setVisibility(View.GONE);
		viewHolder.tvMsgCount.setText("");
		if (mContext.getString(R.string.setting_my_favorites).equals(item)) {
			viewHolder.ivIcon.setBackgroundResource(R.drawable.icon_my_favorite);
		}
		if (mContext.getString(R.string.setting_scan_history).equals(item)) {
			viewHolder.ivIcon.setBackgroundResource(R.drawable.icon_scan_history);
		}
		if (mContext.getString(R.string.setting_study_process).equals(item)) {
			viewHolder.ivIcon.setBackgroundResource(R.drawable.icon_learning_journey);
		}
		if (mContext.getString(R.string.setting_borrow_info).equals(item)) {
			viewHolder.ivIcon.setBackgroundResource(R.drawable.icon_borrow_info);
		}
		if (mContext.getString(R.string.setting_message_center).equals(item)) {
			viewHolder.ivIcon.setBackgroundResource(R.drawable.icon_msg_center);
			int messageCenterUnReadMsgCount = SaveLoginInfo.getMessageCenterUnReadCount(mContext);
			if (messageCenterUnReadMsgCount > 0) {
				if (messageCenterUnReadMsgCount > 99) {
					messageCenterUnReadMsgCount = 99;
				}
				viewHolder.tvMsgCount.setText(messageCenterUnReadMsgCount + "");
				viewHolder.tvMsgCount.setVisibility(View.VISIBLE);
			}
		}
		if (mContext.getString(R.string.setting_feedback).equals(item)) {
			viewHolder.ivIcon.setBackgroundResource(R.drawable.icon_feedback);
			int feedbackUnReadMsgCount = SaveLoginInfo.getFeedbackUnReadCount(mContext);
			if (feedbackUnReadMsgCount > 0) {
				if (feedbackUnReadMsgCount > 99) {
					feedbackUnReadMsgCount = 99;
				}
				viewHolder.tvMsgCount.setText(feedbackUnReadMsgCount + "");
				viewHolder.tvMsgCount.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

}
