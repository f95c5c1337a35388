/*
 * Builds a bottom sheet of text rows whose tags carry the share target. onClick dismisses the
 * sheet and asks the ShareListener about the three chat targets. When the listener is missing or
 * returns false, it falls back to shareBySystem. The weibo rows skip those callbacks and hand the
 * listener's ShareBean, marked with a platform, to ShareUtil.
 */
package com.elnoren.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.share.document.ShareBean;
import com.elnoren.share.util.ShareUtil;

/**
 * 从屏幕底部弹出的分享目标选择：微信好友、微信朋友圈、易信、新浪微博、腾讯微博、其他应用。
 * 选中后先交给 ShareListener；它返回 false 时用系统分享发送 getShareBean() 的内容。
 * 微博由 ShareUtil 把 getShareBean() 的内容交给该平台的微博应用。
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * Targets are stored as each row's tag; 0 marks the title row, which gets no tag or listener.
	 */
	private static final int TARGET_WEIXIN_FRIEND = 1;
	private static final int TARGET_WEIXIN_FRIENDS = 2;
	private static final int TARGET_YIXIN = 3;
	private static final int TARGET_OTHER = 4;
	private static final int TARGET_CANCEL = 5;
	private static final int TARGET_SINA_WEIBO = 6;
	private static final int TARGET_TENCENT_WEIBO = 7;

	private final Activity activity;
	private final ShareListener shareListener;

	public SharePopupWindow(Activity activity, ShareListener shareListener) {
		super(activity);
		this.activity = activity;
		this.shareListener = shareListener;

		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		addItem(content, "分享到", 0);
		addItem(content, "微信好友", TARGET_WEIXIN_FRIEND);
		addItem(content, "微信朋友圈", TARGET_WEIXIN_FRIENDS);
		addItem(content, "易信", TARGET_YIXIN);
		addItem(content, "新浪微博", TARGET_SINA_WEIBO);
		addItem(content, "腾讯微博", TARGET_TENCENT_WEIBO);
		addItem(content, "其他应用", TARGET_OTHER);
		addItem(content, "取消", TARGET_CANCEL);

		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a background drawable set, so a touch outside the
		// popup closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void addItem(LinearLayout parent, String text, int target) {
		TextView tv = new TextView(activity);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				activity.getResources().getDisplayMetrics());
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setText(text);
		if (target == 0) {
			tv.setTextColor(Color.GRAY);
		} else {
			tv.setTextColor(Color.BLACK);
			tv.setTag(target);
			tv.setOnClickListener(this);
		}
		parent.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void show() {
		// Nothing is shown once the activity is finishing, as its window is going away.
		if (activity.isFinishing()) {
			return;
		}
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// The popup closes before any sharing starts.
		dismiss();
		// Only rows with a target carry a tag and this listener, so the tag is an Integer here.
		int target = (Integer) v.getTag();
		boolean handled;
		switch (target) {
		case TARGET_WEIXIN_FRIEND:
			// With no listener, the target counts as not handled and falls back to the system
			// share.
			handled = shareListener != null && shareListener.shareByWeixinFriend();
			break;
		case TARGET_WEIXIN_FRIENDS:
			handled = shareListener != null && shareListener.shareByWeixinFriends();
			break;
		case TARGET_YIXIN:
			handled = shareListener != null && shareListener.shareByYixin();
			break;
		// Other apps always go to the system share.
		case TARGET_OTHER:
			handled = false;
			break;
		case TARGET_SINA_WEIBO:
		case TARGET_TENCENT_WEIBO:
			ShareBean bean = shareListener == null ? null : shareListener.getShareBean();
			if (bean == null) {
				Toast.makeText(activity, "内容为空，暂不支持分享", Toast.LENGTH_SHORT).show();
			} else {
				// The listener's bean is changed in place: its platform picks which weibo app
				// ShareUtil aims at.
				bean.setPlatform(target == TARGET_SINA_WEIBO ? ShareUtil.PLATFORM_SINA : ShareUtil.PLATFORM_TENCENT);
				ShareUtil.shareByShareBean(activity, bean);
			}
			// Returns here so that the weibo targets never reach the system share.
			return;
		default:
			return;
		}
		if (!handled) {
			shareBySystem();
		}
	}

	private void shareBySystem() {
		ShareBean bean = shareListener == null ? null : shareListener.getShareBean();
		if (bean == null) {
			Toast.makeText(activity, "内容为空，暂不支持分享", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder text = new StringBuilder();
		if (bean.getSubject() != null) {
			text.append(bean.getSubject());
		}
		if (bean.getContent() != null && bean.getContent().trim().length() > 0) {
			// The content always follows a line break, so with no subject the text starts with
			// one: a null subject and content "hi" give a line break, then hi.
			text.append('\n').append(bean.getContent().trim());
		}
		String url = bean.getUrl();
		// Only an address starting with http is added, so a string built from listParm, such as
		// id=5, is left out.
		if (url != null && url.startsWith("http")) {
			text.append('\n').append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (bean.getSubject() != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, bean.getSubject());
		}
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		try {
			activity.startActivity(Intent.createChooser(intent, "分享到"));
		} catch (ActivityNotFoundException e) {
			// If starting the chooser throws ActivityNotFoundException, a toast is shown instead.
			Toast.makeText(activity, "没有可用于分享的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
