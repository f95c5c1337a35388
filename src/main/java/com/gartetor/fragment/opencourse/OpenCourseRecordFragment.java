/*
 * Screen showing the stored video play records. The list is reloaded from SqliteVideoRecordDao on
 * each resume, except while in edit mode. A tap plays the record's series, and a long press enters
 * edit mode and selects that row, after which taps change the selection. Edit mode, the selection
 * callback and deletion all go through the adapter, which the host drives by calling
 * setInEditMode, delete and deleteAll.
 */
package com.gartetor.fragment.opencourse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.video.database.SqliteVideoRecordDao;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.video.util.VideoModuleConfig;
import com.gartetor.WebInterfaces;
import com.superlib.R;

/**
 * 公开课的播放记录：点击继续播放，长按进入编辑（多选删除）
 */
public class OpenCourseRecordFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ListView lvRecord;
	private View tvEmpty;
	private OpenCourseRecordAdapter adapter;
	private OpenCourseRecordAdapter.OnSelectedCallBack selectedCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_opencourse_record, container, false);
		lvRecord = (ListView) view.findViewById(R.id.lvRecord);
		tvEmpty = view.findViewById(R.id.tvEmpty);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new OpenCourseRecordAdapter(getActivity());
		// Applies a callback set before the adapter existed; setSelectedCallBack covers calls made
		// after this point.
		adapter.setSelectedCallBack(selectedCallBack);
		lvRecord.setAdapter(adapter);
		lvRecord.setOnItemClickListener(this);
		lvRecord.setOnItemLongClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipping the reload in edit mode keeps the current selection from being wiped when the
		// screen resumes.
		if (!isInEditMode()) {
			loadRecords();
		}
	}

	private void loadRecords() {
		// The adapter's list is cleared and refilled from getAll, so rows deleted elsewhere drop
		// out.
		adapter.getDataList().clear();
		for (VideoPlayRecordInfo info : SqliteVideoRecordDao.getInstance(getActivity()).getAll()) {
			adapter.addData(info);
		}
		adapter.notifyDataSetChanged();
		tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a tap goes to the adapter's selection and nothing is played.
		if (isInEditMode()) {
			adapter.setSelected(position);
			return;
		}
		VideoPlayRecordInfo info = (VideoPlayRecordInfo) adapter.getItem(position);
		// The player receives a series built from the record's id, name and cover.
		VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
		seriesInfo.setSerid(info.getSeriesId());
		seriesInfo.setTitle(info.getName());
		seriesInfo.setCover(info.getVideoCover());
		Intent intent = new Intent(getActivity(), SsvideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SeriesInfo", seriesInfo);
		bundle.putInt("videoType", 1);
		bundle.putBoolean("canTraceAfter", true);
		bundle.putString("from", "opencource");
		bundle.putInt("moduleId", VideoModuleConfig.MODULE_OPEN_COURSE);
		// The video list URL is built by putting the record's series id into the detail URL
		// format.
		bundle.putString("videoListUrl", String.format(WebInterfaces.OPENCOURSE_DETAIL_URL, info.getSeriesId()));
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press in edit mode does nothing more; returning true consumes it, so no item
		// click follows.
		if (!isInEditMode()) {
			setInEditMode(true);
			adapter.setSelected(position);
		}
		return true;
	}

	public void setInEditMode(boolean editMode) {
		// Ignored before onActivityCreated creates the adapter.
		if (adapter != null) {
			adapter.setInEditMode(editMode);
		}
	}

	public boolean isInEditMode() {
		return adapter != null && adapter.isEditMode();
	}

	public void setSelectedCallBack(OpenCourseRecordAdapter.OnSelectedCallBack selectedCallBack) {
		this.selectedCallBack = selectedCallBack;
		if (adapter != null) {
			adapter.setSelectedCallBack(selectedCallBack);
		}
	}

	public void delete() {
		adapter.delete();
		// The empty view is shown only when no rows are left after the adapter deletes the
		// selection.
		tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void deleteAll() {
		adapter.deleteAll();
		// After deleteAll nothing can be left, so the empty view is always shown.
		tvEmpty.setVisibility(View.VISIBLE);
	}
}
