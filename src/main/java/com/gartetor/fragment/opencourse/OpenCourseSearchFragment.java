package com.gartetor.fragment.opencourse;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gartetor.WebInterfaces;
import com.gartetor.util.NetUtil;

import java.util.Locale;

/**
 * 公开课搜索结果：名称或讲师含关键词的课程
 */
public class OpenCourseSearchFragment extends OpenCourseListFragment {
	private static final String KEY_WORD = "keyWord";

	public static Fragment newInstance(String keyword) {
		OpenCourseSearchFragment fragment = new OpenCourseSearchFragment();
		Bundle args = arguments("", 0);
		args.putString(KEY_WORD, keyword);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected String makeUrl(int page) {
		return String.format(Locale.getDefault(), WebInterfaces.OPENCOURSE_SEARCH_URL,
				NetUtil.encodeParamter(getArguments().getString(KEY_WORD)), page, PAGE_SIZE);
	}
}
