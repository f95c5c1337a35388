/*
 * Backs the play-history list, which has an edit mode where rows show check boxes and can be
 * deleted. Selected rows are kept as positions in a sorted set. Each bind and each entry into edit
 * mode reports the selection count through an optional callback, with -1 on entry. showDeleteTips
 * asks for confirmation before delete or deleteAll runs. Those methods remove records from the
 * local video record store as well as from the list.
 */
package com.gartetor.fragment.opencourse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.video.database.SqliteVideoRecordDao;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class OpenCourseRecordAdapter extends BaseAdapter {
	public static final String OnSelectedCallBack = null;
	private Context mContext;
	private List<VideoPlayRecordInfo> list = new ArrayList<VideoPlayRecordInfo>();
	private boolean isEditMode;
	/**
	 * Positions of checked rows, sorted so delete can take them from the highest index down.
	 */
	private TreeSet<Integer> selectedSet;
	private OnSelectedCallBack mCallBack;

	public OpenCourseRecordAdapter(Context context) {
		this.mContext = context;
		if (selectedSet == null) {
			selectedSet = new TreeSet<Integer>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when items are deleted.
		return position;
	}

	/**
	 * Does not refresh the list; callers must call notifyDataSetChanged after adding.
	 */
	public void addData(VideoPlayRecordInfo info) {
		list.add(info);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_opencourse_record, null);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvVideoName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPlayTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.cbSelect = (CheckBox) convertView
					.findViewById(R.id.cbSelector);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setViews(holder, position);
		return convertView;
	}

	private void setViews(ViewHolder holder, int position) {
		if (list.size() > 0) {
			VideoPlayRecordInfo info = list.get(position);
			holder.tvTitle.setText(info.getName());
			// Episodes are stored from zero and shown from one, so episode 0 reads as lecture 1.
			holder.tvVideoName.setText(new StringBuilder()
					.append("第").append(info.getVideoEpisode() + 1).append("讲")
					.append("   ").append(info.getVideoName()));
			// Play length is in milliseconds: 125000 ms gives 125 s, shown as 2 minutes 5 seconds
			// through the format string.
			int time = info.getPlayLength() / 1000;
            int minute = time / 60;
            int second = time % 60;
            String pattern = mContext.getResources().getString(
                  R.string.video_played_time);
            holder.tvPlayTime.setText(String.format(pattern, minute, second));

			// The cover URL is kept as the tag so a late load only sets the bitmap if the row
			// still shows the same record after recycling.
			holder.ivCover.setTag(info.getVideoCover());
			holder.ivCover.setImageBitmap(ImageManager.getInstance()
					.getLocalByUrl(info.getVideoCover(),
							new AsyncTaskListenerImpl() {
								@Override
								public void onPostExecute(Object result) {
									if (holder.ivCover.getTag().equals(
											info.getVideoCover())) {
										holder.ivCover
												.setImageBitmap(ImageManager
														.getInstance()
														.getLocalByUrl(
																info.getVideoCover(),
																info.getVideoCover(),
																null));
									}
								}
							}));

			if (isEditMode) {
				holder.cbSelect.setVisibility(View.VISIBLE);
			} else {
				holder.cbSelect.setVisibility(View.GONE);
			}
			if(selectedSet.contains(position)) {
				holder.cbSelect.setChecked(true);
			} else {
				holder.cbSelect.setChecked(false);
			}
			// Reports the current selection size on every row bind, so the count stays current
			// after toggles and deletes.
			if (mCallBack != null) {
				mCallBack.onSelectedNum(selectedSet.size());
			}
		}
	}

	/**
	 * Leaving edit mode drops all selections; entering reports -1 through the callback instead of
	 * a count.
	 */
	public void setInEditMode(boolean isInEdit) {
		isEditMode = isInEdit;
		if(!isInEdit) {
			selectedSet.clear();
		} else {
			if (mCallBack != null) {
				mCallBack.onSelectedNum(-1);
			}
		}
		notifyDataSetChanged();
	}
	
	public boolean isEditMode() {
		return isEditMode;
	}

	/**
	 * Toggles the position in or out of the selection and rebinds so the check boxes follow.
	 */
	public void setSelected(int position) {
		if(!selectedSet.contains(position)) {
			selectedSet.add(position);
		} else {
			selectedSet.remove(position);
		}
		notifyDataSetChanged();
	}
	public List<VideoPlayRecordInfo> getDataList() {
		return list;
	}
	public interface OnSelectedCallBack {
		void onSelectedNum(int num);
	}
	public void setSelectedCallBack(OnSelectedCallBack callBack) {
		this.mCallBack = callBack;
	}
	public void delete() {
		if(selectedSet == null || selectedSet.size() <= 0) {
			return;
		}
		// Removing from the highest selected index keeps the lower indices valid. With {1, 3},
		// item 3 is removed first; removing 1 first would shift item 3 down to 2. list.remove
		// takes an int index, while selectedSet.remove boxes it as a value.
		while(!selectedSet.isEmpty()) {
			int index = selectedSet.last();
			Log.d("wsg", "index = " + index + " ********** ");
			SqliteVideoRecordDao.getInstance(mContext).deleteById(list.get(index).getSeriesId());
			list.remove(index);
			selectedSet.remove(index);
			notifyDataSetChanged();
		}
	}
	
	public void deleteAll() {
		if(list.size() > 0) {
			// Clears every stored record, not only the ones in this list.
			SqliteVideoRecordDao.getInstance(mContext).deleteAll();
			list.clear();
			selectedSet.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns without a dialog when there is nothing to delete; the chosen action only runs if the
	 * positive button is tapped.
	 */
	public void showDeleteTips(final boolean isDeleteAll) {
		String msg = "";
		if (isDeleteAll) {
			if (list.size() <= 0) {
				return;
			} else {
				msg = mContext.getString(R.string.sure_to_delete_all_records);
			}
		} else {
			if (selectedSet.size() <= 0) {
				return;
			} else {
				msg = mContext.getString(R.string.sure_to_delete_record,
						selectedSet.size());
			}
		}
		AlertDialog alert = new AlertDialog.Builder(mContext).setMessage(msg)
				.setPositiveButton(mContext.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (isDeleteAll) {
									deleteAll();
								} else {
									delete();
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.no), null)
				.create();
		// A dialog created from a non-Activity context is given the system alert window type.
		if (!(mContext instanceof Activity)) {
			alert.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		alert.show();
	}
	
	

	class ViewHolder {
		public ImageView ivCover;// 视频封面
		public TextView tvTitle;// 专题名
		public TextView tvVideoName;//视频名：第几集
		public TextView tvPlayTime; //已播放时间
		public CheckBox cbSelect;// 编辑模式中选中标器
	}
}
