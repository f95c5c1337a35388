/*
 * Fragment holding a "share to Weibo" checkbox. The host reuses or adds it with
 * getInstanceAndCommit. After its own save it calls onShareToWeibo, which opens WeiboShareActivity
 * with the text cut to 140 characters and an image URL, but only while the box is checked.
 */
package com.gartetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.gartetor.weibo.WeiboShareActivity;
import com.superlib.R;

/**
 * “同步分享到微博”选项：选中时 onShareToWeibo 打开微博分享页（文字与图片）
 */
public class WeiBoShareFragment extends Fragment {
	/**
	 * Longer content is cut to this many chars before it is sent.
	 */
	private static final int MAX_WEIBO_LENGTH = 140;

	private CheckBox cbShareWeibo;

	/** 在 containerId 容器中显示（或取出已显示的）本选项 */
	public static WeiBoShareFragment getInstanceAndCommit(int containerId, FragmentManager fragmentManager) {
		// Returns the fragment already in the container so repeated calls do not add a second one.
		Fragment existing = fragmentManager.findFragmentById(containerId);
		if (existing instanceof WeiBoShareFragment) {
			return (WeiBoShareFragment) existing;
		}
		WeiBoShareFragment fragment = new WeiBoShareFragment();
		fragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weibo_share, container, false);
		cbShareWeibo = (CheckBox) view.findViewById(R.id.cbShareWeibo);
		return view;
	}

	/** 选中了分享时，打开微博分享页 */
	public void onShareToWeibo(String content, String imageUrl) {
		// Does nothing before the view exists, when the box is unchecked, or when the fragment is
		// detached, since the intent needs an activity.
		if (cbShareWeibo == null || !cbShareWeibo.isChecked() || getActivity() == null) {
			return;
		}
		// Counts UTF-16 chars: a 200-char text keeps its first 140 chars, a 140-char text is sent
		// unchanged and a null content is passed on as null.
		if (content != null && content.length() > MAX_WEIBO_LENGTH) {
			content = content.substring(0, MAX_WEIBO_LENGTH);
		}
		Intent intent = new Intent(getActivity(), WeiboShareActivity.class);
		intent.putExtra("content", content);
		// The share page receives an empty name and url; only content and img carry data.
		intent.putExtra("name", "");
		intent.putExtra("url", "");
		intent.putExtra("img", imageUrl);
		startActivity(intent);
	}
}
