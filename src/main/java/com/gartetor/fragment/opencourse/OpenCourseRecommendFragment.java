/*
 * List of recommended open courses; it reuses the parent's paging with a URL that has no category.
 */
package com.gartetor.fragment.opencourse;

import android.support.v4.app.Fragment;

import com.gartetor.WebInterfaces;

import java.util.Locale;

/**
 * 公开课推荐课程列表
 */
public class OpenCourseRecommendFragment extends OpenCourseListFragment {

	public static Fragment newInstance() {
		OpenCourseRecommendFragment fragment = new OpenCourseRecommendFragment();
		fragment.setArguments(arguments("", 0));
		return fragment;
	}

	@Override
	protected String makeUrl(int page) {
		// This format takes only the page number and the page size; the category argument is not
		// used.
		return String.format(Locale.getDefault(), WebInterfaces.OPENCOURSE_RECOMMEND_URL, page, PAGE_SIZE);
	}
}
