/*
 * Paged list of open courses for one category id, where an empty id means all. Each page comes
 * from a LoadTask that parses one URL in the background and publishes the courses one at a time to
 * the adapter. The fields page and totalPage track progress, and onScroll requests page + 1 when
 * the last row is visible and no task is running. reloadData clears the list and starts again from
 * the given page. Subclasses change the source by overriding makeUrl.
 */
package com.gartetor.fragment.opencourse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.elnoren.video.document.PageInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.document.OpenCourseRecommendInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.widget.ForbidenScrollListView;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 公开课某讲堂分类（空为全部）的课程列表，滚动到底时加载下一页
 */
public class OpenCourseListFragment extends Fragment implements AbsListView.OnScrollListener {
	/**
	 * Number of courses asked for per request, passed into the URL.
	 */
	protected static final int PAGE_SIZE = 20;
	private static final String KEY_CATA_ID = "cataId";
	private static final String KEY_FROM = "from";

	private ForbidenScrollListView listView;
	private View pbWait;
	private View tvEmpty;
	private OpenCourseListAdapter adapter;
	private LoadTask loadTask;
	private int page;
	private int totalPage;

	public static Fragment newInstance(String cataId, int from) {
		OpenCourseListFragment fragment = new OpenCourseListFragment();
		fragment.setArguments(arguments(cataId, from));
		return fragment;
	}

	protected static Bundle arguments(String cataId, int from) {
		Bundle args = new Bundle();
		args.putString(KEY_CATA_ID, cataId);
		args.putInt(KEY_FROM, from);
		return args;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_opencourse_list, container, false);
		listView = (ForbidenScrollListView) view.findViewById(R.id.lvCourse);
		pbWait = view.findViewById(R.id.pbWait);
		tvEmpty = view.findViewById(R.id.tvEmpty);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new OpenCourseListAdapter(getActivity(), listView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		// Starts at page from + 1: from 0 loads page 1, and no arguments also loads page 1.
		load(getArguments() == null ? 1 : getArguments().getInt(KEY_FROM) + 1);
	}

	/**
	 * 重新加载：分类 cataId（空为全部），从第 from 页之后开始（0 为第一页）
	 */
	public void reloadData(String cataId, int from) {
		// Updating the arguments keeps the new category for later pages and for a recreated
		// fragment.
		if (getArguments() != null) {
			getArguments().putString(KEY_CATA_ID, cataId);
			getArguments().putInt(KEY_FROM, from);
		}
		// Before onActivityCreated there is no adapter, so only the arguments change and
		// onActivityCreated loads from them.
		if (adapter != null) {
			adapter.clear();
			load(from + 1);
		}
	}

	protected String getCataId() {
		// getString gives null when the key is absent; makeUrl turns that into "".
		return getArguments() == null ? "" : getArguments().getString(KEY_CATA_ID);
	}

	/** 第 page 页课程的地址 */
	protected String makeUrl(int page) {
		String cataId = getCataId();
		// The format string takes, in order, the category id, the page number and the page size.
		return String.format(Locale.getDefault(), WebInterfaces.OPENCOURSE_CATA_LIST_URL, cataId == null ? "" : cataId,
				page, PAGE_SIZE);
	}

	private void load(int page) {
		// Any task in flight is cancelled before the field is overwritten by the new one.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// Recorded before the request so onScroll asks for page + 1 next.
		this.page = page;
		pbWait.setVisibility(View.VISIBLE);
		tvEmpty.setVisibility(View.GONE);
		loadTask = new LoadTask();
		loadTask.execute(makeUrl(page));
	}

	@Override
	public void onDestroyView() {
		// Cancelled so a pending task does not update views after they are destroyed.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: page 2 of totalPage 5 with 40 rows, first visible 35 and 5 visible gives 35 + 5
		// >= 40, so page 3 loads. totalPage starts at 0, so nothing loads on scroll before the
		// first result.
		if (loadTask == null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& page < totalPage) {
			load(page + 1);
		}
	}

	private class LoadTask extends MyAsyncTask<String, OpenCourseRecommendInfo, PageInfo> {
		@Override
		protected PageInfo doInBackground(String... params) {
			List<OpenCourseRecommendInfo> infos = new ArrayList<OpenCourseRecommendInfo>();
			// The parser fills infos and returns the paging info; each course is then published so
			// the adapter is changed only in onProgressUpdate.
			PageInfo pageInfo = JsonParser.getOpenCourseRecommendList(params[0], infos);
			for (OpenCourseRecommendInfo info : infos) {
				publishProgress(info);
			}
			return pageInfo;
		}

		@Override
		protected void onProgressUpdate(OpenCourseRecommendInfo... values) {
			adapter.add(values[0]);
		}

		@Override
		protected void onPostExecute(PageInfo pageInfo) {
			// Clearing loadTask re-enables scroll loading.
			loadTask = null;
			pbWait.setVisibility(View.GONE);
			// A failed load sets totalPage to 0, which stops scroll loading until reloadData is
			// called.
			totalPage = pageInfo == null ? 0 : pageInfo.getTotalPage();
			// The empty view appears only when the load failed and no rows are shown; a successful
			// but empty page leaves it hidden.
			if (pageInfo == null && adapter.getCount() == 0) {
				tvEmpty.setVisibility(View.VISIBLE);
			}
		}
	}
}
